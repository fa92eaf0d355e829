/* Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface, JiGuang push service).
 * No push server is reachable: setAlias only keeps the alias on the device (SharedPreferences
 * "jpush"); every caller passes no callback. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	private static final String PREFS = "jpush";
	private static final String KEY_ALIAS = "alias";

	/** 给本设备设置别名（如手机号），推送按别名发送 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (alias == null || alias.length() == 0) {
			sp.edit().remove(KEY_ALIAS).apply();
		} else {
			sp.edit().putString(KEY_ALIAS, alias).apply();
		}
	}
}
