/*
 * Defines the common base for one contact data item and converts it between three forms: a
 * protocol JSON object keyed "t", "f" and "v", an Android contacts row (Data), and this in-memory
 * object. The newInstance factories pick a subclass by mimetype and then call the overridable
 * fetchFlag and fetchValue hooks. toData runs the reverse hooks, flagToData then valueToData, and
 * maps the mimetype back. Subclasses change the mapping through getTypeId, getFlagName,
 * getNullFlagValue and those hooks. Equality and hashing rest on mimetype plus a canonical value
 * string, and ordering adds the flag between the two.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.JSONUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Field implements Serializable, Comparable<Field> {

	private static final long serialVersionUID = 6862062152288332591L;

	/**
	 * Filled from Data.cid in newInstance(Data) and written back to Data.cid by toData.
	 */
	public int id;

	/**
	 * Holds Data.rawContactId; toData does not write it back.
	 */
	public int cid;

	public String sid;

	/**
	 * Protocol tag such as "PHONE", set by each subclass constructor shown; equals and hashCode
	 * dereference it, so it must be non-null there.
	 */
	public String mimetype;

	/**
	 * Type label: a predefined name from a subclass table, a custom label, or the fallback from
	 * getNullFlagValue.
	 */
	public String flag;

	/**
	 * Either a plain value (data1 or "v" in the base hooks) or a JSONObject for structured
	 * subclasses such as Organization; toString and getDisplayText handle both.
	 */
	public Object value;

	/**
	 * Caches jsonToChecksumString's output; once set, it is returned on every later call on this
	 * instance.
	 */
	private String sortCacheString = null;

	public int stared;

	/**
	 * Protocol tag to Android content item type, read only by mimetypeProtocol2Android and filled
	 * once in the static block.
	 */
	private final static Map<String, String> lenovo2androidMimeType = new HashMap<String, String>();

	/* Lenovo 联系人扩展字段ID */
	public static final String FLAG_CUSTOM = "CUSTOM";
	public static final String MIMETYPE_NAME = "NAME";
	public static final String MIMETYPE_EMAIL = "EMAIL";
	public static final String MIMETYPE_PHONE = "PHONE";
	public static final String MIMETYPE_ADDRESS = "ADDRESS";
	public static final String MIMETYPE_SIPADDRESS = "SIPADDRESS";
	public static final String MIMETYPE_EVENT = "EVENT";
	public static final String MIMETYPE_IM = "IM";
	public static final String MIMETYPE_NICKNAME = "NICKNAME";
	public static final String MIMETYPE_NOTES = "NOTES";
	public static final String MIMETYPE_SOCIALNETWORK = "SOCIALNETWORK";
	public static final String MIMETYPE_RELATION = "RELATION";
	public static final String MIMETYPE_WEBSITES = "WEBSITES";
	public static final String MIMETYPE_ORGANIZATION = "ORGANIZATION";
	public static final String MIMETYPE_PHOTO = "IMAGE";
	public static final String MIMETYPE_GROUP = "GROUP";
	public static final String MIMETYPE_LUNAR_BIRTHDAY = "MIMETYPE_LUNAR_BIRTHDAY";
	public static final String MIMETYPE_IDENTITY = "MIMETYPE_IDENTITY";

	/* Android 公共的数据字段的ID */
	public static final String ANDROID_MIMETYPE_X_SIPADDRESS = "vnd.android.cursor.item/sip_address";
	public static final String ANDROID_MIMETYPE_X_SOCIALNETWORK = "vnd.android.cursor.item/socialnetwork";
	public static final String ANDROID_MIMETYPE_X_LUNAR_BIRTHDAY = "vnd.android.cursor.item/lenovo_contact_lunar_birthday";

	/**
	 * Fallback flag from getNullFlagValue when a Data row gives no usable flag.
	 */
	public final static String NA_FLAG = "-1";

	static {

		lenovo2androidMimeType.put(MIMETYPE_NAME, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_EMAIL, CommonDataKinds.Email.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_PHONE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_ADDRESS, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_SIPADDRESS, ANDROID_MIMETYPE_X_SIPADDRESS);

		lenovo2androidMimeType.put(MIMETYPE_EVENT, CommonDataKinds.Event.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_IM, CommonDataKinds.Im.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_NICKNAME, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_NOTES, CommonDataKinds.Note.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_SOCIALNETWORK, ANDROID_MIMETYPE_X_SOCIALNETWORK);

		lenovo2androidMimeType.put(MIMETYPE_RELATION, CommonDataKinds.Relation.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_WEBSITES, CommonDataKinds.Website.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_ORGANIZATION, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_PHOTO, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_GROUP, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

		lenovo2androidMimeType.put(MIMETYPE_LUNAR_BIRTHDAY, ANDROID_MIMETYPE_X_LUNAR_BIRTHDAY);
	}

	/**
	 * Returns an empty instance of the matching subclass, or null for any tag not listed here,
	 * including MIMETYPE_IDENTITY and null.
	 */
	public static Field newInstance(String mimetype) {
		Field field = null;
		if (MIMETYPE_NAME.equals(mimetype)) {
			field = new StructuredName();
		} else if (MIMETYPE_EMAIL.equals(mimetype)) {
			field = new Email();
		} else if (MIMETYPE_PHONE.equals(mimetype)) {
			field = new Phone();
		} else if (MIMETYPE_ADDRESS.equals(mimetype)) {
			field = new StructuredPostal();
		} else if (MIMETYPE_EVENT.equals(mimetype)) {
			field = new Event();
		} else if (MIMETYPE_IM.equals(mimetype)) {
			field = new Im();
		} else if (MIMETYPE_NOTES.equals(mimetype)) {
			field = new Note();
		} else if (MIMETYPE_RELATION.equals(mimetype)) {
			field = new Relation();
		} else if (MIMETYPE_WEBSITES.equals(mimetype)) {
			field = new Website();
		} else if (MIMETYPE_ORGANIZATION.equals(mimetype)) {
			field = new Organization();
		} else if (MIMETYPE_PHOTO.equals(mimetype)) {
			field = new Photo();
		} else if (MIMETYPE_GROUP.equals(mimetype)) {
			field = new GroupMembership();
		} else if (MIMETYPE_NICKNAME.equals(mimetype)) {
			field = new Nickname();
		} else if (MIMETYPE_SIPADDRESS.equals(mimetype)) {
			field = new SipAddress();
		} else if (MIMETYPE_SOCIALNETWORK.equals(mimetype)) {
			field = new SocialNetwork();
		} else if (MIMETYPE_LUNAR_BIRTHDAY.equals(mimetype)) {
			field = new LunarBirthday();
		}
		return field;
	}

	/**
	 * Chooses the subclass by the row's Android mimetype, fills the flag before the value, then
	 * copies the ids; a null row or an unlisted mimetype gives null.
	 */
	public static Field newInstance(Data data) {
		Field field = null;
		if (data != null) {
			String dataMimeType = data.mimetype;
			if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new StructuredName();
			} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Email();
			} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Phone();
			} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new StructuredPostal();
			} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Event();
			} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Im();
			} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Note();
			} else if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Relation();
			} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Website();
			} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Organization();
			} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Photo();
			} else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new GroupMembership();
			} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(dataMimeType)) {
				field = new Nickname();
			} else if (ANDROID_MIMETYPE_X_SIPADDRESS.equals(dataMimeType)) {
				field = new SipAddress();
			} else if (ANDROID_MIMETYPE_X_SOCIALNETWORK.equals(dataMimeType)) {
				field = new SocialNetwork();
			} else if (ANDROID_MIMETYPE_X_LUNAR_BIRTHDAY.equals(dataMimeType)) {
				field = new LunarBirthday();
			}
			if (field != null) {
				field.fetchFlagFromData(data);
				field.fetchValueFromData(data);
				// Cross-mapping: Data.cid goes to id and Data.rawContactId goes to cid.
				field.id = data.cid;
				field.cid = data.rawContactId;
				field.sid = data.sid;
				field.stared = data.stared;
			}
		}
		return field;
	}

	/**
	 * A missing "t" yields an empty string from optString, which matches no tag, so the result is
	 * null.
	 */
	public static Field newInstance(JSONObject jsonfield) {
		Field field = null;
		if (jsonfield != null) {
			String t = jsonfield.optString("t");
			field = newInstance(t);
		}
		if (field != null) {
			field.fetchFlagFromJson(jsonfield);
			field.fetchValueFromJson(jsonfield);
		}
		return field;
	}

	/**
	 * Builds a new row: flag columns, then value columns, then id into Data.cid and the mapped
	 * Android mimetype; cid, sid and stared are not copied.
	 */
	public Data toData() {
		Data data = new Data();
		flagToData(data);
		valueToData(data);
		data.cid = id;
		data.mimetype = mimetypeProtocol2Android(this.mimetype);
		return data;
	}

	/**
	 * The base lookups map nothing, so unless a subclass supplies a table, flagToData stores every
	 * flag as a custom label.
	 */
	protected Integer getTypeId(String flagStr) {
		return null;
	}

	protected String getFlagName(int id) {
		return null;
	}

	/**
	 * An unknown or null tag, for example MIMETYPE_IDENTITY, which has no map entry, falls back to
	 * the Android note type.
	 */
	private static String mimetypeProtocol2Android(String mimetype) {
		String androidtype = lenovo2androidMimeType.get(mimetype);
		if (androidtype == null) {
			androidtype = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
		}
		return androidtype;
	}

	protected void fetchValueFromData(Data data) {
		value = data.data1;
	}

	protected void fetchValueFromJson(JSONObject jsonfield) {
		value = jsonfield.opt("v");
	}

	/**
	 * data2 holds the numeric type, and TYPE_CUSTOM (0) means the label is in data3. Example:
	 * data2 "0" with data3 "Gym" gives flag "Gym"; data2 "x" fails to parse, its stack trace is
	 * printed, and flag ends up as getNullFlagValue().
	 */
	protected void fetchFlagFromData(Data data) {
		if (data != null && data.data2 != null) {
			try {
				int typeId = Integer.parseInt(data.data2);
				if (typeId == CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
					flag = data.data3;
				} else {
					flag = getFlagName(typeId);
				}
			} catch (Exception nfe) {
				ThrowableExtension.printStackTrace(nfe);
			}
		}
		if (flag == null) {
			flag = getNullFlagValue();
		}
	}

	protected String getNullFlagValue() {
		return NA_FLAG;
	}

	protected void fetchFlagFromJson(JSONObject jsonField) {
		flag = jsonField.optString("f");
	}

	/**
	 * Inverse of fetchFlagFromData: a flag with a type id goes into data2 only; a flag the table
	 * lacks is written as TYPE_CUSTOM in data2 with the label in data3.
	 */
	protected void flagToData(Data data) {
		Integer typeId = getTypeId(flag);
		if (typeId == null) {
			data.data2 = String.valueOf(CommonDataKinds.BaseTypes.TYPE_CUSTOM);
			data.data3 = flag;
		} else {
			data.data2 = typeId.toString();
		}
	}

	protected void valueToData(Data data) {
		// Keeps a null value as a null column instead of the text "null".
		data.data1 = value == null ? null : String.valueOf(value);
	}

	/**
	 * Gives the string that compareTo, equals and hashCode compare: empty for null, the sorted
	 * canonical form for a JSONObject, and the value's own toString otherwise.
	 */
	public String toString() {
		if (value == null) {
			return "";
		}
		return (value instanceof JSONObject) ? jsonToChecksumString((JSONObject) value) : value.toString();
	}

	/**
	 * Orders by mimetype, then flag, then value string, treating a null mimetype or flag as empty;
	 * any field sorts after null.
	 */
	public int compareTo(Field another) {
		if (another == null) {
			return 1;
		}
		String t1 = mimetype == null ? "" : mimetype;
		String t2 = another.mimetype == null ? "" : another.mimetype;

		if (!t1.equals(t2)) {
			return t1.compareTo(t2);
		}

		String f1 = flag == null ? "" : flag;
		String f2 = another.flag == null ? "" : another.flag;
		if (!f1.equals(f2)) {
			return f1.compareTo(f2);
		}

		String s1 = toString();
		String s2 = another.toString();
		return s1.compareTo(s2);
	}

	/**
	 * Builds a key-sorted string so equal JSON content gives the same text whatever the insertion
	 * order, skipping keys whose optString is empty. Example: {"title":"Dev","company":"A","x":""}
	 * sorts to company, title, x; x is dropped, leaving company then title, with quoting done by
	 * JSONUtil.
	 */
	protected String jsonToChecksumString(JSONObject json) {
		if (json == null) {
			return "";
		}
		if (sortCacheString == null) {
			Iterator<String> keys = json.keys();
			StringBuffer sb = new StringBuffer("{");
			// Sized from json.length(), so every key from the iterator fits.
			String[] list = new String[json.length()];
			int i = 0;
			while (keys.hasNext()) {
				String key = keys.next();
				list[i++] = key;
			}
			Arrays.sort(list);
			for (i = 0; i < list.length; i++) {
				String key = (String) list[i];
				String optValue = json.optString(key);
				if (optValue == null || optValue.length() == 0) {
					continue;
				}
				// A length above 1 means an entry already follows the opening brace, so a
				// separator is needed.
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(JSONUtil.quote(key));
				sb.append(':');
				sb.append(JSONUtil.valueToString(optValue));
			}
			sb.append('}');
			sortCacheString = sb.toString();
		}
		return sortCacheString;
	}

	/**
	 * optString gives an empty string for a missing key, so nothing is appended in that case.
	 */
	protected void appendIfNotEmpty(StringBuilder sb, JSONObject json, String key) {
		String n = json.optString(key);
		if (!TextUtils.isEmpty(n))
			sb.append(n);
	}

	protected void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
		if (!TextUtils.isEmpty(value))
			json.put(key, value);
	}

	/**
	 * Returns null for a null value, whereas toString returns an empty string.
	 */
	public String getDisplayText() {
		return value == null ? null : (value instanceof String ? (String) value : value.toString());
	}

	/**
	 * Equal when mimetype and value string match; the flag is ignored here, unlike in compareTo
	 * and Im.equals.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj instanceof Field ? mimetype.equals(((Field) obj).mimetype)
				&& toString().equals(obj.toString()) : false;
	}

	/**
	 * Sums the hashes of the same two parts equals compares, so equal fields hash alike.
	 */
	public int hashCode() {
		return mimetype.hashCode() + toString().hashCode();
	}
}
