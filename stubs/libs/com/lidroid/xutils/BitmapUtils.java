/* Stand-in for xUtils' BitmapUtils (com.lidroid.xutils, wyouflf): loads an image from a URL into an
 * ImageView. The loading, caching and decoding are handed on to Picasso 2.5.2. */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 显示图片：uri 为图片地址 */
	public void display(ImageView container, String uri) {
		Picasso picasso = Picasso.with(context);
		if (uri == null || uri.trim().length() == 0) {
			// 没有地址：取消之前的请求并清空图片
			picasso.load((String) null).into(container);
		} else {
			picasso.load(uri.trim()).into(container);
		}
	}
}
