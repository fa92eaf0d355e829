/* Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface, JiGuang push service).
 * No push server is reachable: setAlias does nothing; every caller passes no callback. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** 给本设备设置别名（如手机号），推送按别名发送 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}
}
