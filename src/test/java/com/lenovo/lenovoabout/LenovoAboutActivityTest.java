package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.lenovoabout.downloadUtils.UpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LenovoAboutActivityTest {

    @Test
    public void showsTheVersionTaggedWhenTheLastCheckFoundANewerOne() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = "6.1.2";
        info.versionCode = 612;
        UpdateUtils.putInt(RuntimeEnvironment.getApplication(), UpdateUtils.checkVersionCodeKey, 700);

        LenovoAboutActivity activity = Robolectric.setupActivity(LenovoAboutActivity.class);
        ViewPager pager = activity.findViewById(R.id.about_pager);
        ListView main = (ListView) pager.getChildAt(0);
        View versionRow = main.getAdapter().getView(0, null, main);
        assertEquals("6.1.2", ((TextView) versionRow.findViewById(R.id.version_summary)).getText().toString());
        assertEquals(View.VISIBLE, versionRow.findViewById(R.id.tip_tag).getVisibility());

        // The second row turns the pager to the app's details.
        shadowOf(main).populateItems();
        assertTrue(shadowOf(main).performItemClick(1));
        assertEquals(1, pager.getCurrentItem());
    }
}
