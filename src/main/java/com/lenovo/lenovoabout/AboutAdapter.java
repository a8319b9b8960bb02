/*
 * Binds a list of InfoItem entries to list rows, one row per item in list order. getView inflates
 * the row layout only when no view can be reused, caches the row's children in an AboutViewHolder
 * kept as the view's tag, and refills title, summary and arrow icon on every call. The adapter
 * keeps the caller's list reference, so row count and content follow that list.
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

public class AboutAdapter extends BaseAdapter {

    private Context context;
    private List<InfoItem> items;

    public AboutAdapter(Context context, List<InfoItem> items) {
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
        AboutViewHolder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its
        // children looked up once; a reused row gets its holder back from the tag set below.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.lenovoabout_list_item, parent,
                            false);
            holder = new AboutViewHolder();
            holder.nextIcon = (ImageView) convertView.findViewById(R.id.nexticon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.dividerLine = convertView.findViewById(R.id.item_divider_line);
            convertView.setTag(holder);
        } else {
            holder = (AboutViewHolder) convertView.getTag();
        }

        final InfoItem item = (InfoItem) getItem(index);
        holder.title.setText(item.title);
        // Only a non-null empty summary hides the text; a null summary takes the else branch and
        // is passed to setText.
        if (item.summary != null && item.summary.isEmpty()) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(item.summary);
        }

        if (!item.hasLink) {
            holder.nextIcon.setVisibility(View.GONE);
        } else {
            holder.nextIcon.setVisibility(View.VISIBLE);
        }
        holder.dividerLine.setVisibility(View.GONE);

        return convertView;
    }

    protected static class AboutViewHolder {
        private ImageView nextIcon;
        private TextView title;
        private TextView summary;
        private View dividerLine;
    }
}
