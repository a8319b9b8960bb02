/*
 * Lets the user create or edit one birthday record (name, phone, photo, a solar or lunar birth
 * date with or without its year, notes, reminder time and reminder lead days) and writes it to the
 * birthday content URI as an insert or an update. In edit mode the inner AsyncQueryHandler loads
 * the row asynchronously; its query callback fills the shared fields, turns the date into solar
 * millis, renders the views and only then attaches listeners, while new mode attaches them at
 * once. The fields are the single shared state: pickers, the reminder dialog and activity results
 * write them, refreshViews renders them, and onSaveInstanceState with onCreate carries them across
 * recreation. Photos come from camera capture or gallery pick, pass through an external crop
 * activity, and arrive back in onActivityResult; contact lookups go through a READ_CONTACTS
 * permission flow before opening the contact search screen.
 */
package com.lenovo.calendar.birthday;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.main.SyncLoginPromptHelper;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.widget.AlertChoiceDialog;
import com.lenovo.calendar.widget.DateTimePicker;
import com.lenovo.calendar.util.ImageFileUtil;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The lint suppression covers BirthdayQueryHandler, a non-static AsyncQueryHandler (a Handler
 * subclass) whose callbacks read and write this fragment's fields and call getActivity().
 */
@SuppressLint("HandlerLeak")
public class EditBirthdayFragment extends Fragment {

    /**
     * Bitmap of the photo picked in this session; loadPhoto draws it over the stored photo only
     * when croppedHeadIconPath is also set.
     */
    private Bitmap photoBitmap = null;
    /**
     * Saved as is_system_headicon. The value 0 marks a user-picked photo, which makes save write
     * the cropped file name to photo_uri; any other value makes save write an empty photo_uri. The
     * starting value is handed unchanged to loadBirthdayPhoto until a loaded record or a photo
     * choice replaces it.
     */
    private int photoType = 12;
    private MaskedImage photoView = null;
    private ImageView addNameButton = null;
    private ImageView addPhoneButton = null;
    private EditText nameEdit = null;
    /**
     * Cached name text; save and onSaveInstanceState reread it from nameEdit, so the edit field
     * wins over this value.
     */
    private String name = null;
    private String phoneNumber = null;
    private EditText phoneEdit = null;
    private TextView birthDateView = null;
    /**
     * Set when the loaded year column holds 3333; while true, updateBirthDateView leaves the date
     * label alone. Any date picked in the picker clears it.
     */
    private boolean birthDateUnknown = false; // 生日日期未知,是否设为1980-01-01
    /**
     * Flipped through the date picker's second check; it also changes how the two calendar check
     * boxes react to clicks and whether the date label shows a year.
     */
    private int ignoreYear = 0;// 是否忽略年1是0否
    /**
     * 1 when birthYear, birthMonth and birthDay hold lunar values; 0 when they hold solar values
     * with a 1-based month.
     */
    private int isLunar = 0;
    /**
     * Lunar month type taken from LunarDate; only used together with lunar dates.
     */
    private int leapMonth = 0;
    /**
     * Solar instant of the birth date, used to render the label, to seed the date picker and to
     * test for a missing date on save; 0 means no date has been chosen.
     */
    private long birthdayMillis = 0;
    /**
     * These three are the values saved as year, month and day; their calendar follows isLunar, not
     * birthdayMillis.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Year the date picker opens on whenever the chosen year is below minBirthYear.
     */
    public int defaultBirthYear = 1980;

    private LinearLayout alertTimeLayout = null;
    private TextView alertTimeView = null;
    /**
     * Only hour and minute are edited here; when it is 0, updateAlertTimeView fills it with today
     * at the preferred default time and keeps that value.
     */
    private long alertTimeMillis = 0;
    private LinearLayout alertDaysLayout = null;
    /**
     * Bit meanings follow the labels built in updateAlertDaysView: 1 same day, 2 one day ahead, 4
     * three days ahead, 8 one week ahead, 0x10 fifteen days ahead, 0x20 one month ahead. The
     * new-record default 3 is same day plus one day ahead.
     */
    private int reminderMask = 0; // 提醒时间mask
    private TextView alertDaysView = null;
    /**
     * Kept in step with reminderMask by applyAlertSelection and saved as HasAlarm.
     */
    private int alertEnabled = 1; // 提醒开关,如果所有提醒都不选,则关闭提醒
    /**
     * Loaded from AlertType and used as a bit set (2 solar, 1 lunar) for the check boxes and the
     * reminder label; on save, AlertType is written from the check boxes instead.
     */
    private int alertType = 0; // 提醒类型,阳历2 阴历1
    private ImageView alertArrowView;
    /**
     * photo_uri of the loaded record, handed to loadBirthdayPhoto for display.
     */
    private String photoFileName = null;
    private int sex = 0; // 性别
    private int isImported = 0; // 是否为导入数据
    /**
     * -1 means no linked contact; save writes RawContactId only when it differs from -1.
     */
    private long rawContactId = -1L;
    private AsyncQueryHandler queryHandler = null;

    /**
     * Chosen from birthdayId in onActivityCreated; save uses it to pick insert or update.
     */
    private int editMode = 0; // 编辑 or 新建
                              // 0为新建，1为编辑
    private EditText notesEdit = null;
    private String notes = null;
    /**
     * Read from the "id" argument; -1 means a new record.
     */
    private long birthdayId = -1; // 生日记录id

    private CheckBox gregorianCheckBox;// 阳历
    private CheckBox lunarCheckBox;// 阴历
    /**
     * Initial checked state for the reminder dialog; setupListeners replaces it with six entries
     * derived from reminderMask.
     */
    private boolean[] alertChecked = {true, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false};// 弹出框选择
    public AlertChoiceDialog alertDialog; // 提醒时间选择弹出框
    public DateTimePicker timeWheel;
    public DateTimePicker dateWheel;
    /**
     * Any year below this is swapped for defaultBirthYear when seeding the date picker.
     */
    private final int minBirthYear = 1902; // 生日控件可选择的最小年
    /**
     * Static, so the camera target path outlives this instance; it is also written to and read
     * from saved state.
     */
    private static String photoPath = null;
    private String croppedHeadIconPath;
    private String previousCropPath;
    /**
     * FileProvider URI handed to the camera as its output and later used as the crop input; it is
     * not kept in saved state.
     */
    private Uri cameraOutputUri;
    /**
     * Static base file name of the current head icon; the crop result handler rebuilds the crop
     * path from it.
     */
    private static String headIconName;

    /**
     * Set in onAttach and used for resources, preferences and the lunar calendar helper, including
     * from handler callbacks.
     */
    private Context hostContext;

    /**
     * Request code for the first READ_CONTACTS request ever made by this screen.
     */
    private final int permissionRequestFirst = 100;
    /**
     * Request code for later requests when the system says no rationale is needed; a denial here
     * shows the permission tip toast.
     */
    private final int permissionRequestRepeat = 101;
    /**
     * Request code used when the system asks for a rationale before requesting.
     */
    private final int permissionRequestRationale = 102;
    /**
     * Preference key; the value 999 is stored once the first request has been made, so later
     * requests use permissionRequestRepeat.
     */
    private String permissionAskedKey = "neverreminder";

    public EditBirthdayFragment() {
    }

    /**
     * Stores the id in the arguments; onCreate reads it back with -1 as default, so passing -1
     * opens an empty new record.
     */
    public static EditBirthdayFragment newInstance(long id) {
        EditBirthdayFragment f = new EditBirthdayFragment();
        Bundle b = new Bundle();
        b.putLong("id", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to add the save item.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Arguments must exist, so the fragment has to be built through newInstance or given
        // arguments before it is added.
        birthdayId = getArguments().getLong("id", -1);
        // Each key is read only when present, so absent keys keep the field defaults; views do not
        // exist yet, and onResume's refreshViews renders the restored values.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("bundle_key_birthday")) {
                birthdayMillis = savedInstanceState.getLong("bundle_key_birthday");
            }

            if (savedInstanceState.containsKey("bundle_key_alert_time")) {
                alertTimeMillis = savedInstanceState.getLong("bundle_key_alert_time");
            }

            if (savedInstanceState.containsKey("bundle_key_alert_on_off")) {
                alertEnabled = savedInstanceState.getInt("bundle_key_alert_on_off");
            }

            if (savedInstanceState.containsKey("bundle_key_islunar")) {
                isLunar = savedInstanceState.getInt("bundle_key_islunar");
            }

            if (savedInstanceState.containsKey("bundle_key_ignore_year")) {
                ignoreYear = savedInstanceState.getInt("bundle_key_ignore_year");
            }

            if (savedInstanceState.containsKey("bundle_key_sex")) {
                sex = savedInstanceState.getInt("bundle_key_sex");
            }

            if (savedInstanceState.containsKey("bundle_key_notes")) {
                notes = savedInstanceState.getString("bundle_key_notes");
            }

            if (savedInstanceState.containsKey("bundle_key_phonenum")) {
                phoneNumber = savedInstanceState.getString("bundle_key_phonenum");
            }

            if (savedInstanceState.containsKey("bundle_key_reminders")) {
                reminderMask = savedInstanceState.getInt("bundle_key_reminders");
            }

            if (savedInstanceState.containsKey("key_name")) {
                name = savedInstanceState.getString("key_name");
            }

            if (savedInstanceState.containsKey("bundle_key_photo_type")) {
                photoType = savedInstanceState.getInt("bundle_key_photo_type");
            }

            if (savedInstanceState.containsKey("bundle_key_photo")) {
                photoPath = savedInstanceState.getString("bundle_key_photo");
            }
            // The crop file is decoded again because bitmaps are not put in the bundle; if the
            // file is gone, decodeFile yields null and loadPhoto then shows the stored photo.
            if (savedInstanceState.containsKey("croped_head_icon_path")) {
                croppedHeadIconPath = savedInstanceState.getString("croped_head_icon_path");
                photoBitmap = BitmapFactory.decodeFile(croppedHeadIconPath);
            }

            if (savedInstanceState.containsKey("head_icon_name")) {
                headIconName = savedInstanceState.getString("head_icon_name");
            }

            if (savedInstanceState.containsKey("birth_year")) {
                birthYear = savedInstanceState.getInt("birth_year");
            }

            if (savedInstanceState.containsKey("birth_month")) {
                birthMonth = savedInstanceState.getInt("birth_month");
            }

            if (savedInstanceState.containsKey("birth_day")) {
                birthDay = savedInstanceState.getInt("birth_day");
            }

            if (savedInstanceState.containsKey("is_leap_month")) {
                leapMonth = savedInstanceState.getInt("is_leap_month");
            }
            // These reads fall back to the current field value, which has the same effect as the
            // containsKey checks above.
            photoFileName = savedInstanceState.getString("photo_file_name", photoFileName);
            rawContactId = savedInstanceState.getLong("raw_contact_id", rawContactId);
            isImported = savedInstanceState.getInt("is_imported", isImported);
            alertType = savedInstanceState.getInt("alert_type", alertType);
            birthDateUnknown = savedInstanceState.getBoolean("birth_date_unknown", birthDateUnknown);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders every field on each resume, including after returning from the camera,
        // gallery, crop and contact screens.
        refreshViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The handler is bound to the activity's content resolver here, before onActivityCreated
        // uses it to load the record.
        hostContext = activity;
        queryHandler = new BirthdayQueryHandler(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.editbirthday_fragment, container, false);
        photoView = (MaskedImage) v.findViewById(R.id.Image);
        addNameButton = (ImageView) v
                .findViewById(R.id.add_brith_name_from_contact);
        nameEdit = (EditText) v.findViewById(R.id.ETName);
        addPhoneButton = (ImageView) v
                .findViewById(R.id.add_birth_phone_num_from_contact);
        phoneEdit = (EditText) v.findViewById(R.id.ETNumber);
        birthDateView = (TextView) v.findViewById(R.id.TVBirthDate);
        alertTimeLayout = (LinearLayout) v.findViewById(R.id.TVAlertTime_layout);
        alertTimeView = (TextView) v.findViewById(R.id.TVAlertTime);
        alertDaysLayout = (LinearLayout) v.findViewById(R.id.alertDays_layout);
        alertDaysView = (TextView) v.findViewById(R.id.alertDays);
        gregorianCheckBox = (CheckBox) v.findViewById(R.id.checkbox_gregorian);
        lunarCheckBox = (CheckBox) v.findViewById(R.id.checkbox_lunar);
        notesEdit = (EditText) v.findViewById(R.id.ETNotes);
        alertArrowView = (ImageView) v.findViewById(R.id.aheadimg);
        // Tapping the arrow clears every reminder: mask 0, alert off, and a new all-unchecked
        // dialog is attached to the days row in place of the previous listener.
        alertArrowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDaysView.setText(R.string.no_alert);
                alertChecked = new boolean[]{false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false};
                reminderMask = 0;
                alertEnabled = 0;
                alertArrowView.setBackgroundResource(R.drawable.right_down_arrow);
                alertDaysLayout.setOnClickListener(null);
                alertDialog = AlertChoiceDialog.create(getActivity(),
                        R.array.array_birthday_alert, alertChecked,
                        alertListener, true);
                alertDialog.attachTo(alertDaysLayout);
            }
        });
        // With the year kept, a click that would leave both calendars unchecked checks solar
        // again, so at least one stays selected. With the year ignored, the click is reversed: a
        // CheckBox toggles before its click listener runs, so setting the opposite state restores
        // the earlier one.
        gregorianCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ignoreYear != 1) {
                    if (!gregorianCheckBox.isChecked()
                            && !lunarCheckBox.isChecked()) {
                        gregorianCheckBox.setChecked(true);
                    }
                } else {
                    gregorianCheckBox.setChecked(gregorianCheckBox.isChecked() ? false : true);
                }

            }
        });
        // With the year kept, lunar is forced back on whenever solar is unchecked, so lunar can
        // only be cleared while solar is checked. With the year ignored the click is reversed, as
        // for the solar box.
        lunarCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ignoreYear != 1) {
                    if (!gregorianCheckBox.isChecked()) {
                        lunarCheckBox.setChecked(true);
                    }
                } else {
                    lunarCheckBox.setChecked(lunarCheckBox.isChecked() ? false : true);
                }

            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New record: no query, so defaults are applied and listeners attached immediately.
        if (birthdayId == -1) {
            editMode = 0;
            // Restored state keeps the reminder choices made before recreation.
            if (savedInstanceState == null) {
                // Reminder defaults are set only on a fresh start; mask 3 means same day and one
                // day ahead.
                alertEnabled = 1;// 默认带提醒
                reminderMask = 3;
            }
            // Solar is the default calendar for a new record.
            gregorianCheckBox.setChecked(true);// 默认阳历
            setupListeners();
        } else {
            editMode = 1;
            // A record already loaded before recreation keeps its restored, possibly edited values.
            if (savedInstanceState != null && birthdayMillis != 0) {
                setupListeners();
            } else {
                // The row URI is the content URI plus "/" and the id; the result arrives in
                // BirthdayQueryHandler.onQueryComplete, which attaches the listeners.
                Uri uri = Uri.parse(CalendarProviderContract.BirthdayUris.CONTENT_URI
                        + "/" + birthdayId);
                queryHandler.startQuery(0, null, uri, null, null, null, null);
            }
        }
    }

    /**
     * Null or empty input becomes the "unknown" string, and anything longer than 30 characters is
     * cut to its first 30 (a 35-character name keeps characters 0 to 29). It writes nameEdit, so
     * the view must exist.
     */
    protected void setName(String name) {
        if (name == null || name.equals("")) {
            name = this.hostContext.getResources().getString(R.string.str_unknown);
        }
        this.name = name;
        if (name.length() > 30) {
            this.name = name.substring(0, 30);
        }
        nameEdit.setText(this.name);
    }

    private class BirthdayQueryHandler extends AsyncQueryHandler {

        public BirthdayQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Only the first row is read; a null cursor skips straight to rendering and attaching
            // listeners.
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("Name"));
                    rawContactId = cursor.getLong(cursor.getColumnIndex("RawContactId"));
                    phoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNum"));
                    notes = cursor.getString(cursor.getColumnIndex("note"));
                    // The photo columns are read only when the photo view exists.
                    if (photoView != null) {
                        photoFileName = cursor.getString(cursor.getColumnIndex("photo_uri"));
                        photoType = cursor.getInt(cursor.getColumnIndex("is_system_headicon"));
                    }
                    sex = cursor.getInt(cursor.getColumnIndex("sex"));
                    birthYear = cursor.getInt(cursor.getColumnIndex("year"));// 年
                    // Year 3333 marks an unknown date; month and day columns are ignored and
                    // birthDateUnknown keeps the label from showing this date.
                    if (birthYear == 3333) {// 日期未知，则设日期为1980年01月01日
                        birthYear = 1980;
                        birthMonth = 1;
                        birthDay = 1;
                        birthDateUnknown = true;
                    } else {
                        // A stored year of 0 becomes 1980 while month and day are still read, so
                        // 0/5/20 is shown as 1980-05-20.
                        if (birthYear == 0) {
                            birthYear = 1980;
                        }
                        birthMonth = cursor.getInt(cursor.getColumnIndex("month"));// 月
                        birthDay = cursor.getInt(cursor.getColumnIndex("day"));// 日
                    }
                    isLunar = cursor.getInt(cursor.getColumnIndex("IsLunar"));// 阴历或阳历
                    leapMonth = cursor.getInt(cursor.getColumnIndex("is_leap_month"));
                    alertType = cursor.getInt(cursor.getColumnIndex("AlertType")); // 阴历、阳历单选框
                    // Solar records use their fields directly with a 0-based month; lunar records
                    // are converted first, and Calendar.set reads gregDate[1] as a 0-based month.
                    Calendar calendar = Calendar.getInstance();
                    if (isLunar == 0) {
                        calendar.set(birthYear, birthMonth - 1, birthDay);
                    } else {
                        LunarDate date = new LunarDate(birthYear, birthMonth, birthDay,
                                leapMonth);
                        LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(hostContext);
                        int[] gregDate = lunarCalendarUtil.lunarToSolar(date);
                        calendar.set(gregDate[0], gregDate[1], gregDate[2]);
                    }
                    // Clearing the time of day makes birthdayMillis stand for the whole day.
                    calendar = BirthdayUtils.resetToMidnight(calendar);
                    birthdayMillis = calendar.getTimeInMillis();
                    alertTimeMillis = cursor.getLong(cursor.getColumnIndex("AlertTime"));
                    alertEnabled = cursor.getInt(cursor.getColumnIndex("HasAlarm"));
                    reminderMask = cursor.getInt(cursor.getColumnIndex("birthday_reminders"));
                    ignoreYear = cursor.getInt(cursor.getColumnIndex("ignoreYear"));
                    isImported = cursor.getInt(cursor.getColumnIndex("is_imported"));
                    photoType = cursor.getInt(cursor.getColumnIndex("is_system_headicon"));
                    ignoreYear = cursor.getInt(cursor.getColumnIndex("ignoreYear"));
                    int month = 0;
                    int day = 0;
                    int year = 0;
                    // Picker seed values come from the computed calendar; a year below
                    // minBirthYear opens the picker at defaultBirthYear.
                    if (birthdayMillis != 0) {
                        Calendar ca  = Calendar.getInstance();
                        ca.setTimeInMillis(birthdayMillis);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DATE);
                        year = calendar.get(Calendar.YEAR);
                    }
                    // setupListeners at the end of this callback builds and attaches another date
                    // picker that also carries the lunar and ignore-year checks.
                    dateWheel = DateTimePicker.createDatePicker(getActivity(), dateListener,
                            year < minBirthYear ? defaultBirthYear
                                    : year, month, day, true, true);
                    dateWheel.attachTo(birthDateView);
                }
                // The cursor is closed here only after every column has been read.
                cursor.close();
            }
            // Runs even for a null or empty cursor. In edit mode listeners get attached here,
            // after the record's values are in the fields, unless restored state skipped the load.
            setCalendarType(alertType);
            // setCalendarType has just mapped the stored AlertType onto the check boxes; rendering
            // now shows the loaded values before listeners capture them.
            refreshViews();
            setupListeners();
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // The toast needs an attached fragment; finishing checks the activity separately so a
            // detached fragment does not use a null activity.
            if (isAdded()) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.save_success), Toast.LENGTH_LONG)
                        .show();
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The sync login prompt check runs with the application context before the
                // activity closes.
                SyncLoginPromptHelper.checkAndPrompt(getActivity().getApplicationContext());
                getActivity().finish();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // An update closes the screen without a toast.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }
    }

    /** ----------------------1.保存退出---------------- */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newbuild_menu, menu);
        MenuItem setMenuItem = menu.findItem(R.id.save);
        // Two spaces are appended to the localized save title.
        setMenuItem.setTitle(getResources().getString(R.string.save) + "  ");
    }

    /** ------------------2.编辑联系人大头贴---------------- */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Camera: a new file name fixes both the crop path and the full photo path; the camera
        // writes to a FileProvider URI with read and write grants, and its result arrives as
        // request code 1. Any exception, such as no camera app, shows the not-found toast.
        switch (item.getItemId()) {
            case 0:
                try {
                    headIconName = ImageFileUtil.newFileName();
                    croppedHeadIconPath = ImageFileUtil.getCropPath(hostContext,
                            headIconName);
                    photoPath = ImageFileUtil.getPhotoPath(headIconName);
                    cameraOutputUri = FileProvider.getUriForFile(getActivity(), "com.lenovo.calendar" +
                            ".fileprovider", new File(photoPath));
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE, null);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            cameraOutputUri);
                    takePictureIntent.putExtra(
                            MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(takePictureIntent,
                            1);
                } catch (Exception e) {
                    Toast.makeText(
                            hostContext,
                            R.string.photoPickerNotFoundText,
                            Toast.LENGTH_LONG).show();
                }
                break;
            // Gallery: the picked image arrives as request code 3, where a fresh file name and
            // crop path are made again before cropping.
            case 1:
                headIconName = ImageFileUtil.newFileName();
                croppedHeadIconPath = ImageFileUtil.getCropPath(hostContext,
                        headIconName);
                photoPath = ImageFileUtil.getPhotoPath(headIconName);
                Intent picturePickerIntent = new Intent(
                        Intent.ACTION_PICK, null);
                picturePickerIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(picturePickerIntent,
                        3);
                break;
            default:
                break;
        }
        // The base result is returned even when a case above handled the item.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.save:
                // Save collects ContentValues and analytics sub-events, then inserts or updates
                // asynchronously; the handler callbacks close the activity.
                List<String> subEventList = new ArrayList<String>();
                ContentValues values = new ContentValues();
                String name = nameEdit.getText().toString();
                // An empty name stops the save with a toast and nothing is written.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(hostContext,
                            getResources().getString(R.string.str_please_input_name),
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    this.name = name;
                    values.put("Name", this.name);
                }

                // The date is rejected only when it is missing or before 1901 and the label is
                // also empty; an untouched new record (millis 0, empty label) is refused.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(birthdayMillis);
                long year = c.get(Calendar.YEAR);
                if ((year < 1901 || birthdayMillis == 0)
                        && TextUtils.isEmpty(birthDateView.getText().toString())) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.str_please_input_birthday), Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
                // Analytics for imported and phone-bearing records is counted only when editing.
                if (editMode == 1) {
                    // 为导入的编辑次数计数
                    if (isImported == 1) {
                        subEventList.add("birthday_name_import");
                        subEventList.add("birthday_phone_import");
                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                        subEventList.add("birthday_phone");
                    }

                }
                // Stored date parts are the lunar or solar components as set by isLunar, not
                // birthdayMillis.
                values.put("year", birthYear);
                values.put("month", birthMonth);
                values.put("day", birthDay);
                values.put("is_leap_month", leapMonth);
                values.put("AlertTime", alertTimeMillis);
                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(alertTimeMillis);
                values.put("HasAlarm", alertEnabled);
                values.put("birthday_reminders", reminderMask);
                // The mask is logged in binary: mask 3 gives "birthday_remind_11" and mask 0x21
                // gives "birthday_remind_100001".
                subEventList.add("birthday_remind_" + Integer.toBinaryString(reminderMask));
                values.put("sex", sex);
                values.put("IsLunar", isLunar);
                if (isLunar != 0) {
                    subEventList.add("birthday_is_lunar");
                }
                values.put("ignoreYear", ignoreYear);
                if (ignoreYear != 0) {
                    subEventList.add("birthday_no_year");
                    if (isLunar != 0) {
                        subEventList.add("birthday_no_yearlunar");
                    }
                }
                // Only the last path segment is stored, so a crop path ending in "/abc.jpg" saves
                // "abc.jpg". Editing with photoType 0 and no new crop leaves photo_uri out, so the
                // stored value stays.
                if ((croppedHeadIconPath != null) && (photoType == 0)) {
                    int start = croppedHeadIconPath.lastIndexOf("/");
                    String photoName = croppedHeadIconPath.substring(start + 1);
                    values.put("photo_uri", photoName);
                    subEventList.add("birthday_photo");
                } else {
                    if ((editMode == 0) || (photoType != 0)) {
                        values.put("photo_uri", "");
                    }
                }
                values.put("is_system_headicon", photoType);
                // The phone is taken from the edit field, so a number picked from contacts is
                // saved only after restorePhoneView has put it there.
                if (phoneEdit != null) {
                    phoneNumber = phoneEdit.getText().toString();
                    values.put("PhoneNum", phoneNumber);
                }

                if (notesEdit != null) {
                    notes = notesEdit.getText().toString();
                    values.put("note", notes);
                    if (!TextUtils.isEmpty(notes)) {
                        subEventList.add("birthday_remark");
                    }
                }
                if (alertType == 0) {
                    alertType = 2;
                }
                // Lunar adds 1 and solar adds 2, so both checked gives 3; these values match the
                // cases in setCalendarType.
                int checktype = 0;
                if (lunarCheckBox.isChecked()) {
                    checktype += 1;
                    subEventList.add("birthday_lunar_checked");
                }
                if (gregorianCheckBox.isChecked()) {
                    checktype += 2;
                    subEventList.add("birthday_solar_checked");
                }
                // An unlinked record does not write RawContactId, leaving any stored value as it
                // is.
                if (rawContactId != -1) {
                    values.put("RawContactId", rawContactId);
                }
                values.put("AlertType", checktype);
                Analytics.onEvent(hostContext, "save_birthday", subEventList);
                // The insert is sent only while attached and with a handler; the method still
                // reports the item as handled otherwise.
                if (editMode == 0) {
                    if (isAdded() && queryHandler != null) {
                        queryHandler.startInsert(0, null,
                                CalendarProviderContract.BirthdayUris.CONTENT_URI, values);
                    }
                } else {
                    // The update targets the same id URI that was used to load the record.
                    Uri uri = Uri.parse(CalendarProviderContract.BirthdayUris.CONTENT_URI
                            + "/" + birthdayId);
                    queryHandler.startUpdate(0, null, uri, values, null, null);
                }
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Receives a solar date with a 0-based month; whichCheckBox is the lunar check and
     * whichCheckBox2 the ignore-year check, both 1 when set.
     */
    private DateTimePicker.OnDateTimeChangedListener dateListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                         int minute, int whichCheckBox, int whichCheckBox2) {
            birthDateUnknown = false;
            Calendar calendar = Calendar.getInstance();
            long curYear = calendar.get(Calendar.YEAR);
            long curMonth = calendar.get(Calendar.MONTH);
            long curDay = calendar.get(Calendar.DATE);
            // A future date is refused only when the year is kept: picking tomorrow with the year
            // kept shows the toast and changes nothing, while the same pick with the year ignored
            // is accepted.
            if (whichCheckBox2 == 0 && (year > curYear || (year == curYear && monthOfYear > curMonth) ||
                    (year == curYear && monthOfYear == curMonth && dayOfMonth > curDay))) {              //if birthday > today and not 'ignore year'
                Toast.makeText(getActivity(), R.string.str_birthdate_wrong_ind, Toast.LENGTH_SHORT).show();
                return;

            }
            // Lunar mode stores the converted lunar parts and month type; birthdayMillis below
            // stays solar in both modes.
            if (whichCheckBox == 1) {
                LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(hostContext);
                LunarDate date = lunarCalendarUtil.solarToLunar(year, monthOfYear, dayOfMonth);
                birthYear = date.lunarYear;
                birthMonth = date.lunarMonth;
                birthDay = date.lunarDay;
                leapMonth = date.lunarMonthType;
            } else {
                birthYear = year;
                birthMonth = monthOfYear + 1;// monthOfYear从0开始,所以需要+1
                birthDay = dayOfMonth;
            }

            // Only year, month and day are replaced, so the current time of day stays in
            // birthdayMillis.
            calendar.set(year, monthOfYear, dayOfMonth);
            isLunar = whichCheckBox == 1 ? 1 : 0;
            ignoreYear = whichCheckBox2 == 1 ? 1
                    : 0;
            birthdayMillis = calendar.getTimeInMillis();
            // The check boxes become exclusive to the picked calendar and ignoreYear is synced
            // again.
            updateBirthDateView();
            updateCalendarChecks(whichCheckBox, whichCheckBox2);
        }
    };

    /**
     * Order matters: updateAlertTypeView appends to the label written by updateAlertDaysView, and
     * loadPhoto runs before the text fields so an in-memory photo replaces the stored one.
     */
    private void refreshViews() {
        updateBirthDateView();
        updateAlertTimeView();
        updateAlertDaysView();
        updateAlertTypeView();
        loadPhoto();
        restoreNotesView();
        restoreNameView();
        restorePhoneView();
    }

    private void restorePhoneView() {
        // Empty cached values leave the field as it is, so typed text is not wiped on resume.
        if (phoneEdit != null && !TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
    }

    private void updateBirthDateView() {
        // An unknown date leaves the label untouched; the lunar text is built only when the
        // default language is Chinese.
        if (birthDateView != null && birthDateUnknown == false) {
            StringBuffer sb = new StringBuffer();
            if (isLunar == 1) {
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().equals("zh")) {
                    LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(hostContext);
                    LunarDate date = new LunarDate(birthYear, birthMonth, birthDay, leapMonth);
                    String lunarStr = "";
                    // With the year kept the full lunar date is shown; otherwise just the month
                    // name and day name.
                    if (ignoreYear == 0) {
                        lunarStr = lunarCalendarUtil.formatLunarDate(date);
                    } else {
                        String lunarMonth = lunarCalendarUtil.getMonthName(date);
                        String lunarDay = lunarCalendarUtil.getDayName(birthDay);
                        lunarStr = lunarMonth + lunarDay;
                    }

                    if (sb.length() > 0) {
                        sb.setLength(0);
                    }
                    if (lunarStr != null) {
                        sb.append(lunarStr);
                    }
                }
            } else {
                String solar = "";
                // Ignoring the year gives an abbreviated month and day; otherwise the date with
                // its year.
                if (ignoreYear == 1) {
                    solar = String.format("%s",
                            DateUtils.formatDateTime(hostContext, birthdayMillis,
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE));
                } else {
                    solar = String.format("%s",
                            DateUtils.formatDateTime(hostContext, birthdayMillis,
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                }
                if (sb.length() > 0) {
                    sb.setLength(0);
                }
                sb.append(solar);
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(birthdayMillis);
            long year = c.get(Calendar.YEAR);
            // Text is shown only for a set date from 1901 on; otherwise the hint appears only if
            // the label is empty, so earlier text stays.
            if (year >= 1901 && birthdayMillis != 0) {
                birthDateView.setText(sb);
            } else {
                if (TextUtils.isEmpty(birthDateView.getText().toString())) {
                    birthDateView.setText("");
                    birthDateView.setHint(R.string.please_input_birthdate);
                }
            }
        }
    }

    /**
     * A zero alert time becomes today at the preferred hour and minute (10:00 when the preferences
     * are absent) and is stored back, so later calls keep that value.
     */
    private void updateAlertTimeView() {
        if (alertTimeView != null) {
            Calendar calendar = Calendar.getInstance();
            if (alertTimeMillis != 0) {
                calendar.setTimeInMillis(alertTimeMillis);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, PreferenceUtils.getInt(getActivity(),
                        "default_birthday_remind_hour", 10));
                calendar.set(Calendar.MINUTE, PreferenceUtils.getInt(getActivity(),
                        "default_birthday_remind_min", 0));
                alertTimeMillis = calendar.getTimeInMillis();
            }
            String time = DateUtils.formatDateTime(hostContext, calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME);
            alertTimeView.setText(time);
        }
    }

    /**
     * Attaches every input listener and builds the date picker, time picker and reminder dialog
     * from the current fields; pickers take their start values at creation, so this must run after
     * the record's fields are loaded.
     */
    private void setupListeners() {
        photoView
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu,
                                                    View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        // Item ids 0 and 1 are the camera and gallery cases of
                        // onContextItemSelected.
                        menu.add(0, 0, 0, getResources().getString(
                                R.string.contact_edit_photo_camera));
                        menu.add(0, 1, 0, getResources().getString(
                                R.string.contact_edit_photo_file));
                    }
                });
        photoView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // A tap opens the same context menu as a long press.
                arg0.showContextMenu();
            }
        });
        if (addPhoneButton != null) {
            addPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Without READ_CONTACTS, the request code records the path taken: first-ever
                    // request, later request, or rationale request. With it, the contact search
                    // opens for the phone and returns as request code 5.
                    int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_CONTACTS);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest
                                .permission.READ_CONTACTS)) {
                            SharedPreferences pref = PreferenceUtils.getPreferences(hostContext);
                            // The default 9 only has to differ from 999; the marker is written
                            // before the first request is sent.
                            if (pref.getInt(permissionAskedKey, 9) != 999) {
                                pref.edit().putInt(permissionAskedKey, 999).apply();
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        permissionRequestFirst);
                            } else {
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        permissionRequestRepeat);
                            }
                        } else {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    permissionRequestRationale);
                        }
                    } else {
                        // With auto sync off, the search opens only from the sync prompt's button
                        // listener.
                        if(!PreferenceUtils.getBoolean(hostContext,
                                "preferences_auto_sync_birthday", true) ){
                            BirthdayUtils.showSyncPrompt(hostContext, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // This extra and request code 5 bring back just a phone number
                                    // and contact id.
                                    intent.putExtra("add_index_phone", 2);
                                    intent.setClass(hostContext,
                                            SearchContactsActivity.class);
                                    startActivityForResult(intent,
                                            5);
                                }
                            });

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("add_index_phone", 2);
                            intent.setClass(hostContext,
                                    SearchContactsActivity.class);
                            startActivityForResult(intent,
                                    5);
                        }
                    }
                }

            });
        }
        if (addNameButton != null) {
            addNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same permission flow as the phone button, but the search returns as request
                    // code 4, which brings back name, birth date, phone and photo.
                    int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_CONTACTS);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest
                                .permission.READ_CONTACTS)) {
                            SharedPreferences pref = PreferenceUtils.getPreferences(hostContext);
                            if (pref.getInt(permissionAskedKey, 9) != 999) {
                                pref.edit().putInt(permissionAskedKey, 999).apply();
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        permissionRequestFirst);
                            } else {
                                ActivityCompat.requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        permissionRequestRepeat);
                            }
                        }else{
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    permissionRequestRationale);
                        }
                    } else {
                        if(!PreferenceUtils.getBoolean(hostContext,
                                "preferences_auto_sync_birthday", true) ){
                            BirthdayUtils.showSyncPrompt(hostContext, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("add_index_name", 1);
                                    intent.setClass(hostContext,
                                            SearchContactsActivity.class);
                                    startActivityForResult(intent,
                                            4);
                                }
                            });

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("add_index_name", 1);
                            intent.setClass(hostContext,
                                    SearchContactsActivity.class);
                            startActivityForResult(intent,
                                    4);
                        }
                    }
                }
            });
        }

        // Without a date the picker opens at 1980, month index 0, day 1.
        int month = 0;
        int day = 1;
        int year = 1980;
        if (birthdayMillis != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthdayMillis);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
            year = calendar.get(Calendar.YEAR);
        }
        dateWheel = DateTimePicker.createDatePicker(getActivity(), dateListener,
                year < minBirthYear ? defaultBirthYear
                        : year, month, day, true, true);
        // The picker's two checks start from the lunar and ignore-year state.
        dateWheel.setChecked(isLunar == 1, ignoreYear == 1);
        dateWheel.attachTo(birthDateView);

        // The time picker starts at the hour and minute of alertTimeMillis.
        Calendar alertCalendar = Calendar.getInstance();
        alertCalendar.setTimeInMillis(alertTimeMillis);
        int hour = alertCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = alertCalendar.get(Calendar.MINUTE);
        timeWheel = DateTimePicker.createTimePicker(getActivity(), timeListener, hour, minute);
        timeWheel.attachTo(alertTimeLayout);
        // Only six reminder entries are built, one per bit; mask 3 gives {true, true, false,
        // false, false, false}.
        alertChecked = new boolean[]{(reminderMask & 1) != 0,
                (reminderMask & 2) != 0,
                (reminderMask & 4) != 0,
                (reminderMask & 8) != 0,
                (reminderMask & 0x10) != 0,
                (reminderMask & 0x20) != 0};
        alertDialog = AlertChoiceDialog.create(getActivity(),
                R.array.array_birthday_alert, alertChecked,
                alertListener, true);
        alertDialog.attachTo(alertDaysLayout);
    }

    private DateTimePicker.OnDateTimeChangedListener timeListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth,
                         int hourOfDay, int minute, int whichCheckBox,
                         int whichCheckBox2) {
            setAlertTime(hourOfDay, minute);
        }
    };

    /**
     * Keeps the date part of alertTimeMillis and replaces hour and minute, then renders the new
     * value.
     */
    private void setAlertTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alertTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        alertTimeMillis = calendar.getTimeInMillis();
        updateAlertTimeView();
    }

    /**
     * Builds the label from the set bits joined by "/", drops the last slash and adds a space, so
     * mask 6 shows "1 day ahead/3 days ahead ". With the alert on but mask 0, the alert is
     * switched off here.
     */
    private void updateAlertDaysView() {
        if (alertDaysView != null) {
            if (alertEnabled == 1) {
                StringBuilder s = new StringBuilder();
                StringBuffer sb = new StringBuffer();
                if ((reminderMask & 1) != 0) {
                    s.append(getString(R.string.str_current_day)).append("/");
                }
                if ((reminderMask & 2) != 0) {
                    s.append(getString(R.string.str_1_day_ahead)).append("/");
                }
                if ((reminderMask & 4) != 0) {
                    s.append(getString(R.string.str_3_days_ahead)).append("/");
                }
                if ((reminderMask & 8) != 0) {
                    s.append(getString(R.string.str_1_week_ahead)).append("/");
                }
                if ((reminderMask & 0x10) != 0) {
                    s.append(getString(R.string.str_15_days_ahead)).append("/");
                }
                if ((reminderMask & 0x20) != 0) {
                    s.append(getString(R.string.str_1_month_ahead)).append("/");
                }
                if (reminderMask == 0) {
                    alertDaysView.setText(getString(R.string.no_alert));
                    alertEnabled = 0;
                    alertArrowView.setBackgroundResource(R.drawable.right_down_arrow);
                } else {
                    if (s.length() > 0) {
                        String strTrimEnd = s.substring(0, s.length() - 1);
                        sb.append(strTrimEnd).append(" ");
                        alertDaysView.setText(sb);
                    }
                    alertArrowView.setBackgroundResource(R.drawable.aband);
                }
            } else {
                alertDaysView.setText(getString(R.string.no_alert));
                alertArrowView.setBackgroundResource(R.drawable.right_down_arrow);
            }
        }
    }

    private AlertChoiceDialog.ChoiceListener alertListener = new AlertChoiceDialog.ChoiceListener() {
        @Override
        public void onChoiceChanged(boolean[] checkedItems) {
            applyAlertSelection(checkedItems);
            updateAlertDaysView();
        }
    };

    /**
     * Maps the first six entries to bits and leaves other bits as they are, so checkedItems needs
     * at least six entries. Starting from mask 2, input {true, false, true, false, false, false}
     * gives mask 5; alertEnabled follows whether any bit is left.
     */
    private void applyAlertSelection(boolean[] checkedItems) {
        if (checkedItems[0]) {
            reminderMask |= 1;
        } else {
            reminderMask &= ~1;
        }
        if (checkedItems[1]) {
            reminderMask |= 2;
        } else {
            reminderMask &= ~2;
        }
        if (checkedItems[2]) {
            reminderMask |= 4;
        } else {
            reminderMask &= ~4;
        }
        if (checkedItems[3]) {
            reminderMask |= 8;
        } else {
            reminderMask &= ~8;
        }
        if (checkedItems[4]) {
            reminderMask |= 0x10;
        } else {
            reminderMask &= ~0x10;
        }
        if (checkedItems[5]) {
            reminderMask |= 0x20;
        } else {
            reminderMask &= ~0x20;
        }
        if (reminderMask == 0) {
            alertEnabled = 0;
        } else {
            alertEnabled = 1;
        }
    }

    /**
     * Runs only with the alert on and Chinese as default language. It rebuilds the days label
     * first so repeated refreshes do not stack suffixes, then appends the calendar names:
     * alertType 3 adds "solar/lunar", 2 adds "solar" once the trailing slash is removed.
     */
    private void updateAlertTypeView() {
        if (alertDaysView != null) {
            if (alertEnabled == 1) {
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    updateAlertDaysView();
                    StringBuilder s = new StringBuilder();
                    StringBuffer sb = new StringBuffer();
                    if ((alertType & 2) != 0) {
                        s.append(getString(R.string.birthday_alert_type_solar)).append(
                                "/");
                    }
                    if ((alertType & 1) != 0) {
                        s.append(getString(R.string.birthday_alert_type_lunar));
                    }
                    if (s.toString().endsWith("/")) {
                        s.delete(s.length() - 1, s.length());
                    }
                    sb.append(alertDaysView.getText()).append(" ").append(s);
                    alertDaysView.setText(sb);
                }
            }
        }
    }

    /**
     * Makes the two boxes exclusive and collapses any nonzero ignore-year flag to 1.
     */
    private void updateCalendarChecks(int islunar, int ignoreYear) {
        if (islunar == 0) {
            gregorianCheckBox.setChecked(true);
            lunarCheckBox.setChecked(false);
        } else {
            lunarCheckBox.setChecked(true);
            gregorianCheckBox.setChecked(false);
        }
        if (ignoreYear == 0) {
            this.ignoreYear = 0;
        } else {
            this.ignoreYear = 1;
        }
    }

    /** ----------------------3.选择图片并裁剪---------------- */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 4 contact with name, 5 contact phone only, 1 camera capture, 2 crop done,
        // 3 gallery pick.
        switch (requestCode) {
            case 4:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String strName = bundle.getString("add_name");
                    // Earlier date values are kept so a contact without a birth year can be rolled
                    // back below.
                    int oldIsLunar = isLunar;
                    int oldBirthYear = birthYear;
                    int oldBirthMonth = birthMonth;
                    int oldBirthDay = birthDay;
                    int oldLeapMonth = leapMonth;
                    name = strName;
                    isLunar = bundle.getInt("isLunar");
                    birthYear = bundle.getInt("birthYear");
                    birthMonth = bundle.getInt("birthMonth");
                    birthDay = bundle.getInt("birthDay");
                    rawContactId = bundle.getLong("rawContactId");
                    leapMonth = bundle.getInt("isleapmoon");
                    // Solar contact: millis change only when all three parts are nonzero, and the
                    // picker is rebuilt on the contact's date.
                    if (isLunar == 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(birthYear, birthMonth - 1, birthDay);
                        if (birthYear != 0 && birthMonth != 0 && birthDay != 0) {
                            birthdayMillis = calendar.getTimeInMillis();
                        }
                        dateWheel = DateTimePicker.createDatePicker(getActivity(),
                                dateListener, birthYear < minBirthYear ? defaultBirthYear
                                        : birthYear, birthMonth - 1, birthDay, true, true);
                        dateWheel.attachTo(birthDateView);
                        gregorianCheckBox.setChecked(true);
                        lunarCheckBox.setChecked(false);
                    } else {
                        // Lunar contact without a year gets the default year and ignore-year, with
                        // no conversion and millis unchanged.
                        if (birthYear == 0) {
                            birthYear = defaultBirthYear;
                            ignoreYear = 1;
                        } else {
                            LunarDate date = new LunarDate(birthYear, birthMonth, birthDay,
                                    leapMonth);
                            LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(hostContext);
                            int[] gregDate = lunarCalendarUtil.lunarToSolar(date);
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(gregDate[0], gregDate[1], gregDate[2]);
                            if (gregDate[0] != 0 && gregDate[1] != 0 && gregDate[2] != 0) {
                                birthdayMillis = calendar.getTimeInMillis();
                            }
                            dateWheel = DateTimePicker.createDatePicker(getActivity(), dateListener,
                                    gregDate[0], gregDate[1], gregDate[2], true, true);
                            dateWheel.attachTo(birthDateView);
                            lunarCheckBox.setChecked(true);
                            gregorianCheckBox.setChecked(false);
                        }
                    }

                    // Only a solar contact can still have year 0 here. An empty label clears the
                    // date; otherwise the earlier date parts come back, while name and phone from
                    // the contact still apply.
                    if (birthYear == 0) {
                        if (TextUtils.isEmpty(birthDateView.getText().toString())) {
                            birthdayMillis = 0;
                            birthDateView.setText("");
                            birthDateView.setHint(R.string.please_input_birthdate);

                        } else {
                            isLunar = oldIsLunar;
                            birthYear = oldBirthYear;
                            birthMonth = oldBirthMonth;
                            birthDay = oldBirthDay;
                            leapMonth = oldLeapMonth;
                        }
                    }

                    // A missing phone becomes an empty string, which restorePhoneView then skips.
                    String strPhoneNum = bundle.getString("add_phone");
                    if (strPhoneNum == null) {
                        strPhoneNum = "";
                    }
                    phoneNumber = strPhoneNum;
                    setName(name);

                    if (!TextUtils.isEmpty(bundle.getString("photoUri"))) {
                        Uri uri = Uri.parse(bundle.getString("photoUri"));
                        try {
                            photoBitmap = MediaStore.Images.Media.getBitmap(
                                    getActivity().getContentResolver(), uri);
                        } catch (IOException e) {
                            // A failed read leaves no bitmap and keeps the previous type and
                            // paths.
                            photoBitmap = null;
                            break;
                        }
                        // photoType 0 makes save write the new crop file name; the bitmap is
                        // written to that path before the head icon is saved.
                        photoType = 0;
                        photoView.setImageBitmap(photoBitmap);                            // show photoBitmap
                        headIconName = ImageFileUtil.newFileName();
                        croppedHeadIconPath = ImageFileUtil.getCropPath(getActivity(),
                                headIconName);
                        ImageFileUtil.saveBitmap(photoBitmap, croppedHeadIconPath);
                        ImageFileUtil.saveHeadIcon(photoBitmap, croppedHeadIconPath);
                    }

                }
                break;

            case 5:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String strPhone = bundle.getString("add_phone");
                    // The contact id is replaced by the one for the picked phone.
                    rawContactId = bundle.getLong("rawContactId");
                    if (strPhone == null) {
                        strPhone = "";
                    }
                    phoneNumber = strPhone;
                }
                break;
            case 1:
                // Camera success starts a crop of the captured photo into a new crop file; if
                // launching fails, the last good crop path comes back. A cancelled capture returns
                // without calling the base method.
                if (resultCode == Activity.RESULT_OK) {
                    headIconName = ImageFileUtil.newFileName();
                    croppedHeadIconPath = ImageFileUtil.getCropPath(getActivity(),
                            headIconName);
                    try {
                        File cropedFile = new File(croppedHeadIconPath);
                        startCrop(cameraOutputUri,
                                Uri.fromFile(cropedFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                        croppedHeadIconPath = previousCropPath;
                    }
                    break;
                }
                return;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop path is rebuilt from headIconName and recorded as the last good
                    // one; a file that fails to decode leaves the shown photo and photoType as
                    // they were.
                    croppedHeadIconPath = ImageFileUtil.getCropPath(hostContext,
                            headIconName);
                    previousCropPath = croppedHeadIconPath;
                    photoBitmap = BitmapFactory.decodeFile(croppedHeadIconPath);
                    if (photoBitmap != null) {
                        photoView.setImageBitmap(photoBitmap);
                        ImageFileUtil.saveHeadIcon(photoBitmap, croppedHeadIconPath);
                        photoType = 0;
                    }
                } else {
                    // A cancelled crop brings back the last good crop path and returns early.
                    croppedHeadIconPath = previousCropPath;
                    return;
                }
                refreshViews();
                break;
            case 3:
                // A gallery pick with a data URI is cropped into a new file; without data nothing
                // changes.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.getData() != null) {
                            headIconName = ImageFileUtil.newFileName();
                            croppedHeadIconPath = ImageFileUtil.getCropPath(hostContext,
                                    headIconName);
                            try {
                                File cropedFile = new File(
                                        croppedHeadIconPath);
                                Uri croppedUri = Uri.fromFile(cropedFile);
                                startCrop(data.getData(), croppedUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                croppedHeadIconPath = previousCropPath;
                            }
                        }
                    }
                    break;
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the crop activity for a square 1080 by 1080 JPEG written to outputUri with no inline
     * data; the result arrives as request code 2. Callers catch any failure to start it.
     */
    private void startCrop(Uri inputUri, Uri outputUri) throws Exception {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("scale", "true");
        intent.putExtra("crop", "true");
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent,
                2);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whichever button asked, each granted branch opens the contact search with the phone
        // extra and request code 5.
        switch (requestCode) {
            case permissionRequestFirst:
            case permissionRequestRationale:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PreferenceUtils.getBoolean(hostContext,
                            "preferences_auto_sync_birthday", true) ){
                        BirthdayUtils.showSyncPrompt(hostContext, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("add_index_phone", 2);
                                intent.setClass(hostContext,
                                        SearchContactsActivity.class);
                                startActivityForResult(intent,
                                        5);
                            }
                        });

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("add_index_phone", 2);
                        intent.setClass(hostContext,
                                SearchContactsActivity.class);
                        startActivityForResult(intent,
                                5);
                    }
                }
                break;
            case permissionRequestRepeat:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PreferenceUtils.getBoolean(hostContext,
                            "preferences_auto_sync_birthday", true) ){
                        BirthdayUtils.showSyncPrompt(hostContext, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("add_index_phone", 2);
                                intent.setClass(hostContext,
                                        SearchContactsActivity.class);
                                startActivityForResult(intent,
                                        5);
                            }
                        });

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("add_index_phone", 2);
                        intent.setClass(hostContext,
                                SearchContactsActivity.class);
                        startActivityForResult(intent,
                                5);
                    }
                } else {
                    // A denied repeat request shows the contacts permission tip; denials of the
                    // other codes show nothing.
                    Toast.makeText(getActivity(), getResources().getString(
                            R.string.permissions_tips_contacts), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The stored photo comes from photo_uri, sex and photoType; a bitmap picked in this session is
     * then drawn over it.
     */
    private void loadPhoto() {
        BirthdayUtils.loadBirthdayPhoto(hostContext, photoView, photoFileName, sex,
                photoType);
        if ((croppedHeadIconPath !=null)&&(photoBitmap !=null)){
            photoView.setImageBitmap(photoBitmap);
        }

    }

    private void restoreNotesView() {
        if (notesEdit != null && !TextUtils.isEmpty(notes)) {
            notesEdit.setText(notes);
        }
    }

    /**
     * The cursor moves to the end only for names of at most 30 characters.
     */
    private void restoreNameView() {
        if (nameEdit != null && !TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            if (name != null && !name.isEmpty() && name.length() <= 30) {
                nameEdit.setSelection(name.length());
            }
        }
    }

    // 0 lunar and solar are both unselected
    // 1 we only select lunar
    // 2 we only select solar
    // 3 lunar and solar are both selected
    private void setCalendarType(int type) {
        // Values outside 0 to 3 leave both boxes as they are.
        switch (type) {
            case 0: {
                gregorianCheckBox.setChecked(false);
                lunarCheckBox.setChecked(false);
            }
            break;

            case 1: {
                gregorianCheckBox.setChecked(false);
                lunarCheckBox.setChecked(true);
            }
            break;

            case 2: {
                gregorianCheckBox.setChecked(true);
                lunarCheckBox.setChecked(false);
            }
            break;

            case 3: {
                gregorianCheckBox.setChecked(true);
                lunarCheckBox.setChecked(true);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Edit fields are read first so typed text is saved; the keys match the ones onCreate
        // restores.
        if (phoneEdit != null) {
            phoneNumber = phoneEdit.getText().toString();
        }
        if (notesEdit != null) {
            notes = notesEdit.getText().toString();
        }
        if (nameEdit != null) {
            name = nameEdit.getText().toString();
        }
        outState.putLong("bundle_key_birthday", birthdayMillis);
        outState.putLong("bundle_key_alert_time", alertTimeMillis);
        outState.putInt("bundle_key_alert_on_off", alertEnabled);
        outState.putInt("bundle_key_islunar", isLunar);
        outState.putInt("bundle_key_ignore_year", ignoreYear);
        outState.putInt("bundle_key_sex", sex);
        outState.putString("bundle_key_notes", notes);
        outState.putString("bundle_key_phonenum", phoneNumber);
        outState.putInt("bundle_key_reminders", reminderMask);
        outState.putString("key_name", name);
        outState.putInt("bundle_key_photo_type", photoType);
        outState.putString("bundle_key_photo", photoPath);
        outState.putString("croped_head_icon_path", croppedHeadIconPath);
        outState.putInt("birth_year", birthYear);
        outState.putInt("birth_month", birthMonth);
        outState.putInt("birth_day", birthDay);
        outState.putInt("is_leap_month", leapMonth);
        outState.putString("head_icon_name", headIconName);
        outState.putString("photo_file_name", photoFileName);
        outState.putLong("raw_contact_id", rawContactId);
        outState.putInt("is_imported", isImported);
        outState.putInt("alert_type", alertType);
        outState.putBoolean("birth_date_unknown", birthDateUnknown);
    }

}
