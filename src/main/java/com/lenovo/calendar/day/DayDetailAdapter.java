/*
 * Fills each row of one day's event list from a CalendarEvent, picking one of five sections in a
 * shared row layout by the event's numeric type: a title-only header, an almanac block, a reminder
 * row, an agenda row or an advertisement card. getView hides all five sections first, and the
 * matching bind method then shows and fills one. Taps on reminder icons start AddReminderTask, and
 * taps on an ad's cancel button start DeleteEventTask. Both tasks read or change the calendar
 * content provider off the main thread. When a row was changed they call
 * DataChangedListener.onDataChanged, so the owner can reload and pass a fresh list to setData.
 */
package com.lenovo.calendar.day;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarPositionUtils;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.reminder.ReminderUtils;
import com.lenovo.calendar.subscription.util.SubscribeEventInserter;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DayDetailAdapter extends BaseAdapter {

    /**
     * Implemented by the owner, which reloads the day after a task here has inserted, updated or
     * deleted a provider row.
     */
    public interface DataChangedListener
    {
        void onDataChanged();
    }

    private final Context context;

    /**
     * The adapter's own list of rows. The constructor and setData copy into it, so later changes
     * to the caller's list do not appear until setData is called again.
     */
    private ArrayList<CalendarEvent> items;

    private final DataChangedListener listener;
    
    private LayoutInflater inflater;

    private ThemeManager2 themeManager;

    /**
     * Used for every ad picture. A failed load or an empty URI shows the default ad icon, and
     * bitmaps are cached in memory and on disk, decoded as RGB_565 and faded in over 100 ms. The
     * view is reset first so a recycled row does not briefly show the previous ad.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.advertisement_default_icon)
            .showImageForEmptyUri(R.drawable.advertisement_default_icon)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading()
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    /**
     * Copies data instead of keeping it. Unlike setData, this does not check for null, so data
     * must be non-null here.
     */
    public DayDetailAdapter(Context context, DataChangedListener events, ArrayList<CalendarEvent> data){
        super();
        this.context = context;
        this.listener = events;
        items = new ArrayList<CalendarEvent>();
        items.addAll(data);
        this.inflater=(LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeManager = ThemeManager2.getInstance(context.getApplicationContext());
        
    }

    

    @Override
    public long getItemId(int position) {
        CalendarEvent item = (CalendarEvent) getItem(position);
        // Row ids are the event ids; a negative position gives 0.
        return item != null ? item.getEventId() : 0;
    }

    @Override
    public int getViewTypeCount() {

        return 4;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position returns null, and any other position indexes the list directly.
        return position > -1 ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        
        // item is used below without a null check, so position must lie in 0..getCount()-1.
        CalendarEvent item = (CalendarEvent) getItem(position);
        
        // Every row inflates the same layout, so any recycled view fits any type. If inflation
        // throws, the error is logged and null is returned.
        if(contentView == null) {
            try {
                contentView = inflater.inflate(R.layout.sub_daydetail_item_layout, parent, false);
            } catch (Exception e) {
                Logger.error("DayDetialAdapter", "InflateException maybe some resource not found");
                return null;
            }
        }
        
        // All five sections are hidden before binding, because a recycled view may still show the
        // section of the event it last held. Each case below turns on only the section it fills.
        LinearLayout cateLayout = (LinearLayout) contentView.findViewById(R.id.daydetail_cate_layout);
        cateLayout.setVisibility(View.GONE);

        LinearLayout almanacLayout = (LinearLayout) contentView.findViewById(R.id.almanac_layout);
        almanacLayout.setVisibility(View.GONE);

        LinearLayout contentsLayout = (LinearLayout) contentView.findViewById(R.id.sub_contents_layout);
        contentsLayout.setVisibility(View.GONE);

        LinearLayout detailLayout = (LinearLayout) contentView.findViewById(R.id.day_detail_layout);
        detailLayout.setVisibility(View.GONE);

        LinearLayout advertisementLayout = (LinearLayout) contentView.findViewById(R.id.advertisement_layout);
        advertisementLayout.setVisibility(View.GONE);

        // Types 17, 11, 0 and 40 go to the reminder, almanac, header and ad sections, and the long
        // list of types goes to the agenda row. Any other type, such as 7 or 15, leaves every
        // section hidden, so the row is blank.
        switch(item.getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
            case 41:
            case 42:
                bindAgenda(detailLayout, item);
                break;
            case 17:
                contentsLayout.setVisibility(View.VISIBLE);
                bindReminder(contentsLayout, item);
                break;
            case 11:
                almanacLayout.setVisibility(View.VISIBLE);
                bindAlmanac(almanacLayout,item);
                break;
            case 0:
                cateLayout.setVisibility(View.VISIBLE);
                TextView title = (TextView) cateLayout.findViewById(R.id.txttitle);
                if(title != null) {
                    title.setText(item.getTitle());
                }
                break;
            case 40:
                advertisementLayout.setVisibility(View.VISIBLE);
                bindAdvertisement(advertisementLayout, item);
                break;
            default:
                break;
        }
        // The event is stored as the view's tag so that code holding only the view can find its
        // event.
        contentView.setTag(item);
        return contentView;
    }

    /**
     * Fills the ad card with its title, the remark (empty text when remark is null), a cancel
     * button, and either the picture or a placeholder.
     */
    private void bindAdvertisement(LinearLayout advertisementLayout, final CalendarEvent item) {
        TextView title = (TextView) advertisementLayout.findViewById(R.id.txttitle);
        TextView mark = (TextView) advertisementLayout.findViewById(R.id.tips);

        if (item.remark != null) {
            mark.setText(item.remark);
        } else {
            mark.setText("");
        }

        ImageView advCancel = (ImageView) advertisementLayout.findViewById(R.id.adv_cancel_button);

        // The cancel button shows only when hidden is true, and its click deletes the ad row by
        // event id. The else branch clears the listener so a recycled row cannot delete an ad it
        // no longer shows.
        if (item.hidden == true)
        {
            advCancel.setVisibility(View.VISIBLE);
            advCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeleteEventTask(item.getEventId()).execute();
                }
            });
        }
        else
        {
            advCancel.setVisibility(View.GONE);
            advCancel.setOnClickListener(null);
        }

        ImageView pic = (ImageView) advertisementLayout.findViewById(R.id.advertisement_pic);

        View placeholderView = advertisementLayout.findViewById(R.id.placeholder_view);

        title.setText(item.getTitle());

        // A non-empty picture path is loaded in the background by ImageLoader. A null or empty
        // path shows the placeholder view instead of the picture.
        if(item.getPicturePath1() != null && !item.getPicturePath1().isEmpty()) {
            pic.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getPicturePath1(), pic, imageOptions);
        }else {
            placeholderView.setVisibility(View.VISIBLE);
            pic.setVisibility(View.GONE);
        }
        
    }

    /**
     * The title fills the yi line and the text fills the ji line, and each falls back to a fixed
     * label when null or empty. Both icons come from the theme manager so they follow the current
     * theme.
     */
    private void bindAlmanac(LinearLayout almanacLayout,final CalendarEvent item) {
        TextView titleyi = (TextView) almanacLayout.findViewById(R.id.titleyi);
        TextView titleji = (TextView) almanacLayout.findViewById(R.id.titleji);

        ImageView iconyi = (ImageView) almanacLayout.findViewById(R.id.iconyi);
        iconyi.setImageDrawable(themeManager.getDrawable(context.getResources(), R.drawable.icon_yi_text));

        ImageView iconji = (ImageView) almanacLayout.findViewById(R.id.iconji);
        iconji.setImageDrawable(themeManager.getDrawable(context.getResources(), R.drawable.icon_ji_text));

        View divider = (View) almanacLayout.findViewById(R.id.mergeagenda_divider);
        divider.setVisibility(View.GONE);

        String titleYiString = item.getTitle();

        if (titleYiString == null || titleYiString.length() == 0) {
            titleYiString = context.getResources().getString(R.string.no_titleyi_label);
        }

        String titleJiString = item.getText();

        if (titleJiString == null || titleJiString.length() == 0) {
            titleJiString = context.getResources().getString(R.string.no_titleji_label);
        }

        titleyi.setText(titleYiString);
        titleji.setText(titleJiString);

    }

    /**
     * The subtitle is hidden when the text is empty. The icon appears only when the event has a
     * reminder, showing on or off artwork according to getReminderOn.
     */
    private void bindReminder(LinearLayout contentsLayout, final CalendarEvent item) {
        TextView title = (TextView) contentsLayout.findViewById(R.id.txttitle);
        TextView text = (TextView) contentsLayout.findViewById(R.id.txtsubtitle);
        ImageView icon = (ImageView) contentsLayout.findViewById(R.id.remindericon);

        title.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getText())) {
            text.setVisibility(View.GONE);
        }else {
            text.setVisibility(View.VISIBLE);
            text.setText(item.getText());
        }

        if (item.getHasReminder()) {
            icon.setVisibility(View.VISIBLE);
            if (item.getReminderOn()) {
                icon.setImageResource(R.drawable.typeon_reminder_day);
            }else {
                icon.setImageResource(R.drawable.typeoff_reminder_day);
            }
        }else {
            icon.setVisibility(View.GONE);
        }
        // These values are captured when the row is bound, so a tap acts on the state the row was
        // last bound with. AddReminderTask uses that state to decide whether to add, re-enable or
        // delete the reminder.
        final long id = item.getEventId();
        final long reminderTime = item.getStartTime();
        final boolean ifShow = item.getReminderOn();
        final String elseTitle = item.getTitle();
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is built on every tap, because an AsyncTask can be executed only
                // once.
                new AddReminderTask(reminderTime, String.valueOf(id),ifShow, elseTitle).execute();
            }
        });
        
    }

    /**
     * Resets the marker, line, divider and background for a recycled row, and colours the time
     * text and the dot. It then splits by type into three layouts: no time, type 18 with a
     * reminder toggle, or a timed row. A final pass may set a named icon for a subset of types.
     */
    private void bindAgenda(LinearLayout detailLayout,final CalendarEvent item) {
        detailLayout.setVisibility(View.VISIBLE);

        ImageView remindericon  = (ImageView) detailLayout.findViewById(R.id.remindertype_icon);
        ImageView addreminder_icon = (ImageView) detailLayout.findViewById(R.id.addreminder_icon);
        TextView title = (TextView) detailLayout.findViewById(R.id.title);
        TextView time1 = (TextView) detailLayout.findViewById(R.id.time_text1);
        TextView time2 = (TextView) detailLayout.findViewById(R.id.time_text2);
        View line = (View) detailLayout.findViewById(R.id.anenda_marker_line);
        View icon = (View) detailLayout.findViewById(R.id.agenda_item_color);
        View divider = (View) detailLayout.findViewById(R.id.mergeagenda_divider);
        LinearLayout bg = (LinearLayout) detailLayout.findViewById(R.id.mergeagenda_item_bg);
        FrameLayout marker = (FrameLayout) detailLayout.findViewById(R.id.date_layout);
        marker.setVisibility(View.VISIBLE);
        line.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);
        bg.setBackgroundColor(0x0);

        // With the channel on, the time text and the dot take the theme colour. mutate() is called
        // first so that recolouring this row's GradientDrawable does not change the drawable
        // shared with other rows. With the channel off, the text is grey and the dot uses a dark
        // resource.
        if(item.getChannelOn()){
            int color = themeManager.getThemeColor();
            time1.setTextColor(color);
            time2.setTextColor(color);
            GradientDrawable gd = (GradientDrawable) icon.getBackground().mutate();
            gd.setColor(color);
        }else {
            time1.setTextColor(Color.GRAY);
            time2.setTextColor(Color.GRAY);
            icon.setBackgroundResource(R.drawable.day_icon_event_dark);
        }

        String titleString = item.getTitle();
        // A null or empty title falls back to a fixed no-title label.
        if (titleString == null || titleString.length() == 0) {
            titleString = context.getResources().getString(R.string.no_title_label);
        }
        title.setText(titleString);
        int type = item.getType();
        // These types show no time and no reminder icons. Types 8, 9 and 10 also remove the
        // divider from the layout, and type 1 wraps the title in a birthday string, using the
        // lunar one when getLunar() is non-zero.
        if (type == 4 || type == 19 || type == 20 || type == 21 || type == 22 || type == 23
                || type == 24 || type == 25 || type == 26 || type == 27 || type == 30 || type == 29
                || type == 28 || type == 9 || type == 8 || type == 10 || type == 1 || type == 33) {
            remindericon.setVisibility(View.GONE);
            addreminder_icon.setVisibility(View.GONE);
            time1.setVisibility(View.GONE);
            time2.setVisibility(View.GONE);
            if (type == 9 || type == 8 || type == 10) {
                divider.setVisibility(View.GONE);
            }
            if(type == 1) {
                if(item.getLunar() != 0) {
                    title.setText(context.getString(R.string.name_lunar_birthday_text, titleString));
                } else {
                    title.setText(context.getString(R.string.name_birthday_text, titleString));
                }
            }
        }else if (type == 18) {
            // Type 18 shows no time. The add-reminder icon appears only when the event has a
            // reminder, with on or off artwork.
            remindericon.setVisibility(View.GONE);
            time1.setVisibility(View.GONE);
            time2.setVisibility(View.GONE);
            if (item.getHasReminder()) {
                addreminder_icon.setVisibility(View.VISIBLE);
                if (item.getReminderOn()) {
                    addreminder_icon.setImageResource(R.drawable.typeon_reminder_day);
                }else {
                    addreminder_icon.setImageResource(R.drawable.typeoff_reminder_day);
                }
            }else {
                addreminder_icon.setVisibility(View.GONE);
            }
            long time = item.getStartTime();
            // A task holding this event's values is kept in the icon's tag, and the click handler
            // reads it back from the view instead of capturing one.
            addreminder_icon.setTag(new AddReminderTask(time, String.valueOf(item.getEventId()),
                    item.getReminderOn(), item.getTitle()));
            addreminder_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddReminderTask task = (AddReminderTask) v.getTag();
                    if(task != null) {
                        // an AsyncTask runs only once, so a used one is replaced by a fresh one
                        if (task.getStatus() != AsyncTask.Status.PENDING) {
                            task = new AddReminderTask(item.getStartTime(), String.valueOf(item.getEventId()),
                                    item.getReminderOn(), item.getTitle());
                            v.setTag(task);
                        }
                        task.execute();
                    }
                }
            });
        }else {
            // All other agenda types show the start time. In 24-hour mode it is one formatted
            // string and time2 is hidden. Otherwise formatTimeParts splits it into two parts,
            // which fill time1 and time2.
            remindericon.setVisibility(View.GONE);
            addreminder_icon.setVisibility(View.GONE);
            time1.setVisibility(View.VISIBLE);
            time2.setVisibility(View.VISIBLE);
            if(DateFormat.is24HourFormat(context)){
                time1.setText(DateUtils.formatDateTime(context, item.getStartTime(), DateUtils.FORMAT_SHOW_TIME));
                time2.setVisibility(View.GONE);
            }else{
                String[] time = CalendarPositionUtils.formatTimeParts(item.getStartTime());
                time1.setText(time[0]);
                time2.setText(time[1]);
            }
        }

        // This pass runs after the branches above and resets the title to the raw title, so the
        // no-title fallback does not apply to these types. Types 13 and 14 also append the
        // countdown tip when it is non-empty.
        if(type == 2 || type == 3 || type == 12 || type == 13 || type == 14 || type == 5
                || type == 37 || type == 36 || type == 38 || type == 39 || type == 42){

            title.setText(item.getTitle());
            if((type == 13
                    || type == 14)
                    && !TextUtils.isEmpty(item.getCountDownTip())){

                title.setText(item.getTitle() + item.getCountDownTip());
            }

            // An empty icon type or "editdefault" hides the icon. Otherwise the string is used as
            // a field name in R.drawable. A missing field leaves drawableid at 0, which also hides
            // the icon.
            if (TextUtils.isEmpty(item.getIconType()) || item.getIconType().equals("editdefault")) {
                remindericon.setVisibility(View.GONE);
            } else {
                int drawableid = 0;
                remindericon.setVisibility(View.VISIBLE);
                // look up the drawable resource by its name
                try {
                    Field field = R.drawable.class.getDeclaredField(item.getIconType());
                    drawableid = field.getInt(R.drawable.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (drawableid != 0) {
                    Drawable drawable = context.getResources().getDrawable(drawableid);
                    remindericon.setBackgroundDrawable(drawable);
                } else {
                    remindericon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the rows are replaced and the
     * list redraws.
     */
    public void setData(ArrayList<CalendarEvent> data) {
        Logger.error("DayDetialAdapter", "changeData");
        if(data != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    private void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the reminder linked to one event. doInBackground finds the reminder row whose
     * OtherDescription matches the event id, and onPostExecute decides whether to insert,
     * re-enable or delete it. The fields hold the event's values as they were when the task was
     * built.
     */
    private class AddReminderTask extends AsyncTask<Void, Void, Integer> {

        private long reminderTime;
        private String eventId;
        private boolean reminderOn;
        private String title;
        private boolean hasNoAlarm = false;
        /**
         * The provider table that holds reminder rows; it is queried, updated and inserted into
         * through this URI.
         */
        private Uri reminderUri = CalendarProviderContract.CalendarUris.CONTENT_URI;
        
        private AddReminderTask(long time, String id, boolean show, String title) {
            super();
            this.reminderTime = time;
            this.eventId = id;
            this.reminderOn = show;
            this.title = title;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int reminderId = -1;
            
            String[] projection={"_id","HasAlarm"};
            String selection = "OtherDescription="+eventId;
            Cursor cursor = context.getContentResolver().query(reminderUri, projection, selection, null, null);
            
            if(cursor != null) {
                // When several rows match, the last one sets both reminderId and hasNoAlarm. With
                // no match, reminderId stays -1 and hasNoAlarm stays false. A HasAlarm value of
                // exactly "0" marks the alarm as off.
                while(cursor.moveToNext()) {
                    reminderId = cursor.getInt(cursor.getColumnIndex("_id"));
                    hasNoAlarm = TextUtils.equals(cursor.getString(cursor.getColumnIndex("HasAlarm")), "0");
                }
            }else {
                reminderId = -1;
            }
            if(cursor != null) {
                cursor.close();
            }
            return reminderId;
        }    
        
        @Override
        protected void onPostExecute(Integer result) {
            applyReminderChange(result);
        }
        
        /**
         * Runs on the main thread with the found id, or -1. A start time already in the past only
         * shows a toast. If the row was shown as off, id -1 inserts a new reminder carrying the
         * event id, and an existing reminder with HasAlarm "0" is switched to "1". If the row was
         * shown as on, an existing reminder is deleted by id. Each change then calls
         * onDataChanged. For example, reminderOn false, id 12 and HasAlarm "0" update the row with
         * _id=12.
         */
        protected void applyReminderChange(Integer id) {
            boolean isPast = reminderTime < System.currentTimeMillis();
            if(isPast){
                showToast(context.getResources().getString(R.string.unactive_content));
                
            } else if(!reminderOn){
                if(id == -1) {
                    SubscribeEventInserter.insertSubscribeEvent(context, 0, title, 
                            context.getResources().getString(R.string.disc), 
                            reminderTime, 1, 0, 0, -1, 0,
                            eventId);
                    // Insert complete
                    listener.onDataChanged();
                } else {
                    // reminder is off and has no alarm, turn the alarm on
                    if(hasNoAlarm) {
                        ContentValues value = new ContentValues();
                        value.put("HasAlarm", "1");
                        String where = "_id="+id;
                        context.getContentResolver().update(reminderUri, value, where, null);
                        listener.onDataChanged();
                    }
                }
            }else {
                if(id != -1) {
                    ReminderUtils.deleteAlarmById(context, (long) id.intValue());
                    listener.onDataChanged();
                }
            }
        }
    }

    /**
     * Deletes one ad row by _id off the main thread. It asks for a reload only when exactly one
     * row was removed, so zero or several deleted rows leave the list as it is.
     */
    private class DeleteEventTask extends AsyncTask<Void, Void, Boolean> {

        private long eventId;

        private DeleteEventTask(long eventid) {
            this.eventId = eventid;
        }

        protected Boolean deleteEvent(Void... nothing) {
            int rowNumber = context.getContentResolver().delete(CalendarProviderContract.AdUris.CONTENT_URI, "_id=" + eventId, null);
            return rowNumber == 1;
        }

        protected void notifyDeleted(Boolean delete){

            if(delete) {
                listener.onDataChanged();
            }
        }


        @Override
        protected Boolean doInBackground(Void... nothing) {
            return deleteEvent(nothing);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            notifyDeleted(aBoolean);
        }
    }
}
