package com.lenovo.calendar.advertisment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.PrivacyPolicyOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarWebViewActivityTest {

    @Test
    public void thePrivacyPolicyOpensInTheInAppWebView() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's cookie store can't take the null a site without cookies gives back.
        CookieManager.getInstance().setCookie("https://privacy.example", "seen=1");
        PrivacyPolicyOpener.openPrivacyPolicy(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CalendarWebViewActivity activity = Robolectric.buildActivity(CalendarWebViewActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.private_url), activity.getToolbar().getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://privacy.example/products/policy.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
