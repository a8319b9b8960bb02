package com.lenovo.calendar.subscription.ui;

import android.database.Cursor;
import android.widget.ListView;

import com.lenovo.calendar.subscription.providers.SubscribeContract;

/**
 * A template channel (traffic restrictions): its parts, each subscribed on its own switch
 * (ChannelCheckedListener mode 1), in place of one subscribe button.
 */
public class TemplateChannelFragment extends ChannelDetailFragment {

    @Override
    protected void bindList(ListView list) {
        Cursor children = getActivity().getContentResolver().query(SubscribeContract.TrafficChild.CONTENT_URI,
                new String[] { "cid AS _id", "name", "NULL AS intro", "subnum", "subscribed" },
                "father_id=? AND status!=0", new String[] { String.valueOf(cid) }, null);
        mContents = children;
        list.setAdapter(new SubScriptionListActivity.ChannelAdapter(getActivity(), children, 1));
    }
}
