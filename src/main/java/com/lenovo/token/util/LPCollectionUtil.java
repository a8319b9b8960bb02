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
    Collection<T> nco;
    if (isEmpty(collection)) {
      nco = null;
    } else {
      try {
        nco = (Collection<T>) collection.getClass().newInstance();
        for (T t : collection) {
          nco.add(t);
        }
      } catch (Exception e) {
        nco = collection instanceof Set ? new HashSet<T>(collection) : new ArrayList<T>(collection);
      }
    }
    return nco;
  }

  /**
   * 复制容器
   */
  public static <K, V> Map<K, V> clone(Map<K, V> map) {
    Map<K, V> nco;
    if (isEmpty(map)) {
      nco = null;
    } else {
      try {
        nco = (Map<K, V>) map.getClass().newInstance();
        Set<Map.Entry<K, V>> entrys = map.entrySet();
        for (Map.Entry<K, V> entry : entrys) {
          nco.put(entry.getKey(), entry.getValue());
        }
      } catch (Exception e) {
        nco = null;
      }
    }
    return nco;
  }
  
  /**
   * 复制容器keys
   */
  public static <K, V> Set<K> cloneKeys(Map<K, V> map) {
    Set<K> nco;
    if (isEmpty(map)) {
      nco = null;
    } else {
      try {
        nco = new HashSet<K>();
        Set<Map.Entry<K, V>> entrys = map.entrySet();
        for (Map.Entry<K, V> entry : entrys) {
          nco.add(entry.getKey());
        }
      } catch (Exception e) {
        nco = null;
      }
    }
    return nco;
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
				  array[i++] = ele;
			  }
		  } catch (Exception e) {
			  array = null;
		  }
	  }
	  return array;
  }
}
