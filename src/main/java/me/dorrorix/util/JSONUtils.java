package me.dorrorix.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON arrays as lists. A missing array (null) gives an empty list; the lists can be changed.
 */
public class JSONUtils {

	public static List<String> arrayToStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optString turns elements that are not strings into text, so every index gives an
				// entry.
				list.add(array.optString(i));
			}
		}
		return list;
	}

	public static List<Integer> arrayToIntegerList(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optInt gives 0 for an element that is not a number, so the list keeps the
				// array's length.
				list.add(array.optInt(i));
			}
		}
		return list;
	}
}
