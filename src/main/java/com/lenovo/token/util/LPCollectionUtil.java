/*
 * Null-tolerant collection helpers: emptiness checks that treat null as empty, and shallow copies
 * of collections, maps and map keys, plus conversion of a Long collection to long[]. Every copy
 * helper returns null, not an empty result, for null or empty input, so callers must check for
 * null.
 */
package com.lenovo.token.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 集合工具
 */
public class LPCollectionUtil {

  /**
   * 判断容器是否为空
   */
  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * 判断map是否为空
   */
  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  /**
   * 判断数组是否为空
   */
  public static <T> boolean isEmpty(T[] array) {
    return array == null || array.length == 0;
  }

  /**
   * 复制容器
   */
  public static <T> Collection<T> clone(Collection<T> collection) {
    Collection<T> copy;
    if (isEmpty(collection)) {
      copy = null;
    } else {
      try {
        // Tries a copy of the same class through its no-arg constructor; if that throws, the catch
        // falls back to a HashSet for sets or an ArrayList otherwise, so the copy's type may
        // differ from the source.
        copy = (Collection<T>) collection.getClass().newInstance();
        for (T t : collection) {
          copy.add(t);
        }
      } catch (Exception e) {
        copy = collection instanceof Set ? new HashSet<T>(collection) : new ArrayList<T>(collection);
      }
    }
    return copy;
  }

  /**
   * 复制容器
   */
  public static <K, V> Map<K, V> clone(Map<K, V> map) {
    Map<K, V> copy;
    if (isEmpty(map)) {
      copy = null;
    } else {
      try {
        // Unlike the collection clone there is no fallback: if the map class can't be
        // instantiated, the result is null.
        copy = (Map<K, V>) map.getClass().newInstance();
        Set<Map.Entry<K, V>> entrys = map.entrySet();
        for (Map.Entry<K, V> entry : entrys) {
          copy.put(entry.getKey(), entry.getValue());
        }
      } catch (Exception e) {
        copy = null;
      }
    }
    return copy;
  }
  
  /**
   * 复制容器keys
   */
  public static <K, V> Set<K> cloneKeys(Map<K, V> map) {
    Set<K> copy;
    if (isEmpty(map)) {
      copy = null;
    } else {
      try {
        // Keys go into a HashSet, so the map's key order is not kept.
        copy = new HashSet<K>();
        Set<Map.Entry<K, V>> entrys = map.entrySet();
        for (Map.Entry<K, V> entry : entrys) {
          copy.add(entry.getKey());
        }
      } catch (Exception e) {
        copy = null;
      }
    }
    return copy;
  }
  
  public static long[] toLongArray(Collection<Long> collection) {
	  long[] array;
	  if (isEmpty(collection)) {
		  array = null;
	  } else {
		  try {
			  array = new long[collection.size()];
			  int i = 0;
			  for (Long ele : collection) {
				  // Unboxing a null element throws, and the catch turns that into a null result
				  // for the whole array.
				  array[i++] = ele;
			  }
		  } catch (Exception e) {
			  array = null;
		  }
	  }
	  return array;
  }
}
