/*
 * Reads typed values out of org.json objects without throwing, replacing a missing or mistyped key
 * with a fixed default, and writes values into a JSONObject only when they are non-null. The
 * default constants decide what a caller sees on failure: false, 0, null or an empty string, none
 * of which can be told apart from a real value of the same kind.
 */
package pt.armis.appregistoviajante.services.rest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Fallbacks returned when a getter throws JSONException; array and object fall back to null,
	 * numbers to 0, strings to an empty string.
	 */
	private static final boolean DEFAULT_JSON_BOOLEAN = false;
	private static final double DEFAULT_JSON_DOUBLE = 0;
	private static final JSONArray DEFAULT_JSON_ARRAY = null;
	private static final JSONObject DEFAULT_JSON_OBJECT = null;
	private static final int DEFAULT_JSON_INT = 0;
	private static final long DEFAULT_JSON_LONG = 0;
	private static final String DEFAULT_JSON_STRING = "";

	public static JSONArray parseJsonArray(JSONObject j, String key) {
		try {
			return j.getJSONArray(key);
		} catch (JSONException e) {
			return DEFAULT_JSON_ARRAY;
		}
	}

	public static boolean parseJsonBoolean(JSONObject j, String key) {
		boolean res;
		try {
			res = j.getBoolean(key);
		} catch (JSONException e) {
			res = DEFAULT_JSON_BOOLEAN;
		}
		return res;
	}

	/**
	 * Built on parseJsonString, so a missing key, an empty value or the text "null" gives a null
	 * Date; any other text the format cannot read throws ParseException to the caller.
	 */
	public static Date parseJsonDate(JSONObject j, String key, SimpleDateFormat simpleDateFormat) throws ParseException {
		String date = parseJsonString(j, key);
		if(date==null || date.equals("")){
			return null;
		}else{
			return simpleDateFormat.parse(date);
		}
	}

	public static double parseJsonDouble(JSONObject j, String key) {
		double res;
		try {
			res = j.getDouble(key);
		} catch (JSONException e) {
			res = DEFAULT_JSON_DOUBLE;
		}
		return res;
	}

	/**
	 * A missing key or a value getInt cannot convert to a number gives 0 instead of an exception.
	 */
	public static int parseJsonInt(JSONObject j, String key) {
		int res;
		try {
			res = j.getInt(key);
		} catch (JSONException e) {
			res = DEFAULT_JSON_INT;
		}
		return res;
	}

	public static long parseJsonLong(JSONObject j, String key) {
		long res;
		try {
			res = j.getLong(key);
		} catch (JSONException e) {
			res = DEFAULT_JSON_LONG;
		}
		return res;
	}

	public static JSONObject parseJsonObject(JSONObject j, String key) {
		try {
			return j.getJSONObject(key);
		} catch (JSONException e) {
			return DEFAULT_JSON_OBJECT;
		}
	}

	public static String parseJsonString(JSONObject j, String key) {
		try {
			// Through getString a JSON null reads as the text "null", so that case, like a missing
			// key, falls to the empty-string default; the check ignores case, so "NULL" is treated
			// the same way.
			if (!j.getString(key).equalsIgnoreCase("null"))
				return j.getString(key);
		} catch (JSONException e) {
		}
		return DEFAULT_JSON_STRING;
	}

	public static JSONArray parseListToJSONArray(List<?> list) {
		// Elements are put as they are, in list order, so nested JSONObject or JSONArray values
		// stay nested; a null list throws NullPointerException in the loop.
		JSONArray res = new JSONArray();
		for (Object obj : list)
			res.put(obj);
		return res;
	}

	/**
	 * Put a Boolean into JSONObject only if the Boolean has a NotNull Value
	 */
	public static void putToJsonObject(JSONObject obj, String tag, Boolean b) throws JSONException {
		if (b != null)
			obj.put(tag, b);
	}

	/**
	 * Put a JSONArray into JSONObject only if the JSONArray has a NotNull Value
	 */
	public static void putToJsonObject(JSONObject obj, String tag, JSONArray js) throws JSONException {
		if (js != null)
			obj.put(tag, js);
	}

	/**
	 * Put a Long into JSONObject only if the Long has a NotNull Value
	 */
	public static void putToJsonObject(JSONObject obj, String tag, Long l) throws JSONException {
		if (l != null)
			obj.put(tag, l);
	}

	/**
	 * Put a String into JSONObject only if the String has a NotNull Value
	 */
	public static void putToJsonObject(JSONObject obj, String tag, String s) throws JSONException {
		if (s != null)
			obj.put(tag, s);
	}

}
