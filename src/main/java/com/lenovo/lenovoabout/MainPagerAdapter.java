/*
 * Adapts a list of InfoItem entries to rows of the main page list, with the same recycle-and-cache
 * pattern as the about list but a different row layout. Each getView call reuses or inflates a row
 * and fetches its cached MainPagerViewHolder. It then shows the title, an arrow icon when the item
 * has a link, a tip marker when tipVisible is set, and the summary as version text.
 */
package com.lenovo.lenovoabout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.calendar.R;

import java.util.List;

public class MainPagerAdapter extends BaseAdapter {

    private Context context;
    private List<InfoItem> items;

    public MainPagerAdapter(Context context, List<InfoItem> items) {
        this.context = context;
		this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        MainPagerViewHolder holder;
        // Child views are looked up only when a row is first inflated; the holder is stored as the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.lenovoabout_list_item_mainpager,
                            parent, false);
            holder = new MainPagerViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.nexticon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.item_divider);
            holder.tipTag = convertView.findViewById(R.id.tip_tag);
            holder.versionSummary = (TextView) convertView.findViewById(R.id.version_summary);
            convertView.setTag(holder);
        } else {
            holder = (MainPagerViewHolder) convertView.getTag();
        }

        final InfoItem item = (InfoItem) getItem(index);
        holder.title.setText(item.title);
        if (!item.hasLink) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        // Every row state, including the always-hidden divider, is set on each call because a
        // recycled row still carries the previous item's visibility.
        holder.divider.setVisibility(View.GONE);

        if (item.tipVisible) {
            holder.tipTag.setVisibility(View.VISIBLE);
        } else {
            holder.tipTag.setVisibility(View.GONE);
        }
        // Unlike the about list, the summary is never hidden here; it is set even when empty or
        // null.
        holder.versionSummary.setText(item.summary);
        return convertView;
    }

    protected static class MainPagerViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView versionSummary;
        private View tipTag;
        private View divider;
    }
}
