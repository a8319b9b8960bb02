/*
 * Reflection helpers that read a field by name from an object's class hierarchy and load a class
 * by name without throwing.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public final class ReflectUtil {

	private ReflectUtil() {
	}
	
	private static final String TAG = "ReflectUtil";
	
	/**
	 * Walks from the runtime class up through its superclasses, stopping before Object, and reads
	 * the first declared field with that name, private ones included via setAccessible. Null
	 * arguments throw IllegalArgumentException, and a missing field or a failed read ends in
	 * NoSuchFieldException.
	 */
	public static <T> Object getFieldValue(T bean, String fieldName) throws NoSuchFieldException{
		if (bean == null || fieldName == null){
			throw new IllegalArgumentException("Parameter bean or fieldName can not been null");
		}
		try {
			Class<?> clazz = bean.getClass();
			Field f = null;
			while (clazz != Object.class) {
				try {
					f = clazz.getDeclaredField(fieldName);
				} catch (Exception e) {
				}
				if (f != null) {
					f.setAccessible(true);
					return f.get(bean);
				}
				clazz = clazz.getSuperclass();
			}
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "ReflectUtil IllegalArgumentException ", e);
		} catch (IllegalAccessException e) {
			Log.d(TAG, "ReflectUtil IllegalAccessException ", e);
		}
		throw new NoSuchFieldException(fieldName);
	}
	
	public static Class loadClass(final String className) {
		Class<?> clz = null;
		try {
			// Returns null when the class is not found, after printing the stack trace.
			clz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return clz;
	}

}
