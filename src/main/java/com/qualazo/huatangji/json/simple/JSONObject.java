package com.qualazo.huatangji.json.simple;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object: a Map of names to values (String, Number, Boolean, null, JSONObject, JSONArray).
 * toString() gives its JSON text.
 */
public class JSONObject extends HashMap implements Map, JSONAware, JSONStreamAware {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	public String toJSONString() {
		return org.json.simple.JSONObject.toJSONString(this);
	}

	public void writeJSONString(Writer out) throws IOException {
		org.json.simple.JSONObject.writeJSONString(this, out);
	}

	public String toString() {
		return toJSONString();
	}
}
