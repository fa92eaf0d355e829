/*
 * Reports whether the device has a connected network by asking Android's ConnectivityManager for
 * its active network.
 */
package com.bm.corelibs.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpConnectionUtil {
	public static boolean CheckInternetConn(Context context) {
		ConnectivityManager conn_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conn_manager.getActiveNetworkInfo();
		// With no active network, return false instead of dereferencing null.
		if(null==activeNetInfo) return false;
		return activeNetInfo.isConnected();
	}
}
