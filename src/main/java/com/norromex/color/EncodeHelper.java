/*
 * Reads and writes typed values in a loosely typed map. decode returns a value only if it already
 * has the requested type, and turns a number of seconds into a Date; the typed getters build on
 * it. encode is its inverse: it stores Dates as seconds, passes supported types through and drops
 * everything else.
 */
package com.norromex.color;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EncodeHelper {
	public static Object decode(Map params, String strKey, Class className) {
		Object objValue = params.get(strKey);
		if(objValue != null && className == Date.class) {
			String strValue = objValue.toString();
			Date result = new Date();
			// The value is read as possibly fractional seconds, so "1.5" becomes 1500 ms; a
			// non-numeric string throws NumberFormatException.
			result.setTime((long)(Double.parseDouble(strValue) * 1000));
			objValue = result;
		}
		else if(objValue != null && !className.isInstance(objValue))
		{
			objValue = null;
		}

		return objValue;
	}

	public static int decodeInt(Map params, String strKey, int defaultValue) {

		Integer integerValue = (Integer)decode(params, strKey, Integer.class);
		if(integerValue != null) {
			return integerValue;
		}

		return defaultValue;
	}

	public static double decodeDouble(Map params, String strKey, double defaultValue) {
		Double doubleValue = (Double)decode(params, strKey, Double.class);
		if(doubleValue != null) {
			return doubleValue;
		} else {
			// An integral value such as 3 is held as an Integer, not a Double, so it is tried
			// second and widened to 3.0.
			Integer integerValue = (Integer)decode(params, strKey, Integer.class);
			if(integerValue != null) {
				return integerValue;
			}
		}

		return defaultValue;
	}

	public static String decodeString(Map params, String strKey) {
		return (String)decode(params, strKey, String.class);
	}
	
	public static List decodeList(Map params, String strKey) {
		return (List)decode(params, strKey, List.class);
	}
	
	public static Map decodeMap(Map params, String strKey) {
		return (Map)decode(params, strKey, Map.class);
	}

	public static Date decodeDate(Map params, String strKey) {
		return (Date)decode(params, strKey, Date.class);
	}

	public static void encode(Map params, String strKey, Object objValue) {
		if(objValue == null) {
			return ;
		}

		Object saveValue = null;
		if (objValue instanceof Date) {
			// Dates become fractional seconds so decode can read them back: 1500 ms is stored as
			// 1.5.
			saveValue = ((Date)objValue).getTime() / 1000.0;
		} else if(objValue instanceof Integer
				|| objValue instanceof Double
				|| objValue instanceof Float
				|| objValue instanceof String
				|| objValue instanceof Map 
				|| objValue instanceof List) {
			saveValue = objValue;
		} else {
			// Other types, such as Long or Boolean, are only logged; a null value also leaves any
			// existing entry untouched.
			Log.i("ERROR!!!", "EncodeHelper encode(): invalid type");
		}

		if(saveValue != null) {
			params.put(strKey, saveValue);
		}
	}
}
