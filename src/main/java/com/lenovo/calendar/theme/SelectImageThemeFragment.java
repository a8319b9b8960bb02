package com.lenovo.calendar.theme;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;

import java.util.ArrayList;

/**
 * Grid of the image themes whose picture is on disk: the downloaded ones and the user's own crop.
 * A tap makes the theme current (type 1).
 */
public class SelectImageThemeFragment extends Fragment {
    private ThemeManager2 themeManager;
    private SelectThemeActivity.OnThemeChangedListener changeListener;
    private ThemeAdapter adapter;

    public void setOnThemeChangedListener(SelectThemeActivity.OnThemeChangedListener listener) {
        changeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themeManager = ThemeManager2.getInstance(getActivity());
        View v = inflater.inflate(R.layout.select_color_theme_fragment, null);
        GridView gridview = (GridView) v.findViewById(R.id.gridview);
        adapter = new ThemeAdapter(getActivity());
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                themeManager.setCustomized(true);
                themeManager.setCurrentTheme(adapter.getItem(position).id, 1);
                adapter.notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onThemeChanged();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshThemes();
    }

    /** Reloads the themes from the image_theme table. */
    public void refreshThemes() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        Cursor c = getActivity().getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI,
                new String[]{"_id", "name"}, null, null, "_id");
        if (c != null) {
            while (c.moveToNext()) {
                Bitmap bitmap = themeManager.getThemeBitmap(c.getString(1));
                if (bitmap != null) {
                    adapter.add(new ImageTheme(c.getInt(0), bitmap));
                }
            }
            c.close();
        }
    }

    static class ImageTheme {
        final int id;
        final Bitmap bitmap;

        ImageTheme(int id, Bitmap bitmap) {
            this.id = id;
            this.bitmap = bitmap;
        }
    }

    class ThemeAdapter extends ArrayAdapter<ImageTheme> {
        ThemeAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.color_theme_item, null);
            }
            ImageTheme item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(item.bitmap);
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            checkmark.setImageResource(R.drawable.theme_drawable_selected);
            boolean checked = themeManager.getCurrentThemeType() == 1 && themeManager.getCurrentThemeId() == item.id;
            checkmark.setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
