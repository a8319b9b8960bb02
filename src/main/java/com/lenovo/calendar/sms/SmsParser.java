package com.lenovo.calendar.sms;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.smsparser.model.CardBank;
import com.lenovo.smsparser.model.CardBase;
import com.lenovo.smsparser.model.CardHealthCheck;
import com.lenovo.smsparser.model.CardHotel;
import com.lenovo.smsparser.model.CardPlaneTicket;
import com.lenovo.smsparser.model.CardTrain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the inbox's new messages through the SMS parser SDK and inserts each card it finds into the
 * provider's analytical path for its kind, where the provider's filters fill and merge it.
 */
public class SmsParser {
    private static final String TAG = "SmsParser";
    /** The id of the last inbox message parsed; 0 parses the whole inbox. */
    static final String PREF_LAST_SMS_ID = "preference_key_last_parsed_sms_id";

    public void parse(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no permission to read sms");
            return;
        }
        long lastId = PrefUtils.getLong(context, PREF_LAST_SMS_ID, 0);
        SmsParserManager manager = SmsParserManager.getInstance(context.getApplicationContext());
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                Telephony.Sms._ID + ">?", new String[] {String.valueOf(lastId)}, Telephony.Sms._ID);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                CardBase[] cards = manager.parseMessage(id, cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)).getCardBases();
                for (int i = 0; cards != null && i < cards.length; i++) {
                    insertCard(context, id, cards[i]);
                }
                lastId = id;
            }
        } finally {
            cursor.close();
        }
        PrefUtils.putLong(context, PREF_LAST_SMS_ID, lastId);
    }

    private void insertCard(Context context, long smsId, CardBase card) {
        JSONObject data = new JSONObject();
        Uri uri;
        try {
            if (card instanceof CardPlaneTicket) {
                CardPlaneTicket ticket = (CardPlaneTicket) card;
                uri = CalendarProviderContract.CalendarUris.PLANE_TICKET_REMINDER_URI;
                put(data, "flight_number", ticket.getFlightNumber());
                put(data, "airline", ticket.getAirline());
                put(data, "departure_time", ticket.getDepartureTime());
                put(data, "departure_place", ticket.getDepartureCity());
                put(data, "departure_airport", ticket.getDepartureAirport());
                put(data, "arrival_place", ticket.getArrivalCity());
                put(data, "arrival_airport", ticket.getArrivalAirport());
                put(data, "arrival_time", ticket.getArrivalTime());
                put(data, "check_in_office", ticket.getCheckIn());
                put(data, "seat_number", ticket.getSeat());
                put(data, "boarding_gate", ticket.getBoardingGate());
                put(data, "passenger", ticket.getPassenger());
            } else if (card instanceof CardBank) {
                CardBank bill = (CardBank) card;
                uri = CalendarProviderContract.CalendarUris.CREDIT_CARD_REMINDER_URI;
                put(data, "bank", bill.getBankName());
                put(data, "account", bill.getAccount());
                put(data, "card_name", bill.getCardName());
                put(data, "bill_money", bill.getBillMoney());
                put(data, "min_payment", bill.getMinRepay());
                put(data, "due_day", bill.getDueDay());
            } else if (card instanceof CardTrain) {
                CardTrain train = (CardTrain) card;
                uri = CalendarProviderContract.CalendarUris.TRAIN_REMINDER_URI;
                put(data, "train_number", train.getTrainNumber());
                put(data, "train_name", train.getStartPlace());
                put(data, "train_start_place", train.getStartPlace());
                data.put("train_start_time", value(train.getDepartureDate()) + " " + value(train.getDepartureTime()));
                put(data, "train_coach", train.getCarriage());
                put(data, "train_seat", train.getSeat());
                put(data, "train_ticket_check", train.getTicketCheck());
                put(data, "train_order_number", train.getOrderNumber());
            } else if (card instanceof CardHealthCheck) {
                CardHealthCheck check = (CardHealthCheck) card;
                uri = CalendarProviderContract.CalendarUris.HEALTH_CHECK_REMINDER_URI;
                put(data, "hc_agent", check.getHcAgent());
                put(data, "hc_address", check.getHcHospitalAddress());
                data.put("hc_start_date_time", value(check.getHcAppointmentDate()) + " "
                        + value(check.getHcAppointmentStartDate()));
            } else if (card instanceof CardHotel) {
                CardHotel hotel = (CardHotel) card;
                uri = CalendarProviderContract.CalendarUris.HOTEL_REMINDER_URI;
                put(data, "hotel_name", hotel.getHotelName());
                put(data, "hotel_checkin_time", hotel.getHotelCheckinTime());
                put(data, "hotel_address", hotel.getHotelAddress());
                put(data, "hotel_telephone", hotel.getHotelContact());
            } else {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("data2", new JSONObject().put("data", data.toString()).toString());
            values.put("sms_id", smsId);
            context.getContentResolver().insert(uri, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String value(CardBase.DataEntry entry) {
        return entry == null || entry.getValue() == null ? "" : entry.getValue();
    }

    private static void put(JSONObject data, String key, CardBase.DataEntry entry) throws JSONException {
        if (entry != null && entry.getValue() != null) {
            data.put(key, entry.getValue());
        }
    }
}
