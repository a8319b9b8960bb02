package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

/**
 * A credit-card bill read from an SMS (reminder type 8).
 */
public class CreditCardEvent extends AnalyticalEvent {

    public static CreditCardEvent fromCursor(Cursor cursor) {
        CreditCardEvent event = new CreditCardEvent();
        event.readRow(cursor);
        return event;
    }

    public long getDueTime() {
        return startDate;
    }

    /** The reminder-days mask. */
    public int getReminders() {
        return reminders;
    }

    /** The card's name, or its bank's when the SMS named no card. */
    public String getCardName() {
        String name = getExtra("card_name");
        return name == null || name.isEmpty() ? getExtra("bank") : name;
    }

    public String getAccount() {
        return getExtra("account");
    }

    public String getBillMoney() {
        return getExtra("bill_money");
    }

    public String getMinPayment() {
        return getExtra("min_payment");
    }
}
