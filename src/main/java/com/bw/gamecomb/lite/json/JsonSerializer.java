/*
 * Serialises objects to JSON text by hand. Strings are quoted and escaped, other java.lang types
 * are written with toString(), and any other object becomes a JSON object built from its
 * no-argument getters. mapToJson writes the entries and sends values back through toJson, nesting
 * maps as objects and turning lists and sets into arrays.
 */
package com.bw.gamecomb.lite.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonSerializer {
	public String toJson(Object obj) throws Exception {
		if (obj == null)
			return "null";

		String className = obj.getClass().getName();

		String ret;
		if (obj instanceof String)
			ret = String.format("\"%s\"", obj.toString().replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t"));
		else if (className.startsWith("java.lang."))
			ret = String.format("%s", obj.toString());
		else {
			Class<?> objClass = obj.getClass();
			StringBuffer sb = new StringBuffer();

			Map<String, Object> map = new HashMap<String, Object>();
			for (Method method : objClass.getMethods()) {
				String name = method.getName();
				if (!(name.startsWith("get") || name.startsWith("is")))
					continue;

				int mod = method.getModifiers();
				// Only methods whose modifiers are exactly PUBLIC are kept, so public final or
				// static getters, getClass() among them, are skipped.
				if (mod != Modifier.PUBLIC)
					continue;

				Class<?>[] paramTypes = method.getParameterTypes();
				if (!(paramTypes == null || paramTypes.length == 0))
					continue;

				// Adding 32 lowercases an ASCII capital, and the rest of the name is copied after
				// it: getUserName gives userName and isDirectIp gives directIp.
				char firstChar;
				if (name.startsWith("get"))
					firstChar = (char) (name.charAt(3) + 32);
				else
					firstChar = (char) (name.charAt(2) + 32);
				String key = new StringBuffer().append(firstChar)
						.append(name.substring(name.startsWith("get") ? 4 : 3))
						.toString();

				Object value = method.invoke(obj);
				// Getters that return null are left out of the object instead of being written as
				// null.
				if (value != null)
					map.put(key, value);
			}

			ret = sb.append(String.format("{%s}", mapToJson(map))).toString();
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	String mapToJson(Map<?, ?> map) throws Exception {
		StringBuffer sb = new StringBuffer();

		boolean flag = true;
		// Entries come out in the map's iteration order; for objects built by toJson this is
		// HashMap order, so field order can differ between runs.
		for (Object objKey : map.keySet()) {
			String key = objKey.toString();
			Object value = map.get(objKey);

			String className = value == null ? null : value.getClass().getName(); // a null value is written as null

			// flag is true only before the first entry, so commas go between entries and never
			// lead or trail.
			if (flag) {
				flag = false;
			} else {
				sb.append(",");
			}

			if (value instanceof Map) {
				sb.append(String.format("\"%s\":{%s}", key,
						mapToJson((Map<Object, Object>) value)));
			} else if (value instanceof List) {
				boolean first = true;
				List<Object> l = (List<Object>) value;

				sb.append(String.format("\"%s\":[", key));
				for (Object o : l) {
					if (first) {
						first = false;
					} else {
						sb.append(",");
					}
					sb.append(toJson(o));
				}
				sb.append("]");
			} else if (value instanceof Set) {
				boolean first = true;
				Set<Object> l = (Set<Object>) value;

				sb.append(String.format("\"%s\":[", key));
				for (Object o : l) {
					if (first) {
						first = false;
					} else {
						sb.append(",");
					}
					sb.append(toJson(o));
				}
				sb.append("]");
			} else {
				sb.append(String.format("\"%s\":%s", key, toJson(value)));
			}
		}

		return sb.toString();
	}
}
