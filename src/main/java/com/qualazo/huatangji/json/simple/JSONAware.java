package com.qualazo.huatangji.json.simple;

/**
 * Implemented by values that can render themselves as JSON text.
 */
public interface JSONAware {

	/**
	 * Convert object to JSON string.
	 * 
	 * @return JSON string.
	 */
	public String toJSONString();
}
