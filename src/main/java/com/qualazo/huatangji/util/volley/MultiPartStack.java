/*
 * Builds a multipart body in two passes. First, every part's header bytes and the total body
 * length are computed, with string parts before file parts. Then the connection is opened in
 * fixed-length streaming mode, and the headers and file contents are written in that same order.
 * The reply is wrapped as an Apache HttpResponse, the form that Volley's network layer takes from
 * an HttpStack.
 */
package com.qualazo.huatangji.util.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传用的 HttpStack: MultiPartRequest 以 multipart/form-data 发送 (每个文件一个 part, 名字为其 key,
 * 另加字符串 part), 其他请求交给 HurlStack.
 */
public class MultiPartStack extends HurlStack {

	private static final String LINE_END = "\r\n";

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPartRequest = (MultiPartRequest) request;
		// Each request gets a new boundary, built from the current time in milliseconds.
		String boundary = "----MultiPartStack" + System.currentTimeMillis();

		// 先备好各 part 的头部, 以便算出整个请求体的长度
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> files = new ArrayList<File>();
		long length = 0;
		Map<String, String> strings = multiPartRequest.getStringUploads();
		if (strings != null) {
			for (Map.Entry<String, String> entry : strings.entrySet()) {
				// A string part is complete here, with its value and trailing CRLF included, so no
				// file bytes follow it.
				byte[] part = ("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ entry.getValue() + LINE_END).getBytes("UTF-8");
				heads.add(part);
				// The null keeps files aligned with heads by index and marks a part that has no
				// file body.
				files.add(null);
				length += part.length;
			}
		}
		Map<String, File> fileUploads = multiPartRequest.getFileUploads();
		if (fileUploads != null) {
			for (Map.Entry<String, File> entry : fileUploads.entrySet()) {
				File file = entry.getValue();
				// The MIME type is guessed from the file name, so photo.jpg gives image/jpeg, and
				// a name with no known type falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				byte[] head = ("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + (type != null ? type : "application/octet-stream")
						+ LINE_END + LINE_END).getBytes("UTF-8");
				heads.add(head);
				files.add(file);
				// Counts the header bytes, the file size from File.length() and the CRLF after the
				// file; the file must not change size before it is written, or the fixed length
				// will not match.
				length += head.length + file.length() + LINE_END.length();
			}
		}
		byte[] end = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");
		length += end.length;

		HttpURLConnection connection = createConnection(new URL(request.getUrl()));
		int timeoutMs = request.getTimeoutMs();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		// Only PUT is kept; every other method, GET included, goes out as POST.
		connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
		Map<String, String> headers = new HashMap<String, String>();
		headers.putAll(request.getHeaders());
		// Additional headers are added after the request's own, so they win when a name appears in
		// both.
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		// Set after the copied headers and replaces any Content-Type among them, because the
		// boundary must match the body.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The body written below must total exactly this many bytes, and a fixed length also
		// avoids buffering the whole body in memory.
		connection.setFixedLengthStreamingMode(length);

		OutputStream out = connection.getOutputStream();
		byte[] buffer = new byte[8192];
		for (int i = 0; i < heads.size(); i++) {
			out.write(heads.get(i));
			if (files.get(i) != null) {
				InputStream in = new FileInputStream(files.get(i));
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// The CRLF that ends the file content, counted above as LINE_END.length().
				out.write(LINE_END.getBytes("UTF-8"));
			}
		}
		out.write(end);
		out.flush();
		out.close();

		int responseCode = connection.getResponseCode();
		// -1 means no valid HTTP status could be read.
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(protocolVersion,
				responseCode, connection.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			// An error status makes getInputStream throw, so the body is read from the error
			// stream instead.
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				// Only the first value of a repeated header is kept; the null key holds the status
				// line and is skipped.
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}
}
