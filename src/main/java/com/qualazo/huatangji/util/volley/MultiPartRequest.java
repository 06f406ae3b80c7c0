/*
 * Contract for a request carrying a multipart body: text values and files are added under
 * parameter names and read back as two maps.
 */
package com.qualazo.huatangji.util.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	
	/**
	 *
	 * 功能：分两部分－string和file．这里是添加string部分</br>
	 */
	public void addStringUpload(String param, String content);

	/**
	 *
	 * 功能：分两部分－string和file．这里是添加file部分</br>
	 */
	public void addFileUpload(String param, File file);

	/**	
	 * 
	 * 功能：获取add的string</br>
	 */ 
	public Map<String, String> getStringUploads();
	
	/**
	 * 
	 * 功能：获取add的file</br>
	 */
	public Map<String, File> getFileUploads();
}
