/*
 * Turns JSON text into plain Java values by converting the org.json tree recursively. parseJson
 * reads one value with JSONTokener and rethrows any JSONException as an unchecked
 * IllegalArgumentException. convert maps objects to HashMap, arrays to ArrayList and
 * JSONObject.NULL to null, and returns every other value as org.json produced it.
 */
package com.evrolia.haochuanda.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON解析：对象转为HashMap<String,Object>，数组转为ArrayList，整数为Integer，字符串为String
 */
public class JsonUtil {

	public static Object parseJson(String json) {
		try {
			// For the text [1,{"a":null}] the result is an ArrayList holding 1 and a HashMap in
			// which a maps to null.
			return convert(new JSONTokener(json).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, convert(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL is a single sentinel object, so it is compared by identity; a JSON null
		// keeps its key in the map, or its slot in the list, with the value null.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
