/*
 * Puts a string on the system clipboard as plain text with the label "text", replacing the current
 * primary clip.
 */
package com.lm.robin.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class CopyAndPasteUtils {

	/** 复制文字到剪贴板 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", content));
	}
}
