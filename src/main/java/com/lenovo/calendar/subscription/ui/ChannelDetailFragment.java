package com.lenovo.calendar.subscription.ui;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribeImageDisplay;

/**
 * A plain channel: its top image, description and contents; a content opens its detail screen.
 */
public class ChannelDetailFragment extends Fragment {
    protected long cid;
    protected Cursor mContents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_channel_fragment, container, false);
        Bundle args = getArguments();
        cid = args.getLong("cid");
        String topImg = args.getString("topimg");
        if (!TextUtils.isEmpty(topImg)) {
            SubscribeImageDisplay.setTopImage(getActivity(), topImg,
                    (ImageView) view.findViewById(R.id.channel_top_image), "channel", cid);
        }
        TextView intro = (TextView) view.findViewById(R.id.channel_intro);
        Cursor c = getActivity().getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "detail_intro" }, "cid=?", new String[] { String.valueOf(cid) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                intro.setText(c.getString(0));
            }
            c.close();
        }
        bindList((ListView) view.findViewById(R.id.channel_list));
        return view;
    }

    protected void bindList(ListView list) {
        final Cursor contents = getActivity().getContentResolver().query(SubscribeContract.Contents.CONTENT_URI,
                new String[] { "id AS _id", "name", "intro", "date", "topimgurl", "link", "isdisplay", "detail" },
                "cid=? AND status!=0", new String[] { String.valueOf(cid) }, "date DESC");
        mContents = contents;
        list.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, contents,
                new String[] { "name", "intro" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contents.moveToPosition(position);
                Intent intent = new Intent(getActivity(), ContentDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", contents.getString(1));
                intent.putExtra("date", contents.getLong(3));
                intent.putExtra("topimg", contents.getString(4));
                intent.putExtra("link", contents.getString(5));
                intent.putExtra("isdisplay", contents.getInt(6) != 0);
                intent.putExtra("detail", contents.getString(7));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContents != null) {
            mContents.close();
            mContents = null;
        }
    }
}
