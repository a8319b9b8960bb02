/*
 * Models a train ticket card on top of CardBase. Key arrays list alternative labels for the same
 * field, and each getter hands one array to the inherited find method and returns the resulting
 * DataEntry or null. getDepartureTimeMillis turns the departure time text into epoch milliseconds
 * through SmsDateParser. The two string methods walk the same getters in different orders. CREATOR
 * lets Parcel rebuild a CardTrain through the Parcel constructor.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.smsparser.utils.SmsDateParser;

public class CardTrain extends CardBase {

    /**
     * Arrays with several entries are alternative labels for one field, such as four spellings of
     * the departure place; index 0 is the label toDebugString prints when nothing is found.
     */
    public static final String[] KEY_PASSENGER      = {"乘客"};
    public static final String[] KEY_TRAIN_NUMBER   = {"车次"};
    public static final String[] KEY_START_PLACE  = {"出发车站","出发地","出发站","出发城市"};
    public static final String[] KEY_DEPARTURE_DATE = {"发车日期","出发日期"};
    public static final String[] KEY_DEPARTURE_TIME = {"发车时间","出发时间"};
    public static final String[] KEY_SEAT       = {"座位号","座位","席位"};
    /**
     * The second label covers carriage and seat number together under one key.
     */
    public static final String[] KEY_CARRIAGE = {"车厢号","车厢号座位号"};
    public static final String[] KEY_TICKET_OFFICE  = {"取票处","取票号"};
    /**
     * Ticket check gate label; like the ticket office, it gets no placeholder in toDebugString.
     */
    public static final String[] KEY_TICKET_CHECK  ={"检票口"};
    public static final String[] KEY_ORDER_NUMBER   = {"订单号"};

    /**
     * These three labels feed getTicketCancel, getTicketChange and getSerialNo, and both string
     * methods print each of them when present.
     */
    public static final String[] KEY_CANCEL = {"退订","退票"};
    public static final String[] KEY_CHANGE = {"改签"};
    public static final String[] KEY_SERIAL_NO = {"流水号"};
    /**
     * No-argument form used by CardFactory for type codes 2 and 100002.
     */
    public CardTrain() {

    }

    /**
     * CardTrain adds no state, so all parcel reading happens in CardBase.
     */
    public CardTrain(Parcel in) {
        super(in);
    }

    public final DataEntry getCarriage() {
        return find(KEY_CARRIAGE);
    }


    public final DataEntry getDepartureDate() {
        return find(KEY_DEPARTURE_DATE);
    }

    public final DataEntry getDepartureTime() {
        return find(KEY_DEPARTURE_TIME);
    }

    /**
     * Returns -1 when there is no departure time entry or its value is null or empty. Otherwise
     * the value is parsed by SmsDateParser, with the current wall-clock time passed as the second
     * argument. Only the time entry is read, so a separate departure date entry does not feed this
     * result.
     */
    public long getDepartureTimeMillis() {
        DataEntry departureTime = getDepartureTime();
        if (departureTime != null && !TextUtils.isEmpty(departureTime.getValue())) {
            return SmsDateParser.parseDateTime(departureTime.getValue(), System.currentTimeMillis());
        } else {
            return -1;
        }
    }

    public final DataEntry getOrderNumber() {
        return find(KEY_ORDER_NUMBER);
    }

    public final DataEntry getPassenger() {
        return find(KEY_PASSENGER);
    }

    public final DataEntry getSeat() {
        return find(KEY_SEAT);
    }

    /**
     * This getter, like the ticket office, check, change and cancel getters, is not final, so
     * subclasses may override it.
     */
    public DataEntry getSerialNo() { return find(KEY_SERIAL_NO); }

    public final DataEntry getStartPlace() {
        return find(KEY_START_PLACE);
    }
    public DataEntry getTicketChange() {
        return find(KEY_CHANGE);
    }
    public DataEntry getTicketCancel() {
        return find(KEY_CANCEL);
    }
    public DataEntry getTicketCheck() {
        return find(KEY_TICKET_CHECK);
    }

    public DataEntry getTicketOffice() {
        return find(KEY_TICKET_OFFICE);
    }

    public final DataEntry getTrainNumber() {
        return find(KEY_TRAIN_NUMBER);
    }

    /**
     * Builds a newline-separated dump. Order number, train number, departure date and departure
     * time always appear, using the first label and 空 when missing, while the other fields appear
     * only when found. Each present field calls its getter three times, so find runs repeatedly.
     */
    public String toDebugString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DataEntry:");
        if(getTicketChange() != null){
            builder.append("\n").append(getTicketChange().getKey())
                    .append(":").append(getTicketChange().getValue());
        }
        if(getTicketCancel() != null){
            builder.append("\n").append(getTicketCancel().getKey())
                    .append(":").append(getTicketCancel().getValue());
        }
        if(getPassenger() != null){
            builder.append("\n").append(getPassenger().getKey())
                    .append(":").append(getPassenger().getValue());
        }
        if(getOrderNumber() != null){
            builder.append("\n").append(getOrderNumber().getKey())
                    .append(":").append(getOrderNumber().getValue());
        }else {
            // When no order number is found, the first label is printed with 空 so the missing
            // field stays visible in the dump.
            builder.append("\n").append(KEY_ORDER_NUMBER[0]).append(":").append("空");
        }
        if(getTrainNumber() != null){
            builder.append("\n").append(getTrainNumber().getKey())
                    .append(":").append(getTrainNumber().getValue());
        }else {
            builder.append("\n").append(KEY_TRAIN_NUMBER[0]).append(":").append("空");
        }
        if(getDepartureDate() != null){
            builder.append("\n").append(getDepartureDate().getKey())
                    .append(":").append(getDepartureDate().getValue());
        }else{
            builder.append("\n").append(KEY_DEPARTURE_DATE[0]).append(":").append("空");
        }
        if(getDepartureTime() != null){
            builder.append("\n").append(getDepartureTime().getKey())
                    .append(":").append(getDepartureTime().getValue());
        }else{
            builder.append("\n").append(KEY_DEPARTURE_TIME[0]).append(":").append("空");
        }
        if(getTicketOffice() != null){
            builder.append("\n").append(getTicketOffice().getKey())
                    .append(":").append(getTicketOffice().getValue());
        }
        if(getTicketCheck() != null){
            builder.append("\n").append(getTicketCheck().getKey())
                    .append(":").append(getTicketCheck().getValue());
        }

        if(getStartPlace() != null){
            builder.append("\n").append(getStartPlace().getKey())
                    .append(":").append(getStartPlace().getValue());
        }
        if(getCarriage() != null){
            builder.append("\n").append(getCarriage().getKey())
                    .append(":").append(getCarriage().getValue());
        }
        if(getSeat() != null){
            builder.append("\n").append(getSeat().getKey())
                    .append(":").append(getSeat().getValue());
        }
        if(getSerialNo() != null){
            builder.append("\n").append(getSerialNo().getKey())
                    .append(":").append(getSerialNo().getValue());
        }
        // A trailing newline ends the dump even when only placeholders were written.
        builder.append("\n");
        return builder.toString();
    }
    /**
     * Prefixes the CardBase text and appends only existing entries, pipe separated. The order
     * differs from toDebugString: here start place comes before the departure date and time.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("CardTrain").append("\n").append("DataEntry:").append("\t");
        if(getTicketChange() != null){
            builder.append("|").append(getTicketChange().getKey())
                    .append(":").append(getTicketChange().getValue());
        }
        if(getTicketCancel() != null){
            builder.append("|").append(getTicketCancel().getKey())
                    .append(":").append(getTicketCancel().getValue());
        }
        if(getPassenger() != null){
            builder.append("|").append(getPassenger().getKey())
                    .append(":").append(getPassenger().getValue());
        }
        if(getOrderNumber() != null){
            builder.append("|").append(getOrderNumber().getKey())
                    .append(":").append(getOrderNumber().getValue());
        }
        if(getTrainNumber() != null){
            builder.append("|").append(getTrainNumber().getKey())
                    .append(":").append(getTrainNumber().getValue());
        }
        if(getTicketOffice() != null){
            builder.append("|").append(getTicketOffice().getKey())
                    .append(":").append(getTicketOffice().getValue());
        }
        if(getTicketCheck() != null){
            builder.append("|").append(getTicketCheck().getKey())
                    .append(":").append(getTicketCheck().getValue());
        }

        if(getStartPlace() != null){
            builder.append("|").append(getStartPlace().getKey())
                    .append(":").append(getStartPlace().getValue());
        }
        if(getDepartureDate() != null){
            builder.append("|").append(getDepartureDate().getKey())
                    .append(":").append(getDepartureDate().getValue());
        }
        if(getDepartureTime() != null){
            builder.append("|").append(getDepartureTime().getKey())
                    .append(":").append(getDepartureTime().getValue());
        }

        if(getCarriage() != null){
            builder.append("|").append(getCarriage().getKey())
                    .append(":").append(getCarriage().getValue());
        }
        if(getSeat() != null){
            builder.append("|").append(getSeat().getKey())
                    .append(":").append(getSeat().getValue());
        }
        if(getSerialNo() != null){
            builder.append("|").append(getSerialNo().getKey())
                    .append(":").append(getSerialNo().getValue());
        }

        // A trailing newline ends the line after the last pipe-separated entry.
        builder.append("\n");
        return builder.toString();
    }


    /**
     * Required by Parcelable so Parcel can rebuild CardTrain instances with their concrete type.
     */
    public static final Parcelable.Creator<CardTrain> CREATOR = new Parcelable.Creator<CardTrain>() {
        @Override
        public CardTrain[] newArray(int size) {
            return new CardTrain[size];
        }

        @Override
        public CardTrain createFromParcel(Parcel in) {
            return new CardTrain(in);
        }
    };
}
