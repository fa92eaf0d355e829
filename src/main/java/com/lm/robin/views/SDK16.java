/*
 * Wraps View.postOnAnimation, an API 16 call; TargetApi only quiets lint, so callers must check
 * the version.
 */
package com.lm.robin.views;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
