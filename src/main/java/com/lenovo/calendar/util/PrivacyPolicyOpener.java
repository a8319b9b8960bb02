/*
 * Launches CalendarWebViewActivity on a fixed policy page. The same address goes in both as the
 * url_address extra and as the intent data, and the title comes from R.string.private_url.
 */
package com.lenovo.calendar.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.calendar.R;
import com.lenovo.calendar.advertisment.CalendarWebViewActivity;

public class PrivacyPolicyOpener {

    public static void openPrivacyPolicy(Context context){
        final String link = "https://privacy.example/products/policy.html";
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets any Context, not only an Activity, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, CalendarWebViewActivity.class);
        intent.putExtra("url_address", link);
        intent.putExtra("title", context.getResources().getString(R.string.private_url));
        intent.setData(Uri.parse(link));
        context.startActivity(intent);
    }
}
