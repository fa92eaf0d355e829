/*
 * Builds form POST requests and sends them through one shared Volley queue. Callers reset the
 * builder, add string params and optional files, then set the Gson target class, the listener and
 * the URL before calling doPost. doPost copies that state into the request, so the builder can be
 * reset for the next call while earlier requests are still in flight. Without files the body is
 * Volley's default URL-encoded form; with files it comes from multipartBody, which ImageUploader
 * also reuses. Responses are parsed on Volley's worker thread and delivered to the listener on the
 * main thread.
 */
package com.bm.corelibs.logic;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求逻辑：以表单方式提交参数（Volley；带文件时为 multipart 表单），返回的JSON由Gson解析为基类。
 */
public class BaseLogic {

	/**
	 * Of these three callbacks, doPost invokes only onResponse and onErrResponse.
	 */
	public interface NListener<T> {
		void onResponse(T data);

		void onErrResponse(VolleyError error);

		void onAllPageLoaded(int nowPage, int totalPage);
	}

	/**
	 * Shared by all instances and created on first use by getQueue.
	 */
	private static RequestQueue queue;
	private static final Gson gson = new Gson();

	private Map<String, String> params = new HashMap<String, String>();
	private Map<String, File> files = new LinkedHashMap<String, File>();
	private Class<?> baseClass;
	private NListener listener;
	private String url;

	/**
	 * Synchronized so that concurrent first calls create and start a single queue; NoCache means
	 * every request goes to the network and no response is stored.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}

	/** 系统属性 robin.server（如 http://127.0.0.1:41234）替换地址中的 http://host:port */
	public static String resolveUrl(String url) {
		String server = System.getProperty("robin.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", server);
	}

	public BaseLogic edit() {
		return this;
	}

	/**
	 * Replaces the maps instead of clearing them; requests already built by doPost hold their own
	 * copies, so nothing from an earlier call is sent by the next one.
	 */
	public BaseLogic resetAll() {
		params = new HashMap<String, String>();
		files = new LinkedHashMap<String, File>();
		baseClass = null;
		listener = null;
		url = null;
		return this;
	}

	public BaseLogic addParam(String key, String value) {
		// Null becomes an empty string, so neither the form encoder nor multipartBody meets a null
		// value; a repeated key overwrites the earlier value.
		params.put(key, value == null ? "" : value);
		return this;
	}

	/** 随请求上传的图片文件（jpg），key 为表单字段名 */
	public BaseLogic addFile(String key, File file) {
		// A repeated key replaces the file but keeps that key's first position in the part order.
		files.put(key, file);
		return this;
	}

	/** multipart 表单的内容：参数和文件（jpg），文件以 map 的 key 为表单字段名 */
	public static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// The whole body, file bytes included, is built in memory: each part opens with
		// --boundary, params come first in their map's iteration order, files follow in insertion
		// order, and a final --boundary-- closes the body.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(e.getValue().getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// Throws IOException when the file cannot be read; every file part is labelled
			// image/jpeg.
			out.write(Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	public BaseLogic setBaseClass(Class<?> baseClass) {
		this.baseClass = baseClass;
		return this;
	}

	public BaseLogic setListener(NListener listener) {
		this.listener = listener;
		return this;
	}

	public BaseLogic setUrl(String url) {
		this.url = url;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void doPost() {
		// Copied now because the builder's fields are shared and the next manager call resets them
		// before this request is sent or answered.
		final Map<String, String> postParams = new HashMap<String, String>(params);
		final Map<String, File> postFiles = new LinkedHashMap<String, File>(files);
		// A new random boundary for each request, used both in the content type and in the body so
		// the server can split the parts.
		final String boundary = "----Robin" + UUID.randomUUID().toString().replace("-", "");
		final Class<?> clazz = baseClass;
		final NListener l = listener;
		Request<Object> request = new Request<Object>(Request.Method.POST, resolveUrl(url),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (l != null) {
							l.onErrResponse(error);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return postParams;
			}

			@Override
			public String getBodyContentType() {
				// Multipart only when files were added; otherwise Volley's default form content
				// type and its encoding of getParams are used.
				return postFiles.isEmpty() ? super.getBodyContentType()
						: "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (postFiles.isEmpty()) {
					return super.getBody();
				}
				try {
					return multipartBody(boundary, postParams, postFiles);
				} catch (IOException e) {
					// 文件读不到：Volley 把它交给 onErrResponse
					throw new IllegalStateException(e);
				}
			}

			@Override
			protected Response<Object> parseNetworkResponse(NetworkResponse response) {
				try {
					// Any runtime failure from Gson, such as malformed JSON, becomes a ParseError,
					// so the listener learns of it through onErrResponse instead of the worker
					// thread failing.
					String json = new String(response.data, "UTF-8");
					return Response.success((Object) gson.fromJson(json, clazz),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (RuntimeException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(Object response) {
				if (l != null) {
					l.onResponse(response);
				}
			}
		};
		// A 15 second timeout and zero retries, so Volley never sends the same POST twice.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getQueue().add(request);
	}
}
