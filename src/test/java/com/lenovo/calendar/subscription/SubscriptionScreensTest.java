package com.lenovo.calendar.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.ui.ChannelDetailActivity;
import com.lenovo.calendar.subscription.ui.ContentDetailActivity;
import com.lenovo.calendar.subscription.ui.SubScriptionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        context.getContentResolver().insert(uri, values);
    }

    @Test
    public void theListShowsChannelsAndOpensOneWithItsContents() {
        insert(SubscribeContract.Channels.CONTENT_URI, "cid", 8, "name", "Concerts", "intro", "Live music",
                "detail_intro", "Concerts in town", "status", 1, "subnum", 5, "subscribed", 1, "template", 0);
        insert(SubscribeContract.Channels.CONTENT_URI, "cid", 9, "name", "Withdrawn", "status", 0);
        insert(SubscribeContract.Contents.CONTENT_URI, "id", 80, "cid", 8, "name", "Jazz night",
                "intro", "At the park", "date", 1, "status", 1);

        SubScriptionListActivity list = Robolectric.buildActivity(SubScriptionListActivity.class).setup().get();
        ListView channels = (ListView) list.findViewById(R.id.subscription_list);
        channels.measure(0, 0);
        channels.layout(0, 0, 480, 2000);
        // The store is one per process, so other tests' channels may be listed too.
        int row = -1;
        for (int i = 0; i < channels.getChildCount(); i++) {
            String name = ((TextView) channels.getChildAt(i).findViewById(R.id.channel_name)).getText().toString();
            assertFalse(name.equals("Withdrawn"));
            if (name.equals("Concerts")) {
                row = i;
            }
        }
        assertTrue(((CompoundButton) channels.getChildAt(row).findViewById(R.id.channel_switch)).isChecked());

        channels.performItemClick(channels.getChildAt(row), row, 8);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(8, opened.getLongExtra("cid", -1));
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Concerts in town", ((TextView) detail.findViewById(R.id.channel_intro)).getText().toString());
        ListView contents = (ListView) detail.findViewById(R.id.channel_list);
        assertEquals(1, contents.getAdapter().getCount());
        contents.performItemClick(null, 0, 80);
        Intent content = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), content.getComponent().getClassName());
        ContentDetailActivity shown = Robolectric.buildActivity(ContentDetailActivity.class, content).setup().get();
        assertEquals("Jazz night", ((TextView) shown.findViewById(R.id.content_title)).getText().toString());
        assertEquals(context.getString(R.string.unsubscribe_button_txt),
                ((TextView) detail.findViewById(R.id.subscribe_button)).getText().toString());

        // Cancelled in the store (as a switch or the detail does), the channel opens unsubscribed.
        ContentValues cancelled = new ContentValues();
        cancelled.put("subscribed", 0);
        cancelled.put("subnum", 4);
        context.getContentResolver().update(SubscribeContract.Channels.CONTENT_URI, cancelled, "cid=8", null);
        ShadowLooper.idleMainLooper();
        channels.performItemClick(channels.getChildAt(row), row, 8);
        opened = shadowOf(list).getNextStartedActivity();
        assertFalse(opened.getBooleanExtra("is_subscribed", true));
        assertEquals(4, opened.getLongExtra("subscribed_number", -1));
    }
}
