/*
 * Prepares and uploads images. compressBitmap shrinks a bitmap so its longer side is at most 1024
 * pixels, bitmapTofile writes it as a JPEG into the cache's upload folder, and post sends params
 * and files as a multipart POST to the background-upload URL. post numbers each call, uploads on a
 * new thread over HttpURLConnection using BaseLogic.resolveUrl and BaseLogic.multipartBody, and
 * posts the status code and message back to the main thread. The listener is read only when the
 * result arrives, so it can still be set or changed after post is called.
 */
package com.lm.robin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bm.corelibs.logic.BaseLogic;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 图片压缩、保存为文件，并以 multipart 表单上传（后台线程上传，结果在主线程回调）
 */
public class ImageUploader {

	/** 上传结果：key 为本次上传的序号（从 1 起），resultCode 为 HTTP 状态码（失败为 -1），info 为状态说明或错误信息 */
	public interface OnResultOk {
		void onResultOk(int key, int resultCode, String info);
	}

	/** 上传背景图 */
	private static final String UPLOAD_URL = "http://203.0.113.10:8080/zhigengniao/app/Mine/uploadBackground.htm";

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1024;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnResultOk listener;
	/**
	 * Incremented by each post call, so the first call gets 1.
	 */
	private int key = 0;

	public ImageUploader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnResultOkListener(OnResultOk listener) {
		this.listener = listener;
	}

	/** 按最大边长等比缩小 */
	public Bitmap compressBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max <= MAX_SIDE) {
			// Returns the same object, not a copy, when the bitmap is already small enough.
			return bitmap;
		}
		// Example: 4000x3000 gives scale 1024/4000 = 0.256 and a 1024x768 result; Math.max(1, ...)
		// keeps a very thin image such as 5000x2 from rounding its short side (2 x 0.2048) down to
		// 0.
		float scale = (float) MAX_SIDE / max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/** 把图片存成缓存目录下的 jpg 文件；bitmap 为空时返回 null */
	public File bitmapTofile(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), "upload");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG at quality 80; the stream is closed in finally even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/** 上传参数和文件（文件以 map 的 key 为表单字段名） */
	public void post(Map<String, String> params, Map<String, File> files) {
		// Taken on the calling thread, so each callback can be matched to its call.
		final int requestKey = ++key;
		// Copied before the thread starts, so changes the caller makes to its maps afterwards do
		// not reach the upload.
		final Map<String, String> postParams = new LinkedHashMap<String, String>(params);
		final Map<String, File> postFiles = new LinkedHashMap<String, File>(files);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String info;
				HttpURLConnection conn = null;
				try {
					conn = upload(postParams, postFiles);
					code = conn.getResponseCode();
					info = conn.getResponseMessage();
				} catch (IOException e) {
					// An IOException while connecting, writing or reading the status is reported
					// as code -1 with the exception's text.
					code = -1;
					info = e.toString();
				} finally {
					if (conn != null) {
						// Disconnects only after the status code and message have been read.
						conn.disconnect();
					}
				}
				final int resultCode = code;
				final String resultInfo = info;
				// Delivered on the main looper, so the listener may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onResultOk(requestKey, resultCode, resultInfo);
						}
					}
				});
			}
		}, "ImageUploader").start();
	}

	private HttpURLConnection upload(Map<String, String> params, Map<String, File> files)
			throws IOException {
		// Random for each upload; the same value must appear in the Content-Type header and in the
		// body.
		String boundary = "----Robin" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(
				BaseLogic.resolveUrl(UPLOAD_URL)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Opening the output stream connects; multipartBody builds the whole body in memory before
		// any of it is written.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			out.write(BaseLogic.multipartBody(boundary, params, files));
			out.flush();
		} catch (IOException e) {
			// On a write failure the connection is dropped here, because post never receives it.
			conn.disconnect();
			throw e;
		} finally {
			out.close();
		}
		// Returned still connected so that post can read the response status.
		return conn;
	}
}
