/*
 * Hosts an account-and-sync screen. onCreate applies the window style, registers the activity with
 * Context4BindServiceUtil before the superclass call, sets up a themed toolbar, and then places an
 * AccountAndSyncInfoFragment in the main frame. The fragment receives the account name from the
 * launching intent's "account_name" extra. onResume registers the activity with
 * Context4BindServiceUtil again and reports to Analytics, and onPause reports to MobclickAgent.
 * The toolbar's home button behaves like back.
 */
package com.lenovo.calendar.account;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.lenovoabout.SystemBarHelper;
import com.lenovo.leos.cloud.lcp.wrap.Context4BindServiceUtil;
import com.umeng.analytics.MobclickAgent;

public class AccountAndSyncInfoActivity extends AppCompatActivity {

    private AccountAndSyncInfoFragment accountFragment = null;
    private ThemeManager2 themeHelper;
    private SystemBarHelper systemBarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls run before super.onCreate, which is where saved fragments are restored, so
        // the window style and the bind-service context are already set when a restored fragment
        // is created.
        DialogHelper.applyWindowStyle(this);
        Context4BindServiceUtil.set(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up affordance is enabled here, and setupToolbar then replaces its icon. A press on
        // it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupToolbar(toolbar);
        showAccountFragment();
    }

    private void setupToolbar(Toolbar mToolBar) {
        themeHelper = ThemeManager2.getInstance(getApplicationContext());
        mToolBar.setBackgroundColor(themeHelper.getThemeColor());
        mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Where translucent status is supported, the status bar is tinted with the same theme
        // color as the toolbar. The toolbar is padded down by the status bar height so its content
        // does not sit under the bar.
        if (DialogHelper.isTranslucentStatusSupported()) {
            systemBarManager = new SystemBarHelper(this);
            systemBarManager.setStatusBarTintEnabled(true);
            systemBarManager.setStatusBarTintColor(themeHelper.getThemeColor());
            SystemBarHelper.Config config = systemBarManager.getConfig();
            mToolBar.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    private void showAccountFragment() {

        // A fragment already in the frame, such as one restored after a configuration change, is
        // reused instead of creating a new one, and the replace below commits that same instance
        // again. With a null intent the fragment gets an empty account name.
        accountFragment = (AccountAndSyncInfoFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        if (accountFragment == null) {
            Intent mIntent = getIntent();
            final String accountNameString;
            if (mIntent != null) {
                accountNameString = mIntent.getStringExtra("account_name");
            } else {
                accountNameString = "";
            }
            accountFragment = AccountAndSyncInfoFragment.newInstance(accountNameString);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, accountFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved. The cost is that this change can be lost on a later restore.
        ft.commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        Analytics.onResume(this);
        Context4BindServiceUtil.set(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.accountFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
