/*
 * Merges duplicate contacts on the phone. Every data row is loaded into per-contact Field lists,
 * and exact duplicate fields inside each contact are removed. Four passes then merge whole
 * contacts: those sharing a name plus phone, those sharing a name plus email, same-name contacts
 * with neither phone nor email into one that has them, and nameless contacts with an equal
 * checksum. Each pass groups cids from key maps over allContacts, picks a target and queues
 * ContentProviderOperations that delete the sources and rewrite the target, committing them in
 * batches. Merged sources leave allContacts, so later passes see only survivors, while
 * clearupRecords keeps each target's absorbed contacts.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.clearup;

import android.content.ContentProviderOperation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.FieldFormatUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.impl.ContactMetadataManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactChecksumUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactPhotoProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactRuntimeCacheHolder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 手机端通讯录自动整理
 */
public class ContactAutoClearupService {
	private static final String TAG = "AutoClearup";
	/**
	 * Working set keyed by raw contact cid: filled by loadAllContacts, shrunk as sources are
	 * merged away, and set to null by releaseCacheData, so it is usable only within one clearup
	 * call.
	 */
	private Map<Integer, Contact> allContacts = new HashMap<Integer, Contact>();
	/**
	 * Keyed by merge target cid; a target reused by a later pass keeps a single record that
	 * accumulates all its sources.
	 */
	private Map<Integer, ClearupRecord> clearupRecords = new HashMap<Integer, ClearupRecord>();
	private RawContactDao contactDao = BizFactory.newRawContactDao();
	
	/***
	 * 自动整理
	 * @return 返回整理记录，key: 合并目标联系人cid, value: 整理记录
	 */
	public Map<Integer, ClearupRecord> clearup() {
		long start = System.currentTimeMillis();
		// Order matters: each pass removes merged sources from allContacts, so the name pass only
		// sees contacts left after the phone and email passes. An exception in any pass is logged,
		// skips the remaining passes, and the records gathered so far are still returned.
		try {
			loadAllContacts();
			clearupByPhone();
			clearupByNameEmail();
			clearupByName();
			clearupByChecksum();
		} catch(Exception e) {
			LogUtil.e(e);
		} finally {
			releaseCacheData();
			LogUtil.d(TAG, "auto clearup contact, total cost:" + (System.currentTimeMillis() - start) + ", group:" + clearupRecords.size());
		}		
		return clearupRecords;
	}

	private void loadAllContacts () throws ClientDbException {	
		final ArrayList<ContentProviderOperation> mergeRepeatFieldOperations = new ArrayList<ContentProviderOperation>();
		final List<Field> fields = new ArrayList<Field>();
		final List<Field> photos = new ArrayList<Field>();
		
		// Ordering by raw_contact_id makes each contact's rows contiguous, which is what lets the
		// visitor cut contacts at every cid change.
		contactDao.traverseAllContactData(new ContactDataVisitor(fields, photos, mergeRepeatFieldOperations), "raw_contact_id");
		// The visitor builds a contact only when the next cid appears, so the final contact is
		// still buffered after traversal and is built here; with no rows at all nothing is built.
		if (fields.size() > 0) {
			buildOneContact(fields, photos, mergeRepeatFieldOperations);
		}		
		// Duplicate-field deletes and updates not already flushed in batches over 50 are committed
		// before the merge passes queue their own operations.
		if (mergeRepeatFieldOperations.size() > 0) {
			ContactDButil.commitOperations(mergeRepeatFieldOperations);
		}
	}
	
	private void releaseCacheData() {
		
		allContacts.clear(); 
		// With the map nulled, the same instance cannot run clearup again.
		allContacts = null;
		int clearupGroupSize = clearupRecords.size();
		if (clearupGroupSize > 0) {//批量操作后更新发现联系人的变更
			ContactRuntimeCacheHolder.getInstance().clearCache();
			ContactMetadataManagerImpl.getInstance().resetLastestLocalChange();
		}
	}
	
	private void clearupByPhone() throws ClientDbException {		
		long start = System.currentTimeMillis();
		// Two-way index: key to the cids that produce it, and cid to all of its keys, so groups
		// can be closed transitively.
		Map<String, Collection<Integer>> namePhoneKey2CidMap = new HashMap<String, Collection<Integer>>();
		Map<Integer, Collection<String>> cid2NamePhoneKeyMap = new HashMap<Integer, Collection<String>>();		
		this.buildNamePhoneKeyMap(namePhoneKey2CidMap, cid2NamePhoneKeyMap);
		this.clearupKeyEqualContact(namePhoneKey2CidMap, cid2NamePhoneKeyMap);
		LogUtil.d(TAG, "clearupByPhone, cost:" + (System.currentTimeMillis() - start) + ", group:" + clearupRecords.size());
	}	
	
	/**
	 * A contact is indexed only if its formatted name is non-empty and it has at least one
	 * non-blank phone; with several name fields the last in the list is used. Each phone gives one
	 * key, so a contact with three numbers can join three groups.
	 */
	private void buildNamePhoneKeyMap(Map<String, Collection<Integer>> namePhoneKey2CidMap, Map<Integer, Collection<String>> cid2NamePhoneKeyMap) {
		Collection<Contact> contacts = this.allContacts.values();
		for (Contact c : contacts) {
			Field name = null;
			List<Field> phones = null;
			for (Field f : c.fields) {
				if (Field.MIMETYPE_NAME.equals(f.mimetype)) {
					name = f;
				} else if (Field.MIMETYPE_PHONE.equals(f.mimetype) && StringUtil.isNotBlank(f.toString())) {								
					if (phones == null) {
						phones = new ArrayList<Field>();
					}				
					phones.add(f);
				}
			}
			if (name == null || TextUtils.isEmpty(FieldFormatUtil.formatName(name)) || phones == null || phones.size() <= 0) {
				continue;
			}
			for (Field f : phones) {
				String npkey = this.buildNamePhoneKey(name, f);
				Collection<Integer> cids = namePhoneKey2CidMap.get(npkey);
				if (cids == null) {
					cids = new HashSet<Integer>();
					namePhoneKey2CidMap.put(npkey, cids);
				}
				// f.cid equals c.cid here, because rows are grouped by cid on load and merged
				// fields are re-owned to their target.
				cids.add(f.cid);
				
				Collection<String> keys = cid2NamePhoneKeyMap.get(f.cid);
				if (keys == null) {
					keys = new HashSet<String>();
					cid2NamePhoneKeyMap.put(f.cid, keys);
				}
				keys.add(npkey);
			}
		}
	}
	
	/**
	 * Merges each connected group of contacts linked by shared keys. Key sets with one cid are
	 * skipped; otherwise the set is widened to every reachable contact, turned into operations,
	 * and pending operations are flushed once there are more than 50.
	 */
	private void clearupKeyEqualContact(Map<String, Collection<Integer>> key2CidMap, Map<Integer, Collection<String>> cid2KeyMap) throws ClientDbException {
		ArrayList<ContentProviderOperation> mergeOperations = new ArrayList<ContentProviderOperation>();
		Collection<Collection<Integer>> cidsList = key2CidMap.values();		
		for (Collection<Integer> npkeyCids : cidsList) {
			if (npkeyCids.size() <= 1) {
				continue;
			}
			// mergeCids grows during expansion while initMergeCids stays fixed, so the loop never
			// walks a list it is changing.
			List<Integer> mergeCids = new ArrayList<Integer>(npkeyCids);
			List<Integer> initMergeCids = new ArrayList<Integer>(npkeyCids);
			for (Integer cid : initMergeCids) {
				this.findRelatedEqualContacts(key2CidMap, cid2KeyMap, mergeCids, cid);		
			}
			this.buildClearupOperations(mergeCids, mergeOperations);
			if (mergeOperations.size() > 50) {
				ContactDButil.commitOperations(mergeOperations);
			}
		}
		if (mergeOperations.size() > 0) {
			ContactDButil.commitOperations(ContextUtil.getContext(), mergeOperations);
		}
	}
	
	/**
	 * Depth-first closure over shared keys. Example: A has keys k1 and k2, B has k1, C has k2;
	 * starting from {A, B}, the walk reaches C through k2, giving [A, B, C].
	 */
	private void findRelatedEqualContacts(Map<String, Collection<Integer>> key2CidMap, Map<Integer, Collection<String>> cid2KeyMap, List<Integer> mergeCids, Integer cid) {
		Collection<String> npkeys = cid2KeyMap.get(cid);
		for (String npkey : npkeys) {
			Collection<Integer> findMergeCids = key2CidMap.get(npkey);
			// Copied because the recursive call can clear this same set while it is being walked.
			Collection<Integer> tmpCids = new ArrayList<Integer>(findMergeCids);
			for (Integer tmpcid : tmpCids) {
				if (!mergeCids.contains(tmpcid)) {
					mergeCids.add(tmpcid);
					findRelatedEqualContacts(key2CidMap, cid2KeyMap, mergeCids, tmpcid);
				}		
			}
			// Emptying the set marks the key as consumed, so when the outer loop in
			// clearupKeyEqualContact reaches k2 it finds size 0 and does not merge the group
			// twice.
			findMergeCids.clear();
		}		
	}
	
	/**
	 * Chooses the target in list order. The first contact that already has a clearup record wins
	 * at once; otherwise the first with a portrait, then the first with a sid for the current
	 * user, else the first cid. Example: [7, 9, 12], where 9 has a sid and 12 a portrait, gives
	 * target 12 and sources [7, 9].
	 */
	private void buildClearupOperations(List<Integer> mergeCids, ArrayList<ContentProviderOperation> mergeOperations) {
		LogUtil.i(TAG, "auto merge group, ids:" + mergeCids);
		//已整理过的联系人优先，其次看是否存头像，最后SID存在
		Integer clearupedCid = null;
		Integer firstCidWithSid = null;
		Integer firstCidWithPortrait = null;
		for (Integer cid : mergeCids) {
			// A record exists only for cids that were targets in an earlier group, so a contact
			// that already absorbed others stays the target and its record keeps growing.
			ClearupRecord record = this.clearupRecords.get(cid);
			if (record != null) {//优先以已经整理过的联系人为合并数据
				clearupedCid = cid;
				break;
			}
			String sid = PrivateContactData.getContactSid(cid, LsfWrapper.getUserName());
			if (!TextUtils.isEmpty(sid) && firstCidWithSid== null) {
				firstCidWithSid = cid;
			}
			Contact c = this.allContacts.get(cid);
			if (c != null && c.portrait != null && firstCidWithPortrait == null) {
				firstCidWithPortrait = cid;
			}
		}
		Integer targetCid = mergeCids.get(0);
		if (clearupedCid != null) {
			targetCid = clearupedCid;
		} else if(firstCidWithPortrait != null) {
			targetCid = firstCidWithPortrait;
		} else if (firstCidWithSid != null) {
			targetCid = firstCidWithSid;
		} 
		// targetCid is an Integer, so this is List.remove(Object) and removes that cid, not the
		// element at that index.
		mergeCids.remove(targetCid);
		this.buildClearupOperations(mergeCids, targetCid, mergeOperations);	
	}
	
	/**
	 * Sources leave allContacts so no later pass sees them, and get delete operations. Their
	 * non-name fields move to the target unless an equal field is already there. Then the target's
	 * rows are all deleted and recreated from the merged list, so the queued operations depend on
	 * being committed in the order added.
	 */
	private void buildClearupOperations(List<Integer> sourceCids, int targetCid, ArrayList<ContentProviderOperation> mergeOperations) {		
		LogUtil.i(TAG, "auto merge group, from:" + sourceCids + ", to: " + targetCid);
		Contact toContact = this.allContacts.get(targetCid);
		List<Field> toFields = toContact.fields;
		boolean bUpdateStared = false;
		// Pre-merge state for the record; it has its own lists but shares the Field objects with
		// the target.
		Contact copyofToContact = this.copyContact(toContact);
		Map<Integer, Contact> fromContactsMap = new HashMap<Integer, Contact>();
		for(int i=0; i<sourceCids.size(); i++) {
			Contact srcContact = this.allContacts.remove(sourceCids.get(i));
			fromContactsMap.put(srcContact.cid, srcContact);
			ContactUtil.buildDeleteContactOperations(this.contactDao, mergeOperations, srcContact.cid);//删除非目标联系人，目标联系人重新构建		
		}
		Collection<Contact> fromcontacts = fromContactsMap.values();//待删除联系人的字段和头像
		for (Contact contact : fromcontacts) {
			for(Field f : contact.fields) {
				if (Field.MIMETYPE_NAME.equals(f.mimetype)) {//Name不合并
					continue;
				}
				if (Field.MIMETYPE_PHOTO.equals(f.mimetype)) {//头像优先以目标联系人头像为主，若目标联系人没有头像，取其他联系人的高清头像
					if (toContact.portrait == null) {
						// Loaded before f.cid is reassigned, so the HD photo read is the source
						// contact's own.
						this.buildHDPhoto(f);
						f.cid = toContact.cid;
						toFields.add(f);
						toContact.portrait = f;
					} else {//更新目标联系人的高清头像
						// The target keeps its own photo; only its value is refreshed to the HD
						// version, once for each source photo met.
						this.buildHDPhoto(toContact.portrait);
					}
				} else if(!toFields.contains(f)) {//达到去重目的
					// Re-owning the field makes the recreate step write it under the target's cid.
					f.cid = toContact.cid;
					toFields.add(f);	
				} else if (Field.MIMETYPE_PHONE.equals(f.mimetype)) {//重复号码的原始值不同时，更新为格式化后的号码
					// Field.equals sees the same phone, but the raw strings differ or are null, so
					// the kept field takes the formatted number.
					int repeatIdx = toFields.lastIndexOf(f);
					if (repeatIdx != -1) {
						Field repeatField = toFields.get(repeatIdx);
						if(!this.compareFieldValueWithoutFormat(repeatField, f)) {
							repeatField.value = FieldFormatUtil.formatPhone(f);
						}
					}
				}
			}
			// Starred is sticky: any starred source stars the target, written below as a separate
			// update on the raw contact.
			if (toContact.starred == 0 && contact.starred == 1) {
				bUpdateStared = true;
				toContact.starred = 1;
			}
		}			
		// Rewrites all of the target's rows from toFields, including re-owned source fields and
		// changed values, instead of diffing them.
		contactDao.buildDeleteAllFieldsOpertions(mergeOperations, toContact.cid);
		contactDao.buildCreateFieldsOpertions(mergeOperations, toContact);
		if (bUpdateStared) {
			RawContact rc = new RawContact();
			rc.cid = toContact.cid;
			rc.starred = 1;
			mergeOperations.add(contactDao.newUpdateOpertion(rc, "starred"));	
		}
		this.recordClearupContacts(toContact, copyofToContact, fromContactsMap);
	}

	/**
	 * Replaces field.value with the Base64 of the full photo stream of the raw contact that
	 * field.cid points to; if no stream is returned or reading fails, the value is left unchanged
	 * and the error is logged.
	 */
	private void buildHDPhoto(Field field) {
		InputStream is = null;
		try {
			RawContact rawcontact = contactDao.queryRawContact(field.cid);			
			is = ContactPhotoProxy.openContactPhotoInputStream(ContextUtil.getContext(), rawcontact.contactId);
			if (is != null) {
				field.value = Base64.encodeToString(IOUtil.readBytes(is), Base64.DEFAULT);				
			}
		} catch(IOException e) {
			LogUtil.e(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch(IOException e) {
					LogUtil.e(e);
				}
			}
		}			
	}

	/**
	 * The first merge into a target creates its record from the sources plus the target's
	 * pre-merge snapshot. Later merges into the same target only add new sources, so from keeps
	 * the state before the first merge. Example: B into A in the phone pass, then C into A in the
	 * name pass, gives from {B, A before the phone pass, C} and to the final A.
	 */
	private void recordClearupContacts(Contact toContact, Contact copyofToContact, Map<Integer, Contact> fromContactsMap) {	
		ClearupRecord record = this.clearupRecords.get(copyofToContact.cid);
		if (record == null) {
			record = new ClearupRecord();
			fromContactsMap.put(copyofToContact.cid, copyofToContact);
			record.from = fromContactsMap;
			this.clearupRecords.put(toContact.cid, record);
		} else {			
			record.from.putAll(fromContactsMap);
		}
		record.to = toContact;
	}
	
	private Contact copyContact(Contact toContact) {
		Contact copyofToContact = new Contact();
		copyofToContact.cid = toContact.cid;		
		copyofToContact.fields = new ArrayList<Field>(toContact.fields);
		copyofToContact.groups = new ArrayList<>(toContact.groups);
		copyofToContact.portrait = toContact.portrait;
		copyofToContact.starred = toContact.starred;
		
		return copyofToContact;
	}

	/**
	 * Same grouping as the phone pass, keyed by name plus email and run over the contacts that
	 * survived it.
	 */
	private void clearupByNameEmail() throws ClientDbException {
		long start = System.currentTimeMillis();
		Map<String, Collection<Integer>> nameEmailKey2CidMap = new HashMap<String, Collection<Integer>>();
		Map<Integer, Collection<String>> cid2NameEmailKeyMap = new HashMap<Integer, Collection<String>>();	
		this.buildNameEmailKeyMap(nameEmailKey2CidMap, cid2NameEmailKeyMap);
		this.clearupKeyEqualContact(nameEmailKey2CidMap, cid2NameEmailKeyMap);
		LogUtil.d(TAG, "clearupByEmail, cost:" + (System.currentTimeMillis() - start) + ", group:" + clearupRecords.size());
	}	
	
	/**
	 * Mirrors buildNamePhoneKeyMap with emails: contacts lacking a non-empty formatted name or a
	 * non-blank email are skipped, and each email yields one key.
	 */
	private void buildNameEmailKeyMap(Map<String, Collection<Integer>> nameEmailKey2CidMap, Map<Integer, Collection<String>> cid2NameEmailKeyMap) {
		Collection<Contact> contacts = this.allContacts.values();
		for (Contact c : contacts) {
			Field name = null;
			List<Field> emails = null;
			for (Field f : c.fields) {
				if (Field.MIMETYPE_NAME.equals(f.mimetype)) {
					name = f;
				} else if (Field.MIMETYPE_EMAIL.equals(f.mimetype) && StringUtil.isNotBlank(f.toString())) {								
					if (emails == null) {
						emails = new ArrayList<Field>();
					}				
					emails.add(f);
				}
			}
			if (name == null || TextUtils.isEmpty(FieldFormatUtil.formatName(name)) || emails == null || emails.size() <= 0) {
				continue;
			}
			for (Field f : emails) {
				String nekey = this.buildNameEmailKey(name, f);
				Collection<Integer> cids = nameEmailKey2CidMap.get(nekey);
				if (cids == null) {
					cids = new HashSet<Integer>();
					nameEmailKey2CidMap.put(nekey, cids);
				}
				cids.add(f.cid);
				
				Collection<String> keys = cid2NameEmailKeyMap.get(f.cid);
				if (keys == null) {
					keys = new HashSet<String>();
					cid2NameEmailKeyMap.put(f.cid, keys);
				}
				keys.add(nekey);
			}
		}
	}
	
	/**
	 * Key of the form n:<formatted name>#p:<formatted phone>, so numbers that format the same
	 * share a key.
	 */
	private String buildNamePhoneKey(Field name, Field f) {
		StringBuilder sb = new StringBuilder();
		sb.append("n:").append(FieldFormatUtil.formatName(name))
		.append("#p:").append(FieldFormatUtil.formatPhone(f));
		return sb.toString();
	}
	
	/**
	 * The email part is the field's toString() without formatting, so only emails with identical
	 * text share a key.
	 */
	private String buildNameEmailKey(Field name, Field f) {
		StringBuilder sb = new StringBuilder();
		sb.append("n:").append(FieldFormatUtil.formatName(name))
		.append("#e:").append(f.toString());
		return sb.toString();
	}
	
	/***
	 * 按名字整理：没有手机号码和邮箱的同名联系人，合并到同名的有手机号码或邮箱的联系人
	 * @throws ClientDbException
	 */
	private void clearupByName() throws ClientDbException {
		long start = System.currentTimeMillis();
		//有手机号码的联系人：名字 -> cid
		Map<String, Integer> withPhoneNameKey2Cid = new HashMap<String, Integer>(); 
		//有邮箱没有手机号码的联系人：名字 -> cid
		Map<String, Integer> withEmailNameKey2Cid = new HashMap<String, Integer>();
		//没有手机号码和邮箱的联系人：名字 -> List<cid>
		Map<String, List<Integer>> noPhoneNameKey2Cids = new HashMap<String, List<Integer>>();
		this.buildNameKeyMap(withPhoneNameKey2Cid, withEmailNameKey2Cid, noPhoneNameKey2Cids);
		//noPhoneNameKey2Cids中查找
		this.clearupNameEqualContact(withPhoneNameKey2Cid, withEmailNameKey2Cid, noPhoneNameKey2Cids);
		LogUtil.d(TAG, "clearupByName, cost:" + (System.currentTimeMillis() - start) + ", group:" + clearupRecords.size());
	}
	
	/**
	 * Puts each named contact in one bucket by compositeName: has a non-blank phone, else a
	 * non-blank email, else neither. The first two maps hold one cid per name, so if several such
	 * contacts share a name, the last one iterated wins.
	 */
	private void buildNameKeyMap(Map<String, Integer> withPhoneNameKey2Cid, Map<String, Integer> withEmailNameKey2Cid, Map<String, List<Integer>> noPhoneNameKey2Cids) {
		Collection<Contact> contacts = this.allContacts.values();
		for (Contact c : contacts) {
			Field name = null;
			List<Field> phones = null;
			List<Field> emails = null;
			for (Field f : c.fields) {
				if (Field.MIMETYPE_NAME.equals(f.mimetype)) {
					name = f;
				} else if (Field.MIMETYPE_PHONE.equals(f.mimetype) && StringUtil.isNotBlank(f.toString())) {								
					if (phones == null) {
						phones = new ArrayList<Field>();
					}				
					phones.add(f);
				} else if (Field.MIMETYPE_EMAIL.equals(f.mimetype) && StringUtil.isNotBlank(f.toString())) {								
					if (emails == null) {
						emails = new ArrayList<Field>();
					}				
					emails.add(f);
				}
			}
			if (name == null || TextUtils.isEmpty(FieldFormatUtil.formatName(name))) {
				continue;
			} 		
			String nameKey = FieldFormatUtil.compositeName(name);
			if (phones != null && phones.size() > 0) {
				withPhoneNameKey2Cid.put(nameKey, c.cid);
			} else if (emails != null && emails.size() > 0) {
				withEmailNameKey2Cid.put(nameKey, c.cid);
			} else {
				List<Integer> cids = noPhoneNameKey2Cids.get(nameKey);
				if (cids == null) {
					cids = new ArrayList<Integer>();
					noPhoneNameKey2Cids.put(nameKey, cids);
				}
				cids.add(c.cid);
			}			
		}
	}
	
	/**
	 * For each name with bare contacts, the same-name phone contact, else the email contact, is
	 * put in front as the fixed target. Example: phone cid 5 and bare [8, 9] become [5, 8, 9],
	 * merging 8 and 9 into 5; with no match, [8, 9] merges 9 into 8, and a lone [8] is skipped.
	 */
	private void clearupNameEqualContact(Map<String, Integer> withPhoneNameKey2Cid, Map<String, Integer> withEmailNameKey2Cid, 
			Map<String, List<Integer>> noPhoneNameKey2Cids) throws ClientDbException {
		Set<Map.Entry<String, List<Integer>>> noPhoneName2CidsSEt = noPhoneNameKey2Cids.entrySet();
		ArrayList<ContentProviderOperation> mergeOperations = new ArrayList<ContentProviderOperation>();
		for (Map.Entry<String, List<Integer>> entry : noPhoneName2CidsSEt) {
			String namekey = entry.getKey();
			List<Integer> mergeCids = entry.getValue();
			//有手机号码的联系人优先作为合并目标，其次有邮箱的联系人
			Integer withPhoneCid = withPhoneNameKey2Cid.get(namekey);
			Integer withEmailCid = withEmailNameKey2Cid.get(namekey);
			if (withPhoneCid != null && withPhoneCid > 0) {
				// This inserts into the list held by noPhoneNameKey2Cids itself; the map is local
				// and not read again afterwards.
				mergeCids.add(0, withPhoneCid);
			} else if(withEmailCid != null && withEmailCid > 0) {
				mergeCids.add(0, withEmailCid);
			}
			if (mergeCids.size() <= 1) {
				continue;
			}
			// The subList is a view of mergeCids; buildClearupOperations only reads its sources,
			// so the view stays valid.
			this.buildClearupOperations(mergeCids.subList(1, mergeCids.size()), mergeCids.get(0), mergeOperations);
			if (mergeOperations.size() > 50) {
				ContactDButil.commitOperations(mergeOperations);
			}
		}
		if (mergeOperations.size() > 0) {
			ContactDButil.commitOperations(mergeOperations);
		}
	}
	
	private void clearupByChecksum() throws ClientDbException {
		long start = System.currentTimeMillis();
		Map<String, List<Integer>> checksumKey2Cids = new HashMap<String, List<Integer>>();
		buildChecksumKeyMap(checksumKey2Cids);
		clearupChecksumEqualContact(checksumKey2Cids);
		LogUtil.d(TAG, "clearupByChecksum, cost:" + (System.currentTimeMillis() - start) + ", group:" + clearupRecords.size());
	}
	
	/**
	 * Groups only contacts with no structured name or an empty formatted one, by a checksum over
	 * the starred flag and all fields.
	 */
	private void buildChecksumKeyMap(Map<String, List<Integer>> checksumKey2Cids) {
		Collection<Contact> contacts = this.allContacts.values();
		for (Contact c : contacts) {
			//只处理没有名字的联系人
			if (c.structName != null && !TextUtils.isEmpty(FieldFormatUtil.formatName(c.structName))) {
				continue;
			}
			String checksum = ContactChecksumUtil.computeChecksumString(c.starred == 1, c.fields);
			List<Integer> cids = checksumKey2Cids.get(checksum);
			if (cids == null) {
				cids = new ArrayList<Integer>();
				checksumKey2Cids.put(checksum, cids);
			}
			cids.add(c.cid);
		}
	}
	
	/**
	 * Each checksum group with more than one cid goes through the target chooser, with the same
	 * flush above 50 operations as the other passes.
	 */
	private void clearupChecksumEqualContact(Map<String, List<Integer>> checksumKey2Cids) throws ClientDbException {
		Collection<List<Integer>> checksumEqualCids = checksumKey2Cids.values();
		ArrayList<ContentProviderOperation> mergeOperations = new ArrayList<ContentProviderOperation>();
		for (List<Integer> mergeCids : checksumEqualCids) {
			if (mergeCids.size() <= 1) {
				continue;
			}
			buildClearupOperations(mergeCids, mergeOperations);
			if (mergeOperations.size() > 50) {
				ContactDButil.commitOperations(mergeOperations);
			}
		}
		if (mergeOperations.size() > 0) {
			ContactDButil.commitOperations(mergeOperations);
		}
	}
	
	/**
	 * If filtering fails, the error is logged and the contact is still stored, with a null
	 * structName.
	 */
	private void buildOneContact(List<Field> fields, List<Field> photos, ArrayList<ContentProviderOperation> mergeRepeatFieldOperations) {	
		Field nameField = null;
		try {
			nameField = this.filterRepeatField(fields, mergeRepeatFieldOperations);
		} catch (ClientDbException e) {
			LogUtil.e(e);
		}
		Contact c = this.buildContact(fields, photos, nameField);
		allContacts.put(c.cid, c);
	}
	
	//过滤重复的字段，比较规则：mimetype + 格式化后的value
	private Field filterRepeatField(List<Field> fields, ArrayList<ContentProviderOperation> mergeOperations) throws ClientDbException {
		// Sorting by mimetype, compare value and flag puts fields with equal formatted values side
		// by side, so comparing each field with the previous one finds duplicates. In each run,
		// every earlier field is removed and deleted by id and the last is kept. Example: three
		// equal phones delete the first two and keep the third.
		Collections.sort(fields, fieldComparator);
		// Walking a copy lets fields shrink during the loop.
		List<Field> copiedFields = new ArrayList<Field>(fields);
		boolean phoneNeedFormat = false;
		Field nameField = null;
		Field lastField = null;
		for (int i=0; i<copiedFields.size(); i++) {
			Field f = copiedFields.get(i);
			if (Field.MIMETYPE_NAME.equals(f.mimetype)) {
				nameField = f;
			}
			if (f.equals(lastField)) {//重复字段，只保留一个
				// If raw phone values in the run differ, the kept field ends up holding the
				// formatted number, and one update is queued when the run ends.
				if (Field.MIMETYPE_PHONE.equals(f.mimetype) && !compareFieldValueWithoutFormat(lastField, f)) {
					phoneNeedFormat = true;
					f.value = FieldFormatUtil.formatPhone(f);//将最后一个相同的Field更新为格式化后的值
				}
				fields.remove(lastField);
				mergeOperations.add(contactDao.newDeleteFieldDataOpertion(lastField.id));
			} else {
				// lastField is now the kept end of the previous run, so its formatted value is
				// written once.
				if (phoneNeedFormat) {
					phoneNeedFormat = false;
					mergeOperations.add(contactDao.newUpdateFieldDataOperation(lastField.toData()));
				}
			}
			lastField = f;
		}
		// A run that reaches the end of the list has no next field to trigger its update, so it is
		// queued here.
		if (phoneNeedFormat) {
			mergeOperations.add(contactDao.newUpdateFieldDataOperation(lastField.toData()));
		}
		// Flushes only above 50; smaller remainders wait for loadAllContacts to commit them.
		if (mergeOperations.size() > 50) {
			ContactDButil.commitOperations(mergeOperations);
		}
		// The last name field in sorted order, always the kept member of its run.
		return nameField;
	}
	
	/**
	 * fields is never empty here: the visitor builds only after buffering at least one row, and
	 * filtering keeps one field per run. All buffered rows share one cid, so cid and starred come
	 * from the first.
	 */
	private Contact buildContact(List<Field> fields, List<Field> photos, Field nameField) {
		Field f = fields.get(0);
		Contact c = new Contact();
		c.cid = f.cid;
		c.starred = f.stared;		
		c.fields.addAll(fields);
		if (photos.size() > 0) {//只保存一个头像
			c.portrait = photos.get(0);
		}
		c.structName = nameField;
		return c;
	}
	
	//格式化手机号码，其他字段为原始值
	private static String formatFieldCompareValue(Field f) {
		return Field.MIMETYPE_PHONE.equals(f.mimetype)?FieldFormatUtil.formatPhone(f):f.toString();
	}
	
	//不格式化对比字段，字符串值完全匹配
	private boolean compareFieldValueWithoutFormat(Field f1, Field f2) {
		// Null values count as different, which makes callers write the formatted number.
		if (f1 == null || f1.value == null || f2 == null || f2.value == null) {
			return false;
		} else {
			return f1.value.equals(f2.value);
		}
	}
	
	/**
	 * Nulls sort first, and a missing mimetype or flag compares as an empty string; used only to
	 * make duplicates adjacent in filterRepeatField.
	 */
	private Comparator<? super Field> fieldComparator = new Comparator<Field>() {

		@Override
		public int compare(Field f1, Field f2) {
			if (f1 == null) {
				return -1;
			} else if(f2 == null) {
				return 1;
			}
			String mime1 = f1.mimetype == null?"":f1.mimetype;
			String mime2 = f2.mimetype == null?"":f2.mimetype;
			if (!mime1.equals(mime2)) {
				return mime1.compareTo(mime2);
			}
			String value1 = formatFieldCompareValue(f1);
			String value2 = formatFieldCompareValue(f2);
			if (!value1.equals(value2)) {//Phone号码格式化后进行对比
				return value1.compareTo(value2);
			} 
			
			value1 = f1.flag == null?"":f1.flag;
			value2 = f2.flag == null?"":f2.flag;
			return value1.compareTo(value2);
		}
	};

	/**
	 * Streams rows into the fields and photos buffers owned by loadAllContacts, building a contact
	 * each time the row cid changes.
	 */
	private class ContactDataVisitor implements RawContactDao.DataVisitor {
		private List<Field> fields;
		private List<Field> photos;
		private ArrayList<ContentProviderOperation> mergeOperations;

		private ContactDataVisitor(List<Field> fields, List<Field> photos, ArrayList<ContentProviderOperation> mergeRepeatFieldOperations) {
			this.fields = fields;
			this.photos = photos;
			this.mergeOperations = mergeRepeatFieldOperations;
		}

		/**
		 * Previous known row; null only before the first one, so the first row never triggers a
		 * build.
		 */
		private Field lastField = null;
		@Override
		public boolean onVisit(Data data, int cur, int total) {
			final Field field = Field.newInstance(data);
			// Unknown rows are logged and skipped; lastField stays unchanged, so grouping is
			// unaffected.
			if (field == null) {
				Log.d(TAG, "Unknown client field:" + data);
				return true;
			}
			//数据按raw_contact_id排序，cid变化时构建上一个联系人
			if (lastField != null && field.cid != lastField.cid) {				
				buildOneContact(fields, photos, mergeOperations);
				// Clearing is possible because buildContact copied fields into the Contact; the
				// portrait Field itself is kept by reference.
				photos.clear();
				fields.clear();
				// The current row starts the next contact, so it is buffered after the reset;
				// photo rows also go into fields.
				if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
					photos.add(field);

				}
				fields.add(field);
			} else {
				if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
					photos.add(field);
				}
				fields.add(field);
			}
			lastField = field;
			return true;
		}
	}
}
