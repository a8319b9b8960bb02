/*
 * Lets the user edit an event's recurrence rule and hands the edited rule back as text. onCreate
 * takes the start time and rule string from the launching intent or from saved state, and sets up
 * bound models for the four repeat units (day, week, month, year). When the rule is non-empty, it
 * parses the rule with EventRecurrence and copies its fields into those models. Click handlers and
 * picker dialog callbacks then write the user's choices into the same models and flag lists. On
 * back or home, buildRuleString turns the models for the selected unit into an EventRecurrence and
 * returns its text as "rule_string" with result code 2.
 */
package com.lenovo.calendar.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.calendarcommon2.EventRecurrence;
import com.lenovo.calendar.R;
import com.lenovo.calendar.databinding.RepeatActivityBinding;
import com.lenovo.calendar.numberPicker.CustomRemindPicker;
import com.lenovo.calendar.numberPicker.NumberPickerDialog;
import com.lenovo.calendar.numberPicker.UnitPickerDialog;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class RepeatActivity extends CalendarThemeActivity implements NumberPickerDialog.ValueListener, UnitPickerDialog.TypeListener {
    private RepeatActivityBinding binding;
    private EventClick clickHandler;
    private long startDate;
    private String ruleString;
    private int ruleWeekStart;
    private String[] monthNames;
    /**
     * Static because the static setSelectedBackground reads it. It is set in onCreate and stays 0
     * until then.
     */
    private static int themeColor;
    private UnitPickerDialog unitPicker;
    private ThemeManager2 themeManager;
    private NumberPickerDialog pickerDialog;

    /**
     * The unit type is 0 for day, 1 for week, 2 for month and 3 for year; applyRecurrence,
     * onPickerTypeSelected and buildRuleString all use this numbering.
     */
    private ReminderTypeViewModel unitModel;
    private DailyRepeatModel intervalModel;
    private WeekRepeatModel weekdayModel;
    private RepeatSettings monthDayModel;
    private YearRepeatModel monthModel;
    /**
     * These arrays are filled in initMonthDayModel and read by initPickers, the static picker
     * listeners and applyMonthlyRule, so initModels must run before any of them.
     */
    public static String[] weekNames;
    public static String[] weekOrdinalNames;
    private final int weekStart = 2;

    /**
     * Seven flags, Monday at index 0 through Sunday at index 6, matching weekdayName and
     * weekdayMask.
     */
    private ObservableArrayList<Boolean> weekdayField = new ObservableArrayList<Boolean>();
    /**
     * Thirty-two flags: slots 0 to 30 stand for days 1 to 31, and slot 31 stands for the last day
     * of the month, which becomes -1 in the rule.
     */
    private ObservableArrayList<Boolean> field = new ObservableArrayList<Boolean>();
    /**
     * Twelve flags, January at index 0; buildRuleString adds 1 to each index to get the month
     * number.
     */
    private ObservableArrayList<Boolean> monthField = new ObservableArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.init(this);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_repeat);
        super.initToolbar();
        RepeatActivity.themeColor = ThemeManager2.getInstance(this).getThemeColor();
        Intent intent = getIntent();
        if (intent != null) {
            // With no "start" extra the start defaults to the current time; the rule is null when
            // the extra is absent.
            startDate = intent.getLongExtra("start", Calendar.getInstance().getTimeInMillis());
            ruleString = intent.getStringExtra("rule");
        }
        // Saved state takes priority over the intent. It holds the rule as edited at save time,
        // which onSaveInstanceState rebuilds from the models.
        if (savedInstanceState != null) {
            startDate = savedInstanceState.getLong("date");
            ruleString = savedInstanceState.getString("rule");
        }
        monthNames = getResources().getStringArray(R.array.repeat_month);
        binding.setMonths(Arrays.asList(monthNames));

        initModels();
        initPickers();

        // A null or empty rule keeps the defaults set by initModels: daily, every 1 day.
        if (!TextUtils.isEmpty(ruleString)) {
            final EventRecurrence rrule = new EventRecurrence();
            rrule.parse(ruleString);
            applyRecurrence(rrule);
        }
    }

    private void initModels() {
        initUnitModel();
        initIntervalModel();
        initWeekdayModel();
        initMonthDayModel();
        initMonthModel();
        initClickHandler();
    }

    private void initUnitModel() {
        unitModel = new ReminderTypeViewModel();
        unitModel.setTypeName(getResources().getString(R.string.repeat_day));
        binding.setTypeModel(unitModel);
    }

    private void initIntervalModel() {
        intervalModel = new DailyRepeatModel();
        intervalModel.setPerDay(1);
        binding.setDailyModel(intervalModel);
    }

    private void initWeekdayModel() {
        weekdayModel = new WeekRepeatModel();
        weekdayField = weekdayModel.getDayOfWeek();
        // weekdaySummary reads weekdayField, so the field must be taken from the model first.
        weekdayModel.setDayName(weekdaySummary().toLowerCase());
        weekdayModel.setDayOfWeek(weekdayField);
        binding.setWeekModel(weekdayModel);
    }

    private void initMonthDayModel() {
        // weekNames label the week-number picker (first to last), and weekOrdinalNames label the
        // weekday picker, whose positions weekdayMasksFor and positionForDays interpret.
        weekNames = getResources().getStringArray(R.array.repeat_week_array1);
        weekOrdinalNames = getResources().getStringArray(R.array.repeat_week_array2);
        monthDayModel = new RepeatSettings();
        monthDayModel.setWeekValue1(0);
        monthDayModel.setWeekName1(weekNames[0].toLowerCase());
        monthDayModel.setWeekValue2(0);
        monthDayModel.setWeekName2(weekOrdinalNames[0].toLowerCase());
        field = monthDayModel.getDayOfMonth();

        // Joins the selected days with "、": days 1 to 31 get the ri_string suffix and slot 31 uses
        // the last-day label. Example: slots 0, 14 and 31 give "1" + suffix, "15" + suffix, then
        // the last-day label. onMonthDayToggled and applyMonthlyRule build the same text, so the
        // three must stay in step.
        String sum = "";
        for (int i = 0; i < 32; i++) {
            if (field.get(i)) {
                if (!TextUtils.isEmpty(sum)) {
                    if (i < 31)
                        sum = sum + "、" + (i + 1) + getResources().getString(R.string.ri_string);
                    else
                        sum = sum + "、" + getResources().getString(R.string.recurrence_last_monthday_str);
                } else {
                    if (i < 31)
                        sum = (i + 1) + getResources().getString(R.string.ri_string);
                    else
                        sum = getResources().getString(R.string.recurrence_last_monthday_str);
                }

            }
        }

        monthDayModel.setDayName(sum);
        binding.setMonthModel(monthDayModel);
    }

    private void initMonthModel() {
        monthModel = new YearRepeatModel();
        monthField = monthModel.getMonthOfYear();
        // monthSummary reads monthField, which is assigned on the previous line.
        monthModel.setMonthName(monthSummary().toLowerCase());
        binding.setYearModel(monthModel);
    }

    private void initClickHandler() {
        clickHandler = new EventClick(this);
        binding.setEventClick(clickHandler);
    }


    /**
     * Each picker's range is 0 to its array length minus 1, so the listeners bound in
     * bindWeekdayPicker and bindWeekNumberPicker always index inside weekNames or
     * weekOrdinalNames.
     */
    private void initPickers() {
        binding.weekPickers.weekNumberPicker.setDisplayedValues(weekNames);
        binding.weekPickers.weekNumberPicker.setMinValue(0);
        binding.weekPickers.weekNumberPicker.setMaxValue(weekNames.length - 1);
        binding.weekPickers.weekNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        binding.weekPickers.weekdayPicker.setDisplayedValues(weekOrdinalNames);
        binding.weekPickers.weekdayPicker.setMinValue(0);
        binding.weekPickers.weekdayPicker.setMaxValue(weekOrdinalNames.length - 1);
        binding.weekPickers.weekdayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Maps the parsed frequency to unit types 0 to 3 and fills the matching model. Any other
     * frequency leaves the default daily setup untouched.
     */
    private void applyRecurrence(EventRecurrence rrule) {
        switch (rrule.freq) {
            case EventRecurrence.DAILY:
                unitModel.setType(0);
                unitModel.setTypeName(getResources().getString(R.string.repeat_day));
                intervalModel.setPerDay(rrule.interval);
                break;
            case EventRecurrence.WEEKLY:
                unitModel.setType(1);
                unitModel.setTypeName(getResources().getString(R.string.repeat_week));
                applyWeeklyRule(rrule);
                break;
            case EventRecurrence.MONTHLY:
                unitModel.setType(2);
                unitModel.setTypeName(getResources().getString(R.string.repeat_month));
                applyMonthlyRule(rrule);
                break;
            case EventRecurrence.YEARLY:
                unitModel.setType(3);
                unitModel.setTypeName(getResources().getString(R.string.repeat_year));
                applyYearlyRule(rrule);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPickerTypeSelected(int type) {
        unitPicker = new UnitPickerDialog(this, this, type);
        // A type outside 0 to 3 is stored but keeps the previous label.
        unitModel.setType(type);
        switch (type) {
            case 0:
                unitModel.setTypeName(getResources().getString(R.string.repeat_day));
                break;
            case 1:
                unitModel.setTypeName(getResources().getString(R.string.repeat_week));
                break;
            case 2:
                unitModel.setTypeName(getResources().getString(R.string.repeat_month));
                break;
            case 3:
                unitModel.setTypeName(getResources().getString(R.string.repeat_year));
                break;
            default:
                break;
        }
    }

    /**
     * The type argument is the tag passed to NumberPickerDialog by the show methods below, and it
     * is numbered differently from the unit type: 0 is the yearly interval, 1 monthly, 2 daily and
     * 3 weekly.
     */
    @Override
    public void onValueChanged(CustomRemindPicker picker, int value, int type) {
        switch (type) {
            case 0:
                monthModel.setPerYear(value);
                break;
            case 1:
                monthDayModel.setPerMonth(value);
                break;
            case 2:
                intervalModel.setPerDay(value);
                break;
            case 3:
                weekdayModel.setPerWeek(value);
                break;
            default:
                break;
        }
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public class EventClick {
        private Context context;

        public EventClick(Context context) {
            this.context = context;
        }

        public void showUnitPicker() {
            unitPicker = new UnitPickerDialog(RepeatActivity.this, RepeatActivity.this, unitModel.getType());
            unitPicker.showPicker();
        }

        public void showIntervalPicker() {
            pickerDialog = new NumberPickerDialog(RepeatActivity.this, RepeatActivity.this, intervalModel.getPerDay(), 2);
            pickerDialog.showPicker();
        }

        /**
         * isChecked is the day's state before the tap, so true means the user is clearing it.
         * Clearing is refused when no other day is selected. Afterwards the summary is rebuilt and
         * the list is passed back to the model.
         */
        public void onWeekdayToggled(View input, Boolean isChecked, int position) {
            try {
                if (isChecked) {
                    // keep at least one weekday selected
                    for (int i = 0; i < 7; i++) {
                        // Scans the other days: the first one found selected breaks out and allows
                        // the clear. Reaching index 6 without one returns early. Example: only
                        // Wednesday (2) selected, so indices 0, 1 and 3 to 6 are all false, and at
                        // 6 the method returns.
                        if (i == position) {
                            if (i == 6)
                                return;
                        } else {
                            boolean checked = weekdayField.get(i);
                            if (checked)
                                break;
                            if (i == 6)
                                return;
                        }
                    }
                    // The colour change is applied directly to the tapped view alongside the flag
                    // update.
                    input.setBackgroundColor(getResources().getColor(R.color.button_background_disabled_xui));
                    ((TextView) input).setTextColor(getResources().getColor(R.color.month_type_normal));
                    weekdayField.set(position, false);
                } else {
                    input.setBackgroundColor(themeColor);
                    ((TextView) input).setTextColor(getResources().getColor(R.color.button_background_xui));
                    weekdayField.set(position, true);
                }
                weekdayModel.setDayName(weekdaySummary().toLowerCase());
                weekdayModel.setDayOfWeek(weekdayField);
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }

        public void showWeekdayPicker() {
            pickerDialog = new NumberPickerDialog(RepeatActivity.this, RepeatActivity.this, weekdayModel.getPerWeek(), 3);
            pickerDialog.showPicker();
        }

        /**
         * Month type 0 repeats on chosen days of the month and 1 on an nth weekday;
         * buildRuleString branches on this value.
         */
        public void onMonthTypeClicked(View input) {
            int id = input.getId();
            switch (id) {
                case R.id.month_date:
                    monthDayModel.setMonthType(0);
                    break;
                case R.id.month_week:
                    monthDayModel.setMonthType(1);
                    break;
                default:
                    break;
            }
        }

        public void showMonthDayPicker() {
            pickerDialog = new NumberPickerDialog(RepeatActivity.this, RepeatActivity.this, monthDayModel.getPerMonth(), 1);
            pickerDialog.showPicker();
        }

        /**
         * Same guard as onWeekdayToggled over all 32 slots, including the last-day slot 31, so at
         * least one slot stays selected.
         */
        public void onMonthDayToggled(View input, Boolean isChecked, int position) {
            if (isChecked) {
                // keep at least one day of the month selected
                for (int i = 0; i < 32; i++) {
                    if (i == position) {
                        if (i == 31)
                            return;
                    } else {
                        boolean checked = field.get(i);
                        if (checked)
                            break;
                        if (i == 31)
                            return;
                    }
                }
                input.setBackgroundColor(getResources().getColor(R.color.button_background_disabled_xui));
                ((TextView) input).setTextColor(getResources().getColor(R.color.month_type_normal));
                field.set(position, false);
            } else {
                input.setBackgroundColor(themeColor);
                ((TextView) input).setTextColor(getResources().getColor(R.color.button_background_xui));
                field.set(position, true);
            }

            // Rebuilds the day summary after the change, in the same way as initMonthDayModel.
            String sum = "";
            for (int i = 0; i < 32; i++)
                if (field.get(i)) {
                    if (!TextUtils.isEmpty(sum)) {
                        if (i < 31) {
                            sum = sum + "、" + (i + 1) + getResources().getString(R.string.ri_string);
                        } else
                            sum = sum + "、" + getResources().getString(R.string.recurrence_last_monthday_str);
                    } else {
                        if (i < 31) {
                            sum = (i + 1) + getResources().getString(R.string.ri_string);
                        } else
                            sum = getResources().getString(R.string.recurrence_last_monthday_str);
                    }
                }
            monthDayModel.setDayName(sum);
            monthDayModel.setDayOfMonth(field);
        }

        public void showMonthPicker() {
            pickerDialog = new NumberPickerDialog(RepeatActivity.this, RepeatActivity.this, monthModel.getPerYear(), 0);
            pickerDialog.showPicker();
        }

        /**
         * Same guard over the twelve months: clearing the only selected month returns without any
         * change.
         */
        public void onMonthToggled(View input, Boolean isChecked, int position) {
            if (isChecked) {
                // keep at least one month selected
                for (int i = 0; i < 12; i++) {
                    if (i == position) {
                        if (i == 11)
                            return;
                    } else {
                        boolean checked = monthField.get(i);
                        if (checked)
                            break;
                        if (i == 11)
                            return;
                    }
                }
                input.setBackgroundColor(getResources().getColor(R.color.button_background_disabled_xui));
                ((TextView) input).setTextColor(getResources().getColor(R.color.month_type_normal));
                monthField.set(position, false);
            } else {
                input.setBackgroundColor(themeColor);
                ((TextView) input).setTextColor(getResources().getColor(R.color.button_background_xui));
                monthField.set(position, true);
            }
            monthModel.setMonthName(monthSummary().toLowerCase());
            monthModel.setMonthOfYear(monthField);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and back both return the rule built from the current models with result code 2, so
        // every exit through them delivers a rule.
        if (item.getItemId() == android.R.id.home) {
            String rule = buildRuleString();
            Intent intent = new Intent();
            intent.putExtra("rule_string", rule);
            setResult(2, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        String rule = buildRuleString();
        Intent intent = new Intent();
        intent.putExtra("rule_string", rule);
        setResult(2, intent);
        super.onBackPressed();
    }

    // Weeks
    private String weekdayName(int i) {
        // Index 0 is Monday through 6 Sunday; any other index gives an empty string.
        String weekText = "";
        switch (i) {
            case 0:
                weekText = getResources().getString(R.string.repeat_monday);
                break;
            case 1:
                weekText = getResources().getString(R.string.repeat_tuesday);
                break;
            case 2:
                weekText = getResources().getString(R.string.repeat_wednesday);
                break;
            case 3:
                weekText = getResources().getString(R.string.repeat_thursday);
                break;
            case 4:
                weekText = getResources().getString(R.string.repeat_friday);
                break;
            case 5:
                weekText = getResources().getString(R.string.repeat_saturday);
                break;
            case 6:
                weekText = getResources().getString(R.string.repeat_sunday);
                break;
        }
        return weekText;
    }

    /**
     * newVal indexes weekNames directly, so the picker must use the 0-based range set in
     * initPickers.
     */
    public static void bindWeekdayPicker(NumberPicker picker, final RepeatSettings monthModel) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthModel.setWeekValue1(newVal);
                monthModel.setWeekName1(weekNames[newVal].toLowerCase());
            }
        });
    }

    /**
     * Stores the picked position as WeekValue2, which buildRuleString reads as a weekday position:
     * 0 to 6 for one day, 7 to 9 for day groups.
     */
    public static void bindWeekNumberPicker(NumberPicker picker, final RepeatSettings monthModel) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthModel.setWeekValue2(newVal);
                monthModel.setWeekName2(weekOrdinalNames[newVal].toLowerCase());
            }
        });
    }

    /**
     * Selected views use the theme colour captured in onCreate; unselected ones use a fixed ARGB
     * colour.
     */
    public static void setSelectedBackground(View v, Boolean selected) {
        if (selected) {
            v.setBackgroundColor(themeColor);
        } else {
            v.setBackgroundColor(-328966);
        }
    }

    /**
     * Converts index 0 (Monday) through 6 (Sunday) to the EventRecurrence day constant; any other
     * value falls back to Monday.
     */
    private int weekdayMask(int weekDay) {
        int mask = EventRecurrence.MO;
        switch (weekDay) {
            case 0:
                mask = EventRecurrence.MO;
                break;
            case 1:
                mask = EventRecurrence.TU;
                break;
            case 2:
                mask = EventRecurrence.WE;
                break;
            case 3:
                mask = EventRecurrence.TH;
                break;
            case 4:
                mask = EventRecurrence.FR;
                break;
            case 5:
                mask = EventRecurrence.SA;
                break;
            case 6:
                mask = EventRecurrence.SU;
                break;
        }
        return mask;
    }

    /**
     * Positions 0 to 6 give one day, 7 gives Monday to Friday, 8 gives Saturday and Sunday, and 9
     * or more gives all seven days. positionForDays maps these arrays back to the same positions.
     */
    private int[] weekdayMasksFor(int weekdayInt) {
        int[] weds;
        if (weekdayInt < 7)
            weds = new int[]{weekdayMask(monthDayModel.getWeekValue2())};
        else if (weekdayInt == 7)
            weds = new int[]{EventRecurrence.MO, EventRecurrence.TU, EventRecurrence.WE, EventRecurrence.TH, EventRecurrence.FR};
        else if (weekdayInt == 8) {
            weds = new int[]{EventRecurrence.SA, EventRecurrence.SU};
        } else {
            weds = new int[]{EventRecurrence.MO, EventRecurrence.TU, EventRecurrence.WE, EventRecurrence.TH, EventRecurrence.FR, EventRecurrence.SA, EventRecurrence.SU};
        }
        return weds;
    }

    /**
     * WKST is always Monday; the remaining fields depend on the unit type and come only from that
     * unit's model. A type outside 0 to 3 leaves the frequency unset.
     */
    private String buildRuleString() {
        final EventRecurrence rrule = new EventRecurrence();

        // WKST is always Monday.
        ruleWeekStart = Calendar.MONDAY;
        rrule.wkst = EventRecurrence.calendarDay2Day(ruleWeekStart);
        int unitType = unitModel.getType();
        switch (unitType) {
            case 0:
                rrule.freq = EventRecurrence.DAILY;
                rrule.interval = intervalModel.getPerDay();
                break;
            case 1:
                rrule.freq = EventRecurrence.WEEKLY;
                rrule.interval = weekdayModel.getPerWeek();
                // Collects the selected weekdays in Monday-to-Sunday order. Example: Monday and
                // Friday selected give byday [MO, FR] and bydayCount 2.
                int[] bydays;
                ArrayList<Integer> weds = new ArrayList<Integer>();
                for (int i = 0; i < weekdayModel.getDayOfWeek().size(); i++) {
                    if (weekdayModel.getDayOfWeek().get(i))
                        weds.add(weekdayMask(i));
                }
                bydays = new int[weds.size()];
                for (int i = 0; i < weds.size(); i++) {
                    bydays[i] = weds.get(i);
                }
                // A new int array is all zeros, so every weekly day carries no ordinal.
                int[] weekdayNums = new int[bydays.length];
                rrule.byday = bydays;
                rrule.bydayNum = weekdayNums;
                rrule.bydayCount = bydays.length;
                break;
            case 2:
                int ordinal;
                rrule.freq = EventRecurrence.MONTHLY;
                rrule.interval = monthDayModel.getPerMonth();
                int monthInt = monthDayModel.getMonthType();
                // Slot 31 becomes -1 (last day) and other slots become day numbers. Example: slots
                // 0, 14 and 31 give bymonthday [1, 15, -1]. bydayCount 0 marks the rule as by
                // month day, which applyMonthlyRule relies on.
                if (monthInt == 0) {
                    ArrayList<Integer> monthdays = new ArrayList<Integer>();
                    for (int i = 0; i < monthDayModel.getDayOfMonth().size(); i++) {
                        if (monthDayModel.getDayOfMonth().get(i)) {
                            if (i < 31)
                                monthdays.add(i + 1);
                            else
                                monthdays.add(-1);
                        }
                    }
                    int[] bydaysM = new int[monthdays.size()];
                    for (int i = 0; i < monthdays.size(); i++) {
                        bydaysM[i] = monthdays.get(i);
                    }

                    rrule.bydayCount = 0;
                    rrule.bymonthday = bydaysM;
                    rrule.bymonthdayCount = bydaysM.length;
                } else {
                    // Every weekday in the group gets the same ordinal: WeekValue1 0 to 4 becomes
                    // 1 to 5, and 5 or more becomes -1 (last). Example: WeekValue1 1 and
                    // WeekValue2 7 give byday MO to FR with bydayNum [2, 2, 2, 2, 2].
                    int by[] = weekdayMasksFor(monthDayModel.getWeekValue2());
                    int byNum[] = new int[by.length];
                    for (int i = 0; i < by.length; i++) {
                        if (monthDayModel.getWeekValue1() < 5) ordinal = monthDayModel.getWeekValue1() + 1;
                        else ordinal = -1;

                        byNum[i] = ordinal;
                    }

                    // Clearing bymonthdayCount keeps any month-day list out of the nth-weekday
                    // rule.
                    rrule.bymonthdayCount = 0;
                    rrule.bydayCount = by.length;
                    rrule.byday = by;
                    rrule.bydayNum = byNum;
                }
                break;
            case 3:
                rrule.freq = EventRecurrence.YEARLY;
                rrule.interval = monthModel.getPerYear();

                int[] months;
                ArrayList<Integer> mths = new ArrayList<Integer>();

                // Months are written 1-based. Example: flags 0 and 6 give bymonth [1, 7].
                for (int i = 0; i < monthModel.getMonthOfYear().size(); i++) {
                    if (monthModel.getMonthOfYear().get(i))
                        mths.add(i + 1);
                }
                months = new int[mths.size()];
                for (int i = 0; i < mths.size(); i++)
                    months[i] = mths.get(i);

                rrule.bymonth = months;
                rrule.bymonthCount = months.length;
                break;
        }
        return rrule.toString();
    }

    /**
     * Joins the selected weekday names with "、" in Monday-to-Sunday order; it returns an empty
     * string when none is selected.
     */
    private String weekdaySummary() {
        String sumWeek = "";
        for (int i = 0; i < 7; i++) {
            if (weekdayField.get(i)) {
                if (!TextUtils.isEmpty(sumWeek)) {
                    sumWeek = sumWeek + "、" + weekdayName(i);
                } else {
                    sumWeek = weekdayName(i);
                }
            }
        }
        return sumWeek;
    }

    /**
     * Joins the selected month names from the repeat_month array in January-to-December order.
     */
    private String monthSummary() {
        String sumMonth = "";
        for (int i = 0; i < 12; i++) {
            if (monthField.get(i)) {
                if (!TextUtils.isEmpty(sumMonth)) {
                    sumMonth = sumMonth + "、" + monthNames[i];
                } else {
                    sumMonth = monthNames[i];
                }
            }
        }
        return sumMonth;
    }

    private void applyWeeklyRule(EventRecurrence rrule) {
        weekdayModel.setPerWeek(rrule.interval);
        int[] byday = rrule.byday;
        // Clears every flag first, so days missing from the parsed rule end up unselected. A null
        // byday leaves them all cleared.
        for (int i = 0; i < weekdayField.size(); i++)
            weekdayField.set(i, false);

        for (int i = 0; byday != null && i < byday.length; i++) {
            switch (byday[i]) {
                case EventRecurrence.MO:
                    weekdayField.set(0, true);
                    break;
                case EventRecurrence.TU:
                    weekdayField.set(1, true);
                    break;
                case EventRecurrence.WE:
                    weekdayField.set(2, true);
                    break;
                case EventRecurrence.TH:
                    weekdayField.set(3, true);
                    break;
                case EventRecurrence.FR:
                    weekdayField.set(4, true);
                    break;
                case EventRecurrence.SA:
                    weekdayField.set(5, true);
                    break;
                case EventRecurrence.SU:
                    weekdayField.set(6, true);
                    break;
            }
        }
        weekdayModel.setDayName(weekdaySummary());
        weekdayModel.setDayOfWeek(weekdayField);

    }

    /**
     * A rule with no BYDAY entries is read as by month day (type 0); otherwise it is read as nth
     * weekday (type 1), matching the two branches of buildRuleString.
     */
    private void applyMonthlyRule(EventRecurrence rrule) {
        monthDayModel.setPerMonth(rrule.interval);

        int bydayCount = rrule.bydayCount;
        if (bydayCount == 0) {
            monthDayModel.setMonthType(0);
            int[] days = rrule.bymonthday;

            for (int i = 0; i < field.size(); i++)
                field.set(i, false);

            // negative values mean the last day of the month
            for (int i = 0; days != null && i < days.length; i++) {
                // A positive day d sets slot d - 1, and any negative value sets slot 31.
                if (days[i] < 0)
                    field.set(31, true);
                else
                    field.set(days[i] - 1, true);
            }

            // Rebuilds the summary text from the restored flags, in the same way as
            // initMonthDayModel.
            String sum = "";
            for (int i = 0; i < 32; i++)
                if (field.get(i)) {
                    if (!TextUtils.isEmpty(sum)) {
                        if (i < 31) {
                            sum = sum + "、" + (i + 1) + getResources().getString(R.string.ri_string);
                        } else
                            sum = sum + "、" + getResources().getString(R.string.recurrence_last_monthday_str);
                    } else {
                        if (i < 31) {
                            sum = (i + 1) + getResources().getString(R.string.ri_string);
                        } else
                            sum = getResources().getString(R.string.recurrence_last_monthday_str);
                    }
                }
            monthDayModel.setDayName(sum);
        } else {
            // Only the first ordinal is read, because buildRuleString gives every day in the group
            // the same ordinal.
            monthDayModel.setMonthType(1);
            int[] days = rrule.byday;
            int[] nums = rrule.bydayNum;
            int weekdayInt;
            int weekNum;
            // A negative ordinal maps to position 5 (last). Ordinals 1 to 5 map to 0 to 4, and 0
            // is clamped to 0. The pickers are set directly so they show the parsed choice.
            if (nums[0] < 0) weekNum = 5;
            else weekNum = Math.max(nums[0] - 1, 0);
            monthDayModel.setWeekValue1(weekNum);
            monthDayModel.setWeekName1(weekNames[weekNum].toLowerCase());
            binding.weekPickers.weekNumberPicker.setValue(weekNum);

            weekdayInt = positionForDays(days);

            monthDayModel.setWeekValue2(weekdayInt);
            monthDayModel.setWeekName2(weekOrdinalNames[positionForDays(days)].toLowerCase());
            binding.weekPickers.weekdayPicker.setValue(positionForDays(days));
        }
    }

    /**
     * Only the array length is checked: one day gives its index, two give 8, five give 7 and seven
     * give 9. Any other length gives 0 (Monday). Example: [SA, SU] gives 8.
     */
    private int positionForDays(int[] days) {
        int position = 0;
        switch (days.length) {
            case 1:
                position = weekdayIndex(days[0]);
                break;
            case 2:
                position = 8;
                break;
            case 5:
                position = 7;
                break;
            case 7:
                position = 9;
                break;
        }
        return position;
    }

    /**
     * Inverse of weekdayMask: MO to SU give 0 to 6, and an unknown constant gives 0.
     */
    private int weekdayIndex(int day) {
        int week = 0;
        switch (day) {
            case EventRecurrence.MO:
                week = 0;
                break;
            case EventRecurrence.TU:
                week = 1;
                break;
            case EventRecurrence.WE:
                week = 2;
                break;
            case EventRecurrence.TH:
                week = 3;
                break;
            case EventRecurrence.FR:
                week = 4;
                break;
            case EventRecurrence.SA:
                week = 5;
                break;
            case EventRecurrence.SU:
                week = 6;
                break;

        }
        return week;
    }

    private void applyYearlyRule(EventRecurrence rrule) {
        monthModel.setPerYear(rrule.interval);
        int[] monthes = rrule.bymonth;

        // Clears every month first, so only months listed in the rule stay selected.
        for (int i = 0; i < monthField.size(); i++)
            monthField.set(i, false);

        for (int i = 0; monthes != null && i < monthes.length; i++)
            markMonth(monthes[i]);
        monthModel.setMonthOfYear(monthField);
        monthModel.setMonthName(monthSummary());
    }

    /**
     * Takes a 1-based month from the rule; a value outside 1 to 12 indexes outside the list.
     */
    private void markMonth(int i) {
        monthField.set(i - 1, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("rule", buildRuleString());
        outState.putLong("date", startDate);
        super.onSaveInstanceState(outState);
    }
}
