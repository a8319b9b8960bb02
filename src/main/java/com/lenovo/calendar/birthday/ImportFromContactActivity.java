package com.lenovo.calendar.birthday;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.calendar.R;

/**
 * Imports the birthdays of the contacts (solar birthday events and lunar birthdays) that are not
 * in the birthday table yet, then closes with a note of how many came in.
 */
public class ImportFromContactActivity extends Activity {
    /** The alert days of a new birthday: on the day and one day before, as in the editor. */
    private static final int REMINDER_MASK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = importBirthdays(this, false);
        Toast.makeText(this, getString(R.string.birthday_import_done, count), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Imports the contacts' birthdays not imported yet; returns how many came in. SmsService's
     * birthday auto sync calls it too.
     */
    public static int importBirthdays(Context context, boolean isAutoImport) {
        int count = 0;
        for (long rawContactId : BirthdayUtils.getRawContactIdsToImport(context)) {
            for (int isLunar = 0; isLunar <= 1; isLunar++) {
                if (BirthdayUtils.getBirthdayIdByRawId(context, rawContactId, isLunar) != -1) {
                    continue;
                }
                BirthdayRecord record = BirthdayUtils.getContactBirthdayInfo(context, rawContactId, isLunar);
                if (record != null && BirthdayUtils.insertBirthdayInfo(context, record, REMINDER_MASK, isAutoImport)) {
                    count++;
                }
            }
        }
        return count;
    }
}
