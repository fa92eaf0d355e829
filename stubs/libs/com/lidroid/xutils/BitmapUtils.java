/* Stand-in for xUtils' BitmapUtils (com.lidroid.xutils, wyouflf): loads an image from a URL or a
 * local file path into an ImageView. The loading, caching and decoding are handed on to Picasso 2.5.2. */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class BitmapUtils {

	private final Context context;

	public BitmapUtils(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 显示图片：uri 可以是 http(s)/file/content 地址或本地文件路径 */
	public void display(ImageView container, String uri) {
		if (container == null) {
			return;
		}
		Picasso picasso = Picasso.with(context);
		if (uri == null || uri.trim().length() == 0) {
			// 没有地址：取消之前的请求并清空图片
			picasso.load((String) null).into(container);
		} else if (uri.startsWith("/")) {
			picasso.load(new File(uri)).into(container);
		} else {
			picasso.load(uri.trim()).into(container);
		}
	}
}
