package com.qualazo.huatangji.json.simple;

import com.qualazo.huatangji.json.simple.parse.ContainerFactory;
import com.qualazo.huatangji.json.simple.parse.ParseException;

import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into JSONObject, JSONArray, String, Long, Double, Boolean or null. The
 * parsing is done by json-simple (org.json.simple.parser).
 */
public class JSONParser {

	/**
	 * Makes this package's containers for the objects and arrays in the text.
	 */
	private static final ContainerFactory CONTAINER_FACTORY = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List<?> creatArrayContainer() {
			return new JSONArray();
		}
	};

	public Object parse(String s) throws ParseException {
		return parse(s, CONTAINER_FACTORY);
	}

	private Object parse(String s, final ContainerFactory containerFactory) throws ParseException {
		try {
			return new org.json.simple.parser.JSONParser().parse(s, new org.json.simple.parser.ContainerFactory() {
				public Map createObjectContainer() {
					return containerFactory.createObjectContainer();
				}

				public List creatArrayContainer() {
					return containerFactory.creatArrayContainer();
				}
			});
		} catch (org.json.simple.parser.ParseException e) {
			throw new ParseException(e.getErrorType(), e.toString());
		}
	}
}
