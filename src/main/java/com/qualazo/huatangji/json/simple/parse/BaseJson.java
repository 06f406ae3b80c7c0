/*
 * Converts between JSON text and objects with a new Gson per call, printing and swallowing any
 * exception: parsing yields null for null, blank or unparseable text, and serializing yields an
 * empty string for null input or on failure.
 */
package com.qualazo.huatangji.json.simple.parse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BaseJson {
	/**
	 * @param type
	 *            类型
	 * @param jsondate
	 *            json字符串
	 * **/
	private synchronized static Object parser(Type type, String jsondate) {
		Object object = null;
		// The text is trimmed before the empty check, so whitespace-only input is treated as
		// absent.
		if (jsondate != null && !"".equals(jsondate.trim())) {
			try {
				Gson gson = new Gson();
				object = gson.fromJson(jsondate, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public synchronized static <T> T parser(TypeToken<T> type, String jsondate) {
		return (T) parser(type.getType(), jsondate);
	}

	/**
	 * Bean to JSON; returns "" for null or on failure.
	 */
	public synchronized static String toJson(Object vo) {
		if (vo != null) {
			try {
				Gson gson = new Gson();
				return gson.toJson(vo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
