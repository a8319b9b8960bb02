/*
 * Shows the color themes stored in the theme content provider as a grid. The user can apply a
 * theme, add a theme with a custom color, or delete a user-created theme. Every provider call goes
 * through ThemeQueryHandler asynchronously, and each result is dispatched by token: 0 loads the
 * list on resume, 1 reloads it after a change and notifies the listener, and 2 checks whether a
 * picked color already exists, inserting it if not. Inserts and deletes end in a token-1 reload,
 * but only when ThemeManager2 reports that the theme can be updated. Grid taps are also matched
 * against two fixed 15-tap sequences.
 */
package com.lenovo.calendar.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.BaseQueryHandler;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.residentnotification.util.ResidentNotificationHelper;
import com.lenovo.calendar.selfwidget.ColorBar;
import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectColorThemeFragment extends Fragment {
    private ThemeQueryHandler queryHandler;
    private Activity activity;
    private ArrayList<ThemeItem> themeItems;
    private ThemeAdapter adapter;
    /**
     * Set in onAttach. The shared ThemeManager2 holds the current theme id and type that the
     * adapter's checkmark follows.
     */
    private ThemeManager2 themeUtils;
    private SelectThemeActivity.OnThemeChangedListener changeListener;
    /**
     * Written by the color bar listener and read when OK is pressed in the picker dialog.
     */
    private int pickedColor;
    /**
     * Opaque ARGB color that the picker starts from every time it opens.
     */
    private int defaultColor = 0xFF0084FF;
    // Tap sequences on the theme grid that trigger hidden debug actions
    private static final Integer[] unlockCodeA = {1, 3, 2, 4, 5, 1, 3, 2, 4, 5, 1, 3, 2, 4, 5};
    private static final Integer[] unlockCodeB = {1, 5, 5, 4, 5, 1, 3, 3, 2, 3, 1, 2, 2, 1, 2};
    /**
     * Theme ids of consecutive grid taps. It is cleared on the first mismatch or after a full
     * 15-tap match, so it never holds more than 15 entries.
     */
    private List<Integer> enteredSequence = new ArrayList<Integer>();

    public void setOnThemeChangedListener(SelectThemeActivity.OnThemeChangedListener listener) {
        changeListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreate runs, because onCreate builds the query handler from this
        // activity.
        this.activity = activity;
        themeUtils = ThemeManager2.getInstance(this.activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        queryHandler = new ThemeQueryHandler(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_color_theme_fragment, null);
        GridView gridview = (GridView) v.findViewById(R.id.gridview);
        // Starts empty and is filled by the token-0 query issued in onResume.
        themeItems = new ArrayList<ThemeItem>();
        adapter = new ThemeAdapter(activity, themeItems, themeUtils.getCurrentThemeId(), themeUtils.getCurrentThemeType());
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                final ThemeItem item = adapter.getItem(position);
                // Every tap is recorded before the theme is applied, including the add tile, whose
                // id is -1.
                enteredSequence.add(item.themeId);
                if (enteredSequence.size() <= 15) {
                    boolean verified = true;
                    for (int i = 0; i < enteredSequence.size(); i++) {
                        // Each position may match either sequence, so a mix such as A's first tap
                        // followed by B's second still passes here. That is why the full list is
                        // compared against each whole array at 15 entries.
                        if (!(enteredSequence.get(i) == unlockCodeA[i] || enteredSequence.get(i) == unlockCodeB[i])) {
                            verified = false;
                            break;
                        }
                    }
                    if (verified) {
                        // A mixed 15-tap sequence equals neither array, so it just clears the
                        // record without any action.
                        if (enteredSequence.size() == 15) {
                            Integer[] records = new Integer[enteredSequence.size()];
                            enteredSequence.toArray(records);
                            if (Arrays.equals(records, unlockCodeA)) {
                                Toast.makeText(activity, " !!!", Toast.LENGTH_LONG).show();
                                ResidentNotificationHelper.show(getActivity());
                            } else if (Arrays.equals(records, unlockCodeB)) {
                                new AlertDialog.Builder(getActivity()).setMessage(SmsParserManager.getInstance(getActivity()).debugInfo(getActivity())).show();
                            }
                            enteredSequence.clear();
                        }
                    } else {
                        enteredSequence.clear();
                    }
                }
                // The add tile opens the color picker instead of applying a theme.
                if (item.isLast) {
                    showColorPicker();
                } else {
                    // Themes are always applied with category 0. The checked state is read back
                    // from themeUtils rather than taken from the tapped item.
                    themeUtils.setCustomized(true);
                    themeUtils.setCurrentTheme(item.themeId, 0);
                    adapter.setChecked(themeUtils.getCurrentThemeId(), themeUtils.getCurrentThemeType());
                    adapter.notifyDataSetChanged();
                    if (changeListener != null) {
                        changeListener.onThemeChanged();
                    }
                }

            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean longClickHandled = false;
                ThemeItem item = adapter.getItem(position);
                // Only user-created entries (type 1) can be deleted. For others the method returns
                // false and leaves the long click unconsumed.
                if (!item.isLast && item.type == 1) {
                    confirmDeleteTheme(item.themeId);
                    longClickHandled = true;
                }

                return longClickHandled;
            }
        });

        return v;
    }

    private void confirmDeleteTheme(final int deleteId) {
        AlertDialog mAlertDialog;
        mAlertDialog = new AlertDialog.Builder(activity).setTitle(R.string.delete_this_theme).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Runs asynchronously. onDeleteComplete reloads the list when at least one row was
                // removed.
                queryHandler.startDelete(0, null, ContentUris.withAppendedId(CalendarProviderContract.ThemeUris.CONTENT_URI, deleteId), null, null, 0L);
            }
        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create();
        mAlertDialog.show();
        DialogHelper.styleDialog(mAlertDialog);
    }

    private void showColorPicker() {
        View view = View.inflate(activity, R.layout.theme_color_picker_dialog, null);
        final ColorBar colorBar = (ColorBar) view.findViewById(R.id.background_colorbar);
        final View preview = view.findViewById(R.id.preview);
        colorBar.setColor(defaultColor);
        preview.setBackgroundColor(defaultColor);
        // Seeded from the bar, so pressing OK without moving it saves defaultColor.
        pickedColor = colorBar.getColor();
        colorBar.setOnColorChangedListener(new ColorBar.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                pickedColor = color;
                preview.setBackgroundColor(pickedColor);
            }
        });
        AlertDialog mAlertDialog;
        mAlertDialog = new AlertDialog.Builder(activity).setTitle(R.string.choose_color).setView(view).setPositiveButton(this.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        themeUtils.setCustomized(true);
                        ContentValues cv = new ContentValues();
                        cv.put("theme_type", 1);
                        cv.put("theme_color", pickedColor);
                        // color_1 and color_3 get the lower shade of the picked color, and color_2
                        // and color_4 get the lower shade of its reverse color.
                        int lowerColor = themeUtils.getLowerColor(pickedColor);
                        int reverseColor = themeUtils.getReverseColor(pickedColor);
                        int lowerReverseColor = themeUtils.getLowerColor(reverseColor);
                        cv.put("color_1", lowerColor);
                        cv.put("color_2", lowerReverseColor);
                        cv.put("color_3", lowerColor);
                        cv.put("color_4", lowerReverseColor);
                        // Look up a theme with this color first; the values are inserted if none exists
                        queryHandler.startQuery(2, cv, CalendarProviderContract.ThemeUris.CONTENT_URI, null, "theme_color=?", new String[]{String.valueOf(pickedColor)}, null);
                    }
                }).setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create();
        mAlertDialog.show();
        DialogHelper.styleDialog(mAlertDialog);
    }

    public void refreshThemes() {
        // Refreshes only when the current theme type differs from the adapter's. A change of id
        // within the same type leaves the checkmark as it was.
        if (adapter != null && adapter.checkedCategory != themeUtils.getCurrentThemeType()) {
            adapter.setChecked(themeUtils.getCurrentThemeId(), themeUtils.getCurrentThemeType());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Full reload with token 0 on every resume. This path never notifies the listener.
        queryHandler.startQuery(0, null, CalendarProviderContract.ThemeUris.CONTENT_URI, null, null, null, null);
        super.onResume();
    }

    /**
     * Grid entry. isLast marks the synthetic add tile, whose id, color and type are all -1.
     */
    static class ThemeItem {
        public int themeId, color, type;
        public boolean isLast;

        public ThemeItem(int id, int color, int type, boolean islast) {
            this.themeId = id;
            this.color = color;
            this.type = type;
            this.isLast = islast;
        }

    }

    class ThemeAdapter extends ArrayAdapter<ThemeItem> {
        private LayoutInflater inflater;
        /**
         * checkedCategory mirrors the current theme type. The checkmark appears only when it is 0
         * and the id matches.
         */
        private int checkedId, checkedCategory;

        public ThemeAdapter(Context context, ArrayList<ThemeItem> items, int checkedItemId, int checkedItemCategory) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
            checkedId = checkedItemId;
            checkedCategory = checkedItemCategory;
        }

        public void setChecked(int id, int category) {
            checkedId = id;
            checkedCategory = category;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so both the image resource and the visibility are reset on every
            // call to avoid stale checkmarks.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.color_theme_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);

            ThemeItem item = getItem(position);
            if (item.isLast) {
                image.setBackgroundColor(Color.GRAY);
                checkmark.setImageResource(R.drawable.add_icon);
                checkmark.setVisibility(View.VISIBLE);
            } else {
                image.setBackgroundColor(item.color);
                checkmark.setImageResource(R.drawable.theme_drawable_selected);
                if (checkedCategory == 0 && item.themeId == checkedId) {
                    checkmark.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    private class ThemeQueryHandler extends BaseQueryHandler {

        public ThemeQueryHandler(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor is ignored. If the activity is gone or finishing, the cursor is closed
            // without touching any views.
            if (cursor == null) {
                return;
            } else if (getActivity() == null || getActivity().isFinishing()) {
                cursor.close();
                return;
            }
            switch (token) {
                // Token 0 falls through to token 1, so both build the list the same way. Only
                // token 1 notifies the listener.
                case 0:

                case 1:
                    int idIndex = cursor.getColumnIndex("_id");
                    int themeTypeIndex = cursor.getColumnIndex("theme_type");
                    int themeColorIndex = cursor.getColumnIndex("theme_color");
                    ArrayList<ThemeItem> temp = new ArrayList<ThemeItem>();

                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIndex);
                        int themeType = cursor.getInt(themeTypeIndex);
                        int themeColor = cursor.getInt(themeColorIndex);
                        ThemeItem model = new ThemeItem(id, themeColor, themeType, false);
                        temp.add(model);
                    }
                    cursor.close();
                    // The add tile is appended after all rows, so it is always the last grid cell.
                    ThemeItem model = new ThemeItem(-1, -1, -1, true);
                    temp.add(model);
                    // The list is filled through temp and copied into themeItems, the list
                    // instance the adapter was built on.
                    themeItems.clear();
                    themeItems.addAll(temp);
                    Logger.debug("qrs", "qqrrss mThemeUtils.getCurrentThemeId() " + themeUtils.getCurrentThemeId());
                    adapter.setChecked(themeUtils.getCurrentThemeId(), themeUtils.getCurrentThemeType());
                    adapter.notifyDataSetChanged();
                    if (token == 1 && changeListener != null) {
                        changeListener.onThemeChanged();
                    }
                    break;
                case 2:
                    // If a theme with this color exists, the first match becomes current and
                    // nothing is inserted. Picking the same color twice reuses that row.
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            if (themeUtils.canUpdateTheme()) {
                                themeUtils.setCurrentTheme(id, 0);
                                queryHandler.startQuery(1, null, CalendarProviderContract.ThemeUris.CONTENT_URI, null, null, null, null);
                            }
                        }
                        cursor.close();
                    } else {
                        cursor.close();
                        // No theme has this color, so the ContentValues from the cookie are
                        // inserted as a new row.
                        queryHandler.startInsert(0, null, CalendarProviderContract.ThemeUris.CONTENT_URI, (ContentValues) cookie, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            if (uri != null) {
                // The new row's id, parsed from the returned URI, becomes the current theme before
                // the token-1 reload.
                long i = ContentUris.parseId(uri);
                int newId = Integer.parseInt(String.valueOf(i));
                if (themeUtils.canUpdateTheme()) {
                    themeUtils.setCurrentTheme(newId, 0);
                    queryHandler.startQuery(1, null, CalendarProviderContract.ThemeUris.CONTENT_URI, null, null, null, null);
                }
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // result is the number of rows deleted. If it is zero, the list stays as it is. The
            // current theme is not changed here, only the list is reloaded.
            if (result > 0) {
                if (themeUtils.canUpdateTheme()) {
                    queryHandler.startQuery(1, null, CalendarProviderContract.ThemeUris.CONTENT_URI, null, null, null, null);
                }
            }
        }
    }

}
