package com.lenovo.calendar.systemprop;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through reflection, since android.os.SystemProperties is not
 * public API. Failures are printed, not thrown.
 */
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

	/**
	 * Lookup runs only while the class is still null. Once it is found, later calls reuse the
	 * cached Method objects.
	 */
	private static void initReflection() {
		try {
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class
						.forName("android.os.SystemProperties");
				getMethod = systemPropertiesClass.getDeclaredMethod("get",
						String.class);
				getIntMethod = systemPropertiesClass.getDeclaredMethod(
						"getInt", new Class[] { String.class, int.class });
			}
		} catch (Exception localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	public static String getSystemProperty(String key) {
		initReflection();
		String str = null;
		try {
			// get is static, so the receiver argument is ignored. If the lookup failed, getMethod
			// is null, the call throws inside this try, and null is returned.
			str = (String) getMethod.invoke(systemPropertiesClass, key);
		} catch (Exception localThrowable) {
			localThrowable.printStackTrace();
		}
		return str;
	}

	public static String getPropertyByType(int type) {
		String res = "";
		switch (type) {
		case 0:
			res = "ro.operator.optr";
			break;
		case 1:
			res = "persist.backgrounddata.enable";
			break;
		case 2:
			res = "ro.lenovo.operator";
			break;
		case 3:
			res = "ro.lenovo.region";
			break;
		case 4:
			res = "ro.lenovo.easyimage.code";
			break;
		case 5:
			res = "persist.sys.timezone";
			break;
		case 6:
			res = "ro.product.model";
			break;
		case 7:
			res = "ro.com.zui.version";
			break;
		default:
			break;
		}

		// The key and its value are logged on every call.
		String strProper = getSystemProperty(res);
		Log.d(TAG, "getProp: " + res + "->" + strProper);
		return strProper;
	}

}
