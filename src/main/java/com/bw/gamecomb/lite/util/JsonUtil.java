/*
 * Serializes with the SDK's own JsonSerializer and parses with fastjson, so the two directions use
 * different libraries.
 */
package com.bw.gamecomb.lite.util;

import com.alibaba.fastjson.JSON;
import com.bw.gamecomb.lite.json.JsonSerializer;

public final class JsonUtil {
	/** JSON of an object's public getters. */
	public static String toJson(Object obj) throws Exception {
		return new JsonSerializer().toJson(obj);
	}

	public static Object fromJson(String json, Class<?> clazz) {
		// Callers cast the result to the class they passed.
		return JSON.parseObject(json, clazz);
	}
}
