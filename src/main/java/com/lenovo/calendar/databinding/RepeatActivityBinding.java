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
 * the unit type 0 and 1), the included repeat_month (weekPickers) for the monthly one and the
 * included repeat_year for the yearly one. Tagged views: 1 unit text, 2/3 daily section and count,
 * 4/5/6 weekly section, count and summary, 7..13 Monday..Sunday, 14 and 15 the includes.
 */
public class RepeatActivityBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(0, new String[] {"repeat_month", "repeat_year"}, new int[] {14, 15},
                new int[] {R.layout.repeat_month, R.layout.repeat_year});
    }
    public final RepeatMonthBinding weekPickers;
    private final TextView typeText;
    private final View dayLayout;
    private final TextView perDayText;
    private final View weekLayout;
    private final TextView perWeekText;
    private final TextView weekDaysText;
    private final TextView[] weekdayButtons = new TextView[7];
    private final RepeatYearBinding yearSettings;
    private ReminderTypeViewModel mTypeModel;
    private DailyRepeatModel mDailyModel;
    private WeekRepeatModel mWeekModel;
    private RepeatActivity.EventClick mEventClick;
    // 0x1 type model, 0x2 daily, 0x4 weekly, 0x20 full refresh
    private long mDirtyFlags = -1;

    public RepeatActivityBinding(DataBindingComponent bindingComponent, View root) {
        // observer slots: 0 type model, 1 daily, 2 weekly, 3 its days
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, null);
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
        this.yearSettings = (RepeatYearBinding) bindings[15];
        this.typeText.setOnClickListener(new OnClickListener(this, 1));
        this.perDayText.setOnClickListener(new OnClickListener(this, 3));
        this.perWeekText.setOnClickListener(new OnClickListener(this, 5));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20;
        }
        weekPickers.invalidateAll();
        yearSettings.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return weekPickers.hasPendingBindings() || yearSettings.hasPendingBindings();
    }

    public void setTypeModel(ReminderTypeViewModel TypeModel) {
        updateRegistration(0, TypeModel);
        this.mTypeModel = TypeModel;
        weekPickers.setReminderModel(TypeModel);
        yearSettings.setModel(TypeModel);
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
        weekPickers.setMonthModel(MonthModel);
    }

    public void setYearModel(YearRepeatModel YearModel) {
        yearSettings.setYearModel(YearModel);
    }

    public void setEventClick(RepeatActivity.EventClick EventClick) {
        this.mEventClick = EventClick;
        weekPickers.setEventClick(EventClick);
        yearSettings.setEventClick(EventClick);
    }

    public void setMonths(List<String> Months) {
        yearSettings.setMonthNames(Months);
    }

    private void markDirty(long flag) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        long[] flags = {0x1, 0x2, 0x4, 0x4};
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
        executeBindingsOn(weekPickers);
        executeBindingsOn(yearSettings);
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
        } else if (mWeekModel != null) {
            eventClick.onWeekdayToggled(callbackArg_0, getFromList(mWeekModel.getDayOfWeek(), sourceId - 7), sourceId - 7);
        }
    }
}
