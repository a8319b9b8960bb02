/*
 * Holds one SMS message with its sender number, body, timestamp and the cards parsed from it, and
 * carries them across a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: three strings, a long, then the card array.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LeSmsEntity implements Parcelable {

	private String msgId;
	private String number;
	private String body;
	private long date;

	private CardBase[] mCardBases;

	public LeSmsEntity(){
	}

	protected LeSmsEntity(Parcel in) {
		msgId = in.readString();
		number = in.readString();
		body = in.readString();
		date = in.readLong();

		// A null array written by writeToParcel reads back as null, leaving mCardBases null. Each
		// element is cast to CardBase, so every parcelled element must be a CardBase.
		Parcelable[] parcelables = in.readParcelableArray(CardBase.class.getClassLoader());
		if (parcelables != null) {
			mCardBases = new CardBase[parcelables.length];
			for (int i = 0; i < parcelables.length; i++){
				mCardBases[i] = (CardBase) parcelables[i];
			}
		}
	}

	public static final Creator<LeSmsEntity> CREATOR = new Creator<LeSmsEntity>() {
		@Override
		public LeSmsEntity[] newArray(int size) {
			return new LeSmsEntity[size];
		}

		@Override
		public LeSmsEntity createFromParcel(Parcel in) {
			return new LeSmsEntity(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Returns the first card, or null when the array is null or empty.
	 */
	public CardBase getCardBase() {
		return (mCardBases != null && mCardBases.length > 0) ? mCardBases[0] : null;
	}

	public CardBase[] getCardBases() {
		return mCardBases;
	}

	public long getDate() {
		return date;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getNumber() {
		return number;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Passes this entity to setParent on each card; a null element in a non-empty array would
	 * throw a NullPointerException.
	 */
	public void setCardBases(CardBase[] cardBases) {
		this.mCardBases = cardBases;
		if (cardBases != null && cardBases.length > 0){
			for (CardBase base : cardBases){
				base.setParent(this);
			}
		}
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "msgId   :" + msgId + "\n"
				+ "msgBody :" + body;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(number);
		dest.writeString(body);
		dest.writeLong(date);

		dest.writeParcelableArray(mCardBases, 0);
	}
}
