/*
 * Creates or edits one reminder of four kinds held in reminderType: 1 custom, 4 anniversary, 5
 * countdown and 6 past-time. newInstance stores an id and a time. onActivityCreated then either
 * seeds a new reminder from that time (id -1) or queries the stored row, and onQueryComplete fills
 * the same fields and views from it. Click handlers, date and time pickers and choice dialogs keep
 * shared fields current: the two date values, the time, aheadTime, repeatType and the anniversary
 * and countdown bit masks. Saving turns these into ContentValues and inserts, updates, or deletes
 * and reinserts them through ReminderQueryHandler, whose callbacks close the activity.
 */
package com.lenovo.calendar.reminder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.main.SyncLoginPromptHelper;
import com.lenovo.calendar.newbuild.IconDialogFragment;
import com.lenovo.calendar.newbuild.IconEditText;
import com.lenovo.calendar.widget.AlertChoiceDialog;
import com.lenovo.calendar.widget.DateTimePicker;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.RecurrenceCalculator;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the ChoiceListener of the lead-time picker, since aheadPicker is created with this,
 * and as the click and touch listener for the type rows and fields wired in onCreateView.
 * Lifecycle order matters here. onAttach sets context and iconSize before onCreate reads the theme
 * with that context. The view fields from onCreateView must exist before onActivityCreated or
 * onQueryComplete touches them.
 */
public class EditReminder_fragment extends Fragment implements View.OnClickListener, View.OnTouchListener, AlertChoiceDialog.ChoiceListener, RemindDaysDialogFrag.OnRemindDaysSetListener {

	/** 正常layout */
	private LinearLayout normalLayout = null;
	/** 全天layout */
	private LinearLayout alldayLayout = null;
	/** 全天开关 */
	private Switch allDaySwitch;
	/** 事件标题 */
	private IconEditText titleEdit;
	/** 全天text */
	private TextView allDayText;
	/** 自定义text */
	private TextView customText;
	/** 纪念日text */
	private TextView rememberText;
	/** 倒数日text */
	private TextView countdownText;
	// 过去一段时间未做
	private TextView pastTimeText;
	/** 自定义layout */
	private LinearLayout customLayout;
	/** 纪念日layout */
	private LinearLayout rememberLayout;
	/** 倒数日layout */
	private LinearLayout countdownLayout;
	// 过去一段时间未做
	private LinearLayout pastTimeLayout;
	/** 自定义radiolayout */
	private RadioButton customRadio;
	/** 纪念日radiolayout */
	private RadioButton rememberRadio;
	/** 倒数日radio layout */
	private RadioButton countdownRadio;
	/** 自定义 */
	private LinearLayout customOptionsLayout;
	/** 纪念日 */
	private LinearLayout rememberOptionsLayout;
	/** 倒数日 */
	private LinearLayout countdownOptionsLayout;
	// 过去一段时间未做
	private LinearLayout pastTimeOptionsLayout;
	/** 日期标签（可显示农历） */
	private TextView rememberDateText;
	/** 倒数日和过去一段时间未做的日期标签 */
	private TextView reminderDateText;
	/** 提醒事件时间标签 */
	private TextView rememberTimeText;
	/**
	 * Set from the activity in onAttach. onCreate, the date formatters and the lunar helpers all
	 * read it, so they only work once the fragment is attached.
	 */
	private Context context;
	/** 自定义提醒时间类型标签 */
	private TextView customAlertText;
	/** 自定义提醒时间下拉按钮 */
	private ImageView customAlertArrow;
	/** 自定义重复类型标签 */
	private TextView customRepeatText;
	/** 自定义重复类型下拉按钮 */
	private ImageView customRepeatArrow;
	/** 纪念日提醒时间类型标签 */
	private TextView rememberTypeText;
	/** 纪念日提醒时间类型下拉按钮 */
	private ImageView rememberTypeArrow;
	/** 纪念日记录详细说明的EditText */
	private EditText rememberMemo;
	/** 公历checkBox */
	private CheckBox gregorianCheck;
	/** 农历checkBox */
	private CheckBox lunarCheck;
	/** 倒数日提醒时间类型标签 */
	private TextView countdownTypeText;
	/** 倒数日提醒时间类型下拉按钮 */
	private ImageView countdownTypeArrow;
	/** 倒数日记录详细说明的EditText */
	private EditText countdownMemo;
	// 过去一段时间未做
	/** 过去一段时间未做的开关 */
	private Switch pastTimeSwitch = null;
	/** 过去一段时间未做的说明 */
	private EditText pastTimeMemo = null;
	// 天数
	private EditText dayNumEdit = null;
	// 过去一段时间未做的单位
	private Spinner pastTimeSpinner = null;
	/** 选择日期对话框 */
	public DateTimePicker startDatePicker;
	/** 选择日期对话框 */
	public DateTimePicker endDatePicker;
	/** 选择时间对话框 */
	public DateTimePicker timePicker;
	/** 提前时间对话框 */
	public AlertChoiceDialog aheadPicker;
	/** 重复时间对话框 */
	public AlertChoiceDialog repeatPicker;
	/** 提醒时间对话框 */
	private AlertChoiceDialog alertPicker;
	/** 选择类型时候的颜色 */
	private ThemeManager2 colorTheme;
	/** 重复列表文本 */
	private CharSequence[] repeatItems;
	/** 当前显示的提醒类型掩码 */
	private int cardReminders = 3;
	/** 纪念日的提醒类型 */
	private int rememberAlertType = 3;
	/** 倒数日的提醒类型 */
	private int countdownAlertType = 3;
	/** 提醒事件ID */
	private long reminderId = -1;
	/**
	 * Created in onActivityCreated and used only to turn the custom rule string in repeatRule into
	 * label text, in refreshRepeatLabels and onActivityResult.
	 */
	private RecurrenceCalculator repeatRuleHelper;
	/** 提前时间 */
	private int aheadTime;
	/** alarmEnabled为0，表示不提醒，为1表示提醒 */
	private int alarmEnabled = 1;
	/** 已保存事件的类型 */
	public int originalType = -1;
	/** 事件类型 1:自定义 4:纪念日 5:倒数日 6:过去一段时间未做 */
	public int reminderType = 1;
	/**
	 * startYear, startMonth and startDay come from reminderTimeMillis for a new reminder, or from
	 * StartDate for a stored one. startMonth is 0-based, as Calendar returns it. They seed both
	 * date pickers, and refreshDateTexts converts them to a lunar date.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	/**
	 * Hour and minute that seed the time picker; onQueryComplete computes them from the stored
	 * StartDate.
	 */
	private int startHour;
	private int startMinute;
	/**
	 * Date last picked in either date picker, with pickedMonth kept 1-based. updateDateTexts
	 * subtracts one again before the lunar conversion. Until a picker fires these stay 0.
	 */
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	/**
	 * Recomputed by refreshRepeatLabels from rememberDateMillis; its weekday and day of month fill
	 * the weekly and monthly repeat rows.
	 */
	private Calendar repeatCalendar;
	/** 0为公历，1为农历 */
	private int calendarType = 0;
	/**
	 * With 0, the lunar label shows the full lunar text and the Gregorian label includes the year.
	 * With 1, the lunar label shows month name plus day name and the Gregorian label drops the
	 * year.
	 */
	private int dateFormatStyle = 0; // 日期显示格式
	/**
	 * Date used by the countdown and past-time types. It is shown in reminderDateText and set by
	 * endDatePicker, and at save it supplies the day for types 5 and 6.
	 */
	private long startDateMillis;
	/**
	 * Date used by the custom and anniversary types. It is shown in rememberDateText and set by
	 * startDatePicker. It also drives the repeat rows and the custom rule text.
	 */
	private long rememberDateMillis;
	/**
	 * Only its hour and minute matter, because save combines them with the date of the chosen
	 * type. The value 0 means unset, and refreshTimeText replaces it with today at 8:00.
	 */
	private long reminderTimeMillis;
	/**
	 * Name of a static int field of R.drawable, read by reflection to draw the icon inside the
	 * title field. editdefault counts as no icon in the save check.
	 */
	private String iconName = "editdefault";
	/**
	 * One flag per row of the lead-time picker. setInitialAheadTime and applyAlarmState set at
	 * most one row, and the clear listeners reset all sixteen to false.
	 */
	private boolean[] alertChecked = {true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
	/** 是否自定义重复 */
	private boolean repeatCustom = false;
	/**
	 * One flag per repeat row; refreshRepeatLabels rebuilds it with only the repeatType row set
	 * before creating repeatPicker.
	 */
	private boolean[] repeatChecked = {true, false, false, false, false, false, false, false};
	/**
	 * Icon edge length: 22 in dp until onAttach converts it to pixels with dpToPx.
	 */
	private int iconSize = 22;
	/**
	 * Row index into repeatItems: 0 no repeat, 1 daily, 2 every weekday, 3 weekly, 4 monthly on
	 * the n-th weekday, 5 monthly on the date, 6 yearly, 7 custom rule. The Gregorian list has
	 * eight rows and the lunar list seven, so 7 is valid only with calendarType 0.
	 */
	private int repeatType = 0;
	/** 自定义的重复规则 */
	private String repeatRule = null;
	/**
	 * Shown when a save starts and dismissed in onInsertComplete or onUpdateComplete.
	 */
	ProgressDialog saveProgress = null;
	/**
	 * Scratch buffers that updateAlertLabels uses to rebuild the label of the card type that is
	 * not being edited.
	 */
	StringBuffer otherAlertParts = null;
	StringBuffer otherAlertText = null;
	/** 主题 */
	private ThemeManager2 theme = null;
	/**
	 * Made in onAttach. It runs the load query and the insert, update and delete of a save off the
	 * main thread, and reports back through ReminderQueryHandler.
	 */
	private AsyncQueryHandler queryHandler;
	/** 自定义事件类型 */
	private final int defaultReminderType = 1;
	/**
	 * Underline markers below the four type rows. Each branch that picks a type shows its own
	 * marker and hides the other three.
	 */
	private View customLine = null;
	private View rememberLine = null;
	private View countdownLine = null;
	private View pastTimeLine = null;

	/** 过去一段时间未做的事件单位 */
	private int pastTimeUnit = 0;
	/** “全天”事件的字符串标志 */
	private String allDayTag = "allday";
	/**
	 * Either allDayTag or empty. It is toggled by tapping allDayText, loaded from the data1 column
	 * and saved back to it. The all-day layout and switch only apply to type 1, and only while
	 * this equals allDayTag.
	 */
	private String selectedMode = "";
	/** 全天提醒的状态 */
	private int allDayState = 0;
	/** 用户是否改动过内容 */
	public boolean dirty = false;
	/**
	 * An id of -1 makes onActivityCreated build a new reminder whose date and time come from time.
	 * Any other id loads that row from the provider.
	 */
	public static EditReminder_fragment newInstance(long id, long time) {
		EditReminder_fragment fragment = new EditReminder_fragment();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putLong("time", time);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Fragments are recreated through a public no-argument constructor, and the values come back
	 * from the arguments bundle set in newInstance.
	 */
	public EditReminder_fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu runs and adds the save item.
		setHasOptionsMenu(true);
		// Reads the two values stored by newInstance; -1 is the fallback for either key.
		final Bundle args = getArguments();
		reminderId = args.getLong("id", -1);
		reminderTimeMillis = args.getLong("time", -1);
		// context is already set here, because onAttach runs before onCreate.
		theme = ThemeManager2.getInstance(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Closes an open icon picker. iconDialog is only set once showIconPicker has run.
		if (iconDialog != null) {
			iconDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Both values need the activity, which is first available here.
		iconSize = dpToPx(getActivity(), iconSize);
		queryHandler = new ReminderQueryHandler(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All view fields are looked up from this one layout, and every later method expects them
		// to be non-null.
		View v = inflater.inflate(R.layout.editreminder_fragment, container, false);
		normalLayout = (LinearLayout) v.findViewById(R.id.normal_layout);
		alldayLayout = (LinearLayout) v.findViewById(R.id.allday_layout);
		allDaySwitch = (Switch) v.findViewById(R.id.sw_customtime);
		titleEdit = (IconEditText) v.findViewById(R.id.remindertitle2);
		allDayText = (TextView) v.findViewById(R.id.is_all_day);
		customText = (TextView) v.findViewById(R.id.reminder_custom);
		rememberText = (TextView) v.findViewById(R.id.reminder_remember);
		countdownText = (TextView) v.findViewById(R.id.reminder_countdown);
		pastTimeText = (TextView) v.findViewById(R.id.reminder_pasttime);
		customLayout = (LinearLayout) v.findViewById(R.id.reminder_custom_layout);
		rememberLayout = (LinearLayout) v.findViewById(R.id.reminder_remember_layout);
		countdownLayout = (LinearLayout) v.findViewById(R.id.reminder_countdown_layout);
		pastTimeLayout = (LinearLayout) v.findViewById(R.id.reminder_pasttime_layout);
		customRadio = (RadioButton) v.findViewById(R.id.custom_img);
		rememberRadio = (RadioButton) v.findViewById(R.id.remember_img);
		countdownRadio = (RadioButton) v.findViewById(R.id.countdown_img);
		rememberTimeText = (TextView) v.findViewById(R.id.RememberTime);
		rememberDateText = (TextView) v.findViewById(R.id.RememberDate);
		reminderDateText = (TextView) v.findViewById(R.id.ReminderDate);
		customLine = (View) v.findViewById(R.id.custom_line);
		rememberLine = (View) v.findViewById(R.id.remember_line);
		countdownLine = (View) v.findViewById(R.id.countdown_line);
		pastTimeLine = (View) v.findViewById(R.id.pasttime_line);

		// Each type row's underline takes the theme color; later code only changes its visibility.
		customLine.setBackgroundColor(theme.getThemeColor());
		rememberLine.setBackgroundColor(theme.getThemeColor());
		countdownLine.setBackgroundColor(theme.getThemeColor());
		pastTimeLine.setBackgroundColor(theme.getThemeColor());
		// Toggles selectedMode between allDayTag and empty. Off shows an outlined oval in the
		// theme color and normalLayout; on shows a filled oval with white text and alldayLayout.
		// For a new reminder, the first switch-on (tracked by allDayState) clears
		// reminderTimeMillis and rebuilds timePicker at 8:00, so refreshTimeText fills in today at
		// 8:00. Later toggles keep whatever time was picked.
		allDayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dirty = true;
				if (allDayTag.equals(selectedMode)) {
					selectedMode = "";
				} else {
					selectedMode = allDayTag;
				}
				if (!allDayTag.equals(selectedMode)) {
					allDayText.setTextColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
					mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					mDrawable.getPaint().setStyle(Paint.Style.STROKE);
					allDayText.setBackgroundDrawable(mDrawable);
					normalLayout.setVisibility(View.VISIBLE);
					alldayLayout.setVisibility(View.GONE);
				} else {
					allDayText.setTextColor(Color.WHITE);
					ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
					mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					allDayText.setBackgroundDrawable(mDrawable);
					normalLayout.setVisibility(View.GONE);
					alldayLayout.setVisibility(View.VISIBLE);

					// allDayState stays 1 afterwards, so switching all-day off and on again does
					// not reset a time the user picked.
					if (reminderId == -1 && allDayState == 0) {
						allDayState = 1;
						//提醒时间重置为0，刷新时间时取默认的8:00
						reminderTimeMillis = 0;
						timePicker = DateTimePicker.createTimePicker(getActivity(), timeListener, 8, 0);
						timePicker.attachTo(rememberTimeText);
						refreshTimeText();
					}
				}
			}
		});
		pastTimeSwitch = (Switch) v.findViewById(R.id.sw_pasttime);
		pastTimeSpinner = (Spinner) v.findViewById(R.id.pasttime_remindertype);
		dayNumEdit = (EditText) v.findViewById(R.id.daynum);
		pastTimeMemo = (EditText) v.findViewById(R.id.pasttimememo);
		// Only changes the hint of dayNumEdit. The chosen position is read again at save and
		// stored as state. Positions 0 and 1 have their own hints, and every other position shares
		// the third.
		pastTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				if (position == 0) {
					dayNumEdit.setHint(getResources().getString(R.string.pasttimehintday));
				} else if (position == 1) {
					dayNumEdit.setHint(getResources().getString(R.string.pasttimehintweek));
				} else {
					dayNumEdit.setHint(getResources().getString(R.string.pasttimehintmonth));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		customAlertText = (TextView) v.findViewById(R.id.reminder_type_custom);
		customAlertArrow = (ImageView) v.findViewById(R.id.reminder_type_arrow_custom);
		customRepeatText = (TextView) v.findViewById(R.id.reminder_repeattype_custom);
		customRepeatArrow = (ImageView) v.findViewById(R.id.reminder_repeattype_arrow_custom);
		// Tapping the arrow clears the alert: every row is unchecked and aheadTime becomes -1,
		// which is saved as alarm_time -1. The arrow then drops this listener, so its next tap
		// opens aheadPicker. onChoiceChanged installs a clear listener again.
		customAlertArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertText.setText(R.string.no_alert);
				alertChecked = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false,
						false, false, false, false};
				aheadTime = -1;
				customAlertArrow.setBackgroundResource(R.drawable.right_down_arrow);
				customAlertArrow.setOnClickListener(null);
				aheadPicker.attachTo(customAlertArrow);
			}
		});
		// Clears the repeat choice: repeatType becomes 0, the custom rule flag drops, and the
		// label resets. After that the arrow's next tap opens repeatPicker. repeatListener
		// installs a fresh clear listener after each pick.
		customRepeatArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				repeatCustom = false;
				customRepeatText.setText(R.string.does_not_repeat);
				customRepeatArrow.setBackgroundResource(R.drawable.right_down_arrow);
				repeatType = 0;
				customRepeatArrow.setOnClickListener(null);
				repeatPicker.attachTo(customRepeatArrow);
			}
		});
		rememberTypeText = (TextView) v.findViewById(R.id.reminder_type_remember);
		rememberTypeArrow = (ImageView) v.findViewById(R.id.reminder_type_arrow_remember);
		rememberMemo = (EditText) v.findViewById(R.id.remembermemo);
		gregorianCheck = (CheckBox) v.findViewById(R.id.checkbox_gregorian);
		lunarCheck = (CheckBox) v.findViewById(R.id.checkbox_lunar);
		// Together with the listener below, this keeps one calendar box checked: unchecking the
		// only checked box checks it again. At save, lunar adds 1 and Gregorian adds 2 to
		// alert_type.
		gregorianCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean status = gregorianCheck.isChecked();
				if (status == false) {
					if (lunarCheck.isChecked() == false) {
						gregorianCheck.setChecked(true);
					}
				}
			}
		});
		lunarCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean status = lunarCheck.isChecked();
				if (status == false) {
					if (gregorianCheck.isChecked() == false) {
						lunarCheck.setChecked(true);
					}
				}
			}
		});
		// Clears the anniversary alerts. With alarmEnabled at 0 every entry of checkedItems is
		// false, so updateAlertMask clears all six bits of the current type's mask.
		// updateAlertLabels then sees alarmEnabled 0 and shows the no-alert text. The arrow loses
		// this listener, and pickers with no row checked are attached to the arrow and the label;
		// alertPicker ends up holding the one for the label.
		rememberTypeArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
				alarmEnabled = 0;
				if (alarmEnabled == 1 && rememberAlertType == 0) { // 选择其他值方式
					rememberAlertType = 3; // 设置默认值为“本日和1日前”
				}
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (alarmEnabled & 1) != 0;
				checkedItems[1] = (alarmEnabled & 2) != 0;
				checkedItems[2] = (alarmEnabled & 4) != 0;
				checkedItems[3] = (alarmEnabled & 8) != 0;
				checkedItems[4] = (alarmEnabled & 0x10) != 0;
				checkedItems[5] = (alarmEnabled & 0x20) != 0;
				updateAlertMask(checkedItems);
				updateAlertLabels(reminderType);
				rememberTypeArrow.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeArrow);
				rememberTypeText.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeText);
			}
		});
		countdownTypeText = (TextView) v.findViewById(R.id.reminder_type_countdown);
		countdownTypeArrow = (ImageView) v.findViewById(R.id.reminder_type_arrow_countdown);
		countdownMemo = (EditText) v.findViewById(R.id.countdownmemo);
		// Same clearing steps for the countdown alert. updateAlertMask and updateAlertLabels act
		// on reminderType, which is 5 while these views are shown.
		countdownTypeArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmEnabled = 0;
				if (alarmEnabled == 1 && countdownAlertType == 0) { // 选择其他值方式
					countdownAlertType = 3; // 设置默认值为“本日和1日前”
				}
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (alarmEnabled & 1) != 0;
				checkedItems[1] = (alarmEnabled & 2) != 0;
				checkedItems[2] = (alarmEnabled & 4) != 0;
				checkedItems[3] = (alarmEnabled & 8) != 0;
				checkedItems[4] = (alarmEnabled & 0x10) != 0;
				checkedItems[5] = (alarmEnabled & 0x20) != 0;
				updateAlertMask(checkedItems);
				updateAlertLabels(reminderType);
				countdownTypeArrow.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(countdownTypeArrow);
				countdownTypeText.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(countdownTypeText);
			}
		});

		// These views only mark the form dirty on touch; onTouch returns false, so they still
		// handle the event themselves.
		titleEdit.setOnTouchListener(this);
		rememberDateText.setOnTouchListener(this);
		rememberTimeText.setOnTouchListener(this);
		customAlertText.setOnTouchListener(this);
		customAlertArrow.setOnTouchListener(this);
		customRepeatText.setOnTouchListener(this);
		customRepeatArrow.setOnTouchListener(this);

		// Both the row and its radio button route to onClick. The past-time row has no radio here
		// and uses only its layout.
		customLayout.setOnClickListener(this);
		rememberLayout.setOnClickListener(this);
		countdownLayout.setOnClickListener(this);
		pastTimeLayout.setOnClickListener(this);

		customRadio.setOnClickListener(this);
		rememberRadio.setOnClickListener(this);
		countdownRadio.setOnClickListener(this);

		// Looked up after the listeners are set. That order works because onClick only runs on a
		// later user tap.
		customOptionsLayout = (LinearLayout) v.findViewById(R.id.reminder_custom_linearlayout);
		rememberOptionsLayout = (LinearLayout) v.findViewById(R.id.reminder_remember_linearlayout);
		countdownOptionsLayout = (LinearLayout) v.findViewById(R.id.reminder_countdown_linearlayout);
		pastTimeOptionsLayout = (LinearLayout) v.findViewById(R.id.reminder_pasttime_linearlayout);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before either branch, because refreshRepeatLabels runs on both paths and may
		// call formatRule on it.
		repeatRuleHelper = new RecurrenceCalculator();
		// For a new reminder, every value comes from the time argument and the field defaults, and
		// the labels and pickers are built right here. For a stored reminder, the views wait for
		// onQueryComplete.
		if (reminderId == -1) {
			//Default to custom reminder type
			allDayText.setTextColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
			ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
			mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
			mDrawable.getPaint().setStyle(Paint.Style.STROKE);
			allDayText.setBackgroundDrawable(mDrawable);

			normalLayout.setVisibility(View.VISIBLE);
			alldayLayout.setVisibility(View.GONE);
			rememberDateText.setVisibility(View.VISIBLE);
			reminderDateText.setVisibility(View.GONE);
			customLine.setVisibility(View.VISIBLE);
			rememberLine.setVisibility(View.GONE);
			countdownLine.setVisibility(View.GONE);
			pastTimeLine.setVisibility(View.GONE);
			customText.setTextColor(theme.getThemeColor());
			rememberText.setTextColor(Color.BLACK);
			countdownText.setTextColor(Color.BLACK);
			pastTimeText.setTextColor(Color.BLACK);
			customRadio.setChecked(true);
			rememberRadio.setChecked(false);
			countdownRadio.setChecked(false);
			rememberOptionsLayout.setVisibility(View.GONE);
			countdownOptionsLayout.setVisibility(View.GONE);
			customOptionsLayout.setVisibility(View.VISIBLE);

			// Both dates start from the given time, so whichever type is chosen before saving gets
			// the same day. For a time argument at 14:05, the date pickers open on that day and
			// the time picker at 14:05.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(reminderTimeMillis);
			startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
			startDateMillis = c.getTimeInMillis();
			rememberDateMillis = c.getTimeInMillis();

			startDatePicker = DateTimePicker.createDatePicker(getActivity(), startDateListener, startYear, startMonth, startDay, true, false);
			startDatePicker.attachTo(rememberDateText);
			endDatePicker = DateTimePicker.createDatePicker(getActivity(), endDateListener, startYear, startMonth, startDay, false, false);
			endDatePicker.attachTo(reminderDateText);
			timePicker = DateTimePicker.createTimePicker(getActivity(), timeListener, startHour, startMinute);
			timePicker.attachTo(rememberTimeText);

			// Resolves iconName to its R.drawable id by reflection. If the field lookup fails, the
			// trace is printed and value stays 0.
			int value = 0;
			try {
				Class drawable = R.drawable.class;
				Field field = drawable.getDeclaredField(iconName);
				value = field.getInt(R.drawable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Drawable icon = getResources().getDrawable(value);
			icon.setBounds(0, 0, iconSize, iconSize);
			titleEdit.setCompoundDrawables(null, null, icon, null);

			// Tapping the drawable in the title opens the icon picker; the choice comes back to
			// IconPickerHandler.onIconSelected.
			titleEdit.setOnDrawableListener(new IconEditText.OnDrawableClickListener() {

				@Override
				public void onDrawableClick() {
					(new IconPickerHandler()).showIconPicker();
				}
			});
			// Order: the time and date labels first. Then initAlertLabels(1) gives both card
			// labels their default text, and setInitialAheadTime with aheadTime 0 checks row 0 and
			// labels it with alertLabels[0]. refreshRepeatLabels reads rememberDateMillis, which
			// is already set above.
			refreshTimeText();
			updateDateTexts();
			initAlertLabels(reminderType);
			setInitialAheadTime(aheadTime);
			refreshRepeatLabels();
			// Rebuilds the lead-time picker from alertChecked after setInitialAheadTime created
			// one with the same flags; customAlertText ends up attached to this one.
			aheadPicker = AlertChoiceDialog.create(getActivity(), R.array.reminder_minutes_labels2, alertChecked, this, false);
			aheadPicker.attachTo(customAlertText);
		} else {
			// 按ID查询已保存的提醒
			Uri reminderUri = Uri.parse(CalendarUris.CONTENT_URI + "/" + reminderId);
			// Loads the row asynchronously. onQueryComplete runs later and repeats the view setup
			// for the stored type.
			queryHandler.startQuery(0, null, reminderUri, null, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch sets reminderType and marks its own row by text color, underline and radio,
		// and shows only its own options layout. The anniversary and countdown branches also
		// rebuild alertPicker from their own mask, so the dialog opens with the stored rows
		// checked; mask 3, for example, checks rows 0 and 1.
		switch (v.getId()) {
			case R.id.custom_img:
			case R.id.reminder_custom_layout:
				reminderType = 1;
				allDayText.setVisibility(View.VISIBLE);
				// Keeps the all-day look in step with selectedMode, so returning to this type
				// restores whichever layout was last active.
				if (!allDayTag.equals(selectedMode)) {
					allDayText.setTextColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
					mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					mDrawable.getPaint().setStyle(Paint.Style.STROKE);
					allDayText.setBackgroundDrawable(mDrawable);
					normalLayout.setVisibility(View.VISIBLE);
					alldayLayout.setVisibility(View.GONE);
				} else {
					allDayText.setTextColor(Color.WHITE);
					ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
					mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
					allDayText.setBackgroundDrawable(mDrawable);
					normalLayout.setVisibility(View.GONE);
					alldayLayout.setVisibility(View.VISIBLE);

				}
				rememberDateText.setVisibility(View.VISIBLE);
				reminderDateText.setVisibility(View.GONE);
				customText.setTextColor(theme.getThemeColor());
				rememberText.setTextColor(Color.BLACK);
				countdownText.setTextColor(Color.BLACK);
				pastTimeText.setTextColor(Color.BLACK);
				customLine.setVisibility(View.VISIBLE);
				rememberLine.setVisibility(View.GONE);
				countdownLine.setVisibility(View.GONE);
				pastTimeLine.setVisibility(View.GONE);
				customRadio.setChecked(true);
				rememberRadio.setChecked(false);
				countdownRadio.setChecked(false);
				rememberOptionsLayout.setVisibility(View.GONE);
				countdownOptionsLayout.setVisibility(View.GONE);
				pastTimeOptionsLayout.setVisibility(View.GONE);
				customOptionsLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.remember_img:
			case R.id.reminder_remember_layout:
				dirty = true;
				reminderType = 4;
				// The all-day option belongs to type 1 only, so the other types hide its toggle.
				allDayText.setVisibility(View.GONE);
				rememberDateText.setVisibility(View.VISIBLE);
				reminderDateText.setVisibility(View.GONE);
				rememberText.setTextColor(theme.getThemeColor());
				customText.setTextColor(Color.BLACK);
				countdownText.setTextColor(Color.BLACK);
				pastTimeText.setTextColor(Color.BLACK);
				customRadio.setChecked(false);
				rememberRadio.setChecked(true);
				countdownRadio.setChecked(false);
				customOptionsLayout.setVisibility(View.GONE);
				countdownOptionsLayout.setVisibility(View.GONE);
				pastTimeOptionsLayout.setVisibility(View.GONE);
				rememberOptionsLayout.setVisibility(View.VISIBLE);
				customLine.setVisibility(View.GONE);
				rememberLine.setVisibility(View.VISIBLE);
				countdownLine.setVisibility(View.GONE);
				pastTimeLine.setVisibility(View.GONE);
				// Row i of the dialog is checked when bit 1<<i of rememberAlertType is set.
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (rememberAlertType & 1) != 0;
				checkedItems[1] = (rememberAlertType & 2) != 0;
				checkedItems[2] = (rememberAlertType & 4) != 0;
				checkedItems[3] = (rememberAlertType & 8) != 0;
				checkedItems[4] = (rememberAlertType & 0x10) != 0;
				checkedItems[5] = (rememberAlertType & 0x20) != 0;
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeText);
				break;
			case R.id.countdown_img:
			case R.id.reminder_countdown_layout:
				dirty = true;
				reminderType = 5;
				allDayText.setVisibility(View.GONE);
				// Countdown and past-time show reminderDateText instead of rememberDateText,
				// because their day comes from startDateMillis.
				rememberDateText.setVisibility(View.GONE);
				reminderDateText.setVisibility(View.VISIBLE);
				countdownText.setTextColor(theme.getThemeColor());
				customText.setTextColor(Color.BLACK);
				rememberText.setTextColor(Color.BLACK);
				pastTimeText.setTextColor(Color.BLACK);
				customRadio.setChecked(false);
				rememberRadio.setChecked(false);
				countdownRadio.setChecked(true);
				customOptionsLayout.setVisibility(View.GONE);
				rememberOptionsLayout.setVisibility(View.GONE);
				pastTimeOptionsLayout.setVisibility(View.GONE);
				countdownOptionsLayout.setVisibility(View.VISIBLE);
				customLine.setVisibility(View.GONE);
				rememberLine.setVisibility(View.GONE);
				countdownLine.setVisibility(View.VISIBLE);
				pastTimeLine.setVisibility(View.GONE);
				boolean[] checkedItems2 = new boolean[6];
				checkedItems2[0] = (countdownAlertType & 1) != 0;
				checkedItems2[1] = (countdownAlertType & 2) != 0;
				checkedItems2[2] = (countdownAlertType & 4) != 0;
				checkedItems2[3] = (countdownAlertType & 8) != 0;
				checkedItems2[4] = (countdownAlertType & 0x10) != 0;
				checkedItems2[5] = (countdownAlertType & 0x20) != 0;
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems2, alertListener, true);
				alertPicker.attachTo(countdownTypeText);
				break;

			// The past-time branch sets no alert picker, because its alarm is a single switch that
			// save reads.
			case R.id.reminder_pasttime_layout:
				dirty = true;
				reminderType = 6;
				allDayText.setVisibility(View.GONE);
				rememberDateText.setVisibility(View.GONE);
				reminderDateText.setVisibility(View.VISIBLE);
				pastTimeText.setTextColor(theme.getThemeColor());
				customText.setTextColor(Color.BLACK);
				rememberText.setTextColor(Color.BLACK);
				countdownText.setTextColor(Color.BLACK);
				customLine.setVisibility(View.GONE);
				rememberLine.setVisibility(View.GONE);
				countdownLine.setVisibility(View.GONE);
				pastTimeLine.setVisibility(View.VISIBLE);
				customOptionsLayout.setVisibility(View.GONE);
				rememberOptionsLayout.setVisibility(View.GONE);
				countdownOptionsLayout.setVisibility(View.GONE);
				pastTimeOptionsLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 按已保存的年月日刷新日期标签
	 */
	private void refreshDateTexts() {
		// Fills both date labels. rememberDateText gets a lunar text when calendarType is 1 and a
		// Gregorian text of rememberDateMillis otherwise. reminderDateText always gets the
		// Gregorian text of startDateMillis. The lunar date comes from startYear, startMonth and
		// startDay, which match StartDate after a load.
		String reminderDate;
		String reminderLunarDate;
		StringBuffer strBuffer = new StringBuffer();
		if (calendarType == 1) {
			LunarCalendarUtil cUtil = LunarCalendarUtil.getInstance(context);
			LunarDate lunarDate = cUtil.solarToLunar(startYear, startMonth, startDay);
			// With dateFormatStyle 0 the full lunar text is used; otherwise the lunar month name
			// plus the day name for startDay. A null text leaves the buffer empty, so the label is
			// set blank.
			if (dateFormatStyle == 0) {
				reminderLunarDate = cUtil.getFullText(lunarDate);
			} else {
				String lunarMonth = cUtil.getMonthName(lunarDate);
				String lunarDay = cUtil.getDayName(startDay);
				reminderLunarDate = lunarMonth + lunarDay;
			}
			if (strBuffer.length() > 0) strBuffer.setLength(0);
			if (reminderLunarDate != null) {
				strBuffer.append(reminderLunarDate);
			}
		} else {
			if (dateFormatStyle == 1) {
				reminderDate = String.format("%s", DateUtils.formatDateTime(context, rememberDateMillis,
						DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
			} else {
				reminderDate = String.format("%s", DateUtils.formatDateTime(context, rememberDateMillis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
			}
			if (strBuffer.length() > 0) strBuffer.setLength(0);
			strBuffer.append(reminderDate);
		}
		// A millis value of 0 means no date, so the label keeps its previous text.
		if (rememberDateMillis != 0) rememberDateText.setText(strBuffer);
		strBuffer = new StringBuffer();
		reminderDate = String.format("%s", DateUtils.formatDateTime(context, startDateMillis, DateUtils.FORMAT_ABBREV_ALL
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
		if (strBuffer.length() > 0) strBuffer.setLength(0);
		strBuffer.append(reminderDate);
		if (startDateMillis != 0) reminderDateText.setText(strBuffer);
	}

	/**
	 * Gives the same output as refreshDateTexts, except that the lunar date comes from the last
	 * picked date with pickedMonth turned back to 0-based. Example: picking the 3rd of month index
	 * 4 stores pickedMonth 5, and the lunar lookup receives month 4 again.
	 */
	private void updateDateTexts() {
		String reminderDate;
		String reminderLunarDate;
		StringBuffer strBuffer = new StringBuffer();
		if (calendarType == 1) {
			LunarCalendarUtil cUtil = LunarCalendarUtil.getInstance(context);
			LunarDate lunarDate = cUtil.solarToLunar(pickedYear, pickedMonth - 1, pickedDay);
			if (dateFormatStyle == 0) {
				reminderLunarDate = cUtil.getFullText(lunarDate);
			} else {
				String lunarMonth = cUtil.getMonthName(lunarDate);
				String lunarDay = cUtil.getDayName(pickedDay);
				reminderLunarDate = lunarMonth + lunarDay;
			}
			if (strBuffer.length() > 0) strBuffer.setLength(0);
			if (reminderLunarDate != null) {
				strBuffer.append(reminderLunarDate);
			}
		} else {
			if (dateFormatStyle == 1) {
				reminderDate = String.format("%s", DateUtils.formatDateTime(context, rememberDateMillis,
						DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
			} else {
				reminderDate = String.format("%s", DateUtils.formatDateTime(context, rememberDateMillis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
			}
			if (strBuffer.length() > 0) strBuffer.setLength(0);
			strBuffer.append(reminderDate);
		}
		if (rememberDateMillis != 0) rememberDateText.setText(strBuffer);
		strBuffer = new StringBuffer();
		reminderDate = String.format("%s", DateUtils.formatDateTime(context, startDateMillis, DateUtils.FORMAT_ABBREV_ALL
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
		if (strBuffer.length() > 0) strBuffer.setLength(0);
		strBuffer.append(reminderDate);
		if (startDateMillis != 0) reminderDateText.setText(strBuffer);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.newbuild_menu, menu);
		saveMenuItem = menu.findItem(R.id.save);
		// getResources needs the fragment to be attached. The title gets two trailing spaces.
		if (isAdded()) {
			saveMenuItem.setTitle(getResources().getString(R.string.save) + "  ");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here. Returning false after the shake leaves the screen
		// open, so a title or icon can still be added.
		boolean retValue = false;
		switch (item.getItemId()) {
			case R.id.save:

				List<String> subEventList = new ArrayList<String>();
				ContentValues values = new ContentValues();
				retValue = true;
				// A reminder needs either a title or a non-default icon. Without both, the title
				// shakes and nothing is written.
				if (TextUtils.isEmpty(titleEdit.getText().toString())
						&& (TextUtils.isEmpty(iconName) || iconName.equals("editdefault"))) {
					Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
					(titleEdit).startAnimation(shakeAnimation);
					retValue = false;
					break;
				}
				// Overwritten for types 4 and 5 from their masks, and only there does it decide
				// HasAlarm.
				boolean enableCalendar = true;
				// Save a calendar reminder
				saveProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.saving), true);
				// Columns common to every type: title, icon name and an empty OtherDescription.
				// subEventList gathers analytics labels alongside and is sent once, before the
				// write.
				values.put("Title", titleEdit.getText().toString());
				values.put("tag", iconName);
				subEventList.add("tag_" + iconName);
				values.put("OtherDescription", "");
				/* 提醒时间 */
				Calendar c = Calendar.getInstance();
				// StartDate joins the hour and minute of reminderTimeMillis with the day of the
				// type's own date: rememberDateMillis for types 1 and 4, startDateMillis for 5 and
				// 6. A time of 09:30 with a chosen date on the 12th gives the 12th at 09:30:00.
				// Milliseconds carry over from the date value, because only seconds are cleared.
				c.setTimeInMillis(reminderTimeMillis);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				/** 根据事件类型选择日期 */
				if (reminderType == 4 || reminderType == 1) {
					c.setTimeInMillis(rememberDateMillis);
				} else {
					c.setTimeInMillis(startDateMillis);
				}
				int day = c.get(Calendar.DAY_OF_MONTH);
				int month = c.get(Calendar.MONTH);
				int year = c.get(Calendar.YEAR);
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				/* 提醒时间 */
				values.put("StartDate", c.getTimeInMillis());
				// Stores the all-day marker for every type, though only type 1 uses it for its
				// layout.
				values.put("data1", selectedMode);
				// Anniversary: card_reminders holds the six-bit mask, and HasAlarm is 1 exactly
				// when some bit is set. alarm_time is 0, and state holds calendarType.
				if (reminderType == 4) {
					subEventList.add("remember");
					subEventList.add("remind_repeat_\u6960\u70b4\u6333\u9363\u544a\u5f84\u951f\ufffd");
					values.put("alarm_type", 6);
					values.put("type", 4);
					values.put("card_reminders", rememberAlertType);
					// Analytics label with the mask in binary; mask 5 gives remember_remind_101.
					subEventList.add("remember_remind_" + Integer.toBinaryString(rememberAlertType));
					values.put("Description", rememberMemo.getText().toString());
					if (!TextUtils.isEmpty(rememberMemo.getText().toString())) {
						subEventList.add("remember_remark");
					}
					values.put("state", calendarType);
					values.put("alarm_time", 0);
					if (rememberAlertType > 0) enableCalendar = true;
					else enableCalendar = false;
					if (enableCalendar == false) {
						values.put("HasAlarm", 0);
					} else {
						values.put("HasAlarm", 1);
					}
					// alert_type adds 1 for lunar and 2 for Gregorian, giving 1, 2 or 3 when a box
					// is checked. setCalendarChecks maps these values back to the boxes on load.
					int checktype = 0;
					if (lunarCheck.isChecked()) {
						checktype++;
						subEventList.add("remember_lunar_checked");
					}
					if (gregorianCheck.isChecked()) {
						checktype += 2;
						subEventList.add("remember_solar_checked");
					}
					values.put("alert_type", checktype);
				} else if (reminderType == 5) {
					subEventList.add("countdown");
					subEventList.add("remind_repeat_\u5a11\u64b3\u79f9\u9363\u544a\u5f84\u951f\ufffd");
					values.put("type", 5);
					values.put("card_reminders", countdownAlertType);
					subEventList.add("countdown_remind_" + Integer.toBinaryString(countdownAlertType));
					values.put("Description", countdownMemo.getText().toString());
					if (!TextUtils.isEmpty(countdownMemo.getText().toString())) {
						subEventList.add("countdown_remark");
					}
					values.put("state", 0);
					values.put("alarm_time", 0);
					if (countdownAlertType > 0) enableCalendar = true;
					else enableCalendar = false;
					if (enableCalendar == false) values.put("HasAlarm", 0);
					else values.put("HasAlarm", 1);
				} else if (reminderType == 6) {
					subEventList.add("pasttime");
					subEventList.add("remind_repeat_\u5a11\u64b3\u79f9\u9363\u544a\u5f84\u951f\ufffd");
					values.put("type", 6);
					pastTimeUnit = pastTimeSpinner.getSelectedItemPosition();
					values.put("state", pastTimeUnit);
					if (dayNumEdit.getText() == null || TextUtils.isEmpty(dayNumEdit.getText())) {
						values.put("org", 0);
					} else {
						values.put("org", Long.parseLong(dayNumEdit.getText().toString()));
						subEventList.add("pasttime_delay_day");
					}
					values.put("card_reminders", 1);
					values.put("Description", pastTimeMemo.getText().toString());
					if (!TextUtils.isEmpty(pastTimeMemo.getText().toString())) {
						subEventList.add("pasttime_remark");
					}
					if (pastTimeSwitch.isChecked()) {
						values.put("HasAlarm", 1);
						subEventList.add("pasttime_checked");
					}
					else values.put("HasAlarm", 0);
				} else {
					subEventList.add("reminder");
					values.put("type", defaultReminderType);
					if (calendarType != 0) {
						values.put("alarm_type", repeatType);
						values.put("data3", "");
						if (repeatType == 0) {
							subEventList.add("remind_repeat_no repeat");
						} else if (repeatType == 1) {
							subEventList.add("remind_repeat_daily repeat");
						} else if (repeatType == 2) {
							subEventList.add("remind_repeat_weekday repeat");
						} else if (repeatType == 3) {
							subEventList.add("remind_repeat_week repeat");
						} else if (repeatType == 4) {
							subEventList.add("remind_repeat_a week of month repeat");
						} else if (repeatType == 5) {
							subEventList.add("remind_repeat_month repeat");
						} else if (repeatType == 6) {
							subEventList.add("remind_repeat_year repeat");
						}
					} else if (repeatCustom) {
						values.put("alarm_type", customRepeatCode);
						values.put("data3", repeatRule);
					} else {
						values.put("alarm_type", repeatType);
						values.put("data3", "");
						if (repeatType == 0) {
							subEventList.add("remind_repeat_no repeat");
						} else if (repeatType == 1) {
							subEventList.add("remind_repeat_daily repeat");
						} else if (repeatType == 2) {
							subEventList.add("remind_repeat_weekday repeat");
						} else if (repeatType == 3) {
							subEventList.add("remind_repeat_week repeat");
						} else if (repeatType == 4) {
							subEventList.add("remind_repeat_a week of month repeat");
						} else if (repeatType == 5) {
							subEventList.add("remind_repeat_month repeat");
						} else if (repeatType == 6) {
							subEventList.add("remind_repeat_year repeat");
						}
					}
					values.put("Description", "");
					// For type 1, state holds calendarType: 0 for a Gregorian date, 1 for lunar.
					values.put("state", calendarType);
					// In all-day mode the switch alone decides, with alarm_time 0 or -1. Otherwise
					// a new reminder alarms when aheadTime is 0 or more, and a stored one alarms
					// unless the lead-time label reads the no-alert text.
					if (reminderId == -1) {
						if (allDayTag.equals(selectedMode)) {
							if (allDaySwitch.isChecked()) {
								values.put("HasAlarm", 1);
								values.put("alarm_time", 0);
							} else {
								values.put("alarm_time", -1);
								values.put("HasAlarm", 0);
							}
						} else {
							if (aheadTime >= 0) {
								values.put("HasAlarm", 1);
								values.put("alarm_time", aheadTime);
							} else {
								values.put("alarm_time", -1);
								values.put("HasAlarm", 0);
							}
						}
					} else {
						if (allDayTag.equals(selectedMode)) {
							if (allDaySwitch.isChecked()) {
								values.put("HasAlarm", 1);
								values.put("alarm_time", 0);
							} else {
								values.put("alarm_time", -1);
								values.put("HasAlarm", 0);
							}
						} else if (customAlertText.getText().equals(getResources().getString(R.string.no_alert))) {
							values.put("HasAlarm", 0);
							values.put("alarm_time", -1);
						} else {
							values.put("HasAlarm", 1);
							values.put("alarm_time", aheadTime);
						}
					}

					// Analytics label for the lead time. Each known constant has its own text, -1
					// counts as no reminder, and any other value, 0 included, is reported as 0
					// minutes.
					if (aheadTime == AlertPreferenceHelp.FIVE_MINUTES) {
						subEventList.add("remind_time_ahead 5 minutes");
					} else if (aheadTime == AlertPreferenceHelp.FIFTEEN_MINUTES) {
						subEventList.add("remind_time_ahead 15 minutes");
					} else if (aheadTime == AlertPreferenceHelp.THIRTY_MINUTES) {
						subEventList.add("remind_time_ahead 30 minutes");
					} else if (aheadTime == AlertPreferenceHelp.ONE_HOUR) {
						subEventList.add("remind_time_ahead 1 hour");
					} else if (aheadTime == AlertPreferenceHelp.TWO_HOURS) {
						subEventList.add("remind_time_ahead 2 hours");
					} else if (aheadTime == AlertPreferenceHelp.THREE_HOURS) {
						subEventList.add("remind_time_ahead 3 hours");
					} else if (aheadTime == AlertPreferenceHelp.ONE_DAY) {
						subEventList.add("remind_time_ahead 1 days");
					} else if (aheadTime == AlertPreferenceHelp.TWO_DAYS) {
						subEventList.add("remind_time_ahead 2 days");
					} else if (aheadTime == AlertPreferenceHelp.ONE_WEEK) {
						subEventList.add("remind_time_ahead 1 week");
					} else if (aheadTime == -1) {
						subEventList.add("remind_time_no reminder");
					} else {
						subEventList.add("remind_time_ahead 0 minute");
					}
				}
				// Set for every type. The analytics event is sent before the write is queued, so
				// it is sent even if the write later fails.
				values.put("sms_id", Integer.valueOf(-1));
				Analytics.onEvent(context, "save_reminder", subEventList);
				// New rows go to the URI of the chosen type. A stored row updates in place when
				// its type is unchanged. When the type changed, the old row is deleted under its
				// original type's URI and a new row is inserted under the new one, because each
				// type has its own URI. Both calls are asynchronous, and the insert's completion
				// closes the activity.
				if (reminderId == -1) {
					if (reminderType == 1) {
						queryHandler.startInsert(0, null, CalendarUris.ALARM_URI, values);
					} else if (reminderType == 4) {
						queryHandler.startInsert(0, null, CalendarUris.REMEMBER_URI, values);
					} else if (reminderType == 5) {
						queryHandler.startInsert(0, null, CalendarUris.COUNTDOWN_URI, values);
					} else if (reminderType == 6) {
						queryHandler.startInsert(0, null, CalendarUris.PASTTIME_URI, values);
					}
				} else {
					if (reminderType == 1) {
						if (originalType != 1) {
							deleteOriginalRow();
							queryHandler.startInsert(0, null, CalendarUris.ALARM_URI, values);
							// Leaves the switch here, so the update below is skipped.
							break;
						}
						Uri reminderUri = Uri.parse(CalendarUris.ALARM_URI + "/" + reminderId);
						queryHandler.startUpdate(0, null, reminderUri, values, null, null);
					} else if (reminderType == 4) {
						if (originalType != 4) {
							deleteOriginalRow();
							queryHandler.startInsert(0, null, CalendarUris.REMEMBER_URI, values);
							break;
						}
						Uri reminderUri = Uri.parse(CalendarUris.REMEMBER_URI + "/" + reminderId);
						queryHandler.startUpdate(0, null, reminderUri, values, null, null);
					} else if (reminderType == 5) {
						if (originalType != 5) {
							deleteOriginalRow();
							queryHandler.startInsert(0, null, CalendarUris.COUNTDOWN_URI, values);
							break;
						}
						Uri reminderUri = Uri.parse(CalendarUris.COUNTDOWN_URI + "/" + reminderId);
						queryHandler.startUpdate(0, null, reminderUri, values, null, null);
					} else if (reminderType == 6) {
						if (originalType != 6) {
							deleteOriginalRow();
							queryHandler.startInsert(0, null, CalendarUris.PASTTIME_URI, values);
							break;
						}
						Uri reminderUri = Uri.parse(CalendarUris.PASTTIME_URI + "/" + reminderId);
						queryHandler.startUpdate(0, null, reminderUri, values, null, null);
					}
				}
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		return retValue;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Marks the form dirty on the first touch of the title, date, time and custom alert or
		// repeat views. Returning false lets the touched view carry on with its normal handling.
		switch (v.getId()) {
			case R.id.remindertitle2:
			case R.id.RememberDate:
			case R.id.RememberTime:
			case R.id.reminder_type_custom:
			case R.id.reminder_type_arrow_custom:
			case R.id.reminder_repeattype_custom:
			case R.id.reminder_repeattype_arrow_custom:
				dirty = true;
				break;
		}
		return false;
	}

	/**
	 * Save action found in onCreateOptionsMenu; its title is set there.
	 */
	private MenuItem saveMenuItem;

	/**
	 * Called by aheadPicker. The first checked row i picks the label
	 * alertLabels[MINUTES_INDICES[i]], and rows 1 to 9 map to the lead-time constants, the reverse
	 * of toAheadLabelIndex. For row 0, any row above 9, or no checked row, aheadTime is the row
	 * index itself, so row 0 and an empty choice both give 0. Example: row 3 sets THIRTY_MINUTES.
	 */
	@Override
	public void onChoiceChanged(boolean[] checkedItems) {
		int selection = 0;
		final String[] alertLabels = getResources().getStringArray(R.array.reminder_minutes_labels);
		final int alertCount = checkedItems.length;
		for (int i = 0; i < alertCount; i++) {
			if (checkedItems[i]) {
				customAlertText.setText(alertLabels[AlertPreferenceHelp.MINUTES_INDICES[i]]);
				selection = i;
				break;
			}
		}
		if (selection == 1) {
			aheadTime = AlertPreferenceHelp.FIVE_MINUTES;
		} else if (selection == 2) {
			aheadTime = AlertPreferenceHelp.FIFTEEN_MINUTES;
		} else if (selection == 3) {
			aheadTime = AlertPreferenceHelp.THIRTY_MINUTES;
		} else if (selection == 4) {
			aheadTime = AlertPreferenceHelp.ONE_HOUR;
		} else if (selection == 5) {
			aheadTime = AlertPreferenceHelp.TWO_HOURS;
		} else if (selection == 6) {
			aheadTime = AlertPreferenceHelp.THREE_HOURS;
		} else if (selection == 7) {
			aheadTime = AlertPreferenceHelp.ONE_DAY;
		} else if (selection == 8) {
			aheadTime = AlertPreferenceHelp.TWO_DAYS;
		} else if (selection == 9) {
			aheadTime = AlertPreferenceHelp.ONE_WEEK;
		} else {
			aheadTime = selection;
		}
		// With a lead time chosen, the arrow shows the aband drawable and becomes a clear button
		// again, with the same steps as the listener set in onCreateView.
		customAlertArrow.setBackgroundResource(R.drawable.aband);
		customAlertArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customAlertText.setText(R.string.no_alert);
				alertChecked = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false,
						false, false, false, false};
				aheadTime = -1;
				customAlertArrow.setBackgroundResource(R.drawable.right_down_arrow);
				customAlertArrow.setOnClickListener(null);
				aheadPicker.attachTo(customAlertArrow);
			}
		});
	}

	/**
	 * Same handling as alertListener: the chosen rows become the current type's mask, then the
	 * labels are rebuilt.
	 */
	@Override
	public void onRemindDaysSet(boolean[] checkedItems) {
		updateAlertMask(checkedItems);
		updateAlertLabels(reminderType);

	}

	/**
	 * Rebuilds the anniversary or countdown alert label from its mask and resets the arrow and
	 * pickers to match. With alarms on and a nonzero mask, the texts of the set bits are joined
	 * with / in bit order and a space is added; mask 5 joins the current-day and 3-days-ahead
	 * texts. It then rebuilds the other type's label from its own mask. Otherwise it shows the
	 * no-alert text and attaches pickers with no row checked. Types other than 4 and 5 change no
	 * view.
	 */
	private void updateAlertLabels(int type) {
		String strFinal;
		if (type == 4) {
			cardReminders = rememberAlertType;
		} else if (type == 5) {
			cardReminders = countdownAlertType;
		}
		if (alarmEnabled == 1) {
			StringBuffer strBuffer = new StringBuffer();
			StringBuffer strBuffer_final = new StringBuffer();
			if ((cardReminders & 1) != 0) {
				strBuffer.append(getString(R.string.str_current_day));
				strBuffer.append("/");
			}
			if ((cardReminders & 2) != 0) {
				strBuffer.append(getString(R.string.str_1_day_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 4) != 0) {
				strBuffer.append(getString(R.string.str_3_days_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 8) != 0) {
				strBuffer.append(getString(R.string.str_1_week_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 0x10) != 0) {
				strBuffer.append(getString(R.string.str_15_days_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 0x20) != 0) {
				strBuffer.append(getString(R.string.str_1_month_ahead));
				strBuffer.append("/");
			}
			// A zero mask shows no alert, rebuilds the pickers, and finally sets alarmEnabled to
			// 0.
			if (cardReminders == 0) {
				if (type == 4) {
					rememberTypeText.setText(getString(R.string.no_alert));
					rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
					boolean[] checkedItems = new boolean[6];
					checkedItems[0] = (alarmEnabled & 1) != 0;
					checkedItems[1] = (alarmEnabled & 2) != 0;
					checkedItems[2] = (alarmEnabled & 4) != 0;
					checkedItems[3] = (alarmEnabled & 8) != 0;
					checkedItems[4] = (alarmEnabled & 0x10) != 0;
					checkedItems[5] = (alarmEnabled & 0x20) != 0;
					updateAlertMask(checkedItems);
					updateAlertLabelsShort(reminderType);
					rememberTypeArrow.setOnClickListener(null);
					alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
					alertPicker.attachTo(rememberTypeArrow);
					rememberTypeText.setOnClickListener(null);
					alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
					alertPicker.attachTo(rememberTypeText);
				} else if (type == 5) {
					countdownTypeText.setText(getString(R.string.no_alert));
					countdownTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
					boolean[] checkedItems = new boolean[6];
					checkedItems[0] = (alarmEnabled & 1) != 0;
					checkedItems[1] = (alarmEnabled & 2) != 0;
					checkedItems[2] = (alarmEnabled & 4) != 0;
					checkedItems[3] = (alarmEnabled & 8) != 0;
					checkedItems[4] = (alarmEnabled & 0x10) != 0;
					checkedItems[5] = (alarmEnabled & 0x20) != 0;
					updateAlertMask(checkedItems);
					updateAlertLabelsShort(reminderType);
					countdownTypeArrow.setOnClickListener(null);
					alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
					alertPicker.attachTo(countdownTypeArrow);
					countdownTypeText.setOnClickListener(null);
					alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
					alertPicker.attachTo(countdownTypeText);
				}
				alarmEnabled = 0;
			} else {
				// Drops the final slash; the trailing space is part of the label text.
				strFinal = strBuffer.substring(0, strBuffer.length() - 1);
				strBuffer_final.append(strFinal);
				strBuffer_final.append(" ");
				if (type == 4) {
					rememberTypeText.setText(strBuffer_final);
					// The other card type's label is rebuilt from its own mask so that both labels
					// stay current, falling back to the no-alert text when that mask is 0.
					otherAlertParts = new StringBuffer();
					otherAlertText = new StringBuffer();
					if ((countdownAlertType & 1) != 0) {
						otherAlertParts.append(getString(R.string.str_current_day));
						otherAlertParts.append("/");
					}
					if ((countdownAlertType & 2) != 0) {
						otherAlertParts.append(getString(R.string.str_1_day_ahead));
						otherAlertParts.append("/");
					}
					if ((countdownAlertType & 4) != 0) {
						otherAlertParts.append(getString(R.string.str_3_days_ahead));
						otherAlertParts.append("/");
					}
					if ((countdownAlertType & 8) != 0) {
						otherAlertParts.append(getString(R.string.str_1_week_ahead));
						otherAlertParts.append("/");
					}
					if ((countdownAlertType & 0x10) != 0) {
						otherAlertParts.append(getString(R.string.str_15_days_ahead));
						otherAlertParts.append("/");
					}
					if ((countdownAlertType & 0x20) != 0) {
						otherAlertParts.append(getString(R.string.str_1_month_ahead));
						otherAlertParts.append("/");
					}
					if (otherAlertParts.length() == 0) {
						countdownTypeText.setText(getString(R.string.no_alert));
					} else {
						otherAlertText.append(otherAlertParts.substring(0, otherAlertParts.length() - 1));
						otherAlertText.append(" ");
						countdownTypeText.setText(otherAlertText);
					}
					rememberTypeArrow.setBackgroundResource(R.drawable.aband);
					// The arrow of a type with alerts becomes a clear button. Unlike the one set
					// in onCreateView, it refreshes through updateAlertLabelsShort, which only
					// touches texts and arrow drawables.
					rememberTypeArrow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
							alarmEnabled = 0;
							if (alarmEnabled == 1 && rememberAlertType == 0) { // 选择其他值方式
								rememberAlertType = 3; // 设置默认值为“本日和1日前”
							}
							boolean[] checkedItems = new boolean[6];
							checkedItems[0] = (alarmEnabled & 1) != 0;
							checkedItems[1] = (alarmEnabled & 2) != 0;
							checkedItems[2] = (alarmEnabled & 4) != 0;
							checkedItems[3] = (alarmEnabled & 8) != 0;
							checkedItems[4] = (alarmEnabled & 0x10) != 0;
							checkedItems[5] = (alarmEnabled & 0x20) != 0;
							updateAlertMask(checkedItems);
							updateAlertLabelsShort(reminderType);
							rememberTypeArrow.setOnClickListener(null);
							alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
							alertPicker.attachTo(rememberTypeArrow);
							rememberTypeText.setOnClickListener(null);
							alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
							alertPicker.attachTo(rememberTypeText);
						}
					});
				} else if (type == 5) {
					countdownTypeText.setText(strBuffer_final);
					otherAlertParts = new StringBuffer();
					otherAlertText = new StringBuffer();
					if ((rememberAlertType & 1) != 0) {
						otherAlertParts.append(getString(R.string.str_current_day));
						otherAlertParts.append("/");
					}
					if ((rememberAlertType & 2) != 0) {
						otherAlertParts.append(getString(R.string.str_1_day_ahead));
						otherAlertParts.append("/");
					}
					if ((rememberAlertType & 4) != 0) {
						otherAlertParts.append(getString(R.string.str_3_days_ahead));
						otherAlertParts.append("/");
					}
					if ((rememberAlertType & 8) != 0) {
						otherAlertParts.append(getString(R.string.str_1_week_ahead));
						otherAlertParts.append("/");
					}
					if ((rememberAlertType & 0x10) != 0) {
						otherAlertParts.append(getString(R.string.str_15_days_ahead));
						otherAlertParts.append("/");
					}
					if ((rememberAlertType & 0x20) != 0) {
						otherAlertParts.append(getString(R.string.str_1_month_ahead));
						otherAlertParts.append("/");
					}
					if (otherAlertParts.length() == 0) {
						rememberTypeText.setText(getString(R.string.no_alert));
					} else {
						otherAlertText.append(otherAlertParts.substring(0, otherAlertParts.length() - 1));
						otherAlertText.append(" ");
						rememberTypeText.setText(otherAlertText);
					}
					countdownTypeArrow.setBackgroundResource(R.drawable.aband);
					// Countdown version of the clear button above, with the same steps for its own
					// arrow and label.
					countdownTypeArrow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							countdownTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
							alarmEnabled = 0;
							if (alarmEnabled == 1 && rememberAlertType == 0) { // 选择其他值方式
								rememberAlertType = 3; // 设置默认值为“本日和1日前”
							}
							boolean[] checkedItems = new boolean[6];
							checkedItems[0] = (alarmEnabled & 1) != 0;
							checkedItems[1] = (alarmEnabled & 2) != 0;
							checkedItems[2] = (alarmEnabled & 4) != 0;
							checkedItems[3] = (alarmEnabled & 8) != 0;
							checkedItems[4] = (alarmEnabled & 0x10) != 0;
							checkedItems[5] = (alarmEnabled & 0x20) != 0;
							updateAlertMask(checkedItems);
							updateAlertLabelsShort(reminderType);
							countdownTypeArrow.setOnClickListener(null);
							alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
							alertPicker.attachTo(countdownTypeArrow);
							countdownTypeText.setOnClickListener(null);
							alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
							alertPicker.attachTo(countdownTypeText);
						}
					});
				}
			}
		} else {
			// Alarms off: the label reads no-alert, and both pickers are rebuilt with every row
			// unchecked.
			if (type == 4) {
				rememberTypeText.setText(getString(R.string.no_alert));
				rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
				alarmEnabled = 0;
				if (alarmEnabled == 1 && rememberAlertType == 0) { // 选择其他值方式
					rememberAlertType = 3; // 设置默认值为“本日和1日前”
				}
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (alarmEnabled & 1) != 0;
				checkedItems[1] = (alarmEnabled & 2) != 0;
				checkedItems[2] = (alarmEnabled & 4) != 0;
				checkedItems[3] = (alarmEnabled & 8) != 0;
				checkedItems[4] = (alarmEnabled & 0x10) != 0;
				checkedItems[5] = (alarmEnabled & 0x20) != 0;
				updateAlertMask(checkedItems);
				updateAlertLabelsShort(reminderType);
				rememberTypeArrow.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeArrow);
				rememberTypeText.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeText);
			} else if (type == 5) {
				countdownTypeText.setText(getString(R.string.no_alert));
				countdownTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
				alarmEnabled = 0;
				if (alarmEnabled == 1 && rememberAlertType == 0) { // 选择其他值方式
					rememberAlertType = 3; // 设置默认值为“本日和1日前”
				}
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (alarmEnabled & 1) != 0;
				checkedItems[1] = (alarmEnabled & 2) != 0;
				checkedItems[2] = (alarmEnabled & 4) != 0;
				checkedItems[3] = (alarmEnabled & 8) != 0;
				checkedItems[4] = (alarmEnabled & 0x10) != 0;
				checkedItems[5] = (alarmEnabled & 0x20) != 0;
				updateAlertMask(checkedItems);
				updateAlertLabelsShort(reminderType);
				countdownTypeArrow.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(countdownTypeArrow);
				countdownTypeText.setOnClickListener(null);
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(countdownTypeText);

			}
		}
	}

	/**
	 * 更新纪念日和倒数日的提醒时间类型
	 * 
	 * @param type
	 */
	private void updateAlertLabelsShort(int type) {
		// Text-only version of updateAlertLabels: it joins the set bits the same way but attaches
		// no listeners or pickers. When the current mask is nonzero, the other type's label gets
		// the default current-day/1-day-ahead text instead of being rebuilt from its mask.
		String strFinal;
		if (type == 4) {
			cardReminders = rememberAlertType;
		} else if (type == 5) {
			cardReminders = countdownAlertType;
		}
		if (alarmEnabled == 1) {
			StringBuffer strBuffer = new StringBuffer();
			StringBuffer strBuffer_final = new StringBuffer();
			if ((cardReminders & 1) != 0) {
				strBuffer.append(getString(R.string.str_current_day));
				strBuffer.append("/");
			}
			if ((cardReminders & 2) != 0) {
				strBuffer.append(getString(R.string.str_1_day_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 4) != 0) {
				strBuffer.append(getString(R.string.str_3_days_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 8) != 0) {
				strBuffer.append(getString(R.string.str_1_week_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 0x10) != 0) {
				strBuffer.append(getString(R.string.str_15_days_ahead));
				strBuffer.append("/");
			}
			if ((cardReminders & 0x20) != 0) {
				strBuffer.append(getString(R.string.str_1_month_ahead));
				strBuffer.append("/");
			}
			if (cardReminders == 0) {
				if (type == 4) {
					rememberTypeText.setText(getString(R.string.no_alert));
					rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
				} else if (type == 5) {
					countdownTypeText.setText(getString(R.string.no_alert));
					countdownTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
				}
				// A zero mask turns alarmEnabled off, as updateAlertMask already does in that
				// case.
				alarmEnabled = 0;
			} else {
				strFinal = strBuffer.substring(0, strBuffer.length() - 1);
				strBuffer_final.append(strFinal);
				strBuffer_final.append(" ");
				if (type == 4) {
					rememberTypeText.setText(strBuffer_final);
					// The other card's label falls back to the default text that matches a mask of
					// 3.
					countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
				} else if (type == 5) {
					countdownTypeText.setText(strBuffer_final);
					rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
				}
			}
		} else {
			if (type == 4) {
				rememberTypeText.setText(getString(R.string.no_alert));
				rememberTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
			} else if (type == 5) {
				countdownTypeText.setText(getString(R.string.no_alert));
				countdownTypeArrow.setBackgroundResource(R.drawable.right_down_arrow);
			}
		}
	}

	/**
	 * 初始化纪念日和倒数日的提醒时间类型
	 * 
	 * @param type
	 */
	private void initAlertLabels(int type) {
		// Sets the first label texts. Type 1, the new-reminder case, gives both card labels the
		// default current-day/1-day-ahead text, which matches the default masks of 3. For types 4
		// and 5, the current type's label comes from its mask, or the no-alert text when alarms
		// are off or the mask is 0, and the other label gets the default.
		if (type == 1) {
			rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
			countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
		} else {
			if (type == 4) {
				cardReminders = rememberAlertType;
			} else if (type == 5) {
				cardReminders = countdownAlertType;
			}
			if (alarmEnabled == 1) {
				StringBuffer strBuffer = new StringBuffer();
				StringBuffer strBuffer_final = new StringBuffer();
				if ((cardReminders & 1) != 0) {
					strBuffer.append(getString(R.string.str_current_day));
					strBuffer.append("/");
				}
				if ((cardReminders & 2) != 0) {
					strBuffer.append(getString(R.string.str_1_day_ahead));
					strBuffer.append("/");
				}
				if ((cardReminders & 4) != 0) {
					strBuffer.append(getString(R.string.str_3_days_ahead));
					strBuffer.append("/");
				}
				if ((cardReminders & 8) != 0) {
					strBuffer.append(getString(R.string.str_1_week_ahead));
					strBuffer.append("/");
				}
				if ((cardReminders & 0x10) != 0) {
					strBuffer.append(getString(R.string.str_15_days_ahead));
					strBuffer.append("/");
				}
				if ((cardReminders & 0x20) != 0) {
					strBuffer.append(getString(R.string.str_1_month_ahead));
					strBuffer.append("/");
				}
				if (cardReminders == 0) {
					if (type == 4) {
						rememberTypeText.setText(getString(R.string.no_alert));
					} else if (type == 5) {
						countdownTypeText.setText(getString(R.string.no_alert));
					}
					alarmEnabled = 0;
				} else {
					String strFinal = strBuffer.substring(0, strBuffer.length() - 1);
					strBuffer_final.append(strFinal);
					strBuffer_final.append(" ");
					if (type == 4) {
						rememberTypeText.setText(strBuffer_final);
						countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
					} else if (type == 5) {
						rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
						countdownTypeText.setText(strBuffer_final);
					} else if (type == 1) {
						rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
						countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
					}
				}
			} else {
				if (type == 4) {
					rememberTypeText.setText(getString(R.string.no_alert));
					countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
				} else if (type == 5) {
					rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
					countdownTypeText.setText(getString(R.string.no_alert));
				} else if (type == 1) {
					rememberTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
					countdownTypeText.setText(getString(R.string.str_current_day) + "/" + getString(R.string.str_1_day_ahead));
				}
			}
		}
	}

	/**
	 * Reverse of the mapping in onChoiceChanged. Each lead-time constant gives its picker row from 1 to
	 * 9, and any other value, including 0, is returned unchanged.
	 */
	private int toAheadLabelIndex(int time) {
		int selection = time;
		if (time == AlertPreferenceHelp.FIVE_MINUTES) {
			selection = 1;
		} else if (time == AlertPreferenceHelp.FIFTEEN_MINUTES) {
			selection = 2;
		} else if (time == AlertPreferenceHelp.THIRTY_MINUTES) {
			selection = 3;
		} else if (time == AlertPreferenceHelp.ONE_HOUR) {
			selection = 4;
		} else if (time == AlertPreferenceHelp.TWO_HOURS) {
			selection = 5;
		} else if (time == AlertPreferenceHelp.THREE_HOURS) {
			selection = 6;
		} else if (time == AlertPreferenceHelp.ONE_DAY) {
			selection = 7;
		} else if (time == AlertPreferenceHelp.TWO_DAYS) {
			selection = 8;
		} else if (time == AlertPreferenceHelp.ONE_WEEK) {
			selection = 9;
		}
		return selection;
	}

	/**
	 * time is used directly as the row index in both the label array and alertChecked, so it must
	 * be -1 or a valid row. The new-reminder path passes 0, which checks row 0. -1 shows the
	 * no-alert text with the plain arrow.
	 */
	private void setInitialAheadTime(int time) {
		final String[] alertLabels = getResources().getStringArray(R.array.reminder_minutes_labels);
		aheadTime = time;
		alertChecked = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false};
		if (time == -1) {
			customAlertText.setText(R.string.no_alert);
			customAlertArrow.setBackgroundResource(R.drawable.right_down_arrow);
		} else {
			customAlertText.setText(alertLabels[time]);
			alertChecked[time] = true;
			customAlertArrow.setBackgroundResource(R.drawable.aband);
		}
		// The picker is rebuilt each time so that it opens with the alertChecked flags just set.
		aheadPicker = AlertChoiceDialog.create(getActivity(), R.array.reminder_minutes_labels2, alertChecked, this, false);
		aheadPicker.attachTo(customAlertText);
	}

	/**
	 * 更新事件时间的text
	 */
	private void refreshTimeText() {
		// Guards against a call before onCreateView. A reminderTimeMillis of 0 is replaced with
		// today at 8:00 and stored, so a later save and the picker see that time. Seconds and
		// milliseconds stay those of the current moment.
		if (rememberTimeText != null) {
			Calendar calendar = Calendar.getInstance();
			if (reminderTimeMillis != 0) {
				calendar.setTimeInMillis(reminderTimeMillis);
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, 8);
				calendar.set(Calendar.MINUTE, 0);
				//将时间转换为总毫秒数
				reminderTimeMillis = calendar.getTimeInMillis();
			}

			// Shows only the time of day; the date part of reminderTimeMillis is never displayed.
			rememberTimeText.setText(DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
		}
	}

	/**
	 * 更新纪念日和倒数日提醒类型掩码
	 * 
	 * @param checkedItems
	 */
	private void updateAlertMask(boolean[] checkedItems) {
		// Writes the six rows into bits 1, 2, 4, 8, 0x10 and 0x20 of the current type's mask,
		// setting or clearing each bit, so the result depends only on checkedItems. Rows 0 and 2
		// checked give mask 5. alarmEnabled then becomes 1 for a nonzero mask and 0 otherwise.
		// Other types change nothing, and checkedItems needs at least six entries.
		if (reminderType == 4) {
			if (checkedItems[0]) {
				rememberAlertType |= 1;
			} else {
				rememberAlertType &= ~1;
			}
			if (checkedItems[1]) {
				rememberAlertType |= 2;
			} else {
				rememberAlertType &= ~2;
			}
			if (checkedItems[2]) {
				rememberAlertType |= 4;
			} else {
				rememberAlertType &= ~4;
			}
			if (checkedItems[3]) {
				rememberAlertType |= 8;
			} else {
				rememberAlertType &= ~8;
			}
			if (checkedItems[4]) {
				rememberAlertType |= 0x10;
			} else {
				rememberAlertType &= ~0x10;
			}
			if (checkedItems[5]) {
				rememberAlertType |= 0x20;
			} else {
				rememberAlertType &= ~0x20;
			}
			if (rememberAlertType == 0) {
				alarmEnabled = 0;
			} else {
				alarmEnabled = 1;
			}
		} else if (reminderType == 5) {
			if (checkedItems[0]) {
				countdownAlertType |= 1;
			} else {
				countdownAlertType &= ~1;
			}
			if (checkedItems[1]) {
				countdownAlertType |= 2;
			} else {
				countdownAlertType &= ~2;
			}
			if (checkedItems[2]) {
				countdownAlertType |= 4;
			} else {
				countdownAlertType &= ~4;
			}
			if (checkedItems[3]) {
				countdownAlertType |= 8;
			} else {
				countdownAlertType &= ~8;
			}
			if (checkedItems[4]) {
				countdownAlertType |= 0x10;
			} else {
				countdownAlertType &= ~0x10;
			}
			if (checkedItems[5]) {
				countdownAlertType |= 0x20;
			} else {
				countdownAlertType &= ~0x20;
			}
			if (countdownAlertType == 0) {
				alarmEnabled = 0;
			} else {
				alarmEnabled = 1;
			}
		}
	}

	/**
	 * 提醒事件类型的监听
	 */
	private AlertChoiceDialog.ChoiceListener alertListener = new AlertChoiceDialog.ChoiceListener() {

		@Override
		public void onChoiceChanged(boolean[] checkedItems) {
			// Listener of the anniversary and countdown alert pickers: the chosen rows become the
			// current type's mask, then updateAlertLabels redraws the labels.
			updateAlertMask(checkedItems);
			updateAlertLabels(reminderType);
		}
	};

	/**
	 * Counterpart of setInitialAheadTime for a loaded row. enabled 0 or time -1 show no alert.
	 * Otherwise the label is taken at index time, while the checked row is
	 * toAheadLabelIndex(time), so a lead-time constant checks the row that onChoiceChanged maps to
	 * it.
	 */
	private void applyAlarmState(int time, int enabled) {
		// Update the label
		final String[] alertLabels = getResources().getStringArray(R.array.reminder_minutes_labels);
		aheadTime = time;
		alertChecked = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false};
		if (time == -1 || enabled == 0) {
			customAlertText.setText(R.string.no_alert);
			customAlertArrow.setBackgroundResource(R.drawable.right_down_arrow);
		} else {
			customAlertText.setText(alertLabels[time]);
			alertChecked[toAheadLabelIndex(time)] = true;
			customAlertArrow.setBackgroundResource(R.drawable.aband);
		}
		// The new picker replaces the one from onActivityCreated and is attached to
		// customAlertText with the flags just computed.
		aheadPicker = AlertChoiceDialog.create(getActivity(), R.array.reminder_minutes_labels2, alertChecked, this, false);
		aheadPicker.attachTo(customAlertText);

	}

	/**
	 * 更新重复类型
	 */
	private void refreshRepeatLabels() {
		// Builds the repeat rows from rememberDateMillis and attaches a new repeatPicker to
		// customRepeatText. Rows 0 to 6 are no repeat, daily, every weekday, weekly on this
		// weekday, monthly on the n-th weekday, monthly on this date, and yearly. The
		// monthly-by-date and yearly rows use lunar text when calendarType is not 0. Only the
		// Gregorian list adds row 7, custom.
		repeatCalendar = Calendar.getInstance();
		repeatCalendar.setTimeInMillis(rememberDateMillis);
		repeatCalendar.set(Calendar.SECOND, 0);
		// 显示多种重复类型
		ArrayList<String> repeatArray = new ArrayList<String>(0);
		repeatArray.add(getString(R.string.does_not_repeat));
		repeatArray.add(getString(R.string.daily));
		repeatArray.add(getString(R.string.every_weekday));
		String format;
		format = getString(R.string.weekly);
		String[] days = {DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM),
				DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM),};
		String[] ords = getResources().getStringArray(R.array.ordinal_labels);
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes days.
		repeatArray.add(String.format(format, days[repeatCalendar.get(Calendar.DAY_OF_WEEK) - 1]));
		// Week of the month counted from 0: the 15th gives (15-1)/7 = 2, and the 29th to 31st give
		// 4, so ordinal_labels needs five entries.
		int dayNumber = (repeatCalendar.get(Calendar.DATE) - 1) / 7;
		format = getString(R.string.monthly_on_day_count);
		repeatArray.add(String.format(format, ords[dayNumber], days[repeatCalendar.get(Calendar.DAY_OF_WEEK) - 1]));
		format = getString(R.string.monthly_on_day);
		if (calendarType == 0) {
			repeatArray.add(String.format(format, Integer.valueOf(repeatCalendar.get(Calendar.DATE))));
		} else {
			repeatArray.add(context.getResources().getString(R.string.monthly) + "("
					+ lunarMonthDayText(repeatCalendar.get(Calendar.YEAR), repeatCalendar.get(Calendar.MONTH), repeatCalendar.get(Calendar.DATE))
					+ ")");
		}
		format = getString(R.string.yearly);
		if (calendarType == 0) {
			repeatArray.add(String.format(format, DateUtils.formatDateTime(getActivity(), rememberDateMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR)));
			repeatArray.add(context.getResources().getString(R.string.custom_image_theme));
		} else {
			repeatArray.add(context.getResources().getString(R.string.yearly_plain) + "("
					+ lunarDateText(repeatCalendar.get(Calendar.YEAR), repeatCalendar.get(Calendar.MONTH), repeatCalendar.get(Calendar.DATE)) + ")");
		}

		repeatItems = repeatArray.toArray(new CharSequence[repeatArray.size()]);
		Log.e("zhaolin7_init_rule", "updateRepeatUI rule: " + repeatType);
		// A custom rule shows its formatted text. Any other case shows the row text, so repeatType
		// must be a valid index into repeatItems.
		if (repeatType == 7 && repeatCustom) {
			customRepeatText.setText(repeatRuleHelper.formatRule(getActivity(), repeatRule, rememberDateMillis));
		} else {
			customRepeatText.setText(repeatItems[repeatType]);
		}

		// Exactly the repeatType row is checked when the picker opens.
		repeatChecked = new boolean[]{false, false, false, false, false, false, false, false};
		repeatChecked[repeatType] = true;
		if (calendarType == 0) repeatPicker = AlertChoiceDialog.create(getActivity(), repeatItems, repeatChecked, repeatListener, false);
		else repeatPicker = AlertChoiceDialog.create(getActivity(), repeatItems, repeatChecked, repeatListener, false);
		repeatPicker.attachTo(customRepeatText);
	}

	/**
	 * 初始化公历/农历的选择状态
	 * 
	 * @param type
	 */
	private void setCalendarChecks(int type) {
		// Maps a stored alert_type back to the boxes: 1 is lunar only, 3 is both, and 0 or 2 is
		// Gregorian only. Other values leave the boxes unchanged.
		switch (type) {
			case 0:
				gregorianCheck.setChecked(true);
				lunarCheck.setChecked(false);
				break;
			case 1:
				gregorianCheck.setChecked(false);
				lunarCheck.setChecked(true);
				break;
			case 2:
				gregorianCheck.setChecked(true);
				lunarCheck.setChecked(false);
				break;
			case 3:
				gregorianCheck.setChecked(true);
				lunarCheck.setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * 重复类型监听
	 */
	private AlertChoiceDialog.ChoiceListener repeatListener = new AlertChoiceDialog.ChoiceListener() {
		// Stores the first checked row as repeatType and shows its text; no checked row gives 0.
		// The arrow shows aband for any repeat and becomes a clear button. Row 7 sets repeatCustom
		// and opens RepeatActivity with the date and current rule under request code 1, and
		// onActivityResult takes the new rule.
		@Override
		public void onChoiceChanged(boolean[] checkedItems) {
			repeatCustom = false;
			int selectitem = 0;
			final int alertCount = checkedItems.length;
			for (int i = 0; i < alertCount; i++) {
				if (checkedItems[i]) {
					customRepeatText.setText(repeatItems[i]);
					selectitem = i;
					break;
				}
			}
			repeatType = selectitem;
			if (selectitem == 0) {
				customRepeatArrow.setBackgroundResource(R.drawable.right_down_arrow);
			} else {
				customRepeatArrow.setBackgroundResource(R.drawable.aband);
			}
			customRepeatArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					repeatCustom = false;
					customRepeatText.setText(R.string.does_not_repeat);
					customRepeatArrow.setBackgroundResource(R.drawable.right_down_arrow);
					repeatType = 0;
					customRepeatArrow.setOnClickListener(null);
					repeatPicker.attachTo(customRepeatArrow);
				}
			});
			if (selectitem == 7) {
				repeatCustom = true;
				Intent intent = new Intent(context, RepeatActivity.class);
				intent.putExtra("start", rememberDateMillis);
				intent.putExtra("rule", repeatRule);
				startActivityForResult(intent, 1);
			}
		}
	};
	/**
	 * Stored as alarm_type when a Gregorian type-1 reminder has a custom rule; it equals the
	 * custom row index 7.
	 */
	private int customRepeatCode = 7;

	/**
	 * Date picker of the custom and anniversary types. rememberDateMillis takes the picked year,
	 * month and day with the time of day at the moment of the call, which save later replaces with
	 * reminderTimeMillis. lunarcb becomes calendarType, and the repeat rows are rebuilt because
	 * their texts depend on the date.
	 */
	private DateTimePicker.OnDateTimeChangedListener startDateListener = new DateTimePicker.OnDateTimeChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day, int hour, int min, int lunarcb, int yearcb) {
			pickedYear = year;
			// pickedMonth is kept 1-based, while month itself is 0-based, as Calendar.set expects.
			pickedMonth = month + 1;
			pickedDay = day;
			calendarType = lunarcb;
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			rememberDateMillis = calendar.getTimeInMillis();
			updateDateTexts();
			// 农历不支持自定义重复
			if (calendarType != 0) {
				// The lunar list has only seven rows, so a custom index of 7 would be out of
				// range; it falls back to no repeat.
				if (repeatType == 7) {
					repeatType = 0;
				}
			}
			refreshRepeatLabels();
		}
	};
	/**
	 * Date picker of the countdown and past-time types. It sets startDateMillis only and leaves
	 * calendarType unchanged.
	 */
	private DateTimePicker.OnDateTimeChangedListener endDateListener = new DateTimePicker.OnDateTimeChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day, int hour, int min, int lunarcb, int yearcb) {

			pickedYear = year;
			pickedMonth = month + 1;
			pickedDay = day;
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			startDateMillis = calendar.getTimeInMillis();
			updateDateTexts();
		}
	};
	/**
	 * Only hour and minute matter here; the date part is today's, and save discards it.
	 */
	private DateTimePicker.OnDateTimeChangedListener timeListener = new DateTimePicker.OnDateTimeChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day, int hour, int min, int lunarcb, int yearcb) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, min);
			reminderTimeMillis = c.getTimeInMillis();
			refreshTimeText();
		}
	};

	/**
	 * 图标选择的操作
	 */
	private final class IconPickerHandler implements IconDialogFragment.OnIconSelectedListener {
		/**
		 * Shows the icon dialog with this handler as its listener, and keeps it in iconDialog so
		 * onPause can dismiss it.
		 */
		void showIconPicker() {
			android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			iconDialog = IconDialogFragment.newInstance(getActivity().getApplicationContext(), this);
			iconDialog.show(transaction, "icondialog");
		}

		@Override
		public void onIconSelected(String imagenmae) {
			// An empty name or cancel restores the default icon. Otherwise the picked name is kept
			// and resolved through R.drawable by reflection, as in onActivityCreated.
			if (imagenmae.equals("") || imagenmae.equals("cancel")) {
				iconName = "editdefault";
			} else {
				iconName = imagenmae;
			}
			int value = 0;
			try {
				Class drawable = R.drawable.class;
				Field field = drawable.getDeclaredField(iconName);
				value = field.getInt(R.drawable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Drawable icon = getResources().getDrawable(value);
			icon.setBounds(0, 0, iconSize, iconSize);
			titleEdit.setCompoundDrawables(null, null, icon, null);
		}

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 22 dp at density 2.75 gives
	 * 60.5 + 0.5 = 61 pixels.
	 */
	private int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}


	/**
	 * Set by showIconPicker; onPause dismisses it when present.
	 */
	private IconDialogFragment iconDialog;

	/**
	 * Removes the stored row under the URI of its original type.
	 */
	private void deleteOriginalRow() {
		// Chooses the URI from originalType rather than reminderType, because the row still lives
		// under the type it was loaded with. An unknown originalType deletes nothing.
		Uri base = null;
		if (originalType == 1) base = CalendarUris.ALARM_URI;
		else if (originalType == 4) base = CalendarUris.REMEMBER_URI;
		else if (originalType == 5) base = CalendarUris.COUNTDOWN_URI;
		else if (originalType == 6) base = CalendarUris.PASTTIME_URI;
		if (base != null) queryHandler.startDelete(0, null, Uri.parse(base + "/" + reminderId), null, null);
	}

	/**
	 * AsyncQueryHandler on the activity's content resolver. Its callbacks arrive on the thread
	 * that created it, here the main thread through onAttach, so they may touch the views
	 * directly.
	 */
	private class ReminderQueryHandler extends AsyncQueryHandler {

		public ReminderQueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// No cursor or no row leaves the form as laid out and does nothing else.
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) cursor.close();
				return;
			}
			// StartDate seeds all three millis fields. originalType keeps the loaded type, so a
			// later type change can delete the old row.
			alarmEnabled = cursor.getInt(cursor.getColumnIndex("HasAlarm"));
			reminderType = cursor.getInt(cursor.getColumnIndex("type"));
			originalType = cursor.getInt(cursor.getColumnIndex("type"));
			startDateMillis = cursor.getLong(cursor.getColumnIndex("StartDate"));
			rememberDateMillis = cursor.getLong(cursor.getColumnIndex("StartDate"));
			reminderTimeMillis = cursor.getLong(cursor.getColumnIndex("StartDate"));
			//使用开始时间默认的year和month、day数值；
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(startDateMillis);
			// These date fields seed the date pickers and the lunar text in refreshDateTexts.
			startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
			//由于是读取的已存储的提醒时间，所以时间按提醒事项状态取之前的值
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);

			//将保存的时间转换成hour和minute，给新build页面中提醒事件的时间选择控件用到
			c = Calendar.getInstance();
			// Recomputes hour and minute from reminderTimeMillis, which holds the same StartDate
			// value, for the time picker.
			c.setTimeInMillis(reminderTimeMillis);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);

			//获取标题和图标
			String title = cursor.getString(cursor.getColumnIndex("Title"));
			iconName = cursor.getString(cursor.getColumnIndex("tag"));

			if (TextUtils.isEmpty(iconName)) iconName = "editdefault";
			// card_reminders is the mask of the loaded type. The switch below copies it to that
			// type and gives the other card type the default 3.
			cardReminders = cursor.getInt(cursor.getColumnIndex("card_reminders"));
			aheadTime = cursor.getInt(cursor.getColumnIndex("alarm_time"));
			repeatType = cursor.getInt(cursor.getColumnIndex("alarm_type"));
			repeatRule = cursor.getString(cursor.getColumnIndex("data3"));
			// A non-empty data3 means a custom rule was stored.
			repeatCustom = !TextUtils.isEmpty(repeatRule);
			// state holds calendarType for types 1 and 4, is saved as 0 for type 5, and holds the
			// unit for type 6.
			calendarType = cursor.getInt(cursor.getColumnIndex("state"));
			String des = cursor.getString(cursor.getColumnIndex("Description"));
			int alerttype = cursor.getInt(cursor.getColumnIndex("alert_type"));
			selectedMode = cursor.getString(cursor.getColumnIndex("data1"));
			// Each case repeats the onClick layout for its type and adds the loaded values: the
			// all-day switch for type 1, memo and calendar boxes for 4, memo for 5, and memo,
			// number, unit and switch for 6.
			switch (reminderType) {

				case 1:
					reminderType = 1;
					allDayText.setVisibility(View.VISIBLE);
					if (!allDayTag.equals(selectedMode)) {
						allDayText.setTextColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
						ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
						mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
						mDrawable.getPaint().setStyle(Paint.Style.STROKE);
						allDayText.setBackgroundDrawable(mDrawable);
						normalLayout.setVisibility(View.VISIBLE);
						alldayLayout.setVisibility(View.GONE);
					} else {
						allDayText.setTextColor(Color.WHITE);
						ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
						mDrawable.getPaint().setColor(ThemeManager2.getInstance(getActivity()).getThemeColor());
						allDayText.setBackgroundDrawable(mDrawable);
						normalLayout.setVisibility(View.GONE);
						alldayLayout.setVisibility(View.VISIBLE);
						// In all-day mode, HasAlarm sets the switch directly.
						if (alarmEnabled == 1) allDaySwitch.setChecked(true);
						else allDaySwitch.setChecked(false);
					}
					rememberDateText.setVisibility(View.VISIBLE);
					reminderDateText.setVisibility(View.GONE);
					customText.setTextColor(theme.getThemeColor());
					rememberText.setTextColor(Color.BLACK);
					countdownText.setTextColor(Color.BLACK);
					pastTimeText.setTextColor(Color.BLACK);
					rememberOptionsLayout.setVisibility(View.GONE);
					countdownOptionsLayout.setVisibility(View.GONE);
					pastTimeOptionsLayout.setVisibility(View.GONE);
					customOptionsLayout.setVisibility(View.VISIBLE);
					customLine.setVisibility(View.VISIBLE);
					rememberLine.setVisibility(View.GONE);
					countdownLine.setVisibility(View.GONE);
					pastTimeLine.setVisibility(View.GONE);
					customRadio.setChecked(true);
					rememberRadio.setChecked(false);
					countdownRadio.setChecked(false);
					break;
				case 4:
					reminderType = 4;
					allDayText.setVisibility(View.GONE);
					rememberDateText.setVisibility(View.VISIBLE);
					reminderDateText.setVisibility(View.GONE);
					rememberText.setTextColor(theme.getThemeColor());
					customText.setTextColor(Color.BLACK);
					countdownText.setTextColor(Color.BLACK);
					pastTimeText.setTextColor(Color.BLACK);
					customRadio.setChecked(false);
					rememberRadio.setChecked(true);
					countdownRadio.setChecked(false);
					customOptionsLayout.setVisibility(View.GONE);
					countdownOptionsLayout.setVisibility(View.GONE);
					pastTimeOptionsLayout.setVisibility(View.GONE);
					rememberOptionsLayout.setVisibility(View.VISIBLE);
					customLine.setVisibility(View.GONE);
					rememberLine.setVisibility(View.VISIBLE);
					countdownLine.setVisibility(View.GONE);
					pastTimeLine.setVisibility(View.GONE);
					rememberAlertType = cardReminders;
					countdownAlertType = 3;
					rememberMemo.setText(des);
					setCalendarChecks(alerttype);

					break;
				case 5:
					reminderType = 5;
					allDayText.setVisibility(View.GONE);
					rememberDateText.setVisibility(View.GONE);
					reminderDateText.setVisibility(View.VISIBLE);
					countdownText.setTextColor(theme.getThemeColor());
					customText.setTextColor(Color.BLACK);
					rememberText.setTextColor(Color.BLACK);
					pastTimeText.setTextColor(Color.BLACK);
					customRadio.setChecked(false);
					rememberRadio.setChecked(false);
					countdownRadio.setChecked(true);
					customOptionsLayout.setVisibility(View.GONE);
					rememberOptionsLayout.setVisibility(View.GONE);
					pastTimeOptionsLayout.setVisibility(View.GONE);
					countdownOptionsLayout.setVisibility(View.VISIBLE);
					customLine.setVisibility(View.GONE);
					rememberLine.setVisibility(View.GONE);
					countdownLine.setVisibility(View.VISIBLE);
					pastTimeLine.setVisibility(View.GONE);
					countdownAlertType = cardReminders;
					rememberAlertType = 3;
					countdownMemo.setText(des);
					break;
				case 6:
					reminderType = 6;
					allDayText.setVisibility(View.GONE);
					rememberDateText.setVisibility(View.GONE);
					reminderDateText.setVisibility(View.VISIBLE);
					pastTimeText.setTextColor(theme.getThemeColor());
					customText.setTextColor(Color.BLACK);
					rememberText.setTextColor(Color.BLACK);
					countdownText.setTextColor(Color.BLACK);
					rememberOptionsLayout.setVisibility(View.GONE);
					countdownOptionsLayout.setVisibility(View.GONE);
					customOptionsLayout.setVisibility(View.GONE);
					pastTimeOptionsLayout.setVisibility(View.VISIBLE);
					customLine.setVisibility(View.GONE);
					rememberLine.setVisibility(View.GONE);
					countdownLine.setVisibility(View.GONE);
					pastTimeLine.setVisibility(View.VISIBLE);
					pastTimeMemo.setText(des);
					// org is shown as text, so a stored 0 appears as 0 instead of the hint.
					dayNumEdit.setText(cursor.getInt(cursor.getColumnIndex("org")) + "");
					pastTimeUnit = calendarType;
					pastTimeSpinner.setSelection(pastTimeUnit);
					// Same hint choice as the spinner listener: 0 and 1 have their own hints, and
					// any other unit shares the third.
					if (pastTimeUnit == 0) {
						dayNumEdit.setHint(getResources().getString(R.string.pasttimehintday));
					} else if (pastTimeUnit == 1) {
						dayNumEdit.setHint(getResources().getString(R.string.pasttimehintweek));
					} else {
						dayNumEdit.setHint(getResources().getString(R.string.pasttimehintmonth));
					}
					if (alarmEnabled == 1) {
						pastTimeSwitch.setChecked(true);
					} else {
						pastTimeSwitch.setChecked(false);
					}
					break;
				default:
					break;
			}
			// The alert picker of a card type opens with the rows of the loaded mask checked.
			if (reminderType == 4) {
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (rememberAlertType & 1) != 0;
				checkedItems[1] = (rememberAlertType & 2) != 0;
				checkedItems[2] = (rememberAlertType & 4) != 0;
				checkedItems[3] = (rememberAlertType & 8) != 0;
				checkedItems[4] = (rememberAlertType & 0x10) != 0;
				checkedItems[5] = (rememberAlertType & 0x20) != 0;
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(rememberTypeText);
			} else if (reminderType == 5) {
				boolean[] checkedItems = new boolean[6];
				checkedItems[0] = (countdownAlertType & 1) != 0;
				checkedItems[1] = (countdownAlertType & 2) != 0;
				checkedItems[2] = (countdownAlertType & 4) != 0;
				checkedItems[3] = (countdownAlertType & 8) != 0;
				checkedItems[4] = (countdownAlertType & 0x10) != 0;
				checkedItems[5] = (countdownAlertType & 0x20) != 0;
				alertPicker = AlertChoiceDialog.create(getActivity(), R.array.array_birthday_alert, checkedItems, alertListener, true);
				alertPicker.attachTo(countdownTypeText);
			}
			titleEdit.setText(title);
			// Puts the text cursor after the loaded title.
			titleEdit.setSelection(title.length());
			// Unlike the other icon lookups, a failed reflection here falls back to editdefault.
			int value = 0;
			try {
				Class drawable = R.drawable.class;
				Field field = drawable.getDeclaredField(iconName);
				value = field.getInt(R.drawable.class);
			} catch (Exception e) {
				e.printStackTrace();
				value = R.drawable.editdefault;
			}

			Drawable icon = getResources().getDrawable(value);
			icon.setBounds(0, 0, iconSize, iconSize);
			titleEdit.setCompoundDrawables(null, null, icon, null);
			// The pickers start from the loaded date and time.
			startDatePicker = DateTimePicker.createDatePicker(getActivity(), startDateListener, startYear, startMonth, startDay, true, false);
			startDatePicker.attachTo(rememberDateText);
			endDatePicker = DateTimePicker.createDatePicker(getActivity(), endDateListener, startYear, startMonth, startDay, false, false);
			endDatePicker.attachTo(reminderDateText);
			timePicker = DateTimePicker.createTimePicker(getActivity(), timeListener, startHour, startMinute);
			timePicker.attachTo(rememberTimeText);
			titleEdit.setOnDrawableListener(new IconEditText.OnDrawableClickListener() {

				@Override
				public void onDrawableClick() {
					(new IconPickerHandler()).showIconPicker();
				}
			});
			// Final label pass in the same order as for a new reminder, except that the alert row
			// comes from applyAlarmState with the loaded HasAlarm. updateAlertLabels then fills
			// the card labels and arrows for the loaded type. The cursor is closed last, after
			// every read.
			refreshTimeText();
			refreshDateTexts();
			applyAlarmState(aheadTime, alarmEnabled);
			refreshRepeatLabels();
			updateAlertLabels(reminderType);
			cursor.close();
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			// Runs for a new row and for the insert that follows a type change. The toast and
			// finish need a live activity, and the sync-login check comes before finish.
			saveProgress.dismiss();
			if (getActivity() != null) Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
			if (getActivity() != null && !getActivity().isFinishing()) {
				SyncLoginPromptHelper.checkAndPrompt(getActivity().getApplicationContext());
				getActivity().finish();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			super.onUpdateComplete(token, cookie, result);
			saveProgress.dismiss();
			if (getActivity() != null) Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
			if (getActivity() != null && !getActivity().isFinishing()) getActivity().finish();
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}
	}

	@Override
	public void onDestroy() {
		// Drops the reference to the start date picker; the other pickers are left as they are.
		if (startDatePicker != null) {
			startDatePicker = null;
		}
		super.onDestroy();
	}

	/**
	 * Lunar day name of a Gregorian date, with the month 0-based as Calendar gives it; used for
	 * the lunar monthly repeat row.
	 */
	private String lunarMonthDayText(int year, int month, int monthday) {
		LunarCalendarUtil cUtil = LunarCalendarUtil.getInstance(context);
		LunarDate date = cUtil.solarToLunar(year, month, monthday);
		return cUtil.getDayName(date.lunarDay);
	}

	/**
	 * Formatted lunar date of a Gregorian date, used for the lunar yearly repeat row.
	 */
	private String lunarDateText(int year, int month, int monthday) {
		LunarCalendarUtil cUtil = LunarCalendarUtil.getInstance(context);
		LunarDate date = cUtil.solarToLunar(year, month, monthday);
		return cUtil.formatLunarDate(date);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 for request 1, the RepeatActivity launch from repeatListener, is
		// taken. A non-null rule_string replaces repeatRule, and its formatted text is shown. Any
		// other result leaves repeatRule unchanged, while repeatType 7 and repeatCustom true
		// remain from repeatListener.
		if (resultCode == 2) {
			if (requestCode == 1) {
				String rule = data.getStringExtra("rule_string");
				if (rule != null) {
					repeatRule = rule.toString();
					String format = repeatRuleHelper.formatRule(getActivity(), repeatRule, rememberDateMillis);
					Log.e("zhaolin_repeat", "rule = " + repeatRule + " format: " + format);
					customRepeatText.setText(format);
					repeatCustom = true;
				}
			}
		}
	}

}
