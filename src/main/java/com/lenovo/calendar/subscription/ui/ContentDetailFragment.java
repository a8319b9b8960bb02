package com.lenovo.calendar.subscription.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.subscription.util.SubscribeImageDisplay;

/**
 * One content: top image, title and the detail text (and its link) from the launching extras.
 */
public class ContentDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_content_fragment, container, false);
        Bundle args = getArguments();
        String topImg = args.getString("topimg");
        if (!TextUtils.isEmpty(topImg)) {
            SubscribeImageDisplay.setTopImage(getActivity(), topImg,
                    (ImageView) view.findViewById(R.id.content_top_image), "content", args.getLong("id"));
        }
        ((TextView) view.findViewById(R.id.content_title)).setText(args.getString("title"));
        String detail = args.getString("detail");
        if (!TextUtils.isEmpty(args.getString("link"))) {
            detail = (detail == null ? "" : detail + "\n\n") + args.getString("link");
        }
        ((TextView) view.findViewById(R.id.content_detail)).setText(detail);
        return view;
    }
}
