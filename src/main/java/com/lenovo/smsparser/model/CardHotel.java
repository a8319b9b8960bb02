/*
 * Models a hotel booking card on top of CardBase. Each getter passes one single-label key array to
 * the inherited find method and returns its DataEntry, which both string methods treat as absent
 * when null. toDebugString and toString call these getters to build readable dumps. CREATOR
 * rebuilds a card from a Parcel through the Parcel constructor, which leaves all reading to
 * CardBase.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardHotel extends CardBase {
    /**
     * Each key array holds one label; toDebugString uses index 0 as the label to print when an
     * entry is missing.
     */
    public static final String[] KEY_HOTEL_NAME        = {"酒店名称"};
    public static final String[] KEY_HOTEL_CHECKIN_TIME   = {"入住时间"};
    public static final String[] KEY_HOTEL_CHECKOUT_TIME  = {"离店时间"};
    public static final String[] KEY_HOTEL_ADDRESS  = {"酒店地址"};
    public static final String[] KEY_HOTEL_CONTACT  = {"酒店电话"};
    public static final String[] KEY_HOTEL_GUEST = {"入住人"};
    public static final String[] KEY_HOTEL_ROOMTYPE = {"房间类型"};

    /**
     * Cancellation label, read by getHotelCancel but left out of both string methods.
     */
    public static final String[] KEY_HOTEL_CANCEL = {"退订"};

    /**
     * No-argument form used by CardFactory for type codes 5 and 100005.
     */
    public CardHotel() {

    }

    /**
     * CardHotel adds no state, so all parcel reading happens in CardBase.
     */
    public CardHotel(Parcel in) {
        super(in);
    }

    public final DataEntry getHotelAddress() {
        return find(KEY_HOTEL_ADDRESS);
    }
    public DataEntry getHotelCancel(){
        return find(KEY_HOTEL_CANCEL);
    }
    public final DataEntry getHotelCheckinTime() {
        return find(KEY_HOTEL_CHECKIN_TIME);
    }

    public final DataEntry getHotelCheckoutTime() {
        return find(KEY_HOTEL_CHECKOUT_TIME);
    }

    public final DataEntry getHotelContact() {
        return find(KEY_HOTEL_CONTACT);
    }

    public final DataEntry getHotelGuest() {
        return find(KEY_HOTEL_GUEST);
    }

    public final DataEntry getHotelName() {
        return find(KEY_HOTEL_NAME);
    }

    public final DataEntry getHotelRoomType() {
        return find(KEY_HOTEL_ROOMTYPE);
    }

    /**
     * Builds a newline-separated dump. Name, check-in time and address always appear, with 空 as
     * the value when missing, while checkout, contact, guest and room type appear only when found.
     * Each present field calls its getter three times, so find runs again on every call.
     */
    public String toDebugString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DataEntry:").append("\n");
        if(getHotelName() != null){
            builder.append("\n").append(getHotelName().getKey())
                    .append(":").append(getHotelName().getValue());
            }else{
            builder.append("\n").append(KEY_HOTEL_NAME[0]).append(":").append("空");
        }
        if(getHotelCheckinTime() != null){
            builder.append("\n").append(getHotelCheckinTime().getKey())
                    .append(":").append(getHotelCheckinTime().getValue());
        }else {
            builder.append("\n").append(KEY_HOTEL_CHECKIN_TIME[0]).append(":").append("空");
        }
        // Checkout time has no placeholder, so a missing value drops its line entirely.
        if(getHotelCheckoutTime() != null){
            builder.append("\n").append(getHotelCheckoutTime().getKey())
                    .append(":").append(getHotelCheckoutTime().getValue());
        }
        if(getHotelAddress() != null){
            builder.append("\n").append(getHotelAddress().getKey())
                    .append(":").append(getHotelAddress().getValue());
       }else {
            builder.append("\n").append(KEY_HOTEL_ADDRESS[0]).append(":").append("空");
        }
        if(getHotelContact() != null){
            builder.append("\n").append(getHotelContact().getKey())
                    .append(":").append(getHotelContact().getValue());
        }

        if(getHotelGuest() != null){
            builder.append("\n").append(getHotelGuest().getKey())
                    .append(":").append(getHotelGuest().getValue());
        }

        if(getHotelRoomType() != null){
            builder.append("\n").append(getHotelRoomType().getKey())
                    .append(":").append(getHotelRoomType().getValue());
        }

        builder.append("\n");
        return builder.toString();
    }

    /**
     * Prefixes the CardBase text, then joins only the entries that exist with pipe separators; a
     * card with no hotel entries still prints its header line.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("CardHotel").append("\n").append("DataEntry:").append("\t");
        if(getHotelName() != null){
            builder.append("|").append(getHotelName().getKey())
                    .append(":").append(getHotelName().getValue());
        }
        if(getHotelCheckinTime() != null){
            builder.append("|").append(getHotelCheckinTime().getKey())
                    .append(":").append(getHotelCheckinTime().getValue());
        }
        if(getHotelCheckoutTime() != null){
            builder.append("|").append(getHotelCheckoutTime().getKey())
                    .append(":").append(getHotelCheckoutTime().getValue());
        }
        if(getHotelAddress() != null){
            builder.append("|").append(getHotelAddress().getKey())
                    .append(":").append(getHotelAddress().getValue());
        }
        if(getHotelContact() != null){
            builder.append("|").append(getHotelContact().getKey())
                    .append(":").append(getHotelContact().getValue());
        }

        if(getHotelGuest() != null){
            builder.append("|").append(getHotelGuest().getKey())
                    .append(":").append(getHotelGuest().getValue());
        }

        if(getHotelRoomType() != null){
            builder.append("|").append(getHotelRoomType().getKey())
                    .append(":").append(getHotelRoomType().getValue());
        }

        builder.append("\n");
        return builder.toString();
    }
    /**
     * Required by Parcelable so Parcel can rebuild CardHotel instances; createFromParcel keeps the
     * concrete type instead of a plain CardBase.
     */
    public static final Parcelable.Creator<CardHotel> CREATOR = new Parcelable.Creator<CardHotel>() {
        @Override
        public CardHotel[] newArray(int size) {
            return new CardHotel[size];
        }

        @Override
        public CardHotel createFromParcel(Parcel in) {
            return new CardHotel(in);
        }
    };

}
