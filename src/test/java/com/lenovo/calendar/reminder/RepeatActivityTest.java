package com.lenovo.calendar.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RepeatActivityTest {

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A month day tapped in the monthly section goes into the rule the editor hands back. */
    @Test
    public void chosenMonthDayIsAddedToTheMonthlyRule() {
        Intent intent = new Intent().putExtra("start", 0L).putExtra("rule", "FREQ=MONTHLY;WKST=MO;INTERVAL=1;BYMONTHDAY=1");
        ActivityController<RepeatActivity> controller = Robolectric.buildActivity(RepeatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RepeatActivity activity = controller.get();
        View root = activity.findViewById(android.R.id.content);

        findText(root, "15").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the binding shows the new choice in the tip under the days
        assertTrue(findText(root, "Repeats every 1 month on 1th、15th") != null);

        activity.onBackPressed();
        assertEquals(2, shadowOf(activity).getResultCode());
        String rule = shadowOf(activity).getResultIntent().getStringExtra("rule_string");
        assertTrue(rule, rule.contains("FREQ=MONTHLY"));
        assertTrue(rule, rule.contains("BYMONTHDAY=1,15"));
    }

    /** In the yearly section a tapped month joins the rule's months. */
    @Test
    public void chosenMonthIsAddedToTheYearlyRule() {
        Intent intent = new Intent().putExtra("start", 0L).putExtra("rule", "FREQ=YEARLY;WKST=MO;INTERVAL=1;BYMONTH=1");
        RepeatActivity activity = Robolectric.buildActivity(RepeatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(android.R.id.content);

        findText(root, "Mar").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(root, "Repeats every 1 year in jan、mar") != null);

        activity.onBackPressed();
        String rule = shadowOf(activity).getResultIntent().getStringExtra("rule_string");
        assertTrue(rule, rule.contains("FREQ=YEARLY"));
        assertTrue(rule, rule.contains("BYMONTH=1,3"));
    }

    /** A yearly rule without months (as synced, or saved with none chosen) opens, and a tapped month becomes its month. */
    @Test
    public void yearlyRuleWithoutMonthsOpensAndTakesATappedMonth() {
        Intent intent = new Intent().putExtra("start", 0L).putExtra("rule", "FREQ=YEARLY;WKST=MO;INTERVAL=1");
        RepeatActivity activity = Robolectric.buildActivity(RepeatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        findText(activity.findViewById(android.R.id.content), "Mar").performClick();
        activity.onBackPressed();
        String rule = shadowOf(activity).getResultIntent().getStringExtra("rule_string");
        assertTrue(rule, rule.contains("FREQ=YEARLY"));
        assertTrue(rule, rule.contains("BYMONTH=3"));
    }
}
