package com.qualazo.huatangji.json.simple.parse;

import java.util.List;
import java.util.Map;

/**
 * Lets a parser choose which Map and List classes hold parsed JSON.
 */
public interface ContainerFactory {
	/**
	 * @return A Map instance to store JSON object.
	 */
	Map createObjectContainer();

	/**
	 * @return A List instance to store JSON array.
	 */
	List<?> creatArrayContainer();
}
