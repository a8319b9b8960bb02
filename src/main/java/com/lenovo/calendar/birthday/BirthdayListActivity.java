/*
 * Birthday list screen. On each resume it hosts the list activity inside a LocalActivityManager,
 * places that activity's window in a CAB layout, and adds three bottom buttons for new, manage and
 * import. Import needs READ_CONTACTS: the button either starts the import or asks for the
 * permission under one of three request codes, and onRequestPermissionsResult continues the import
 * once the permission is granted. On either path, when birthday auto-sync is off, a sync prompt is
 * shown first and the import screen opens only from that prompt's button.
 */
package com.lenovo.calendar.birthday;

import android.Manifest;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.newbuild.CABContentLayout;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BirthdayListActivity extends CalendarThemeActivity {
    /**
     * resumeState is static, so it survives activity recreation for the life of the process and is
     * never reset to 0 here. Only the very first resume in the process sets isFirstResume to true,
     * and every later resume sets it to false.
     */
    public static int resumeState = 0;
    public static boolean isFirstResume = true;
    /**
     * The manager hosts BirthdayListFragmentView. It is replaced on every resume by setupContent.
     */
    private LocalActivityManager activityManager;
    private CABContentLayout cabLayout;
    /**
     * The creation bundle is kept so that each rebuilt LocalActivityManager is created from the
     * same saved state.
     */
    private Bundle savedState;
    private Context context;
    /**
     * Code 100 is used for the first request ever made, 101 for later requests when no rationale
     * is due, and 102 when the system says to show a rationale.
     */
    private final int requestCodeFirst = 100;
    private final int requestCodeRetry = 101;
    private final int requestCodeRationale = 102;
    /**
     * This preference key stores 999 once the first request with code 100 has been made. Until
     * then, reads return the default 9.
     */
    private String permissionAskedKey = "neverreminder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so the window style is applied
        // before any view is created.
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminderlist_activity);
        this.savedState = savedInstanceState;
        cabLayout = (CABContentLayout) findViewById(R.id.cab_demo_toolbar_layout);
        context = this;
        super.initToolbar();
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }


    @Override
    protected void onResume() {
        Analytics.onResume(this);
        if (resumeState == 0) {
            resumeState = 1;
            isFirstResume = true;
        } else {
            isFirstResume = false;
        }
        // Both the embedded content and the bottom buttons are rebuilt on every resume, not only
        // the first one.
        setupContent();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupContent() {

        // The previous embedded activity is destroyed before a new manager is created, so only one
        // instance of the embedded list activity is alive at a time.
        if (activityManager != null) {
            activityManager.dispatchDestroy(true);
        }
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedState);
        Intent intent = new Intent(this, BirthdayListFragmentView.class);
        Window subActivity = activityManager.startActivity("birthday_lt", intent);
        View view = subActivity.getDecorView();

        // The old buttons are cleared first; otherwise each resume would add another set of three.
        cabLayout.clearBottomButtons();
        cabLayout.setBottomButtonNum(3);
        cabLayout.addBottomButton(R.string.new_button, R.drawable.new_build, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "enter_mian_ui");
                Intent intent = new Intent(BirthdayListActivity.this, EditBirthdayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("id", -1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        cabLayout.addBottomButton(R.string.manager_morebutton, R.drawable.cab_bottom_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BirthdayListActivity.this, MultiDeleteBirthdaysActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("position", -1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        cabLayout.addBottomButton(R.string.import_morebutton, R.drawable.cab_bottom_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(BirthdayListActivity.this,
                        Manifest.permission.READ_CONTACTS);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    // When no rationale is due, the stored flag tells the two cases apart. If it
                    // is not yet 999, the flag is set to 999 and the request uses code 100. On
                    // every later tap, the request uses code 101 and the contacts-permission tip
                    // toast is also shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(BirthdayListActivity.this, Manifest.permission.READ_CONTACTS)) {
                        SharedPreferences pref = PreferenceUtils.getPreferences(context);

                        if (pref.getInt(permissionAskedKey, 9) != 999) {
                            pref.edit().putInt(permissionAskedKey, 999).apply();
                            ActivityCompat.requestPermissions(BirthdayListActivity.this,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    requestCodeFirst);
                        } else {
                            ActivityCompat.requestPermissions(BirthdayListActivity.this,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    requestCodeRetry);
                            Toast.makeText(BirthdayListActivity.this,
                                    getResources().getString(R.string.permissions_tips_contacts),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The system indicates that a rationale should be shown, so the request
                        // goes out under code 102.
                        ActivityCompat.requestPermissions(BirthdayListActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS}, requestCodeRationale);
                    }
                } else {
                    // The auto-sync preference defaults to true. Only when it is false is the sync
                    // prompt shown first, and the analytics event and import screen then follow
                    // from the prompt's click.
                    if (!PreferenceUtils.getBoolean(context, "preferences_auto_sync_birthday", true)) {
                        BirthdayUtils.showSyncPrompt(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("sub_event", "birthday_import_into");
                                MobclickAgent.onEvent(context, "import_birthday", map);
                                Intent intent = new Intent(BirthdayListActivity.this, ImportFromContactActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("sub_event", "birthday_import_into");
                        MobclickAgent.onEvent(context, "import_birthday", map);
                        Intent intent = new Intent(BirthdayListActivity.this, ImportFromContactActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The bars are set up before the embedded activity's decor view is placed as the content.
        cabLayout.showBars(true, false);
        cabLayout.setContentView(view);
    }

    /**
     * All three request codes run the same import path when the permission is granted. Unlike the
     * button path, these branches record no analytics event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case requestCodeFirst: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PreferenceUtils.getBoolean(context, "preferences_auto_sync_birthday",
                            true)) {
                        BirthdayUtils.showSyncPrompt(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(BirthdayListActivity.this, ImportFromContactActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, ImportFromContactActivity.class);
                        startActivity(intent);
                    }
                }
            }
            break;
            case requestCodeRetry: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!PreferenceUtils.getBoolean(context, "preferences_auto_sync_birthday",
                                true)) {
                            BirthdayUtils.showSyncPrompt(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BirthdayListActivity.this, ImportFromContactActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(this, ImportFromContactActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Only code 101 reacts to a denial, with the contacts-permission tip
                        // toast.
                        Toast.makeText(this, getResources().getString(R.string.permissions_tips_contacts), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case requestCodeRationale: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PreferenceUtils.getBoolean(context, "preferences_auto_sync_birthday",
                            true)) {
                        BirthdayUtils.showSyncPrompt(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(BirthdayListActivity.this, ImportFromContactActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, ImportFromContactActivity.class);
                        startActivity(intent);
                    }
                }
            }
            break;
        }
    }
}
