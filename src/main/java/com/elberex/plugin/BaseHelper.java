package com.elberex.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

	/**
	 * Turns "key=value" parts of src, split by split, into a JSONObject. A key is the text before
	 * the first '=' and its value the rest as it stands, quotes and trailing '=' included.
	 */
	public static JSONObject string2JSON(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		for (String part : src.split(split)) {
			int index = part.indexOf('=');
			json.put(part.substring(0, index), part.substring(index + 1));
		}
		return json;
	}
}
