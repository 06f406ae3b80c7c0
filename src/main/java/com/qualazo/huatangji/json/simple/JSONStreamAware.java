package com.qualazo.huatangji.json.simple;

import java.io.IOException;
import java.io.Writer;

/**
 * Like JSONAware, but writes to a Writer and may throw IOException.
 */
public interface JSONStreamAware {

	/**
	 * write JSON string to out.
	 */
	public void writeJSONString(Writer out) throws IOException;
}
