/*
 * Holds one parsed SMS card: metadata such as type, matched id and sign, plus title, subtitle and
 * data maps that getAllData merges into one lookup view. find turns a key or alias list into a
 * DataEntry from that view, which is how subclasses build typed getters. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CardBase implements Parcelable {

	private static final long serialVersionUID = 10L;
	private static final String KEY_UNDEFINED = "未定义";
	private static String REGEX = "(\u52a0[\\s\\S]*\u53f7)";
	private static Pattern RIDOF = Pattern.compile(REGEX);
	public int cardType;
	private String formattedType;

	public int isChoose = 0;
	public String uuid;
	private int matchedId = -1;
	public String from;
	private String mSign;
	private LeSmsEntity parent;
	public long standParseTime = -1;
	public long standaloneParseTime = -1;
	private long timeStamp = -1;

	String getSign() {
		return mSign;
	}

	public void setSign(final String mSign) {
		this.mSign = mSign;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(final String uuid) {
		this.uuid = uuid;
	}

	public static final Creator<CardBase> CREATOR = new Creator<CardBase>() {

		@Override
		public CardBase createFromParcel(final Parcel parcel) {
			return new CardBase(parcel);
		}

		@Override
		public CardBase[] newArray(final int size) {
			return new CardBase[size];
		}
	};

	public Map<String, String> data;
	public Map<String, String> mTitle;
	public Map<String, String> mSubTitle;

	/**
	 * Creates data lazily as a LinkedHashMap to keep insertion order; a repeated key overwrites
	 * the earlier value, and a null newData makes putAll throw NullPointerException.
	 */
	public void addData(final Map<String, String> newData) {
		if (data == null) {
			data = new LinkedHashMap<String, String>();
		}
		data.putAll(newData);
	}

	public CardBase() {

	}

	/**
	 * readHashMap yields HashMaps, so after a round trip data no longer keeps the insertion order
	 * addData gave it.
	 */
	protected CardBase(final Parcel parcel) {
		cardType = parcel.readInt();
		matchedId = parcel.readInt();
		timeStamp = parcel.readLong();
		formattedType = parcel.readString();
		from = parcel.readString();
		standParseTime = parcel.readLong();
		standaloneParseTime = parcel.readLong();
		mSign = parcel.readString();
		isChoose = parcel.readInt();
		uuid = parcel.readString();
		mTitle = parcel.readHashMap(this.getClass().getClassLoader());
		mSubTitle = parcel.readHashMap(this.getClass().getClassLoader());
		data = parcel.readHashMap(this.getClass().getClassLoader());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns null when the key is absent from a freshly merged map; a key mapped to null still
	 * yields an entry with a null value.
	 */
	public DataEntry find(final String key) {
		final DataEntry contentEntry = new DataEntry();
		if (getAllData() != null && getAllData().containsKey(key)) {

			contentEntry.setKey(key);
			contentEntry.setValue(getAllData().get(key));

		} else {
			return null;
		}
		return contentEntry;
	}

	/**
	 * Returns the first key in array order that matches, or null; a hit runs find(String) twice,
	 * building the merged map twice.
	 */
	public DataEntry find(final String[] keys) {
		for (final String s : keys) {
			if (find(s) != null) {
				return find(s);
			}
		}
		return null;
	}

	/**
	 * Builds a new, never-null map on every call. Later puts win, so data overrides subtitle,
	 * which overrides the title: title {A=1} with data {A=2} gives A=2.
	 */
	public Map<String, String> getAllData() {
		final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		if (mTitle != null && mTitle.size() > 0) {

			// Only the first title entry counts; once mTitle comes from a parcel it is a HashMap,
			// so first means hash order.
			final Map.Entry<String, String> temp = mTitle.entrySet().iterator()
					.next();
			if (temp != null) {
				final String title = temp.getKey();
				final String value = temp.getValue();
				// A title with an empty or null value is stored as Status mapped to the title key,
				// so {T=""} becomes Status=T and find must ask for Status.
				if (TextUtils.isEmpty(value)) {
					map.put("Status", title);
				} else {
					map.put(title, value);
				}

			}
		}
		if (mSubTitle != null && mSubTitle.size() > 0) {
			map.putAll(mSubTitle);
		}

		if (data != null && data.size() > 0) {
			map.putAll(data);
		}
		return map;
	}

	public Map<String, String> getData() {
		return data;
	}

	public int getMatchedId() {
		return matchedId;
	}

	public Map<String, String> getSubTitle() {
		return mSubTitle;
	}

	public Map<String, String> getTitle() {
		return mTitle;
	}

	public void setFormattedType(final String formattedType) {
		this.formattedType = formattedType;
	}

	public void setMatchedId(final int matchedId) {
		this.matchedId = matchedId;
	}

	public void setParent(final LeSmsEntity leSmsEntity) {
		parent = leSmsEntity;
	}

	public void setSubTitle(final Map<String, String> subTitle) {
		mSubTitle = subTitle;
	}

	public void setTitle(final Map<String, String> title) {
		mTitle = title;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Cardbase, Type: ").append(cardType)
				.append(" Matched ID: ").append(matchedId);
		sb.append("title:").append(getTitle()).append("\t");
		sb.append("subtitle:").append(getSubTitle()).append("\t");
		if (data != null && data.size() > 0) {
			for (final Map.Entry<String, String> temp : data.entrySet()) {
				sb.append("  |  ").append(temp.getKey()).append(":")
						.append(temp.getValue());
			}
		}
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * parent is not written, so it is null after unparcelling.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeInt(cardType);
		out.writeInt(matchedId);
		out.writeLong(timeStamp);
		out.writeString(formattedType);
		out.writeString(from);
		out.writeLong(standParseTime);
		out.writeLong(standaloneParseTime);
		out.writeString(mSign);
		out.writeInt(isChoose);
		out.writeString(uuid);
		out.writeMap(mTitle);
		out.writeMap(mSubTitle);
		out.writeMap(data);
	}

	/**
	 * Being an inner class, each entry holds a reference to the CardBase that made it and can only
	 * be built through an instance, as find and getBankName do.
	 */
	public class DataEntry {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(final String key) {
			this.key = key;
		}

		public void setValue(final String value) {
			this.value = value;
		}
	}
}
