/*
 * Collects form fields and files in two maps that MultiPartStack reads when sending, and decodes
 * the reply body to text for the listener.
 */
package com.qualazo.huatangji.util.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回字符串的 multipart 请求, 由 MultiPartStack 按 multipart/form-data 发送.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

	private final Response.Listener<String> mListener;
	private Map<String, File> fileUploads = new HashMap<String, File>();
	private Map<String, String> stringUploads = new HashMap<String, String>();

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	public void addStringUpload(String param, String content) {
		// A repeated name replaces the earlier value, so each name carries one field; files below
		// behave the same way.
		stringUploads.put(param, content);
	}

	@Override
	public void addFileUpload(String param, File file) {
		fileUploads.put(param, file);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header, with Volley's default when none is
			// given; an unknown charset name falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache headers are parsed so that Volley can cache this text like any other response.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener simply drops the result.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
