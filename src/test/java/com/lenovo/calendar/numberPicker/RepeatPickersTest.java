package com.lenovo.calendar.numberPicker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lenovo.calendar.reminder.RepeatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The repeat editor's unit and interval pickers (UnitPickerDialog, NumberPickerDialog). */
@RunWith(RobolectricTestRunner.class)
public class RepeatPickersTest {

    @Test
    public void theUnitAndIntervalPickedGoIntoTheRule() {
        Intent intent = new Intent().putExtra("start", 0L).putExtra("rule", "FREQ=DAILY;WKST=MO;INTERVAL=1");
        RepeatActivity activity = Robolectric.buildActivity(RepeatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) root.getChildAt(3)).getChildAt(0).performClick();
        AlertDialog interval = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CustomRemindPicker) shadowOf(interval).getView()).setValue(2);
        interval.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        String rule = shadowOf(activity).getResultIntent().getStringExtra("rule_string");
        assertTrue(rule, rule.contains("FREQ=WEEKLY"));
        assertTrue(rule, rule.contains("INTERVAL=2"));
    }
}
