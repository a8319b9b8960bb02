package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that is looked up both ways.
 */
public class Bimap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<K, V> k2v = new HashMap<K, V>();
	private final Map<V, K> v2k = new HashMap<V, K>();

	public void add(K k, V v) {
		removeK(k);
		removeV(v);
		k2v.put(k, v);
		v2k.put(v, k);
	}

	public V getV(K k) {
		return k2v.get(k);
	}

	public K getK(V v) {
		return v2k.get(v);
	}

	public void removeK(K k) {
		V v = k2v.remove(k);
		if (v != null) {
			v2k.remove(v);
		}
	}

	public void removeV(V v) {
		K k = v2k.remove(v);
		if (k != null) {
			k2v.remove(k);
		}
	}

	public Map<K, V> keyMap() {
		return k2v;
	}

	public Bimap<K, V> copy() {
		Bimap<K, V> copy = new Bimap<K, V>();
		copy.k2v.putAll(k2v);
		copy.v2k.putAll(v2k);
		return copy;
	}
}
