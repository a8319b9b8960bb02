package com.lenovo.lenovoabout;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.lenovoabout.downloadUtils.UpdateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * About screen: a pager whose first page lists the version (tagged when the last check found a
 * newer one; opens the upgrade screen) and an entry to the second page, the app's details.
 */
public class LenovoAboutActivity extends AppCompatActivity {
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lenovoabout_main);
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<InfoItem> mainItems = new ArrayList<InfoItem>();
        InfoItem version = new InfoItem(getString(R.string.about_version), info.versionName, null, true, 0);
        try {
            version.tipVisible = UpdateUtils.isUpdateAvailable(this,
                    UpdateUtils.getInt(this, UpdateUtils.checkVersionCodeKey, 0));
        } catch (PackageManager.NameNotFoundException e) {
            version.tipVisible = false;
        }
        mainItems.add(version);
        mainItems.add(new InfoItem(getString(R.string.about_app_info), "", null, true, 1));
        List<InfoItem> aboutItems = new ArrayList<InfoItem>();
        aboutItems.add(new InfoItem(getString(R.string.app_name), getPackageName(), null, false, 0));
        aboutItems.add(new InfoItem(getString(R.string.about_version_code),
                String.valueOf(info.versionCode), null, false, 1));
        Collections.sort(mainItems);
        Collections.sort(aboutItems);

        final ListView[] pages = {list(new MainPagerAdapter(this, mainItems)),
                list(new AboutAdapter(this, aboutItems))};
        pages[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(LenovoAboutActivity.this, UpgradeDetailActivity.class));
                } else {
                    mPager.setCurrentItem(1);
                }
            }
        });
        mPager = (ViewPager) findViewById(R.id.about_pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private ListView list(BaseAdapter adapter) {
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }
}
