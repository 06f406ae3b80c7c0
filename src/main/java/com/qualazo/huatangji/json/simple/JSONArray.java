package com.qualazo.huatangji.json.simple;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array: a List of values (String, Number, Boolean, null, JSONObject, JSONArray).
 * toString() gives its JSON text.
 */
public class JSONArray extends ArrayList implements List, JSONAware, JSONStreamAware {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	public String toJSONString() {
		return org.json.simple.JSONArray.toJSONString(this);
	}

	public void writeJSONString(Writer out) throws IOException {
		org.json.simple.JSONArray.writeJSONString(this, out);
	}

	public String toString() {
		return toJSONString();
	}
}
