package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw contacts and their data on ContactsContract. A visible contact is one not marked deleted;
 * its sid is the one kept for the user in PrivateContactData, or else the raw contact's SOURCE_ID.
 */
public class RawContactDaoImpl implements RawContactDao {
	private static final String[] RAW_PROJECTION = { RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.STARRED,
			RawContacts.DELETED, RawContacts.DIRTY, RawContacts.VERSION, RawContacts.SOURCE_ID };
	private static final String[] DATA_PROJECTION = { ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID,
			"starred", ContactsContract.Data.MIMETYPE, "sourceid", "data1", "data2", "data3", "data4", "data5",
			"data6", "data7", "data8", "data9", "data10", "data15" };
	private static final String VISIBLE = RawContacts.DELETED + "=0";
	private static final Uri RAW_SYNC_URI = asSyncAdapter(RawContacts.CONTENT_URI);

	private final String user;

	public RawContactDaoImpl(String user) {
		this.user = user;
	}

	private static Uri asSyncAdapter(Uri uri) {
		return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	private ContentResolver resolver() {
		return ContextUtil.getContext().getContentResolver();
	}

	private static String and(String a, String b) {
		if (a == null || a.length() == 0) {
			return b;
		}
		return b == null || b.length() == 0 ? a : "(" + a + ") and (" + b + ")";
	}

	private static String idsIn(String column, String ids) {
		return ids == null ? null : column + " in (" + ids.replaceAll("[^0-9,\\-]", "") + ")";
	}

	/**
	 * The server id the user's last sync gave the raw contact, else its SOURCE_ID.
	 */
	private String sid(int rawContactId, String sourceId) {
		String sid = PrivateContactData.getContactSid(rawContactId, user);
		return sid == null ? sourceId : sid;
	}

	private List<RawContact> queryRaw(String selection, String[] args) {
		List<RawContact> list = new ArrayList<RawContact>();
		Cursor c = resolver().query(RawContacts.CONTENT_URI, RAW_PROJECTION, selection, args, RawContacts._ID);
		try {
			while (c != null && c.moveToNext()) {
				RawContact rc = new RawContact(c.getInt(0), sid(c.getInt(0), c.getString(6)));
				rc.contactId = c.getInt(1);
				rc.starred = c.getInt(2);
				rc.deleted = c.getInt(3);
				rc.dirty = c.getInt(4);
				rc.version = c.getInt(5);
				list.add(rc);
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	private List<Data> queryData(String selection, String[] args, String order) {
		List<Data> list = new ArrayList<Data>();
		Cursor c = resolver().query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION, selection, args, order);
		try {
			while (c != null && c.moveToNext()) {
				Data d = new Data();
				d.cid = c.getInt(0);
				d.rawContactId = c.getInt(1);
				d.stared = c.getInt(2);
				d.mimetype = c.getString(3);
				d.sid = sid(d.rawContactId, c.getString(4));
				d.data1 = c.getString(5);
				d.data2 = c.getString(6);
				d.data3 = c.getString(7);
				d.data4 = c.getString(8);
				d.data5 = c.getString(9);
				d.data6 = c.getString(10);
				d.data7 = c.getString(11);
				d.data8 = c.getString(12);
				d.data9 = c.getString(13);
				d.data10 = c.getString(14);
				d.data15 = c.getBlob(15);
				list.add(d);
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	@Override
	public int getContactDataColumn() {
		Cursor c = resolver().query(ContactsContract.Data.CONTENT_URI, null, "0", null, null);
		try {
			return c == null ? 0 : c.getColumnCount();
		} finally {
			DBUtil.close(c);
		}
	}

	@Override
	public void fastTraverseVisibleContact(ContactVisitor visitor) {
		traverseContact(visitor, VISIBLE, null);
	}

	@Override
	public void fastTraverseVisibleContact(ContactVisitor visitor, String ids) {
		traverseContact(visitor, and(VISIBLE, idsIn(RawContacts._ID, ids)), null);
	}

	@Override
	public int queryLocalContactNumber() {
		return queryLocalContactNumber(VISIBLE, null);
	}

	@Override
	public int queryLocalContactNumber(String selection, String[] selectionArgs) {
		return queryRaw(selection, selectionArgs).size();
	}

	@Override
	public void traverseRawContacts(RawContactVisitor visitor, String selection, String[] selectionArgs) {
		List<RawContact> list = queryRaw(selection, selectionArgs);
		for (int i = 0; i < list.size(); i++) {
			if (!visitor.onVisit(list.get(i), i, list.size())) {
				break;
			}
		}
	}

	/**
	 * @param ids comma-separated raw contact ids
	 */
	@Override
	public void traverseContact(ContactVisitor visitor, String ids) {
		traverseContact(visitor, idsIn(RawContacts._ID, ids), null);
	}

	@Override
	public void traverseContact(ContactVisitor visitor, String selection, String[] selectionArgs) {
		List<RawContact> list = queryRaw(selection, selectionArgs);
		Map<Integer, RawContact> byId = new LinkedHashMap<Integer, RawContact>();
		for (RawContact rc : list) {
			byId.put(rc.cid, rc);
		}
		for (Data d : queryData(null, null, ContactsContract.Data.RAW_CONTACT_ID)) {
			RawContact rc = byId.get(d.rawContactId);
			if (rc != null) {
				rc.dataFields.add(d);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			RawContact rc = list.get(i);
			if (!visitor.onVisit(rc, rc.dataFields, i, list.size())) {
				break;
			}
		}
	}

	@Override
	public void traverseContactData(DataVisitor visitor, String selection, String[] selectionArgs, String sortOrder) {
		List<Data> list = queryData(and(VISIBLE, selection), selectionArgs, sortOrder);
		for (int i = 0; i < list.size(); i++) {
			if (!visitor.onVisit(list.get(i), i, list.size())) {
				break;
			}
		}
	}

	@Override
	public List<RawContact> getRawContactListByPhoneNos(String phoneNos) {
		List<RawContact> list = new ArrayList<RawContact>();
		for (String phone : phoneNos.split(",")) {
			RawContact rc = getRawContactByPhoneNo(phone.trim());
			if (rc != null) {
				list.add(rc);
			}
		}
		return list;
	}

	@Override
	public Map<String, String> loadAllPhoneNo2DisplayNameMap() {
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (Data d : queryData(and(VISIBLE, "mimetype=?"), new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null)) {
			names.put(d.rawContactId, d.data1);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Data d : queryData(and(VISIBLE, "mimetype=?"), new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null)) {
			map.put(d.data1, names.get(d.rawContactId));
		}
		return map;
	}

	@Override
	public RawContact getRawContactByPhoneNo(String phoneNo) {
		List<Data> list = queryData(and(VISIBLE, "mimetype=? and data1=?"),
				new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNo }, null);
		return list.isEmpty() ? null : queryRawContact(list.get(0).rawContactId);
	}

	private ContentValues dataValues(Data data) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.MIMETYPE, data.mimetype);
		v.put("data1", data.data1);
		v.put("data2", data.data2);
		v.put("data3", data.data3);
		v.put("data4", data.data4);
		v.put("data5", data.data5);
		v.put("data6", data.data6);
		v.put("data7", data.data7);
		v.put("data8", data.data8);
		v.put("data9", data.data9);
		v.put("data10", data.data10);
		v.put("data15", data.data15);
		return v;
	}

	@Override
	public void newCreateDataOperation(List<ContentProviderOperation> operations, Data data, int sourceRawContactId) {
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(dataValues(data))
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, sourceRawContactId).build());
	}

	@Override
	public ContentProviderOperation newCreateFieldDataOperation(Data data) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(dataValues(data))
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, data.rawContactId).build();
	}

	@Override
	public ContentProviderOperation newUpdateFieldDataOperation(Data data) {
		return ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, data.cid))
				.withValues(dataValues(data)).build();
	}

	@Override
	public ContentProviderOperation newDeleteFieldDataOpertion(int dataId) {
		return ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId)).build();
	}

	@Override
	public ContentProviderOperation newDeleteOpertion(int rawContactId) {
		return ContentProviderOperation.newDelete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId)).build();
	}

	@Override
	public ContentProviderOperation newDeleteOpertion(String selection, String[] selectionArgs) {
		return ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(selection, selectionArgs).build();
	}

	@Override
	public ContentProviderOperation newUpdateOpertion(RawContact rawContact) {
		return newUpdateOpertion(rawContact, RawContacts.STARRED, RawContacts.SOURCE_ID);
	}

	/**
	 * @param columns the raw contact columns to write (starred, deleted, dirty, sourceid)
	 */
	@Override
	public ContentProviderOperation newUpdateOpertion(RawContact rawContact, String... columns) {
		ContentValues all = new ContentValues();
		all.put(RawContacts.STARRED, rawContact.starred);
		all.put(RawContacts.DELETED, rawContact.deleted);
		all.put(RawContacts.DIRTY, rawContact.dirty);
		all.put(RawContacts.SOURCE_ID, rawContact.sourceid);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContact.cid));
		for (String column : columns) {
			builder.withValue(column, all.get(column));
		}
		return builder.build();
	}

	@Override
	public void updateContactGSid(RawContact rawContact) {
		ContentValues values = new ContentValues();
		values.put(RawContacts.SOURCE_ID, rawContact.sourceid);
		resolver().update(ContentUris.withAppendedId(RAW_SYNC_URI, rawContact.cid), values, null, null);
		if (rawContact.sourceid == null) {
			PrivateContactData.delContactSid(rawContact.cid, user);
		} else {
			PrivateContactData.setContactSid(rawContact.cid, rawContact.sourceid, user);
		}
	}

	@Override
	public void traverseAllContact(ContactVisitor visitor) {
		traverseContact(visitor, null, null);
	}

	@Override
	public void traverseAllVisibleContact(ContactVisitor visitor, String ids) {
		fastTraverseVisibleContact(visitor, ids);
	}

	@Override
	public void traverseAllInvisibleContact(ContactVisitor visitor) {
		traverseContact(visitor, RawContacts.DELETED + "=1", null);
	}

	/**
	 * @param sortOrder the order of the rows, e.g. by raw_contact_id so a contact's rows come together
	 */
	@Override
	public void traverseAllContactData(DataVisitor visitor, String sortOrder) {
		traverseContactData(visitor, null, null, sortOrder);
	}

	@Override
	public int clearRawContacts() {
		return resolver().delete(RAW_SYNC_URI, null, null);
	}

	@Override
	public void traverseContactGroupData(DataVisitor visitor) {
		traverseContactData(visitor, ContactsContract.Data.MIMETYPE + "=?",
				new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, ContactsContract.Data.RAW_CONTACT_ID);
	}

	@Override
	public void traverseContactData(DataVisitor visitor, String selection) {
		traverseContactData(visitor, selection, null, ContactsContract.Data.RAW_CONTACT_ID);
	}

	@Override
	public void traverseContactPhotoData(DataVisitor visitor) {
		traverseContactData(visitor, ContactsContract.Data.MIMETYPE + "=?",
				new String[] { CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, ContactsContract.Data.RAW_CONTACT_ID);
	}

	@Override
	public int queryContactCId(String contactSId) {
		List<RawContact> list = queryRaw(and(VISIBLE, RawContacts.SOURCE_ID + "=?"), new String[] { contactSId });
		return list.isEmpty() ? -1 : list.get(0).cid;
	}

	@Override
	public String queryContactSId(int cId) {
		RawContact rc = queryRawContact(cId);
		return rc == null ? null : rc.sourceid;
	}

	@Override
	public void buildCreateFieldsOpertions(List<ContentProviderOperation> operations, Contact contact) {
		buildCreateFieldsOpertions(operations, contact, null);
	}

	@Override
	public void buildCreateFieldsOpertions(List<ContentProviderOperation> operations, Contact contact, DataVisitor dataVisitor) {
		List<Field> fields = contact.fields;
		for (int i = 0; i < fields.size(); i++) {
			Data data = fields.get(i).toData();
			data.rawContactId = contact.cid;
			if (dataVisitor == null || dataVisitor.onVisit(data, i, fields.size())) {
				operations.add(newCreateFieldDataOperation(data));
			}
		}
	}

	@Override
	public void buildCreateContactOpertions(List<ContentProviderOperation> operations, Contact contact) {
		buildCreateContactOpertions(operations, contact, null);
	}

	/**
	 * Inserts the raw contact, then its fields pointing back at that insert.
	 */
	@Override
	public void buildCreateContactOpertions(List<ContentProviderOperation> operations, Contact contact, DataVisitor dataVisitor) {
		int rawIndex = operations.size();
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.STARRED, contact.starred).build());
		List<Field> fields = contact.fields;
		for (int i = 0; i < fields.size(); i++) {
			Data data = fields.get(i).toData();
			if (dataVisitor == null || dataVisitor.onVisit(data, i, fields.size())) {
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(dataValues(data))
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex).build());
			}
		}
	}

	private void buildDeleteFields(List<ContentProviderOperation> operations, int rawContactId, String except, String[] exceptArgs) {
		String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?" + (except == null ? "" : " and " + except);
		String[] args = new String[1 + (exceptArgs == null ? 0 : exceptArgs.length)];
		args[0] = String.valueOf(rawContactId);
		if (exceptArgs != null) {
			System.arraycopy(exceptArgs, 0, args, 1, exceptArgs.length);
		}
		operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(selection, args).build());
	}

	/**
	 * Deletes every field but the photo.
	 */
	@Override
	public void buildDeleteTextFieldsOpertions(List<ContentProviderOperation> operations, int rawContactId) {
		buildDeleteFields(operations, rawContactId, "mimetype<>?", new String[] { CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
	}

	@Override
	public void buildDeleteAllFieldsOpertions(List<ContentProviderOperation> operations, int rawContactId) {
		buildDeleteFields(operations, rawContactId, null, null);
	}

	@Override
	public void buildDeleteGroupFieldsOpertions(List<ContentProviderOperation> operations, String contactSId, String sId) {
		int cid = queryContactCId(contactSId);
		buildDeleteFields(operations, cid, "mimetype=? and data1=?",
				new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, sId });
	}

	@Override
	public RawContact queryRawContact(int rawContactId) {
		List<RawContact> list = queryRaw(RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) });
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void buildDeleteNotGroupPortraitFieldsOpertions(List<ContentProviderOperation> operations, int rawContactId) {
		buildDeleteFields(operations, rawContactId, "mimetype<>? and mimetype<>?", new String[] {
				CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE });
	}

	@Override
	public Data queryContactData(int rawContactId) {
		List<Data> list = queryData(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) },
				ContactsContract.Data._ID);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public RawContact getExtendRawContactInfo(int rawContactId) {
		RawContact rc = queryRawContact(rawContactId);
		if (rc != null) {
			rc.dataFields.addAll(queryData(ContactsContract.Data.RAW_CONTACT_ID + "=?",
					new String[] { String.valueOf(rawContactId) }, ContactsContract.Data._ID));
		}
		return rc;
	}
}
