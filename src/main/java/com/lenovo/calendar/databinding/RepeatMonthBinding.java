/*
 * Binds the monthly repeat settings screen: a scroll view with two month-type toggles, a grid of
 * 32 day buttons numbered 0 to 31, two number pickers, a per-month count text and a tips text, all
 * driven by a RepeatSettings model, a ReminderTypeViewModel and a RepeatActivity.EventClick
 * handler. The setters and onFieldChange only OR bits into mDirtyFlags under the object lock and
 * request a rebind. executeBindings later copies and clears those bits, recomputes only the values
 * whose bits are set, and pushes them onto the views. Clicks flow the other way: each view gets a
 * fixed OnClickListener carrying a source id, and _internalCallbackOnClick maps that id to a
 * handler call, reading the handler and the day list at the moment of the tap. The constructor
 * runs invalidateAll so the first pass binds every view and attaches the listeners, and bind
 * builds an instance only for a root tagged with this layout's name.
 */
package com.lenovo.calendar.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.reminder.RepeatActivity;
import com.lenovo.calendar.reminder.RepeatSettings;
import com.lenovo.calendar.reminder.ReminderTypeViewModel;

/**
 * Implements OnClickListener.Listener so that every click listener created in the constructor
 * routes back into _internalCallbackOnClick on this same instance, with the listener's source id
 * telling which view was tapped.
 */
public class RepeatMonthBinding extends ViewDataBinding implements OnClickListener.Listener {

  /**
   * Both tables are null, so the layout has no included sub-bindings and no views that are reached
   * only by id; mapBindings finds all 42 views through their binding tags.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  /**
   * Public, like monthDateText, monthWeekText and weekdayPicker; the other views are private and
   * change only through the binding pass and the click routing below.
   */
  public final NumberPicker weekNumberPicker;
  /**
   * Its visibility is the only property bound on it, and it follows the reminder model's type:
   * type 2 shows it and every other type hides it with GONE.
   */
  private final ScrollView scrollView;
  /**
   * The day buttons are declared out of order, but the number in each name is what counts:
   * dayButtonN shows entry N of the model's day-of-month list and reports N when it is clicked.
   */
  private final TextView dayButton6;
  private final TextView dayButton7;
  private final TextView dayButton8;
  private final TextView dayButton9;
  private final TextView dayButton10;
  private final TextView dayButton11;
  private final TextView dayButton12;
  private final TextView dayButton13;
  private final TextView dayButton14;
  private final TextView dayButton15;
  private final TextView dayButton16;
  private final TextView dayButton17;
  private final TextView dayButton18;
  private final TextView dayButton19;
  private final TextView dayButton20;
  private final TextView dayButton21;
  private final TextView dayButton22;
  private final TextView dayButton23;
  private final TextView dayButton24;
  private final TextView dayButton25;
  /**
   * Shown only while the month model's type is 0, and hidden with GONE for every other type.
   */
  private final LinearLayout monthDateLayout;
  private final TextView dayButton26;
  private final TextView dayButton27;
  private final TextView dayButton28;
  private final TextView dayButton29;
  private final TextView dayButton30;
  private final TextView dayButton31;
  /**
   * Shown only while the month model's type is 1, and hidden with GONE for every other type,
   * including 0.
   */
  private final LinearLayout monthWeekLayout;
  /**
   * No data is bound to this layout; its only binding is the click listener with source id 35,
   * which asks the handler to show the day picker.
   */
  private final LinearLayout repeatLayout;
  private final TextView dayButton0;
  /**
   * Filled from the repeat_permonth_num plural resource with the model's per-month count.
   */
  private final TextView perMonthText;
  /**
   * Filled from one of two plural resources. The month type decides which one, and the per-month
   * count picks the plural form.
   */
  private final TextView monthTipsText;
  private final TextView dayButton1;
  private final TextView dayButton2;
  private final TextView dayButton3;
  private final TextView dayButton4;
  private final TextView dayButton5;
  /**
   * Besides taking the selected or normal color, this toggle is clickable with source id 1.
   */
  public final TextView monthDateText;
  public final TextView monthWeekText;
  public final NumberPicker weekdayPicker;
  /**
   * The listeners are numbered 64 to 98, and each wraps the source id equal to its number minus
   * 63. For example, mCallback90 carries id 27, which is attached to dayButton24 and reports day
   * index 24.
   */
  private final android.view.View.OnClickListener mCallback90;
  private final android.view.View.OnClickListener mCallback78;
  private final android.view.View.OnClickListener mCallback79;
  private final android.view.View.OnClickListener mCallback91;
  private final android.view.View.OnClickListener mCallback72;
  private final android.view.View.OnClickListener mCallback88;
  private final android.view.View.OnClickListener mCallback76;
  private final android.view.View.OnClickListener mCallback71;
  private final android.view.View.OnClickListener mCallback77;
  private final android.view.View.OnClickListener mCallback89;
  private final android.view.View.OnClickListener mCallback70;
  private final android.view.View.OnClickListener mCallback86;
  private final android.view.View.OnClickListener mCallback98;
  private final android.view.View.OnClickListener mCallback74;
  private final android.view.View.OnClickListener mCallback75;
  private final android.view.View.OnClickListener mCallback87;
  private final android.view.View.OnClickListener mCallback84;
  private final android.view.View.OnClickListener mCallback96;
  private final android.view.View.OnClickListener mCallback83;
  private final android.view.View.OnClickListener mCallback97;
  private final android.view.View.OnClickListener mCallback73;
  private final android.view.View.OnClickListener mCallback85;
  private final android.view.View.OnClickListener mCallback65;
  private final android.view.View.OnClickListener mCallback93;
  private final android.view.View.OnClickListener mCallback95;
  private final android.view.View.OnClickListener mCallback64;
  private final android.view.View.OnClickListener mCallback94;
  private final android.view.View.OnClickListener mCallback82;
  private final android.view.View.OnClickListener mCallback69;
  private final android.view.View.OnClickListener mCallback68;
  private final android.view.View.OnClickListener mCallback80;
  private final android.view.View.OnClickListener mCallback92;
  private final android.view.View.OnClickListener mCallback67;
  private final android.view.View.OnClickListener mCallback81;
  private final android.view.View.OnClickListener mCallback66;
  /**
   * Observed as local field 0. Its day-of-month list is registered separately as local field 1
   * during each pass, so edits to the list's contents mark their own bit, 0x2.
   */
  private RepeatSettings mMonthModel;
  /**
   * Observed as local field 2. Only its type reaches the screen, through the scroll view's
   * visibility.
   */
  private ReminderTypeViewModel mReminderModel;
  /**
   * Not observable and never registered. The click listeners read this field when a tap happens,
   * so no view has to be rebound when the handler changes.
   */
  private RepeatActivity.EventClick mEventClick;
  /**
   * Bit layout: 0x1 is a new or wholly changed month model, 0x2 its day list, 0x4 the reminder
   * model and 0x8 the click handler. 0x10, 0x20, 0x40, 0x80 and 0x100 stand for month-model
   * property ids 8, 10, 2, 16 and 17, 0x200 for reminder property id 13, and 0x400 for a full
   * rebind. The field starts at -1, but the constructor's invalidateAll replaces it with 0x400
   * before any pass runs.
   */
  private long mDirtyFlags = -1;
  /**
   * Holds a second word of bits that record branch choices inside a pass. No shown code stores a
   * nonzero value in this field, so each pass starts with it at 0, and only the local copy gains
   * bits.
   */
  private long mDirtyFlagsExtra = -1;

  /**
   * Reports pending work when either word still has any bit set. Both words are read under the
   * same lock the setters use, so a bit set just before this call is seen.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0 || mDirtyFlagsExtra != 0) {
            return true;
        }
        return false;
    }
  }

  /**
   * The 3 passed to the superclass is the number of observable local fields, matching ids 0 to 2
   * handled in onFieldChange.
   */
  public RepeatMonthBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 3);
    // mapBindings walks the view tree and places each tagged view into a 42-slot array. The slot
    // numbers read below must match the tags in the layout, so moving views in the layout means
    // these slots change too.
    final Object[] bindings = mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds);
    this.weekNumberPicker = (NumberPicker) bindings[37];
    // Clearing each tag after the view is captured removes the binding marker and leaves the tag
    // free for other use; the same is done for every view that follows.
    this.weekNumberPicker.setTag(null);
    this.repeatLayout = (android.widget.LinearLayout) bindings[39];
    this.repeatLayout.setTag(null);
    this.monthDateLayout = (android.widget.LinearLayout) bindings[3];
    this.monthDateLayout.setTag(null);
    this.monthWeekLayout = (android.widget.LinearLayout) bindings[36];
    this.monthWeekLayout.setTag(null);
    this.monthWeekText = (TextView) bindings[2];
    this.monthWeekText.setTag(null);
    this.monthDateText = (TextView) bindings[1];
    this.monthDateText.setTag(null);
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.dayButton6 = (TextView) bindings[10];
    this.dayButton6.setTag(null);
    this.dayButton7 = (TextView) bindings[11];
    this.dayButton7.setTag(null);
    this.dayButton8 = (TextView) bindings[12];
    this.dayButton8.setTag(null);
    this.dayButton9 = (TextView) bindings[13];
    this.dayButton9.setTag(null);
    this.dayButton10 = (TextView) bindings[14];
    this.dayButton10.setTag(null);
    this.dayButton11 = (TextView) bindings[15];
    this.dayButton11.setTag(null);
    this.dayButton12 = (TextView) bindings[16];
    this.dayButton12.setTag(null);
    this.dayButton13 = (TextView) bindings[17];
    this.dayButton13.setTag(null);
    this.dayButton14 = (TextView) bindings[18];
    this.dayButton14.setTag(null);
    this.dayButton15 = (TextView) bindings[19];
    this.dayButton15.setTag(null);
    this.dayButton16 = (TextView) bindings[20];
    this.dayButton16.setTag(null);
    this.dayButton17 = (TextView) bindings[21];
    this.dayButton17.setTag(null);
    this.dayButton18 = (TextView) bindings[22];
    this.dayButton18.setTag(null);
    this.dayButton19 = (TextView) bindings[23];
    this.dayButton19.setTag(null);
    this.dayButton20 = (TextView) bindings[24];
    this.dayButton20.setTag(null);
    this.dayButton21 = (TextView) bindings[25];
    this.dayButton21.setTag(null);
    this.dayButton22 = (TextView) bindings[26];
    this.dayButton22.setTag(null);
    this.dayButton23 = (TextView) bindings[27];
    this.dayButton23.setTag(null);
    this.dayButton24 = (TextView) bindings[28];
    this.dayButton24.setTag(null);
    this.dayButton25 = (TextView) bindings[29];
    this.dayButton25.setTag(null);
    this.dayButton26 = (TextView) bindings[30];
    this.dayButton26.setTag(null);
    this.dayButton27 = (TextView) bindings[31];
    this.dayButton27.setTag(null);
    this.dayButton28 = (TextView) bindings[32];
    this.dayButton28.setTag(null);
    this.dayButton29 = (TextView) bindings[33];
    this.dayButton29.setTag(null);
    this.dayButton30 = (TextView) bindings[34];
    this.dayButton30.setTag(null);
    this.dayButton31 = (TextView) bindings[35];
    this.dayButton31.setTag(null);
    // Day buttons 0 to 31 occupy slots 4 to 35 in order, so button N comes from slot N plus 4. For
    // example, dayButton6 came from slot 10 above, and dayButton31 from slot 35.
    this.dayButton0 = (TextView) bindings[4];
    this.dayButton0.setTag(null);
    this.dayButton1 = (TextView) bindings[5];
    this.dayButton1.setTag(null);
    this.dayButton2 = (TextView) bindings[6];
    this.dayButton2.setTag(null);
    this.dayButton3 = (TextView) bindings[7];
    this.dayButton3.setTag(null);
    this.dayButton4 = (TextView) bindings[8];
    this.dayButton4.setTag(null);
    this.dayButton5 = (TextView) bindings[9];
    this.dayButton5.setTag(null);
    this.weekdayPicker = (NumberPicker) bindings[38];
    this.weekdayPicker.setTag(null);
    this.perMonthText = (TextView) bindings[40];
    this.perMonthText.setTag(null);
    this.monthTipsText = (TextView) bindings[41];
    this.monthTipsText.setTag(null);
    // Attaches this binding to the root view so the view can later be traced back to its binding.
    // This is done only after every view has been captured.
    setRootTag(root);
    // listeners
    mCallback90 = new OnClickListener(this, 27);
    mCallback78 = new OnClickListener(this, 15);
    mCallback79 = new OnClickListener(this, 16);
    mCallback91 = new OnClickListener(this, 28);
    mCallback72 = new OnClickListener(this, 9);
    mCallback88 = new OnClickListener(this, 25);
    mCallback76 = new OnClickListener(this, 13);
    mCallback71 = new OnClickListener(this, 8);
    mCallback77 = new OnClickListener(this, 14);
    mCallback89 = new OnClickListener(this, 26);
    mCallback70 = new OnClickListener(this, 7);
    mCallback86 = new OnClickListener(this, 23);
    mCallback98 = new OnClickListener(this, 35);
    mCallback74 = new OnClickListener(this, 11);
    mCallback75 = new OnClickListener(this, 12);
    mCallback87 = new OnClickListener(this, 24);
    mCallback84 = new OnClickListener(this, 21);
    mCallback96 = new OnClickListener(this, 33);
    mCallback83 = new OnClickListener(this, 20);
    mCallback97 = new OnClickListener(this, 34);
    mCallback73 = new OnClickListener(this, 10);
    mCallback85 = new OnClickListener(this, 22);
    mCallback65 = new OnClickListener(this, 2);
    mCallback93 = new OnClickListener(this, 30);
    mCallback95 = new OnClickListener(this, 32);
    mCallback64 = new OnClickListener(this, 1);
    mCallback94 = new OnClickListener(this, 31);
    mCallback82 = new OnClickListener(this, 19);
    mCallback69 = new OnClickListener(this, 6);
    mCallback68 = new OnClickListener(this, 5);
    mCallback80 = new OnClickListener(this, 17);
    mCallback92 = new OnClickListener(this, 29);
    mCallback67 = new OnClickListener(this, 4);
    mCallback81 = new OnClickListener(this, 18);
    mCallback66 = new OnClickListener(this, 3);
    // Marks a full rebind, so the first executeBindings pass computes every value and attaches all
    // click listeners, which are only set under bit 0x400.
    invalidateAll();
  }

  /**
   * Assigns rather than ORs. 0x400 alone is enough, because every mask tested in executeBindings
   * contains 0x400, so every branch runs. The extra word is reset because its bits are only meant
   * to come from inside a pass.
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x400;
      mDirtyFlagsExtra = 0;
    }
    // Schedules executeBindings instead of running it at once, so several setter calls in a row
    // are folded into a single pass.
    requestRebind();
  }

  /**
   * Replaces the month model. updateRegistration moves the observer from the old model to the new
   * one, or drops it for null. Bit 0x1 then marks every month-derived value dirty, since 0x1
   * appears in the per-month, month-type, tips, picker and day masks.
   */
  public void setMonthModel(RepeatSettings MonthModel) {
    // The dirty bit and the rebind request follow unconditionally, so setting the same model again
    // still triggers a full month refresh.
    updateRegistration(0, MonthModel);
    this.mMonthModel = MonthModel;
    synchronized(this) {
      mDirtyFlags |= 0x1;
    }
    // Reports the change under property id 5 to anything observing this binding itself. That
    // number is a property id, unrelated to the dirty bits.
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  /**
   * Registers the reminder model as local field 2 and sets bit 0x4. Only the scroll view
   * visibility mask 0x604 tests that bit, so a new reminder model changes nothing else on screen.
   */
  public void setReminderModel(ReminderTypeViewModel ReminderModel) {
    updateRegistration(2, ReminderModel);
    this.mReminderModel = ReminderModel;
    synchronized(this) {
      mDirtyFlags |= 0x4;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  /**
   * Sets bit 0x8, which no mask in executeBindings tests, so the pass it requests changes no view
   * on its own account. The new handler still takes effect, because every click reads mEventClick
   * at tap time.
   */
  public void setEventClick(RepeatActivity.EventClick EventClick) {
    this.mEventClick = EventClick;
    synchronized(this) {
      mDirtyFlags |= 0x8;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  // localFieldId: 0 = month model, 1 = its day-of-month list, 2 = reminder model
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning true tells the base class the change matters and a rebind is requested; any local
    // id other than 0 to 2 returns false and leaves the views untouched.
    switch (localFieldId) {
      case 0 :
        return onChangeMonthModel((RepeatSettings) object, fieldId);
      case 1 :
        // The cast relies on local field 1 being registered only with the model's day list, which
        // is what executeBindings does on each pass that touches the days.
        return onChangeMonthModelDayOfmonth((android.databinding.ObservableArrayList<Boolean>) object, fieldId);
      case 2 :
        return onChangeReminderModel((ReminderTypeViewModel) object, fieldId);
    }
    return false;
  }
  /**
   * fieldId 0 is the data binding library's id for a change to the whole object, and it maps to
   * 0x1, which redoes everything month-related. Each other listed property id maps to its own bit,
   * so only views that depend on it refresh, and unlisted ids return false.
   */
  private boolean onChangeMonthModel(RepeatSettings MonthModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1;
      }
      return true;
    }
    else if (fieldId == 8) {
      synchronized(this) {
        mDirtyFlags |= 0x10;
      }
      return true;
    }
    else if (fieldId == 10) {
      synchronized(this) {
        mDirtyFlags |= 0x20;
      }
      return true;
    }
    else if (fieldId == 2) {
      synchronized(this) {
        mDirtyFlags |= 0x40;
      }
      return true;
    }
    else if (fieldId == 16) {
      synchronized(this) {
        mDirtyFlags |= 0x80;
      }
      return true;
    }
    else if (fieldId == 17) {
      synchronized(this) {
        mDirtyFlags |= 0x100;
      }
      return true;
    }
    return false;
  }
  /**
   * Only fieldId 0 is accepted, and it maps to 0x2. The day mask 0x403 tests that bit, so a change
   * to any single entry recomputes all 32 day buttons together.
   */
  private boolean onChangeMonthModelDayOfmonth(android.databinding.ObservableArrayList<Boolean> MonthModelDayOfmonth, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2;
      }
      return true;
    }
    return false;
  }
  /**
   * fieldId 0 marks the whole reminder model with 0x4, and property id 13 sets 0x200. Both bits
   * are in the mask 0x604, which recomputes the scroll view visibility from the type.
   */
  private boolean onChangeReminderModel(ReminderTypeViewModel ReminderModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4;
      }
      return true;
    }
    else if (fieldId == 13) {
      synchronized(this) {
        mDirtyFlags |= 0x200;
      }
      return true;
    }
    return false;
  }

  /**
   * Works in three stages: copy and clear the dirty words under the lock, compute each value whose
   * mask matches the copied bits, then push those values onto the views under the same masks.
   * Because a value is computed and applied under one mask, a view is touched only when one of its
   * inputs changed.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    long dirtyFlagsExtra = 0;
    // Clearing the words under the lock before computing means that a change arriving mid-pass
    // sets a fresh bit and schedules another pass, instead of being wiped out by this one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
      dirtyFlagsExtra = mDirtyFlagsExtra;
      mDirtyFlagsExtra = 0;
    }
    // Each model field is read once into a local, so the whole pass works from one consistent pair
    // of models even if a setter runs on another thread meanwhile.
    RepeatSettings monthModel = mMonthModel;
    ReminderTypeViewModel reminderModel = mReminderModel;
    // The defaults stand in for a null model: perMonth 0, type 0 and every day entry false. A null
    // month model therefore shows the date layout, unselected day buttons and text built from a
    // count of 0.
    int monthModelPerMonth = 0;
    int monthModelMonthType = 0;
    boolean monthModelMonthTypeInt0 = false;
    int monthDateColor = 0;
    int monthWeekColor = 0;
    int monthDateLayoutVisibility = 0;
    int monthWeekLayoutVisibility = 0;
    String perMonthString = null;
    String monthTipsString = null;
    String monthTips2String = null;
    String monthTipsTextString = null;
    String monthModelDayName = null;
    String monthModelWeekName1 = null;
    String monthModelWeekName2 = null;
    int reminderModelType = 0;
    int scrollViewVisibility = 0;
    android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = null;
    Boolean monthModelDayOfMonth0 = null;
    Boolean monthModelDayOfMonth1 = null;
    Boolean monthModelDayOfMonth2 = null;
    Boolean monthModelDayOfMonth3 = null;
    Boolean monthModelDayOfMonth4 = null;
    Boolean monthModelDayOfMonth5 = null;
    Boolean monthModelDayOfMonth6 = null;
    Boolean monthModelDayOfMonth7 = null;
    Boolean monthModelDayOfMonth8 = null;
    Boolean monthModelDayOfMonth9 = null;
    Boolean monthModelDayOfMonth10 = null;
    Boolean monthModelDayOfMonth11 = null;
    Boolean monthModelDayOfMonth12 = null;
    Boolean monthModelDayOfMonth13 = null;
    Boolean monthModelDayOfMonth14 = null;
    Boolean monthModelDayOfMonth15 = null;
    Boolean monthModelDayOfMonth16 = null;
    Boolean monthModelDayOfMonth17 = null;
    Boolean monthModelDayOfMonth18 = null;
    Boolean monthModelDayOfMonth19 = null;
    Boolean monthModelDayOfMonth20 = null;
    Boolean monthModelDayOfMonth21 = null;
    Boolean monthModelDayOfMonth22 = null;
    Boolean monthModelDayOfMonth23 = null;
    Boolean monthModelDayOfMonth24 = null;
    Boolean monthModelDayOfMonth25 = null;
    Boolean monthModelDayOfMonth26 = null;
    Boolean monthModelDayOfMonth27 = null;
    Boolean monthModelDayOfMonth28 = null;
    Boolean monthModelDayOfMonth29 = null;
    Boolean monthModelDayOfMonth30 = null;
    Boolean monthModelDayOfMonth31 = null;
    int monthModelDayOfMonth0Color = 0;
    int monthModelDayOfMonth1Color = 0;
    int monthModelDayOfMonth2Color = 0;
    int monthModelDayOfMonth3Color = 0;
    int monthModelDayOfMonth4Color = 0;
    int monthModelDayOfMonth5Color = 0;
    int monthModelDayOfMonth6Color = 0;
    int monthModelDayOfMonth7Color = 0;
    int monthModelDayOfMonth8Color = 0;
    int monthModelDayOfMonth9Color = 0;
    int monthModelDayOfMonth10Color = 0;
    int monthModelDayOfMonth11Color = 0;
    int monthModelDayOfMonth12Color = 0;
    int monthModelDayOfMonth13Color = 0;
    int monthModelDayOfMonth14Color = 0;
    int monthModelDayOfMonth15Color = 0;
    int monthModelDayOfMonth16Color = 0;
    int monthModelDayOfMonth17Color = 0;
    int monthModelDayOfMonth18Color = 0;
    int monthModelDayOfMonth19Color = 0;
    int monthModelDayOfMonth20Color = 0;
    int monthModelDayOfMonth21Color = 0;
    int monthModelDayOfMonth22Color = 0;
    int monthModelDayOfMonth23Color = 0;
    int monthModelDayOfMonth24Color = 0;
    int monthModelDayOfMonth25Color = 0;
    int monthModelDayOfMonth26Color = 0;
    int monthModelDayOfMonth27Color = 0;
    int monthModelDayOfMonth28Color = 0;
    int monthModelDayOfMonth29Color = 0;
    int monthModelDayOfMonth30Color = 0;
    int monthModelDayOfMonth31Color = 0;
    // 0x5f3 is the union of every month-model bit with 0x400. When none of these bits is set, no
    // month value below is computed and the locals keep their defaults. Those defaults never reach
    // a view, because the apply stage skips those views under the same masks.
    if ((dirtyFlags & 0x5f3L) != 0) {
      // 0x421 is 0x400, 0x20 and 0x1: a full rebind, property id 10 or a new month model refreshes
      // the per-month count.
      if ((dirtyFlags & 0x421L) != 0) {
        if (monthModel != null) {
          // With a null model the count stays 0, and the text below is built with the quantity 0.
          monthModelPerMonth = monthModel.getPerMonth();
        }
        this.perMonthText.getResources().getQuantityString(R.plurals.repeat_permonth_num,
            monthModelPerMonth, Integer.valueOf(monthModelPerMonth));
        // The count both picks the plural form for the current locale and fills the number
        // placeholder. For example, a count of 3 yields the resource's plural text for 3 with 3
        // inserted.
        perMonthString = this.perMonthText.getResources().getQuantityString(R.plurals.repeat_permonth_num,
            monthModelPerMonth, Integer.valueOf(monthModelPerMonth));
      }
      // The month type is read for any month-model bit except the list bit alone, because the tips
      // text chosen near the end of the pass depends on it as well as the toggles do.
      if ((dirtyFlags & 0x5f1L) != 0) {
        if (monthModel != null) {
          monthModelMonthType = monthModel.getMonthType();
        }
        // Type 0 selects the date mode. Every other value, including one not handled below, falls
        // to the non-date branches.
        monthModelMonthTypeInt0 = monthModelMonthType == 0;
        if ((dirtyFlags & 0x411L) != 0) {
          if (monthModelMonthTypeInt0) {
            dirtyFlags = dirtyFlags | 0x4000000L | 0x1000000000000L;
          } else {
            dirtyFlags = dirtyFlags | 0x2000000L | 0x800000000000L;
          }
        }
        // Exactly one of the two extra bits is set here: 0x40000 for type 0, which later builds
        // the day-name tips, or 0x20000 for any other type, which builds the week-name tips. The
        // tips stage further down reads only these two bits.
        if ((dirtyFlags & 0x5f1L) != 0) {
          if (monthModelMonthTypeInt0) {
            dirtyFlagsExtra |= 0x40000L;
          } else {
            dirtyFlagsExtra |= 0x20000L;
          }
        }
        // Type 0 shows the date layout and gives monthDateText the selected color. For any other
        // type the date layout is GONE and the text takes the normal color.
        if ((dirtyFlags & 0x411L) != 0) {
          monthDateColor = monthModelMonthTypeInt0
              ? getColorFromResource(this.monthDateText, R.color.month_type_selected)
              : getColorFromResource(this.monthDateText, R.color.month_type_normal);
          monthDateLayoutVisibility = monthModelMonthTypeInt0 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x411L) != 0) {
          // Type 1 is the week mode: its layout becomes VISIBLE and monthWeekText takes the
          // selected color. A type other than 0 or 1, such as 2, leaves both layouts GONE and both
          // toggle texts in the normal color.
          boolean monthModelMonthTypeInt1 = monthModelMonthType == 1;
          if ((dirtyFlags & 0x411L) != 0) {
            if (monthModelMonthTypeInt1) {
              dirtyFlags |= 0x4000000000000000L;
              dirtyFlagsExtra |= 0x10L;
            } else {
              dirtyFlags |= 0x2000000000000000L;
              dirtyFlagsExtra |= 0x8L;
            }
          }
          monthWeekLayoutVisibility = monthModelMonthTypeInt1 ? View.VISIBLE : View.GONE;
          monthWeekColor = monthModelMonthTypeInt1
              ? getColorFromResource(this.monthWeekText, R.color.month_type_selected)
              : getColorFromResource(this.monthWeekText, R.color.month_type_normal);
        }
      }
      // 0x403 covers a full rebind, a new month model and a change inside the day list. All 32
      // entries are re-read even if only one of them changed.
      if ((dirtyFlags & 0x403L) != 0) {
        if (monthModel != null) {
          monthModelDayOfMonth = monthModel.getDayOfMonth();
        }
        // Registering on every such pass makes the observer follow whichever list the model
        // currently returns, and drops it when the list is null. Later edits to a list the model
        // no longer returns then stop causing rebinds.
        updateRegistration(1, monthModelDayOfMonth);
        // getFromList yields null for any index past the end of the list. A list shorter than 32
        // entries leaves the trailing buttons with null, and with a null list every entry stays
        // null.
        if (monthModelDayOfMonth != null) {
          monthModelDayOfMonth19 = getFromList(monthModelDayOfMonth, 19);
          monthModelDayOfMonth25 = getFromList(monthModelDayOfMonth, 25);
          monthModelDayOfMonth7 = getFromList(monthModelDayOfMonth, 7);
          monthModelDayOfMonth31 = getFromList(monthModelDayOfMonth, 31);
          monthModelDayOfMonth1 = getFromList(monthModelDayOfMonth, 1);
          monthModelDayOfMonth20 = getFromList(monthModelDayOfMonth, 20);
          monthModelDayOfMonth13 = getFromList(monthModelDayOfMonth, 13);
          monthModelDayOfMonth2 = getFromList(monthModelDayOfMonth, 2);
          monthModelDayOfMonth18 = getFromList(monthModelDayOfMonth, 18);
          monthModelDayOfMonth26 = getFromList(monthModelDayOfMonth, 26);
          monthModelDayOfMonth24 = getFromList(monthModelDayOfMonth, 24);
          monthModelDayOfMonth30 = getFromList(monthModelDayOfMonth, 30);
          monthModelDayOfMonth14 = getFromList(monthModelDayOfMonth, 14);
          monthModelDayOfMonth3 = getFromList(monthModelDayOfMonth, 3);
          monthModelDayOfMonth8 = getFromList(monthModelDayOfMonth, 8);
          monthModelDayOfMonth4 = getFromList(monthModelDayOfMonth, 4);
          monthModelDayOfMonth16 = getFromList(monthModelDayOfMonth, 16);
          monthModelDayOfMonth28 = getFromList(monthModelDayOfMonth, 28);
          monthModelDayOfMonth23 = getFromList(monthModelDayOfMonth, 23);
          monthModelDayOfMonth9 = getFromList(monthModelDayOfMonth, 9);
          monthModelDayOfMonth10 = getFromList(monthModelDayOfMonth, 10);
          monthModelDayOfMonth29 = getFromList(monthModelDayOfMonth, 29);
          monthModelDayOfMonth15 = getFromList(monthModelDayOfMonth, 15);
          monthModelDayOfMonth21 = getFromList(monthModelDayOfMonth, 21);
          monthModelDayOfMonth0 = getFromList(monthModelDayOfMonth, 0);
          monthModelDayOfMonth12 = getFromList(monthModelDayOfMonth, 12);
          monthModelDayOfMonth6 = getFromList(monthModelDayOfMonth, 6);
          monthModelDayOfMonth17 = getFromList(monthModelDayOfMonth, 17);
          monthModelDayOfMonth27 = getFromList(monthModelDayOfMonth, 27);
          monthModelDayOfMonth5 = getFromList(monthModelDayOfMonth, 5);
          monthModelDayOfMonth22 = getFromList(monthModelDayOfMonth, 22);
          monthModelDayOfMonth11 = getFromList(monthModelDayOfMonth, 11);
        }
        // safeUnbox turns a null entry into false, so a missing or null day counts as unselected.
        // For a 31-entry list, index 31 is null and dayButton31 gets the normal color.
        boolean monthModelDayOfMonth19Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth19);
        boolean monthModelDayOfMonth25Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth25);
        boolean monthModelDayOfMonth7Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth7);
        boolean monthModelDayOfMonth31Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth31);
        boolean monthModelDayOfMonth1Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth1);
        boolean monthModelDayOfMonth20Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth20);
        boolean monthModelDayOfMonth13Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth13);
        boolean monthModelDayOfMonth2Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth2);
        boolean monthModelDayOfMonth18Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth18);
        boolean monthModelDayOfMonth26Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth26);
        boolean monthModelDayOfMonth24Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth24);
        boolean monthModelDayOfMonth30Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth30);
        boolean monthModelDayOfMonth14Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth14);
        boolean monthModelDayOfMonth3Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth3);
        boolean monthModelDayOfMonth8Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth8);
        boolean monthModelDayOfMonth4Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth4);
        boolean monthModelDayOfMonth16Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth16);
        boolean monthModelDayOfMonth28Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth28);
        boolean monthModelDayOfMonth23Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth23);
        boolean monthModelDayOfMonth9Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth9);
        boolean monthModelDayOfMonth10Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth10);
        boolean monthModelDayOfMonth29Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth29);
        boolean monthModelDayOfMonth15Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth15);
        boolean monthModelDayOfMonth21Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth21);
        boolean monthModelDayOfMonth0Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth0);
        boolean monthModelDayOfMonth12Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth12);
        boolean monthModelDayOfMonth6Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth6);
        boolean monthModelDayOfMonth17Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth17);
        boolean monthModelDayOfMonth27Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth27);
        boolean monthModelDayOfMonth5Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth5);
        boolean monthModelDayOfMonth22Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth22);
        boolean monthModelDayOfMonth11Bool = DynamicUtil.safeUnbox(monthModelDayOfMonth11);
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth19Bool) {
            dirtyFlags |= 0x1000000000000000L;
          } else {
            dirtyFlags |= 0x800000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth25Bool) {
            dirtyFlags |= 0x10000000000L;
          } else {
            dirtyFlags |= 0x8000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth7Bool) {
            dirtyFlags |= 0x40000L;
          } else {
            dirtyFlags |= 0x20000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth31Bool) {
            dirtyFlags |= 0x400000000000L;
          } else {
            dirtyFlags |= 0x200000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth1Bool) {
            dirtyFlags |= 0x1000000L;
          } else {
            dirtyFlags |= 0x800000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth20Bool) {
            dirtyFlags |= 0x400000000000000L;
          } else {
            dirtyFlags |= 0x200000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth13Bool) {
            dirtyFlags |= 0x100000000L;
          } else {
            dirtyFlags |= 0x80000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth2Bool) {
            dirtyFlags |= 0x40000000000L;
          } else {
            dirtyFlags |= 0x20000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth18Bool) {
            dirtyFlagsExtra |= 0x400L;
          } else {
            dirtyFlagsExtra |= 0x200L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth26Bool) {
            dirtyFlagsExtra |= 0x4000L;
          } else {
            dirtyFlagsExtra |= 0x2000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth24Bool) {
            dirtyFlagsExtra |= 0x100L;
          } else {
            dirtyFlagsExtra |= 0x80L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth30Bool) {
            dirtyFlags |= 0x100000L;
          } else {
            dirtyFlags |= 0x80000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth14Bool) {
            dirtyFlags |= 0x40000000L;
          } else {
            dirtyFlags |= 0x20000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth3Bool) {
            dirtyFlagsExtra |= 0x4L;
          } else {
            dirtyFlagsExtra |= 0x2L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth8Bool) {
            dirtyFlags |= 0x4000000000L;
          } else {
            dirtyFlags |= 0x2000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth4Bool) {
            dirtyFlags |= 0x10000L;
          } else {
            dirtyFlags |= 0x8000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth16Bool) {
            dirtyFlagsExtra |= 0x400000L;
          } else {
            dirtyFlagsExtra |= 0x200000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth28Bool) {
            dirtyFlagsExtra |= 0x100000L;
          } else {
            dirtyFlagsExtra |= 0x80000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth23Bool) {
            dirtyFlags |= 0x100000000000L;
          } else {
            dirtyFlags |= 0x80000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth9Bool) {
            dirtyFlags |= 0x1000000000L;
          } else {
            dirtyFlags |= 0x800000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth10Bool) {
            dirtyFlagsExtra |= 0x10000L;
          } else {
            dirtyFlagsExtra |= 0x8000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth29Bool) {
            dirtyFlags |= 0x1000L;
          } else {
            dirtyFlags |= 0x800L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth15Bool) {
            dirtyFlags |= 0x400000000L;
          } else {
            dirtyFlags |= 0x200000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth21Bool) {
            dirtyFlags |= 0x10000000000000L;
          } else {
            dirtyFlags |= 0x8000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth0Bool) {
            dirtyFlagsExtra |= 0x1L;
          } else {
            dirtyFlags |= 0x8000000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth12Bool) {
            dirtyFlags |= 0x10000000L;
          } else {
            dirtyFlags |= 0x8000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth6Bool) {
            dirtyFlags |= 0x400000L;
          } else {
            dirtyFlags |= 0x200000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth17Bool) {
            dirtyFlags |= 0x4000000000000L;
          } else {
            dirtyFlags |= 0x2000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth27Bool) {
            dirtyFlags |= 0x40000000000000L;
          } else {
            dirtyFlags |= 0x20000000000000L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth5Bool) {
            dirtyFlagsExtra |= 0x40L;
          } else {
            dirtyFlagsExtra |= 0x20L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth22Bool) {
            dirtyFlagsExtra |= 0x1000L;
          } else {
            dirtyFlagsExtra |= 0x800L;
          }
        }
        if ((dirtyFlags & 0x403L) != 0) {
          if (monthModelDayOfMonth11Bool) {
            dirtyFlags |= 0x4000L;
          } else {
            dirtyFlags |= 0x2000L;
          }
        }
        // selected days use the button color, the rest the normal color
        monthModelDayOfMonth19Color = monthModelDayOfMonth19Bool
            ? getColorFromResource(this.dayButton19, R.color.button_background_xui)
            : getColorFromResource(this.dayButton19, R.color.month_type_normal);
        monthModelDayOfMonth25Color = monthModelDayOfMonth25Bool
            ? getColorFromResource(this.dayButton25, R.color.button_background_xui)
            : getColorFromResource(this.dayButton25, R.color.month_type_normal);
        monthModelDayOfMonth7Color = monthModelDayOfMonth7Bool
            ? getColorFromResource(this.dayButton7, R.color.button_background_xui)
            : getColorFromResource(this.dayButton7, R.color.month_type_normal);
        monthModelDayOfMonth31Color = monthModelDayOfMonth31Bool
            ? getColorFromResource(this.dayButton31, R.color.button_background_xui)
            : getColorFromResource(this.dayButton31, R.color.month_type_normal);
        monthModelDayOfMonth1Color = monthModelDayOfMonth1Bool
            ? getColorFromResource(this.dayButton1, R.color.button_background_xui)
            : getColorFromResource(this.dayButton1, R.color.month_type_normal);
        monthModelDayOfMonth20Color = monthModelDayOfMonth20Bool
            ? getColorFromResource(this.dayButton20, R.color.button_background_xui)
            : getColorFromResource(this.dayButton20, R.color.month_type_normal);
        monthModelDayOfMonth13Color = monthModelDayOfMonth13Bool
            ? getColorFromResource(this.dayButton13, R.color.button_background_xui)
            : getColorFromResource(this.dayButton13, R.color.month_type_normal);
        monthModelDayOfMonth2Color = monthModelDayOfMonth2Bool
            ? getColorFromResource(this.dayButton2, R.color.button_background_xui)
            : getColorFromResource(this.dayButton2, R.color.month_type_normal);
        monthModelDayOfMonth18Color = monthModelDayOfMonth18Bool
            ? getColorFromResource(this.dayButton18, R.color.button_background_xui)
            : getColorFromResource(this.dayButton18, R.color.month_type_normal);
        monthModelDayOfMonth26Color = monthModelDayOfMonth26Bool
            ? getColorFromResource(this.dayButton26, R.color.button_background_xui)
            : getColorFromResource(this.dayButton26, R.color.month_type_normal);
        monthModelDayOfMonth24Color = monthModelDayOfMonth24Bool
            ? getColorFromResource(this.dayButton24, R.color.button_background_xui)
            : getColorFromResource(this.dayButton24, R.color.month_type_normal);
        monthModelDayOfMonth30Color = monthModelDayOfMonth30Bool
            ? getColorFromResource(this.dayButton30, R.color.button_background_xui)
            : getColorFromResource(this.dayButton30, R.color.month_type_normal);
        monthModelDayOfMonth14Color = monthModelDayOfMonth14Bool
            ? getColorFromResource(this.dayButton14, R.color.button_background_xui)
            : getColorFromResource(this.dayButton14, R.color.month_type_normal);
        monthModelDayOfMonth3Color = monthModelDayOfMonth3Bool
            ? getColorFromResource(this.dayButton3, R.color.button_background_xui)
            : getColorFromResource(this.dayButton3, R.color.month_type_normal);
        monthModelDayOfMonth8Color = monthModelDayOfMonth8Bool
            ? getColorFromResource(this.dayButton8, R.color.button_background_xui)
            : getColorFromResource(this.dayButton8, R.color.month_type_normal);
        monthModelDayOfMonth4Color = monthModelDayOfMonth4Bool
            ? getColorFromResource(this.dayButton4, R.color.button_background_xui)
            : getColorFromResource(this.dayButton4, R.color.month_type_normal);
        monthModelDayOfMonth16Color = monthModelDayOfMonth16Bool
            ? getColorFromResource(this.dayButton16, R.color.button_background_xui)
            : getColorFromResource(this.dayButton16, R.color.month_type_normal);
        monthModelDayOfMonth28Color = monthModelDayOfMonth28Bool
            ? getColorFromResource(this.dayButton28, R.color.button_background_xui)
            : getColorFromResource(this.dayButton28, R.color.month_type_normal);
        monthModelDayOfMonth23Color = monthModelDayOfMonth23Bool
            ? getColorFromResource(this.dayButton23, R.color.button_background_xui)
            : getColorFromResource(this.dayButton23, R.color.month_type_normal);
        monthModelDayOfMonth9Color = monthModelDayOfMonth9Bool
            ? getColorFromResource(this.dayButton9, R.color.button_background_xui)
            : getColorFromResource(this.dayButton9, R.color.month_type_normal);
        monthModelDayOfMonth10Color = monthModelDayOfMonth10Bool
            ? getColorFromResource(this.dayButton10, R.color.button_background_xui)
            : getColorFromResource(this.dayButton10, R.color.month_type_normal);
        monthModelDayOfMonth29Color = monthModelDayOfMonth29Bool
            ? getColorFromResource(this.dayButton29, R.color.button_background_xui)
            : getColorFromResource(this.dayButton29, R.color.month_type_normal);
        monthModelDayOfMonth15Color = monthModelDayOfMonth15Bool
            ? getColorFromResource(this.dayButton15, R.color.button_background_xui)
            : getColorFromResource(this.dayButton15, R.color.month_type_normal);
        monthModelDayOfMonth21Color = monthModelDayOfMonth21Bool
            ? getColorFromResource(this.dayButton21, R.color.button_background_xui)
            : getColorFromResource(this.dayButton21, R.color.month_type_normal);
        // Button 0 follows the same rule as the rest, using list index 0. In every pair here, the
        // list index equals the button number.
        monthModelDayOfMonth0Color = monthModelDayOfMonth0Bool
            ? getColorFromResource(this.dayButton0, R.color.button_background_xui)
            : getColorFromResource(this.dayButton0, R.color.month_type_normal);
        monthModelDayOfMonth12Color = monthModelDayOfMonth12Bool
            ? getColorFromResource(this.dayButton12, R.color.button_background_xui)
            : getColorFromResource(this.dayButton12, R.color.month_type_normal);
        monthModelDayOfMonth6Color = monthModelDayOfMonth6Bool
            ? getColorFromResource(this.dayButton6, R.color.button_background_xui)
            : getColorFromResource(this.dayButton6, R.color.month_type_normal);
        monthModelDayOfMonth17Color = monthModelDayOfMonth17Bool
            ? getColorFromResource(this.dayButton17, R.color.button_background_xui)
            : getColorFromResource(this.dayButton17, R.color.month_type_normal);
        monthModelDayOfMonth27Color = monthModelDayOfMonth27Bool
            ? getColorFromResource(this.dayButton27, R.color.button_background_xui)
            : getColorFromResource(this.dayButton27, R.color.month_type_normal);
        monthModelDayOfMonth5Color = monthModelDayOfMonth5Bool
            ? getColorFromResource(this.dayButton5, R.color.button_background_xui)
            : getColorFromResource(this.dayButton5, R.color.month_type_normal);
        monthModelDayOfMonth22Color = monthModelDayOfMonth22Bool
            ? getColorFromResource(this.dayButton22, R.color.button_background_xui)
            : getColorFromResource(this.dayButton22, R.color.month_type_normal);
        monthModelDayOfMonth11Color = monthModelDayOfMonth11Bool
            ? getColorFromResource(this.dayButton11, R.color.button_background_xui)
            : getColorFromResource(this.dayButton11, R.color.month_type_normal);
      }
    }
    // 0x604 covers a full rebind, a new reminder model and reminder property id 13.
    if ((dirtyFlags & 0x604L) != 0) {
      if (reminderModel != null) {
        // With a null reminder model the type stays 0, which falls into the hidden case below.
        reminderModelType = reminderModel.getType();
      }
      // Only type 2 makes the scroll view VISIBLE. Any other type, including the 0 used for a null
      // reminder model, hides the whole screen content with GONE.
      boolean reminderModelTypeInt2 = reminderModelType == 2;
      if ((dirtyFlags & 0x604L) != 0) {
        if (reminderModelTypeInt2) {
          dirtyFlags |= 0x100000000000000L;
        } else {
          dirtyFlags |= 0x80000000000000L;
        }
      }
      scrollViewVisibility = reminderModelTypeInt2 ? View.VISIBLE : View.GONE;
    }
    // perMonth was read above only under 0x421. A pass triggered only by property id 16 (bit 0x80)
    // would therefore still hold 0 here, so the count is re-read whenever a tips string is about
    // to be built, keeping the tips number right.
    if ((dirtyFlagsExtra & 0x60000L) != 0 && monthModel != null) {
      monthModelPerMonth = monthModel.getPerMonth();
    }
    // Week-mode tips: the count selects the plural form and is inserted together with the two week
    // names. The names stay null when the model is null.
    if ((dirtyFlagsExtra & 0x20000L) != 0) {
      if (monthModel != null) {
        monthModelWeekName2 = monthModel.getWeekName2();
        monthModelWeekName1 = monthModel.getWeekName1();
      }
      monthTips2String = this.monthTipsText.getResources().getQuantityString(R.plurals.repeat_month_tips2,
          monthModelPerMonth, Integer.valueOf(monthModelPerMonth), monthModelWeekName1, monthModelWeekName2);
    }
    // Date-mode tips: the count selects the plural form and is inserted together with the day
    // name, which stays null when the model is null.
    if ((dirtyFlagsExtra & 0x40000L) != 0) {
      if (monthModel != null) {
        monthModelDayName = monthModel.getDayName();
      }
      monthTipsString = this.monthTipsText.getResources().getQuantityString(R.plurals.repeat_month_tips,
          monthModelPerMonth, Integer.valueOf(monthModelPerMonth), monthModelDayName);
    }
    // Picks the string built above for the current mode. The extra bit and this choice both come
    // from monthModelMonthTypeInt0 in the same pass, so the chosen string is never the one left
    // unbuilt.
    if ((dirtyFlags & 0x5f1L) != 0) {
      monthTipsTextString = monthModelMonthTypeInt0 ? monthTipsString : monthTips2String;
    }

    // Both pickers are set up by static adapters on RepeatActivity, from the month model, only on
    // a full rebind or when the model is set or changed as a whole. Changes reported under a
    // specific property id do not re-run them.
    if ((dirtyFlags & 0x401L) != 0) {
      RepeatActivity.bindWeekdayPicker(this.weekNumberPicker, monthModel);
      RepeatActivity.bindWeekNumberPicker(this.weekdayPicker, monthModel);
    }
    // View.VISIBLE is 0, so the local's default would show the view. Applying it only under the
    // mask that computed it keeps that default from ever reaching the scroll view.
    if ((dirtyFlags & 0x604L) != 0) {
      this.scrollView.setVisibility(scrollViewVisibility);
    }
    // Each button gets its background from RepeatActivity.setSelectedBackground with the raw
    // entry, which may be null, and its text color from the value computed above.
    if ((dirtyFlags & 0x403L) != 0) {
      RepeatActivity.setSelectedBackground(this.dayButton6, monthModelDayOfMonth6);
      this.dayButton6.setTextColor(monthModelDayOfMonth6Color);
      RepeatActivity.setSelectedBackground(this.dayButton7, monthModelDayOfMonth7);
      this.dayButton7.setTextColor(monthModelDayOfMonth7Color);
      RepeatActivity.setSelectedBackground(this.dayButton8, monthModelDayOfMonth8);
      this.dayButton8.setTextColor(monthModelDayOfMonth8Color);
      RepeatActivity.setSelectedBackground(this.dayButton9, monthModelDayOfMonth9);
      this.dayButton9.setTextColor(monthModelDayOfMonth9Color);
      RepeatActivity.setSelectedBackground(this.dayButton10, monthModelDayOfMonth10);
      this.dayButton10.setTextColor(monthModelDayOfMonth10Color);
      RepeatActivity.setSelectedBackground(this.dayButton11, monthModelDayOfMonth11);
      this.dayButton11.setTextColor(monthModelDayOfMonth11Color);
      RepeatActivity.setSelectedBackground(this.dayButton12, monthModelDayOfMonth12);
      this.dayButton12.setTextColor(monthModelDayOfMonth12Color);
      RepeatActivity.setSelectedBackground(this.dayButton13, monthModelDayOfMonth13);
      this.dayButton13.setTextColor(monthModelDayOfMonth13Color);
      RepeatActivity.setSelectedBackground(this.dayButton14, monthModelDayOfMonth14);
      this.dayButton14.setTextColor(monthModelDayOfMonth14Color);
      RepeatActivity.setSelectedBackground(this.dayButton15, monthModelDayOfMonth15);
      this.dayButton15.setTextColor(monthModelDayOfMonth15Color);
      RepeatActivity.setSelectedBackground(this.dayButton16, monthModelDayOfMonth16);
      this.dayButton16.setTextColor(monthModelDayOfMonth16Color);
      RepeatActivity.setSelectedBackground(this.dayButton17, monthModelDayOfMonth17);
      this.dayButton17.setTextColor(monthModelDayOfMonth17Color);
      RepeatActivity.setSelectedBackground(this.dayButton18, monthModelDayOfMonth18);
      this.dayButton18.setTextColor(monthModelDayOfMonth18Color);
      RepeatActivity.setSelectedBackground(this.dayButton19, monthModelDayOfMonth19);
      this.dayButton19.setTextColor(monthModelDayOfMonth19Color);
      RepeatActivity.setSelectedBackground(this.dayButton20, monthModelDayOfMonth20);
      this.dayButton20.setTextColor(monthModelDayOfMonth20Color);
      RepeatActivity.setSelectedBackground(this.dayButton21, monthModelDayOfMonth21);
      this.dayButton21.setTextColor(monthModelDayOfMonth21Color);
      RepeatActivity.setSelectedBackground(this.dayButton22, monthModelDayOfMonth22);
      this.dayButton22.setTextColor(monthModelDayOfMonth22Color);
      RepeatActivity.setSelectedBackground(this.dayButton23, monthModelDayOfMonth23);
      this.dayButton23.setTextColor(monthModelDayOfMonth23Color);
      RepeatActivity.setSelectedBackground(this.dayButton24, monthModelDayOfMonth24);
      this.dayButton24.setTextColor(monthModelDayOfMonth24Color);
      RepeatActivity.setSelectedBackground(this.dayButton25, monthModelDayOfMonth25);
      this.dayButton25.setTextColor(monthModelDayOfMonth25Color);
      RepeatActivity.setSelectedBackground(this.dayButton26, monthModelDayOfMonth26);
      this.dayButton26.setTextColor(monthModelDayOfMonth26Color);
      RepeatActivity.setSelectedBackground(this.dayButton27, monthModelDayOfMonth27);
      this.dayButton27.setTextColor(monthModelDayOfMonth27Color);
      RepeatActivity.setSelectedBackground(this.dayButton28, monthModelDayOfMonth28);
      this.dayButton28.setTextColor(monthModelDayOfMonth28Color);
      RepeatActivity.setSelectedBackground(this.dayButton29, monthModelDayOfMonth29);
      this.dayButton29.setTextColor(monthModelDayOfMonth29Color);
      RepeatActivity.setSelectedBackground(this.dayButton30, monthModelDayOfMonth30);
      this.dayButton30.setTextColor(monthModelDayOfMonth30Color);
      RepeatActivity.setSelectedBackground(this.dayButton31, monthModelDayOfMonth31);
      this.dayButton31.setTextColor(monthModelDayOfMonth31Color);
      RepeatActivity.setSelectedBackground(this.dayButton0, monthModelDayOfMonth0);
      this.dayButton0.setTextColor(monthModelDayOfMonth0Color);
      RepeatActivity.setSelectedBackground(this.dayButton1, monthModelDayOfMonth1);
      this.dayButton1.setTextColor(monthModelDayOfMonth1Color);
      RepeatActivity.setSelectedBackground(this.dayButton2, monthModelDayOfMonth2);
      this.dayButton2.setTextColor(monthModelDayOfMonth2Color);
      RepeatActivity.setSelectedBackground(this.dayButton3, monthModelDayOfMonth3);
      this.dayButton3.setTextColor(monthModelDayOfMonth3Color);
      RepeatActivity.setSelectedBackground(this.dayButton4, monthModelDayOfMonth4);
      this.dayButton4.setTextColor(monthModelDayOfMonth4Color);
      RepeatActivity.setSelectedBackground(this.dayButton5, monthModelDayOfMonth5);
      this.dayButton5.setTextColor(monthModelDayOfMonth5Color);
    }
    // Listeners are attached only on a full rebind, because the listener objects never change and
    // they look up mEventClick and the day list at tap time. For example, dayButton6 gets
    // mCallback72, id 9, which case 9 maps back to list index 6.
    if ((dirtyFlags & 0x400L) != 0) {
      this.dayButton6.setOnClickListener(mCallback72);
      this.dayButton7.setOnClickListener(mCallback73);
      this.dayButton8.setOnClickListener(mCallback74);
      this.dayButton9.setOnClickListener(mCallback75);
      this.dayButton10.setOnClickListener(mCallback76);
      this.dayButton11.setOnClickListener(mCallback77);
      this.dayButton12.setOnClickListener(mCallback78);
      this.dayButton13.setOnClickListener(mCallback79);
      this.dayButton14.setOnClickListener(mCallback80);
      this.dayButton15.setOnClickListener(mCallback81);
      this.dayButton16.setOnClickListener(mCallback82);
      this.dayButton17.setOnClickListener(mCallback83);
      this.dayButton18.setOnClickListener(mCallback84);
      this.dayButton19.setOnClickListener(mCallback85);
      this.dayButton20.setOnClickListener(mCallback86);
      this.dayButton21.setOnClickListener(mCallback87);
      this.dayButton22.setOnClickListener(mCallback88);
      this.dayButton23.setOnClickListener(mCallback89);
      this.dayButton24.setOnClickListener(mCallback90);
      this.dayButton25.setOnClickListener(mCallback91);
      this.dayButton26.setOnClickListener(mCallback92);
      this.dayButton27.setOnClickListener(mCallback93);
      this.dayButton28.setOnClickListener(mCallback94);
      this.dayButton29.setOnClickListener(mCallback95);
      this.dayButton30.setOnClickListener(mCallback96);
      this.dayButton31.setOnClickListener(mCallback97);
      // repeatLayout carries id 35, which calls showMonthDayPicker instead of toggling a day.
      this.repeatLayout.setOnClickListener(mCallback98);
      this.dayButton0.setOnClickListener(mCallback66);
      this.dayButton1.setOnClickListener(mCallback67);
      this.dayButton2.setOnClickListener(mCallback68);
      this.dayButton3.setOnClickListener(mCallback69);
      this.dayButton4.setOnClickListener(mCallback70);
      this.dayButton5.setOnClickListener(mCallback71);
      // Both mode toggles report through onMonthTypeClicked, with ids 1 and 2, and the handler
      // receives the tapped view to tell them apart.
      this.monthDateText.setOnClickListener(mCallback64);
      this.monthWeekText.setOnClickListener(mCallback65);
    }
    // Visibility and colors for both toggles are applied together from one type reading. With type
    // 0, the date layout is shown and its text highlighted, while the week layout is hidden and
    // its text is plain.
    if ((dirtyFlags & 0x411L) != 0) {
      this.monthDateLayout.setVisibility(monthDateLayoutVisibility);
      this.monthWeekLayout.setVisibility(monthWeekLayoutVisibility);
      this.monthDateText.setTextColor(monthDateColor);
      this.monthWeekText.setTextColor(monthWeekColor);
    }
    // TextViewBindingAdapter.setText leaves the view alone when the new text equals the current
    // one, so an unchanged count causes no needless relayout.
    if ((dirtyFlags & 0x421L) != 0) {
      TextViewBindingAdapter.setText(this.perMonthText, perMonthString);
    }
    // Written for any month-model bit except the list bit alone, using whichever tips string this
    // pass built.
    if ((dirtyFlags & 0x5f1L) != 0) {
      TextViewBindingAdapter.setText(this.monthTipsText, monthTipsTextString);
    }
  }

  // sourceId 1 and 2: month type texts, 3..34: days 0..31, 35: repeat layout
  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // Runs on the UI thread for each tap. Every case quietly does nothing when the handler, or for
    // day taps the month model or its list, is absent, so taps before the setters run have no
    // effect.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            // The same handler method serves both mode toggles; only the view argument differs
            // between ids 1 and 2.
            eventClick.onMonthTypeClicked(callbackArg_0);
        }
        break;
      }
      // Identical to case 1 apart from the view it arrives with, which is monthWeekText.
      case 2: {
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            eventClick.onMonthTypeClicked(callbackArg_0);
        }
        break;
      }
      // Day cases read the entry at tap time rather than reusing the last pass's value, so the
      // handler gets the list's current value. The index passed is the source id minus 3, here 0.
      case 3: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    // The Boolean may be null when the list is shorter than the index, and it is
                    // passed on unchanged. The handler, not this binding, decides what toggling
                    // means and whether the list changes.
                    Boolean monthModelDayOfMonth0 = getFromList(monthModelDayOfMonth, 0);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth0, 0);
                }
            }
        }
        break;
      }
      case 4: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth1 = getFromList(monthModelDayOfMonth, 1);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth1, 1);
                }
            }
        }
        break;
      }
      case 5: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth2 = getFromList(monthModelDayOfMonth, 2);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth2, 2);
                }
            }
        }
        break;
      }
      case 6: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth3 = getFromList(monthModelDayOfMonth, 3);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth3, 3);
                }
            }
        }
        break;
      }
      case 7: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth4 = getFromList(monthModelDayOfMonth, 4);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth4, 4);
                }
            }
        }
        break;
      }
      case 8: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth5 = getFromList(monthModelDayOfMonth, 5);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth5, 5);
                }
            }
        }
        break;
      }
      // Id 9 comes from dayButton6 through mCallback72 and reports index 6, following the same id
      // minus 3 rule.
      case 9: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth6 = getFromList(monthModelDayOfMonth, 6);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth6, 6);
                }
            }
        }
        break;
      }
      case 10: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth7 = getFromList(monthModelDayOfMonth, 7);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth7, 7);
                }
            }
        }
        break;
      }
      case 11: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth8 = getFromList(monthModelDayOfMonth, 8);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth8, 8);
                }
            }
        }
        break;
      }
      case 12: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth9 = getFromList(monthModelDayOfMonth, 9);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth9, 9);
                }
            }
        }
        break;
      }
      case 13: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth10 = getFromList(monthModelDayOfMonth, 10);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth10, 10);
                }
            }
        }
        break;
      }
      case 14: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth11 = getFromList(monthModelDayOfMonth, 11);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth11, 11);
                }
            }
        }
        break;
      }
      case 15: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth12 = getFromList(monthModelDayOfMonth, 12);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth12, 12);
                }
            }
        }
        break;
      }
      case 16: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth13 = getFromList(monthModelDayOfMonth, 13);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth13, 13);
                }
            }
        }
        break;
      }
      case 17: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth14 = getFromList(monthModelDayOfMonth, 14);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth14, 14);
                }
            }
        }
        break;
      }
      case 18: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth15 = getFromList(monthModelDayOfMonth, 15);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth15, 15);
                }
            }
        }
        break;
      }
      case 19: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth16 = getFromList(monthModelDayOfMonth, 16);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth16, 16);
                }
            }
        }
        break;
      }
      case 20: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth17 = getFromList(monthModelDayOfMonth, 17);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth17, 17);
                }
            }
        }
        break;
      }
      case 21: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth18 = getFromList(monthModelDayOfMonth, 18);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth18, 18);
                }
            }
        }
        break;
      }
      case 22: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth19 = getFromList(monthModelDayOfMonth, 19);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth19, 19);
                }
            }
        }
        break;
      }
      case 23: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth20 = getFromList(monthModelDayOfMonth, 20);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth20, 20);
                }
            }
        }
        break;
      }
      case 24: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth21 = getFromList(monthModelDayOfMonth, 21);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth21, 21);
                }
            }
        }
        break;
      }
      case 25: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth22 = getFromList(monthModelDayOfMonth, 22);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth22, 22);
                }
            }
        }
        break;
      }
      case 26: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth23 = getFromList(monthModelDayOfMonth, 23);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth23, 23);
                }
            }
        }
        break;
      }
      case 27: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth24 = getFromList(monthModelDayOfMonth, 24);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth24, 24);
                }
            }
        }
        break;
      }
      case 28: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth25 = getFromList(monthModelDayOfMonth, 25);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth25, 25);
                }
            }
        }
        break;
      }
      case 29: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth26 = getFromList(monthModelDayOfMonth, 26);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth26, 26);
                }
            }
        }
        break;
      }
      case 30: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth27 = getFromList(monthModelDayOfMonth, 27);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth27, 27);
                }
            }
        }
        break;
      }
      case 31: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth28 = getFromList(monthModelDayOfMonth, 28);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth28, 28);
                }
            }
        }
        break;
      }
      case 32: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth29 = getFromList(monthModelDayOfMonth, 29);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth29, 29);
                }
            }
        }
        break;
      }
      case 33: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth30 = getFromList(monthModelDayOfMonth, 30);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth30, 30);
                }
            }
        }
        break;
      }
      // The last day case: id 34 comes from dayButton31 and reads index 31, so the list needs 32
      // entries for this value to be non-null.
      case 34: {
        RepeatSettings monthModel = mMonthModel;
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            boolean monthModelNotNull = (monthModel) != (null);
            if (monthModelNotNull) {
                android.databinding.ObservableArrayList<Boolean> monthModelDayOfMonth = monthModel.getDayOfMonth();
                boolean monthModelDayOfMonthNotNull = (monthModelDayOfMonth) != (null);
                if (monthModelDayOfMonthNotNull) {
                    Boolean monthModelDayOfMonth31 = getFromList(monthModelDayOfMonth, 31);
                    eventClick.onMonthDayToggled(callbackArg_0, monthModelDayOfMonth31, 31);
                }
            }
        }
        break;
      }
      // Id 35 comes from repeatLayout and needs only the handler, not the month model or its list.
      case 35: {
        RepeatActivity.EventClick eventClick = mEventClick;
        boolean eventClickNotNull = (eventClick) != (null);
        if (eventClickNotNull) {
            eventClick.showMonthDayPicker();
        }
        break;
      }
      // Ids outside 1 to 35 are ignored; the constructor creates no listener with such an id.
      default:
        break;
    }
  }

  /**
   * Accepts only a root tagged with this layout's name. Any other tag, including none, throws a
   * RuntimeException naming the tag it found before any binding is built.
   */
  public static RepeatMonthBinding bind(View view, DataBindingComponent bindingComponent) {
      if (!"layout/repeat_month_0".equals(view.getTag())) {
          throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
      }
      // The new binding already has a full rebind pending from its constructor, so setting the
      // models before that pass runs lets a single pass bind everything.
      RepeatMonthBinding binding = new RepeatMonthBinding(bindingComponent, view);
      return binding;
  }

}
