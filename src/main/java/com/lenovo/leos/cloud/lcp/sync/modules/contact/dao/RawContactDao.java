/*
 * Declares the contact storage operations used by sync. They count and traverse raw contacts,
 * their data rows, and their group and photo rows through visitor callbacks, and convert between
 * an integer contact id and a string contactSId. The build methods take a caller's list of
 * ContentProviderOperation to fill, while the new methods return a single operation.
 * ProgressMocker uses queryLocalContactNumber to size a first backup.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao;

import android.content.ContentProviderOperation;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;

import java.util.List;
import java.util.Map;

public interface RawContactDao {

	/**
	 * Interface fields are implicitly public, static and final, so every implementer shares this
	 * constant.
	 */
	String SIM_LOWER = "sim";

	public int getContactDataColumn();

	public abstract void fastTraverseVisibleContact(ContactVisitor visitor);

	public abstract void fastTraverseVisibleContact(ContactVisitor visitor,
			String selectArgs);

	public abstract int queryLocalContactNumber();

	/**
	 * Filtered count. selection and selectionArgs follow the content provider convention of a
	 * where clause with ? placeholders and their values.
	 */
	public abstract int queryLocalContactNumber(String selection,
			String[] selectionArgs);

	public abstract void traverseRawContacts(RawContactVisitor visitor,
			String selection, String[] selectionArgs);

	public abstract void traverseContact(ContactVisitor visitor, String selection);

    public abstract void traverseContact(ContactVisitor visitor,
			String selection, String[] selectionArgs);


	public abstract  void traverseContactData(DataVisitor visitor, String selection,
			String[] selectionArgs, String sortOrder);

	public abstract List<RawContact> getRawContactListByPhoneNos(String phoneNos);


	public abstract Map<String, String> loadAllPhoneNo2DisplayNameMap();


	public abstract RawContact getRawContactByPhoneNo(String phoneNo);

	/**
	 * Returns nothing, so its operations for the given data and sourceRawContactId can only reach
	 * the caller through the supplied list.
	 */
	public abstract void newCreateDataOperation(
			List<ContentProviderOperation> operations, Data data,
			int sourceRawContactId);

	public abstract ContentProviderOperation newCreateFieldDataOperation(
			Data data);

	public abstract ContentProviderOperation newUpdateFieldDataOperation(
			Data data);

	public abstract ContentProviderOperation newDeleteFieldDataOpertion(
			int dataId);

	public abstract ContentProviderOperation newDeleteOpertion(
			int aggregationContactId);

	public abstract ContentProviderOperation newDeleteOpertion(
			String selection, String[] selectionArgs);

	public abstract ContentProviderOperation newUpdateOpertion(
			RawContact rawContact);

   	public abstract ContentProviderOperation newUpdateOpertion(
   		RawContact rawContact, String... selection);

	public abstract void updateContactGSid(RawContact rawContact);

	public abstract void traverseAllContact(ContactVisitor visitor);


	public abstract void traverseAllVisibleContact(ContactVisitor visitor, String selectArgs);

	public abstract void traverseAllInvisibleContact(ContactVisitor visitor);

	public abstract void traverseAllContactData(DataVisitor visitor, String selection);

	public abstract int clearRawContacts();

	public abstract void traverseContactGroupData(DataVisitor visitor);

	public abstract void traverseContactData(DataVisitor visitor, String selection);

	public abstract void traverseContactPhotoData(DataVisitor visitor);

	/**
	 * queryContactCId and queryContactSId convert in opposite directions between the string
	 * contactSId form and the integer cId form.
	 */
	public abstract int queryContactCId(String contactSId);

	public abstract String queryContactSId(int cId);

	public abstract void buildCreateFieldsOpertions(
			List<ContentProviderOperation> operations, Contact contact);

	public abstract void buildCreateFieldsOpertions(
			List<ContentProviderOperation> operations, Contact contact,
			DataVisitor dataVisitor);

	public abstract void buildCreateContactOpertions(
			List<ContentProviderOperation> operations, Contact contact);


	public abstract void buildCreateContactOpertions(
			List<ContentProviderOperation> operations, Contact contact,
			DataVisitor dataVisitor);

	public abstract void buildDeleteTextFieldsOpertions(
			List<ContentProviderOperation> operations, int rawContactId);

	public abstract void buildDeleteAllFieldsOpertions(
			List<ContentProviderOperation> operations, int rawContactId);

	public abstract void buildDeleteGroupFieldsOpertions(
			List<ContentProviderOperation> operations, String contactSId,
			String sId);

	public abstract RawContact queryRawContact(int rawContactId);

	public abstract void buildDeleteNotGroupPortraitFieldsOpertions(
			List<ContentProviderOperation> operations, int rawContactId);

	/**
	 * Declared without modifiers but still public and abstract, as every interface method is by
	 * default.
	 */
	Data queryContactData(int rawContactId);

	public abstract RawContact getExtendRawContactInfo(int rawContactId);

	/**
	 * Each visitor receives the item together with its index and the total size, so a visitor can
	 * report progress while traversing. Each call returns a boolean to the traversing code.
	 */
	interface RawContactVisitor {
		boolean onVisit(RawContact rawContact, int index, int totalSize);
	}

	interface ContactVisitor {
		boolean onVisit(RawContact rawContact, List<Data> dataList, int index,
						int totalSize);
	}

	interface DataVisitor {
		boolean onVisit(Data data, int index, int totalSize);
	}

}
