/* Stand-in for the JPush SDK (cn.jpush.android.api, JiGuang push service): the callback of
 * JPushInterface.setAlias. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 为0表示设置成功 */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
