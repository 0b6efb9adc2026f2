/*
 * Stand-in for the cn.zero.android.common JSON helper: top-level keys of a JSON object as text
 * (nested objects and arrays as their JSON text), and JSON arrays of such objects.
 */
package cn.zero.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONUtils {

	public static Map<String, String> parseKeyAndValueToMap(String jsonStr) {
		if (StringUtils.isEmpty(jsonStr)) {
			return null;
		}
		try {
			return toMap(new JSONObject(jsonStr));
		} catch (JSONException e) {
			return null;
		}
	}

	public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String jsonStr) {
		if (StringUtils.isEmpty(jsonStr)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(jsonStr);
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}
}
