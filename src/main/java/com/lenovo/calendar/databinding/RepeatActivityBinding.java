package com.lenovo.calendar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.view.View;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.reminder.DailyRepeatModel;
import com.lenovo.calendar.reminder.ReminderTypeViewModel;
import com.lenovo.calendar.reminder.RepeatActivity;
import com.lenovo.calendar.reminder.RepeatSettings;
import com.lenovo.calendar.reminder.WeekRepeatModel;
import com.lenovo.calendar.reminder.YearRepeatModel;

import java.util.List;

/**
 * Binding of layout activity_repeat: the unit row, the daily, weekly and yearly sections (shown by
 * the unit type 0, 1 and 3) and the included repeat_month (weekPickers) for the monthly one.
 * Tagged views: 1 unit text, 2/3 daily section and count, 4/5/6 weekly section, count and summary,
 * 7..13 Monday..Sunday, 14 the include, 15/16/17 yearly section, count and summary, 18..29 months.
 */
public class RepeatActivityBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(30);
        sIncludes.setIncludes(0, new String[] {"repeat_month"}, new int[] {14}, new int[] {R.layout.repeat_month});
    }
    public final RepeatMonthBinding weekPickers;
    private final TextView typeText;
    private final View dayLayout;
    private final TextView perDayText;
    private final View weekLayout;
    private final TextView perWeekText;
    private final TextView weekDaysText;
    private final TextView[] weekdayButtons = new TextView[7];
    private final View yearLayout;
    private final TextView perYearText;
    private final TextView yearMonthsText;
    private final TextView[] monthButtons = new TextView[12];
    private ReminderTypeViewModel mTypeModel;
    private DailyRepeatModel mDailyModel;
    private WeekRepeatModel mWeekModel;
    private RepeatSettings mMonthModel;
    private YearRepeatModel mYearModel;
    private RepeatActivity.EventClick mEventClick;
    private List<String> mMonths;
    // 0x1 type model, 0x2 daily, 0x4 weekly, 0x8 yearly, 0x10 month names, 0x20 full refresh
    private long mDirtyFlags = -1;

    public RepeatActivityBinding(DataBindingComponent bindingComponent, View root) {
        // observer slots: 0 type model, 1 daily, 2 weekly, 3 its days, 4 yearly, 5 its months
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, null);
        this.typeText = (TextView) bindings[1];
        this.dayLayout = (View) bindings[2];
        this.perDayText = (TextView) bindings[3];
        this.weekLayout = (View) bindings[4];
        this.perWeekText = (TextView) bindings[5];
        this.weekDaysText = (TextView) bindings[6];
        for (int i = 0; i < 7; i++) {
            this.weekdayButtons[i] = (TextView) bindings[7 + i];
            this.weekdayButtons[i].setOnClickListener(new OnClickListener(this, 7 + i));
        }
        this.weekPickers = (RepeatMonthBinding) bindings[14];
        this.yearLayout = (View) bindings[15];
        this.perYearText = (TextView) bindings[16];
        this.yearMonthsText = (TextView) bindings[17];
        for (int i = 0; i < 12; i++) {
            this.monthButtons[i] = (TextView) bindings[18 + i];
            this.monthButtons[i].setOnClickListener(new OnClickListener(this, 18 + i));
        }
        this.typeText.setOnClickListener(new OnClickListener(this, 1));
        this.perDayText.setOnClickListener(new OnClickListener(this, 3));
        this.perWeekText.setOnClickListener(new OnClickListener(this, 5));
        this.perYearText.setOnClickListener(new OnClickListener(this, 16));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20;
        }
        weekPickers.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return weekPickers.hasPendingBindings();
    }

    public void setTypeModel(ReminderTypeViewModel TypeModel) {
        updateRegistration(0, TypeModel);
        this.mTypeModel = TypeModel;
        weekPickers.setReminderModel(TypeModel);
        markDirty(0x1);
    }

    public void setDailyModel(DailyRepeatModel DailyModel) {
        updateRegistration(1, DailyModel);
        this.mDailyModel = DailyModel;
        markDirty(0x2);
    }

    public void setWeekModel(WeekRepeatModel WeekModel) {
        updateRegistration(2, WeekModel);
        this.mWeekModel = WeekModel;
        markDirty(0x4);
    }

    public void setMonthModel(RepeatSettings MonthModel) {
        this.mMonthModel = MonthModel;
        weekPickers.setMonthModel(MonthModel);
    }

    public void setYearModel(YearRepeatModel YearModel) {
        updateRegistration(4, YearModel);
        this.mYearModel = YearModel;
        markDirty(0x8);
    }

    public void setEventClick(RepeatActivity.EventClick EventClick) {
        this.mEventClick = EventClick;
        weekPickers.setEventClick(EventClick);
    }

    public void setMonths(List<String> Months) {
        this.mMonths = Months;
        markDirty(0x10);
    }

    private void markDirty(long flag) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        long[] flags = {0x1, 0x2, 0x4, 0x4, 0x8, 0x8};
        synchronized (this) {
            mDirtyFlags |= flags[localFieldId];
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int type = mTypeModel != null ? mTypeModel.getType() : 0;
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.typeText, mTypeModel != null ? mTypeModel.getTypeName() : null);
            this.dayLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            this.weekLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            this.yearLayout.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x22L) != 0 && mDailyModel != null) {
            TextViewBindingAdapter.setText(this.perDayText, String.valueOf(mDailyModel.getPerDay()));
        }
        if ((dirtyFlags & 0x24L) != 0 && mWeekModel != null) {
            ObservableArrayList<Boolean> days = mWeekModel.getDayOfWeek();
            updateRegistration(3, days);
            TextViewBindingAdapter.setText(this.perWeekText, String.valueOf(mWeekModel.getPerWeek()));
            TextViewBindingAdapter.setText(this.weekDaysText, mWeekModel.getDayName());
            for (int i = 0; i < 7; i++) {
                RepeatActivity.setSelectedBackground(this.weekdayButtons[i], DynamicUtil.safeUnbox(getFromList(days, i)));
            }
        }
        if ((dirtyFlags & 0x28L) != 0 && mYearModel != null) {
            ObservableArrayList<Boolean> months = mYearModel.getMonthOfYear();
            updateRegistration(5, months);
            TextViewBindingAdapter.setText(this.perYearText, String.valueOf(mYearModel.getPerYear()));
            TextViewBindingAdapter.setText(this.yearMonthsText, mYearModel.getMonthName());
            for (int i = 0; i < 12; i++) {
                RepeatActivity.setSelectedBackground(this.monthButtons[i], DynamicUtil.safeUnbox(getFromList(months, i)));
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {
            for (int i = 0; i < 12; i++) {
                TextViewBindingAdapter.setText(this.monthButtons[i], getFromList(mMonths, i));
            }
        }
        executeBindingsOn(weekPickers);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        RepeatActivity.EventClick eventClick = mEventClick;
        if (eventClick == null) {
            return;
        }
        if (sourceId == 1) {
            eventClick.showUnitPicker();
        } else if (sourceId == 3) {
            eventClick.showIntervalPicker();
        } else if (sourceId == 5) {
            eventClick.showWeekdayPicker();
        } else if (sourceId == 16) {
            eventClick.showMonthPicker();
        } else if (sourceId >= 7 && sourceId < 14 && mWeekModel != null) {
            eventClick.onWeekdayToggled(callbackArg_0, getFromList(mWeekModel.getDayOfWeek(), sourceId - 7), sourceId - 7);
        } else if (sourceId >= 18 && mYearModel != null) {
            eventClick.onMonthToggled(callbackArg_0, getFromList(mYearModel.getMonthOfYear(), sourceId - 18), sourceId - 18);
        }
    }
}
