package com.lenovo.leos.cloud.lcp.sync.modules.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.lenovo.leos.cloud.lcp.sync.modules.PimCloudEnv;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

import com.example.server.ContactService;
import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.ContactSyncTask;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactCloudTest {
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private void data(long raw, String mimetype, String... columns) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < columns.length; i += 2) {
			v.put(columns[i], columns[i + 1]);
		}
		resolver.insert(Data.CONTENT_URI, v);
	}

	private long contact(String given, String family, String phone, long group, byte[] photo) {
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", given + family, "data2", given, "data3", family);
		data(raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", phone, "data2", "2");
		data(raw, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "data1", String.valueOf(group));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		v.put("data15", photo);
		resolver.insert(Data.CONTENT_URI, v);
		return raw;
	}

	/** Each visible contact's name, phone, group title and photo, in name order. */
	private String contacts() {
		StringBuilder sb = new StringBuilder();
		Cursor raws = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "deleted=0", null, null);
		java.util.List<String> rows = new java.util.ArrayList<String>();
		while (raws.moveToNext()) {
			StringBuilder one = new StringBuilder();
			Cursor d = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, "data1", "data2", "data3", "data15" },
					"raw_contact_id=?", new String[] { raws.getString(0) }, Data.MIMETYPE);
			while (d.moveToNext()) {
				String type = d.getString(0);
				if (type.equals(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
					Cursor g = resolver.query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, "_id=?", new String[] { d.getString(1) }, null);
					g.moveToFirst();
					one.append("group:").append(g.getString(0)).append(' ');
					g.close();
				} else if (type.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					one.append("photo:").append(Arrays.toString(d.getBlob(4))).append(' ');
				} else {
					one.append(type.substring(type.lastIndexOf('/') + 1)).append(':').append(d.getString(1)).append('/')
							.append(d.getString(2)).append('/').append(d.getString(3)).append(' ');
				}
			}
			d.close();
			rows.add(one.toString());
		}
		raws.close();
		java.util.Collections.sort(rows);
		for (String row : rows) {
			sb.append(row).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void backupThenRestoreBringsDeletedContactsBackWithGroupAndPhoto() throws Exception {
		PimCloudEnv.start("contact-user");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Family");
		long family = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, g));
		long ann = contact("Ann", "Lee", "13800000001", family, new byte[] { 9, 8, 7 });
		data(ann, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data1", "1 Main St, Beijing", "data2", "1",
				"data4", "1 Main St", "data7", "Beijing");
		contact("Bob", "Wu", "13800000002", family, new byte[] { 1, 2 });
		String before = contacts();

		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CONTACT));
		assertEquals(2, PimCloudEnv.count(TaskID.BackupTaskID.CONTACT));

		resolver.delete(RawContacts.CONTENT_URI, null, null);
		assertEquals("", contacts());
		assertEquals(0, PimCloudEnv.run(TaskID.RestoreTaskID.CONTACT));
		assertEquals(before, contacts());
		Cursor city = resolver.query(Data.CONTENT_URI, new String[] { "data7" }, "mimetype=? and deleted=0",
				new String[] { CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, null);
		assertTrue(city.moveToFirst());
		assertEquals("Beijing", city.getString(0));
		city.close();
	}

	@Test
	public void backupOfTwoIdenticalContactsKeepsTheOneWithThePhoto() throws Exception {
		PimCloudEnv.start("contact-twins");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Family");
		long family = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, g));
		long plain = contact("Ann", "Lee", "13800000001", family, new byte[] { 5 });
		resolver.delete(Data.CONTENT_URI, "raw_contact_id=? and mimetype=?",
				new String[] { String.valueOf(plain), CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CONTACT));
		contact("Ann", "Lee", "13800000001", family, new byte[] { 5 });

		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CONTACT));
		assertEquals("group:Family name:AnnLee/Ann/Lee phone_v2:13800000001/2/null photo:[5] \n", contacts());
	}

	@Test
	public void aContactDeletedHereIsDeletedInTheCloudByTheNextBackup() throws Exception {
		PimCloudEnv.start("contact-deleter");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Work");
		long work = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, g));
		long ann = contact("Ann", "Lee", "13800000001", work, new byte[] { 3 });
		contact("Bob", "Wu", "13800000002", work, new byte[] { 4 });
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CONTACT));

		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), null, null);
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CONTACT));
		assertEquals(1, PimCloudEnv.count(TaskID.BackupTaskID.CONTACT));
		assertTrue(ContactService.store("contact-deleter").contacts.toString().contains("13800000002"));
	}

	/** The visible contacts' phone numbers, sorted. */
	private String phones() {
		java.util.List<String> list = new java.util.ArrayList<String>();
		Cursor d = resolver.query(Data.CONTENT_URI, new String[] { "data1" }, "mimetype=? and deleted=0",
				new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		while (d.moveToNext()) {
			list.add(d.getString(0));
		}
		d.close();
		java.util.Collections.sort(list);
		return list.toString();
	}

	@Test
	public void syncMergesAServerSideChangeWithALocalOne() throws Exception {
		PimCloudEnv.start("contact-sync-user");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "Family");
		long family = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, g));
		contact("Ann", "Lee", "13800000001", family, new byte[] { 9 });
		long bob = contact("Bob", "Wu", "13800000002", family, new byte[] { 1 });
		ProblemResolver answers = new ProblemResolver() {
			public Object resolve(String problem, Map<String, Object> context) {
				return ContactSyncTask.PROBLEM_SYNC_CONTACT_PHOTO.equals(problem) ? Boolean.FALSE
						: ContactSyncTask.PROBLEM_SYNC_RULE_CONTINUE.equals(problem) ? Boolean.TRUE : null;
			}
		};
		assertEquals(0, PimCloudEnv.run(TaskID.SyncTaskID.CONTACT, answers));
		ContactService.Store cloud = ContactService.store("contact-sync-user");
		assertEquals(2, cloud.contacts.size());
		assertEquals("[[\"Family\"], [\"Family\"]]", cloud.relations.values().toString());
		java.util.List<byte[]> photos = new java.util.ArrayList<byte[]>(cloud.photos.values());
		assertEquals(2, photos.size());

		// Another phone changes Ann's number on the server; here Bob's number changes.
		for (JSONObject c : cloud.contacts.values()) {
			JSONArray fs = c.getJSONArray("fs");
			for (int i = 0; i < fs.length(); i++) {
				if ("13800000001".equals(fs.getJSONObject(i).optString("v"))) {
					fs.getJSONObject(i).put("v", "13900000001");
					cloud.version++;
					cloud.changedAt.put(sidOf(cloud, c), cloud.version);
				}
			}
		}
		ContentValues phone = new ContentValues();
		phone.put("data1", "13700000002");
		resolver.update(Data.CONTENT_URI, phone, "raw_contact_id=? and mimetype=?",
				new String[] { String.valueOf(bob), CommonDataKinds.Phone.CONTENT_ITEM_TYPE });

		assertEquals(0, PimCloudEnv.run(TaskID.SyncTaskID.CONTACT, answers));
		assertEquals("[13700000002, 13900000001]", phones());
		assertTrue(cloud.contacts.toString().contains("13700000002"));
		// the unchanged photos are not uploaded again
		assertEquals(photos, new java.util.ArrayList<byte[]>(cloud.photos.values()));
	}

	private static long sidOf(ContactService.Store cloud, JSONObject contact) {
		for (Map.Entry<Long, JSONObject> e : cloud.contacts.entrySet()) {
			if (e.getValue() == contact) {
				return e.getKey();
			}
		}
		return -1;
	}
}
