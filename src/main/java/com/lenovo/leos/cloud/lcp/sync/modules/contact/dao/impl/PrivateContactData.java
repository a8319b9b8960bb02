package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.ContactPortrait;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Bimap;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the phone remembers per signed-in user between contact syncs: the raw contact id to server
 * id map, each raw contact's version and checksum at the last sync, and photo checksums. Kept in
 * memory and written to a private file by persist (and by the two save methods).
 */
public final class PrivateContactData {
	private static final Map<String, Store> STORES = new HashMap<String, Store>();

	private static class Store implements Serializable {
		private static final long serialVersionUID = 1L;
		Bimap<Integer, String> sids = new Bimap<Integer, String>();
		Map<Integer, Integer> versions = new HashMap<Integer, Integer>();
		Map<Integer, CheckSumVO> checksums = new HashMap<Integer, CheckSumVO>();
		Map<Integer, ContactPortrait> portraits = new HashMap<Integer, ContactPortrait>();
	}

	private PrivateContactData() {
	}

	private static File file(Context context, String user) {
		return new File(context.getFilesDir(), "contact_private_" + Integer.toHexString(String.valueOf(user).hashCode()));
	}

	private static synchronized Store store(String user) {
		Store store = STORES.get(user);
		if (store == null) {
			File f = file(ContextUtil.getContext(), user);
			if (f.exists()) {
				try {
					FileInputStream fis = new FileInputStream(f);
					try {
						ObjectInputStream in = new ObjectInputStream(fis);
						store = (Store) in.readObject();
					} finally {
						fis.close();
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if (store == null) {
				store = new Store();
			}
			STORES.put(user, store);
		}
		return store;
	}

	public static synchronized void persist(Context context) {
		for (Map.Entry<String, Store> entry : STORES.entrySet()) {
			try {
				FileOutputStream fos = new FileOutputStream(file(context, entry.getKey()));
				try {
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(entry.getValue());
					out.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public static synchronized boolean containsContactSid(String user) {
		return !store(user).sids.keyMap().isEmpty();
	}

	public static synchronized void clearContactSid(String user) {
		store(user).sids = new Bimap<Integer, String>();
	}

	public static synchronized Bimap<Integer, String> getClonedContactData(String user) {
		return store(user).sids.copy();
	}

	public static synchronized Integer getContactCid(String sid, String user) {
		return store(user).sids.getK(sid);
	}

	public static synchronized String getContactSid(int cid, String user) {
		return store(user).sids.getV(cid);
	}

	public static synchronized void setContactSid(int cid, String sid, String user) {
		store(user).sids.add(cid, sid);
	}

	public static synchronized void delContactSid(int cid, String user) {
		store(user).sids.removeK(cid);
	}

	public static synchronized void delContactCid(String sid, String user) {
		store(user).sids.removeV(sid);
	}

	public static synchronized void clearRawContactVersion(String user) {
		store(user).versions.clear();
	}

	public static synchronized void setRawContactVersion(int cid, int version, String user) {
		store(user).versions.put(cid, version);
	}

	public static synchronized Integer getRawContactVersion(int cid, String user) {
		return store(user).versions.get(cid);
	}

	public static synchronized Map<Integer, CheckSumVO> getContactChecksumMap(String user) {
		return store(user).checksums;
	}

	public static synchronized void setContactChecksumMap(Context context, String user, Map<Integer, CheckSumVO> map) {
		store(user).checksums = new HashMap<Integer, CheckSumVO>(map);
		persist(context);
	}

	public static synchronized ContactPortrait getContactPortrait(int cid, String user) {
		return store(user).portraits.get(cid);
	}

	public static synchronized void saveContactPortrait(Context context, ContactPortrait portrait, String user) {
		store(user).portraits.put(portrait.cid, portrait);
		persist(context);
	}
}
