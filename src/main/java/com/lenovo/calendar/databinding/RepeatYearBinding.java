/*
 * Binds a yearly-repeat screen to its data: twelve month TextViews, a per-year count line, a tips
 * line, an action row and the ScrollView around them. The inputs are a ReminderTypeViewModel, a
 * YearRepeatModel, a list of month names and an EventClick handler. Setters and change callbacks
 * record each changed input as a bit in dirtyFlags and request a rebind. executeBindings() later
 * takes and clears those bits and updates only the views whose masks overlap them. Month clicks
 * and the action-row click all go through one callback keyed by a source id, which reads the
 * handler and year model at click time.
 */
package com.lenovo.calendar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.reminder.RepeatActivity;
import com.lenovo.calendar.reminder.ReminderTypeViewModel;
import com.lenovo.calendar.reminder.YearRepeatModel;

import java.util.List;

/**
 * Acts as both the binding for the repeat_year layout and the OnClickListener.Listener for its
 * thirteen click sources. Bit meanings used throughout: 0x1 month list changed, 0x2 model
 * replaced, 0x4 year model replaced, 0x8 handler, 0x10 month names, 0x20 model field 13, 0x40
 * year-model field 12, 0x80 year-model field 7, and 0x100 rebind everything.
 */
public class RepeatYearBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * Passed to mapBindings() in the constructor. The sixteen views are then taken from the
     * returned array by fixed index.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds =  null;

    /**
     * monthTextN is bindings[N+1] and shows month N. Its text is monthNames element N, and its
     * background and colour come from element N of the year model's Boolean list. The other eleven
     * month fields below follow the same numbering.
     */
    private final TextView monthText0;

    private final TextView monthText1;

    private final TextView monthText10;

    private final TextView monthText11;

    private final TextView monthText2;

    private final TextView monthText3;

    private final TextView monthText4;

    private final TextView monthText5;

    private final TextView monthText6;

    private final TextView monthText7;

    private final TextView monthText8;

    private final TextView monthText9;

    private final TextView perYearText;

    private final ScrollView scrollView;

    private final TextView yearTipsText;

    /**
     * Clicking this row reaches _internalCallbackOnClick() with source id 13, which calls
     * eventClick.showMonthPicker().
     */
    private final LinearLayout actionLayout;

    /**
     * Each month listener carries a source id one above its month index, so month3 uses 4 and
     * month11 uses 12. The action listener uses 13. The same ids select the cases in
     * _internalCallbackOnClick(), so the two must be changed together.
     */
    private final View.OnClickListener month3ClickListener;
    private final View.OnClickListener month1ClickListener;
    private final View.OnClickListener month2ClickListener;
    private final View.OnClickListener month11ClickListener;
    private final View.OnClickListener actionClickListener;
    private final View.OnClickListener month0ClickListener;
    private final View.OnClickListener month9ClickListener;
    private final View.OnClickListener month10ClickListener;
    private final View.OnClickListener month6ClickListener;
    private final View.OnClickListener month8ClickListener;
    private final View.OnClickListener month7ClickListener;
    private final View.OnClickListener month4ClickListener;
    private final View.OnClickListener month5ClickListener;

    /**
     * Observed under local field id 1. Its type decides whether the ScrollView is visible.
     */
    private ReminderTypeViewModel model;

    /**
     * Observed under local field id 2. Its month list is registered separately, under id 0, during
     * executeBindings().
     */
    private YearRepeatModel yearModel;

    /**
     * Not observed and not bound to any view. It is read only when a click arrives.
     */
    private RepeatActivity.EventClick eventClick;

    /**
     * Only setMonthNames() marks this dirty. The list is not registered for change callbacks, so
     * editing it in place does not refresh the month texts.
     */
    private List<String> monthNames;

    // bit flags of the bindings that still have to be evaluated
    private long dirtyFlags = -1L;

    /**
     * Wires the views and listeners, then marks everything dirty so the first pass binds all of
     * it.
     */
    public RepeatYearBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 sizes the observer slots for the local field ids 0, 1 and 2 that onFieldChange()
        // handles.
        super(bindingComponent, root, 3);
        // The 16 covers view indices 0 to 15: the ScrollView at 0, months at 1 to 12, the action
        // row at 13, and the per-year and tips texts at 14 and 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.scrollView = (ScrollView) bindings[0];
        // Each view's layout tag is cleared once the view has been captured from the array.
        this.scrollView.setTag(null);
        this.monthText0 = (TextView) bindings[1];
        this.monthText0.setTag(null);
        this.monthText9 = (TextView) bindings[10];
        this.monthText9.setTag(null);
        this.monthText10 = (TextView) bindings[11];
        this.monthText10.setTag(null);
        this.monthText11 = (TextView) bindings[12];
        this.monthText11.setTag(null);
        this.actionLayout = (LinearLayout) bindings[13];
        this.actionLayout.setTag(null);
        this.perYearText = (TextView) bindings[14];
        this.perYearText.setTag(null);
        this.yearTipsText = (TextView) bindings[15];
        this.yearTipsText.setTag(null);
        this.monthText1 = (TextView) bindings[2];
        this.monthText1.setTag(null);
        this.monthText2 = (TextView) bindings[3];
        this.monthText2.setTag(null);
        this.monthText3 = (TextView) bindings[4];
        this.monthText3.setTag(null);
        this.monthText4 = (TextView) bindings[5];
        this.monthText4.setTag(null);
        this.monthText5 = (TextView) bindings[6];
        this.monthText5.setTag(null);
        this.monthText6 = (TextView) bindings[7];
        this.monthText6.setTag(null);
        this.monthText7 = (TextView) bindings[8];
        this.monthText7.setTag(null);
        this.monthText8 = (TextView) bindings[9];
        this.monthText8.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // listeners
        month3ClickListener = new OnClickListener(this, 4);
        // The construction order of these listeners does not matter, but each id must match its
        // switch case.
        month1ClickListener = new OnClickListener(this, 2);
        month2ClickListener = new OnClickListener(this, 3);
        month11ClickListener = new OnClickListener(this, 12);
        actionClickListener = new OnClickListener(this, 13);
        month0ClickListener = new OnClickListener(this, 1);
        month9ClickListener = new OnClickListener(this, 10);
        month10ClickListener = new OnClickListener(this, 11);
        month6ClickListener = new OnClickListener(this, 7);
        month8ClickListener = new OnClickListener(this, 9);
        month7ClickListener = new OnClickListener(this, 8);
        month4ClickListener = new OnClickListener(this, 5);
        month5ClickListener = new OnClickListener(this, 6);
            // Runs last so every view and listener field is assigned before any binding pass can
            // read them.
            invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x100 rather than adding to them. Since 0x100 is in every
     * mask in executeBindings(), the next pass rebinds every view and attaches the listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                this.dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set. It reads the flags under the same lock
     * that the setters and executeBindings() use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets 0x10, which appears only in mask 0x110, so only the twelve month texts are rewritten.
     * notifyPropertyChanged(6) informs outside observers of this binding, and requestRebind()
     * schedules the pass.
     */
    public void setMonthNames(List<String> MonthNames) {
        this.monthNames = MonthNames;
        // The field is assigned before the lock, while the bit is set inside it, the same order
        // the other setters use.
        synchronized(this) {
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * updateRegistration(1, ...) moves change observation from any previous model to the new one,
     * or drops it when Model is null. Bit 0x2 is only in mask 0x122, so a new model only
     * recomputes the ScrollView visibility.
     */
    public void setModel(ReminderTypeViewModel Model) {
        updateRegistration(1, Model);
        this.model = Model;
        synchronized(this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Bit 0x4 is in masks 0x105, 0x144 and 0x1c4, so replacing the year model recomputes month
     * states and colours, the per-year text and the tips text. The next pass also re-registers
     * whatever month list the new model returns.
     */
    public void setYearModel(YearRepeatModel YearModel) {
        updateRegistration(2, YearModel);
        this.yearModel = YearModel;
        synchronized(this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    /**
     * Bit 0x8 is in none of the masks in executeBindings(), so a new handler causes no view update. It still
     * takes effect, because each click reads this.eventClick at the moment of the click.
     */
    public void setEventClick(RepeatActivity.EventClick EventClick) {
        this.eventClick = EventClick;
        synchronized(this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Routes a change from an observed object by the local field id it was registered under.
     * Returning true makes the base class schedule a rebind. An id outside 0 to 2 returns false
     * and is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMonthOfYear((ObservableArrayList<Boolean>) object, fieldId);
            case 1 :
                return onChangeModel((ReminderTypeViewModel) object, fieldId);
            case 2 :
                return onChangeYearModel((YearRepeatModel) object, fieldId);
        }
        return false;
    }
    /**
     * A change to the observed list arrives here with fieldId 0. It sets 0x1, which is only in
     * mask 0x105, so only backgrounds and text colours are refreshed, and month names stay as they
     * are.
     */
    private boolean onChangeMonthOfYear(ObservableArrayList<Boolean> MonthOfYear, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 0 sets 0x2 and fieldId 13 sets 0x20, and both bits feed only mask 0x122, the
     * ScrollView visibility. Any other field id returns false, so no rebind is requested.
     */
    private boolean onChangeModel(ReminderTypeViewModel Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 0 sets 0x4, which redoes everything fed by the year model. fieldId 12 sets 0x40,
     * which is in 0x144 and 0x1c4, so both texts are redone. fieldId 7 sets 0x80, which is only in
     * 0x1c4, so only the tips text is redone. For example, a change to field 7 alone skips the
     * per-year quantity string. Other ids return false.
     */
    private boolean onChangeYearModel(YearRepeatModel YearModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Computes every value the snapshot bits require first, then applies them to views in a second
     * block of checks using the same masks. A view is touched only when its mask overlaps the
     * snapshot. Bit 0x100 is in every mask, so after invalidateAll() every branch runs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock, then does the work outside
        // it. A setter that runs during this pass sets new bits, and those bits keep hasPendingBindings() true for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each input field is read once, so the whole pass works from one set of references even
        // if a setter replaces one meanwhile.
        ReminderTypeViewModel model = this.model;
        YearRepeatModel yearModel = this.yearModel;
        List<String> monthNames = this.monthNames;
        java.lang.String monthName0 = null;
        java.lang.String monthName1 = null;
        java.lang.String monthName2 = null;
        java.lang.String monthName3 = null;
        java.lang.String monthName4 = null;
        java.lang.String monthName5 = null;
        java.lang.String monthName6 = null;
        java.lang.String monthName7 = null;
        java.lang.String monthName8 = null;
        java.lang.String monthName9 = null;
        java.lang.String monthName10 = null;
        java.lang.String monthName11 = null;
        java.lang.Boolean monthOfYear0 = null;
        java.lang.Boolean monthOfYear1 = null;
        java.lang.Boolean monthOfYear2 = null;
        java.lang.Boolean monthOfYear3 = null;
        java.lang.Boolean monthOfYear4 = null;
        java.lang.Boolean monthOfYear5 = null;
        java.lang.Boolean monthOfYear6 = null;
        java.lang.Boolean monthOfYear7 = null;
        java.lang.Boolean monthOfYear8 = null;
        java.lang.Boolean monthOfYear9 = null;
        java.lang.Boolean monthOfYear10 = null;
        java.lang.Boolean monthOfYear11 = null;
        int monthOfYearColor0 = 0;
        int monthOfYearColor1 = 0;
        int monthOfYearColor2 = 0;
        int monthOfYearColor3 = 0;
        int monthOfYearColor4 = 0;
        int monthOfYearColor5 = 0;
        int monthOfYearColor6 = 0;
        int monthOfYearColor7 = 0;
        int monthOfYearColor8 = 0;
        int monthOfYearColor9 = 0;
        int monthOfYearColor10 = 0;
        int monthOfYearColor11 = 0;
        ObservableArrayList<Boolean> monthOfYearList = null;
        int modelType = 0;
        int modelVisibility = 0;
        int yearModelPerYear = 0;
        java.lang.String yearModelMonthName = null;
        java.lang.String perYearString = null;
        java.lang.String yearTipsString = null;
            boolean modelTypeInt3 = false;

        // Mask 0x122 means model replaced, model field 13 changed, or rebind-all.
        if ((dirtyFlags & 0x122L) != 0) {
            // With a null model, modelType stays 0, so the view is GONE. Only a type of exactly 3
            // yields VISIBLE. For example, type 3 gives VISIBLE and type 2 gives GONE.
            if (model != null) {
                modelType = model.getType();
            }
                modelTypeInt3 = (modelType == 3);
            if ((dirtyFlags & 0x122L) != 0) {
                if(modelTypeInt3) {
                        // These branch bits go only into the local snapshot, never back into
                        // this.dirtyFlags.
                        dirtyFlags |= 0x40000000L;
                } else {
                        dirtyFlags |= 0x20000000L;
                }
            }
                modelVisibility = ((modelTypeInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x1c5 is the union of the month-state mask 0x105 and the tips mask 0x1c4, so this skips
        // all year-model work when neither applies.
        if ((dirtyFlags & 0x1c5L) != 0) {
            if ((dirtyFlags & 0x105L) != 0) {
                if (yearModel != null) {
                    // A null year model leaves the list null, which unregisters slot 0 below and
                    // leaves every month unselected.
                    monthOfYearList = yearModel.getMonthOfYear();
                }
                // Re-registers slot 0 on every pass through this branch. The year model may now
                // return a different list object, and only the registered one triggers
                // onChangeMonthOfYear().
                updateRegistration(0, monthOfYearList);
                if (monthOfYearList != null) {
                    // getFromList() returns null for a null list or an index outside the list. A
                    // list with only 6 entries therefore leaves months 6 to 11 null here.
                    monthOfYear11 = getFromList((List<Boolean>) monthOfYearList, 11);
                    monthOfYear7 = getFromList((List<Boolean>) monthOfYearList, 7);
                    monthOfYear1 = getFromList((List<Boolean>) monthOfYearList, 1);
                    monthOfYear10 = getFromList((List<Boolean>) monthOfYearList, 10);
                    monthOfYear6 = getFromList((List<Boolean>) monthOfYearList, 6);
                    monthOfYear3 = getFromList((List<Boolean>) monthOfYearList, 3);
                    monthOfYear8 = getFromList((List<Boolean>) monthOfYearList, 8);
                    monthOfYear2 = getFromList((List<Boolean>) monthOfYearList, 2);
                    monthOfYear4 = getFromList((List<Boolean>) monthOfYearList, 4);
                    monthOfYear9 = getFromList((List<Boolean>) monthOfYearList, 9);
                    monthOfYear0 = getFromList((List<Boolean>) monthOfYearList, 0);
                    monthOfYear5 = getFromList((List<Boolean>) monthOfYearList, 5);
                }
                    // safeUnbox() turns a null Boolean into false, so a missing entry is coloured
                    // as unselected. monthOfYearN itself stays null and is passed on as-is to
                    // setSelectedBackground().
                    boolean monthSelected11 = DynamicUtil.safeUnbox(monthOfYear11);
                    boolean monthSelected7 = DynamicUtil.safeUnbox(monthOfYear7);
                    boolean monthSelected1 = DynamicUtil.safeUnbox(monthOfYear1);
                    boolean monthSelected10 = DynamicUtil.safeUnbox(monthOfYear10);
                    boolean monthSelected6 = DynamicUtil.safeUnbox(monthOfYear6);
                    boolean monthSelected3 = DynamicUtil.safeUnbox(monthOfYear3);
                    boolean monthSelected8 = DynamicUtil.safeUnbox(monthOfYear8);
                    boolean monthSelected2 = DynamicUtil.safeUnbox(monthOfYear2);
                    boolean monthSelected4 = DynamicUtil.safeUnbox(monthOfYear4);
                    boolean monthSelected9 = DynamicUtil.safeUnbox(monthOfYear9);
                    boolean monthSelected0 = DynamicUtil.safeUnbox(monthOfYear0);
                    boolean monthSelected5 = DynamicUtil.safeUnbox(monthOfYear5);
                // The twelve branches below only record the chosen colour branch in the local
                // snapshot. The colours themselves are computed in the lines after them.
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected11) {
                            dirtyFlags |= 0x4000L;
                    } else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected7) {
                            dirtyFlags |= 0x10000L;
                    } else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected1) {
                            dirtyFlags |= 0x100000L;
                    } else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected10) {
                            dirtyFlags |= 0x400L;
                    } else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected6) {
                            dirtyFlags |= 0x400000000L;
                    } else {
                            dirtyFlags |= 0x200000000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected3) {
                            dirtyFlags |= 0x100000000L;
                    } else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected8) {
                            dirtyFlags |= 0x4000000L;
                    } else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected2) {
                            dirtyFlags |= 0x10000000L;
                    } else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected4) {
                            dirtyFlags |= 0x400000L;
                    } else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected9) {
                            dirtyFlags |= 0x1000L;
                    } else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected0) {
                            dirtyFlags |= 0x40000L;
                    } else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if(monthSelected5) {
                            dirtyFlags |= 0x1000000L;
                    } else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                    // selected months get the button colour, the others the normal month colour
                    monthOfYearColor11 = (monthSelected11) ? (getColorFromResource(monthText11, R.color.button_background_xui)) : (getColorFromResource(monthText11, R.color.month_type_normal));
                    monthOfYearColor7 = (monthSelected7) ? (getColorFromResource(monthText7, R.color.button_background_xui)) : (getColorFromResource(monthText7, R.color.month_type_normal));
                    monthOfYearColor1 = (monthSelected1) ? (getColorFromResource(monthText1, R.color.button_background_xui)) : (getColorFromResource(monthText1, R.color.month_type_normal));
                    monthOfYearColor10 = (monthSelected10) ? (getColorFromResource(monthText10, R.color.button_background_xui)) : (getColorFromResource(monthText10, R.color.month_type_normal));
                    monthOfYearColor6 = (monthSelected6) ? (getColorFromResource(monthText6, R.color.button_background_xui)) : (getColorFromResource(monthText6, R.color.month_type_normal));
                    monthOfYearColor3 = (monthSelected3) ? (getColorFromResource(monthText3, R.color.button_background_xui)) : (getColorFromResource(monthText3, R.color.month_type_normal));
                    monthOfYearColor8 = (monthSelected8) ? (getColorFromResource(monthText8, R.color.button_background_xui)) : (getColorFromResource(monthText8, R.color.month_type_normal));
                    monthOfYearColor2 = (monthSelected2) ? (getColorFromResource(monthText2, R.color.button_background_xui)) : (getColorFromResource(monthText2, R.color.month_type_normal));
                    monthOfYearColor4 = (monthSelected4) ? (getColorFromResource(monthText4, R.color.button_background_xui)) : (getColorFromResource(monthText4, R.color.month_type_normal));
                    monthOfYearColor9 = (monthSelected9) ? (getColorFromResource(monthText9, R.color.button_background_xui)) : (getColorFromResource(monthText9, R.color.month_type_normal));
                    monthOfYearColor0 = (monthSelected0) ? (getColorFromResource(monthText0, R.color.button_background_xui)) : (getColorFromResource(monthText0, R.color.month_type_normal));
                    monthOfYearColor5 = (monthSelected5) ? (getColorFromResource(monthText5, R.color.button_background_xui)) : (getColorFromResource(monthText5, R.color.month_type_normal));
            }
            // Per-year count and month name are fetched together because the tips string needs
            // both. With a null year model the count stays 0 and the name stays null.
            if ((dirtyFlags & 0x1c4L) != 0) {
                if (yearModel != null) {
                    yearModelMonthName = yearModel.getMonthName();
                    yearModelPerYear = yearModel.getPerYear();
                }
                // Mask 0x144 excludes 0x80, so a change to year-model field 7 leaves the per-year
                // text and its null local value untouched.
                if ((dirtyFlags & 0x144L) != 0) {
                        // The count both selects the plural form and fills the format argument.
                        // For example, a count of 2 picks the quantity form for 2 and formats it
                        // with 2.
                        perYearString = perYearText.getResources().getQuantityString(R.plurals.repeat_peryear_num, yearModelPerYear, Integer.valueOf(yearModelPerYear));
                }
                    // Uses the same count for plural selection, with the count and month name as
                    // the two format arguments.
                    yearTipsString = yearTipsText.getResources().getQuantityString(R.plurals.repeat_year_tips, yearModelPerYear, Integer.valueOf(yearModelPerYear), yearModelMonthName);
            }
        }
        if ((dirtyFlags & 0x110L) != 0) {
            // A null list leaves all twelve names null for the setText calls below.
            if(monthNames != null) {
                    // Out-of-range indices yield null through getFromList(), so a list of fewer
                    // than twelve names blanks out the later months rather than throwing.
                    monthName8 = getFromList(monthNames, 8);
                    monthName11 = getFromList(monthNames, 11);
                    monthName2 = getFromList(monthNames, 2);
                    monthName7 = getFromList(monthNames, 7);
                    monthName4 = getFromList(monthNames, 4);
                    monthName9 = getFromList(monthNames, 9);
                    monthName10 = getFromList(monthNames, 10);
                    monthName3 = getFromList(monthNames, 3);
                    monthName0 = getFromList(monthNames, 0);
                    monthName5 = getFromList(monthNames, 5);
                    monthName1 = getFromList(monthNames, 1);
                    monthName6 = getFromList(monthNames, 6);
            }
        }
        // The views are written only after all values are computed. Each write repeats the mask of
        // the block that computed its value.
        if ((dirtyFlags & 0x122L) != 0) {
                this.scrollView.setVisibility(modelVisibility);
        }
        // Month N's text goes to monthTextN, matching index N in monthNames.
        if ((dirtyFlags & 0x110L) != 0) {
                TextViewBindingAdapter.setText(this.monthText0, monthName0);
                TextViewBindingAdapter.setText(this.monthText9, monthName9);
                TextViewBindingAdapter.setText(this.monthText10, monthName10);
                TextViewBindingAdapter.setText(this.monthText11, monthName11);
                TextViewBindingAdapter.setText(this.monthText1, monthName1);
                TextViewBindingAdapter.setText(this.monthText2, monthName2);
                TextViewBindingAdapter.setText(this.monthText3, monthName3);
                TextViewBindingAdapter.setText(this.monthText4, monthName4);
                TextViewBindingAdapter.setText(this.monthText5, monthName5);
                TextViewBindingAdapter.setText(this.monthText6, monthName6);
                TextViewBindingAdapter.setText(this.monthText7, monthName7);
                TextViewBindingAdapter.setText(this.monthText8, monthName8);
        }
        // Background and text colour are always updated together, so they stay consistent for
        // every month.
        if ((dirtyFlags & 0x105L) != 0) {
                // Receives the Boolean as read, which may be null, not the unboxed value.
                RepeatActivity.setSelectedBackground(this.monthText0, monthOfYear0);
                this.monthText0.setTextColor(monthOfYearColor0);
                RepeatActivity.setSelectedBackground(this.monthText9, monthOfYear9);
                this.monthText9.setTextColor(monthOfYearColor9);
                RepeatActivity.setSelectedBackground(this.monthText10, monthOfYear10);
                this.monthText10.setTextColor(monthOfYearColor10);
                RepeatActivity.setSelectedBackground(this.monthText11, monthOfYear11);
                this.monthText11.setTextColor(monthOfYearColor11);
                RepeatActivity.setSelectedBackground(this.monthText1, monthOfYear1);
                this.monthText1.setTextColor(monthOfYearColor1);
                RepeatActivity.setSelectedBackground(this.monthText2, monthOfYear2);
                this.monthText2.setTextColor(monthOfYearColor2);
                RepeatActivity.setSelectedBackground(this.monthText3, monthOfYear3);
                this.monthText3.setTextColor(monthOfYearColor3);
                RepeatActivity.setSelectedBackground(this.monthText4, monthOfYear4);
                this.monthText4.setTextColor(monthOfYearColor4);
                RepeatActivity.setSelectedBackground(this.monthText5, monthOfYear5);
                this.monthText5.setTextColor(monthOfYearColor5);
                RepeatActivity.setSelectedBackground(this.monthText6, monthOfYear6);
                this.monthText6.setTextColor(monthOfYearColor6);
                RepeatActivity.setSelectedBackground(this.monthText7, monthOfYear7);
                this.monthText7.setTextColor(monthOfYearColor7);
                RepeatActivity.setSelectedBackground(this.monthText8, monthOfYear8);
                this.monthText8.setTextColor(monthOfYearColor8);
        }
        // Only 0x100 attaches listeners. The listener objects are final, so attaching them once
        // after invalidateAll() is enough.
        if ((dirtyFlags & 0x100L) != 0) {
                this.monthText0.setOnClickListener(this.month0ClickListener);
                this.monthText9.setOnClickListener(this.month9ClickListener);
                this.monthText10.setOnClickListener(this.month10ClickListener);
                this.monthText11.setOnClickListener(this.month11ClickListener);
                this.actionLayout.setOnClickListener(this.actionClickListener);
                this.monthText1.setOnClickListener(this.month1ClickListener);
                this.monthText2.setOnClickListener(this.month2ClickListener);
                this.monthText3.setOnClickListener(this.month3ClickListener);
                this.monthText4.setOnClickListener(this.month4ClickListener);
                this.monthText5.setOnClickListener(this.month5ClickListener);
                this.monthText6.setOnClickListener(this.month6ClickListener);
                this.monthText7.setOnClickListener(this.month7ClickListener);
                this.monthText8.setOnClickListener(this.month8ClickListener);
        }
        // Written under the same mask that computed perYearString. Otherwise it would overwrite
        // the text with the local null.
        if ((dirtyFlags & 0x144L) != 0) {
                TextViewBindingAdapter.setText(this.perYearText, perYearString);
        }
        // The tips text is redone on any of 0x4, 0x40, 0x80 or 0x100.
        if ((dirtyFlags & 0x1c4L) != 0) {
                TextViewBindingAdapter.setText(this.yearTipsText, yearTipsString);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
            // localize variables for thread safety
        YearRepeatModel yearModel = this.yearModel;
        // Both are read together at click time. A click before setEventClick() or setYearModel()
        // therefore does nothing, and later handlers take effect without any rebind.
        RepeatActivity.EventClick eventClick = this.eventClick;
        // Source id N from 1 to 12 means month N-1, and id 13 means the action row. For example,
        // tapping monthText3 arrives as id 4 and calls onMonthToggled(view, list element 3, 3). A
        // null handler, year model or list drops the click silently.
        switch(sourceId) {
        // Month 11. The list is fetched from the year model at click time, not taken from the last
        // binding pass, so it reflects the current state.
        case 12: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear11 = getFromList((List<Boolean>) monthOfYearList, 11);
                        // The Boolean may be null if the list has fewer than twelve entries,
                        // because getFromList() returns null past the end.
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear11, 11);
                    }
                }
            }
            break;
        }
        // The action row needs only the handler, with no year model or list.
        case 13: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                eventClick.showMonthPicker();
            }
            break;
        }
        // Month 7. The cases below are not in id order, but each one maps id N to index N-1 in the
        // same way.
        case 8: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear7 = getFromList((List<Boolean>) monthOfYearList, 7);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear7, 7);
                    }
                }
            }
            break;
        }
        case 9: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear8 = getFromList((List<Boolean>) monthOfYearList, 8);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear8, 8);
                    }
                }
            }
            break;
        }
        // Month 3, reached from monthText3 through month3ClickListener.
        case 4: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear3 = getFromList((List<Boolean>) monthOfYearList, 3);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear3, 3);
                    }
                }
            }
            break;
        }
        case 3: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear2 = getFromList((List<Boolean>) monthOfYearList, 2);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear2, 2);
                    }
                }
            }
            break;
        }
        case 2: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear1 = getFromList((List<Boolean>) monthOfYearList, 1);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear1, 1);
                    }
                }
            }
            break;
        }
        // Month 0, the first entry of the list.
        case 1: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear0 = getFromList((List<Boolean>) monthOfYearList, 0);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear0, 0);
                    }
                }
            }
            break;
        }
        case 5: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear4 = getFromList((List<Boolean>) monthOfYearList, 4);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear4, 4);
                    }
                }
            }
            break;
        }
        case 6: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear5 = getFromList((List<Boolean>) monthOfYearList, 5);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear5, 5);
                    }
                }
            }
            break;
        }
        case 7: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear6 = getFromList((List<Boolean>) monthOfYearList, 6);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear6, 6);
                    }
                }
            }
            break;
        }
        // Month 10, from source id 11.
        case 11: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear10 = getFromList((List<Boolean>) monthOfYearList, 10);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear10, 10);
                    }
                }
            }
            break;
        }
        // Month 9, from source id 10.
        case 10: {
            boolean eventClickNotNull = (eventClick) != (null);
            if(eventClickNotNull) {
                boolean yearModelNotNull = (yearModel) != (null);
                if(yearModelNotNull) {
                    ObservableArrayList<Boolean> monthOfYearList = yearModel.getMonthOfYear();
                    boolean monthOfYearListNotNull = (monthOfYearList) != (null);
                    if(monthOfYearListNotNull) {
                        java.lang.Boolean monthOfYear9 = getFromList((List<Boolean>) monthOfYearList, 9);
                        eventClick.onMonthToggled(callbackArg_0, monthOfYear9, 9);
                    }
                }
            }
            break;
        }
        // Any id outside 1 to 13 is ignored.
        default:
            break;
        }
    }
    /**
     * Accepts only a root view whose tag equals the layout marker string. Any other tag, including
     * null, throws a RuntimeException that names the tag found.
     */
    public static RepeatYearBinding bind(View view,DataBindingComponent bindingComponent) {
        if (!"layout/repeat_year_0" .equals(view.getTag())) { throw new RuntimeException("view tag isn't correct on view:" + view.getTag()); }
        return new RepeatYearBinding(bindingComponent, view);
    }
}
