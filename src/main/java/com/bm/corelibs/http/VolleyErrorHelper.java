package com.bm.corelibs.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.corelibs.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.general_server_down);
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.general_no_internet);
		}
		return context.getResources().getString(R.string.general_error);
	}

	/**
	 * Determines whether the error is related to network
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 */
	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;

		String result = null;
		NetworkResponse response = error.networkResponse;

		if (response != null) {

			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					// server might return error like this { "error":
					// "Some error occured" }
					// Use "Gson" to parse the result
					Map<String, String> result_map = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {
					}.getType());
					if (result_map != null && result_map.containsKey("error")) {
						result = result_map.get("error");
					} else {
						result = context.getResources().getString(R.string.general_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = context.getResources().getString(R.string.general_error);
				}

				break;
			default:
				result = context.getResources().getString(R.string.general_server_down);
				break;
			}
		} else {
			result = context.getResources().getString(R.string.general_error);
		}
		return result;
	}
}
