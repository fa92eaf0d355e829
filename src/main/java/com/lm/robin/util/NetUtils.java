/*
 * Passes the connectivity check to HttpConnectionUtil.CheckInternetConn with the caller's context.
 */
package com.lm.robin.util;

import android.content.Context;

import com.bm.corelibs.http.HttpConnectionUtil;

/**
 * 网络状态
 */
public class NetUtils {

	/** 是否有可用网络 */
	public static boolean isConnected(Context context) {
		return HttpConnectionUtil.CheckInternetConn(context);
	}
}
