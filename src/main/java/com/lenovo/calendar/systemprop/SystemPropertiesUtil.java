/*
 * Reads Android system properties by reflection on android.os.SystemProperties, a class hidden
 * from the public SDK. The class and its methods are looked up on first use and cached in static
 * fields. getPropertyByType maps a small integer code to a fixed property key, reads it through
 * getSystemProperty, and logs the key and value. A reflection failure prints a stack trace and
 * yields null.
 */
package com.lenovo.calendar.systemprop;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {
	// 通过java反射机制来调用系统的SystemProperties类的方法get和getInt，来获取值
	private static Class<?> systemPropertiesClass = null;

	/**
	 * @desc android.os.SystemProperties类的方法get
	 */
	private static Method getMethod = null;

	/**
	 * @desc android.os.SystemProperties类的方法getInt
	 */
	private static Method getIntMethod = null;

	private static final String TAG = "SystemPropertiesUtil";

	private static void initReflection() {
		try {
			// The lookup runs only while the class is still null. If forName throws, the field
			// stays null and the next call tries again.
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class
						.forName("android.os.SystemProperties");
				getMethod = systemPropertiesClass.getDeclaredMethod("get",
						String.class);
				getIntMethod = systemPropertiesClass.getDeclaredMethod(
						"getInt", new Class[] { String.class, int.class });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSystemProperty(String key) {
		initReflection();
		String value = null;
		try {
			// Reflection ignores the receiver for a static method, so passing the class is
			// harmless. If the lookup failed, getMethod is null; the exception that follows is
			// caught, and null is returned.
			value = (String) getMethod.invoke(systemPropertiesClass, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getPropertyByType(int type) {
		String key = "";
		// An unknown type leaves the key as the empty string, which is passed to getSystemProperty
		// unchanged.
		switch (type) {
		case 0:
			key = "ro.operator.optr";
			break;
		case 1:
			key = "persist.backgrounddata.enable";
			break;
		case 2:
			key = "ro.lenovo.operator";
			break;
		case 3:
			key = "ro.lenovo.region";
			break;
		case 4:
			key = "ro.lenovo.easyimage.code";
			break;
		case 5:
			key = "persist.sys.timezone";
			break;
		case 6:
			key = "ro.product.model";
			break;
		case 7:
			key = "ro.com.zui.version";
			break;
		default:
			break;
		}

		String value = getSystemProperty(key);
		Log.d(TAG, "getProp: " + key + "->" + value);
		return value;
	}

}
