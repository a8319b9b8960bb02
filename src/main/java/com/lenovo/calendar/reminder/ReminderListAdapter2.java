/*
 * Binds a list of Reminder2 items to rows in one of two layouts, chosen once at construction.
 * Delete mode shows a row whose checkbox mirrors the ListView's checked positions. Normal mode
 * shows alarm status, time left and a hidden action area. In normal mode, a touch on a row's
 * background records that row's holder and passes the event to one shared GestureDetector. A
 * single tap then runs ExpandAnimation on the row's hidden area. The animating flag is set when an
 * animation starts and cleared in onAnimationEnd, and taps that arrive in between are refused.
 * Confirmed deletes are handed to the owning ReminderListFragment.
 */
package com.lenovo.calendar.reminder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.Calendar;
import java.util.List;

public class ReminderListAdapter2 extends ArrayAdapter<Reminder2>
        implements GestureDetector.OnGestureListener, Animation.AnimationListener {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Fixed at construction and picks the row layout and which holder fields getView fills, so
     * changing modes needs a new adapter.
     */
    private boolean deleteMode;
    /**
     * Queried in delete mode for each position's checked state.
     */
    private ListView listView;
    private ReminderListFragment fragment;

    private GestureDetector gestureDetector;

    /**
     * Holder of the row last touched. The touch listener sets it before the event reaches
     * gestureDetector, so onSingleTapUp reads the tapped row.
     */
    private ViewHolder touchedHolder;
    /**
     * Holder whose hidden area was last opened by a tap; null until the first such tap.
     */
    private ViewHolder expandedHolder;

    /**
     * True from the start of an animation until onAnimationEnd; while set, onSingleTapUp ignores
     * taps and returns false.
     */
    private boolean animating = false;
    /**
     * Overwritten with the touched row's background view on every touch.
     */
    private LinearLayout backgroundLayout;

    /**
     * Passes 0 as the layout resource because getView inflates every row itself. The gesture
     * detector reports to this adapter's own OnGestureListener methods.
     */
    public ReminderListAdapter2(Context context, List<Reminder2> objects, boolean deleteMode, ListView listView,
            ReminderListFragment f) {
        super(context, 0, objects);
        this.context = context;
        this.deleteMode = deleteMode;
        this.listView = listView;
        this.fragment = f;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gestureDetector = new GestureDetector(this.context, this);
    }

    /**
     * Reuses convertView when one is given. A recycled view whose tag is not a ViewHolder still
     * gets a fresh holder. Every field the mode shows is set again on each call, so a recycled row
     * carries nothing over from its previous item.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // Delete-mode rows look up only title, text, checkbox and type icon; the other holder
        // fields stay null.
        if (deleteMode) {
            if (convertView == null) {
                view = inflater.inflate(R.layout.reminder_delete_list_item, parent, false);
            } else
                view = convertView;

            ViewHolder holder = null;
            if (view.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) view.getTag();
            }

            if (holder == null) {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.title = (TextView) view.findViewById(R.id.reminder_title);
                holder.text = (TextView) view.findViewById(R.id.reminder_text);
                holder.deleteCheckbox = (CheckBox) view.findViewById(R.id.delete_checkbox);
                holder.typeIcon = (ImageView) view.findViewById(R.id.reminder_type);
            }

            Reminder2 reminder = getItem(position);

            // The checkbox follows the ListView's checked positions rather than the reminder,
            // which keeps it right as rows are recycled.
            holder.deleteCheckbox.setChecked(listView.isItemChecked(position));

            if (TextUtils.isEmpty(reminder.title))
                holder.title.setText("");
            else
                holder.title.setText(reminder.title);

            // Type 4 with state 1 marks a lunar-date reminder. Its start date is converted to a
            // lunar date and shown after the yearly-repeat label instead of the alarm description.
            // The month is passed as Calendar's zero-based value.
            if (reminder.type == 4 && reminder.state == 1) {
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(reminder.startDate);

                LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);

                LunarDate lunar = lunarUtil.solarToLunar(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH),
                        cl.get(Calendar.DAY_OF_MONTH));

                holder.text.setText(context.getResources().getString(R.string.repeatyear)
                        + lunarUtil.formatLunarDate(lunar));

            } else
                holder.text.setText(ReminderUtils.getAlarmDescription(context, reminder.alarmType, reminder.startDate));

            Time now = new Time();
            now.setToNow();
            // The on colors and icon need both a future next alarm and a switched-on alarm. For
            // example, hasAlarm 1 with nextAlarmTime one minute ago gets the off look.
            if (reminder.nextAlarmTime > now.toMillis(true) && reminder.hasAlarm != 0) {
                holder.text.setTextColor(context.getResources().getColor(R.color.reminder_list_item_text_on));
                holder.title.setTextColor(context.getResources().getColor(R.color.reminder_list_item_title_on));
                holder.typeIcon.setImageResource(R.drawable.typeon_reminder);
            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.title.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.typeIcon.setImageResource(R.drawable.typeoff_reminder);
            }
        } else {
            // Normal-mode rows use a separate layout with the time, toggle, skip, edit, delete and
            // hidden action views.
            if (convertView == null) {
                view = inflater.inflate(R.layout.reminder_list_item, parent, false);
            } else
                view = convertView;

            ViewHolder holder = null;
            if (view.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) view.getTag();
            }

            if (holder == null) {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.title = (TextView) view.findViewById(R.id.reminder_title);
                holder.text = (TextView) view.findViewById(R.id.reminder_text);
                holder.time1 = (TextView) view.findViewById(R.id.reminder_time1);
                holder.time2 = (TextView) view.findViewById(R.id.reminder_time2);
                holder.typeIcon = (ImageView) view.findViewById(R.id.reminder_type);
                holder.alarmLayout = (LinearLayout) view.findViewById(R.id.alarm_layout);
                holder.alarmIcon = (ImageView) view.findViewById(R.id.alarm_icon);
                holder.alarmText = (TextView) view.findViewById(R.id.alarm_text);
                holder.editLayout = (LinearLayout) view.findViewById(R.id.edit_icon);
                holder.deleteLayout = (LinearLayout) view.findViewById(R.id.delete_icon);
                holder.skipLayout = (LinearLayout) view.findViewById(R.id.skip_layout);
                holder.skipIcon = (ImageView) view.findViewById(R.id.skip_icon);
                holder.skipText = (TextView) view.findViewById(R.id.skip_text);
                holder.hiddenLayout = (LinearLayout) view.findViewById(R.id.hidden_layout);
                holder.backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
                holder.description = (TextView) view.findViewById(R.id.descrip);
            }

            Reminder2 reminder = getItem(position);

            if (TextUtils.isEmpty(reminder.title))
                holder.title.setText("");
            else
                holder.title.setText(reminder.title);

            // A null or empty description hides its view completely rather than leaving a blank
            // line.
            if (!TextUtils.isEmpty(reminder.description)) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(reminder.description);
            } else {
                holder.description.setVisibility(View.GONE);
            }

            holder.text.setText(ReminderUtils.getAlarmDescription(context, reminder.alarmType, reminder.startDate));

            Time now = new Time();
            now.setToNow();
            // A nextAlarmTime of 0 blanks both time fields. With the alarm off, time2 reads
            // closed, with expired added once the time has passed. With the alarm on, time1 shows
            // a day count plus a space and time2 a day status.
            if (reminder.nextAlarmTime != 0) {
                if (reminder.hasAlarm == 0) {
                    holder.time1.setText("");
                    if (reminder.nextAlarmTime <= now.toMillis(true)) {
                        holder.time2.setText(context.getString(R.string.str_alarm_closed) + "/"
                                + context.getString(R.string.reminder_expired));
                    } else {
                        holder.time2.setText(context.getString(R.string.str_alarm_closed));
                    }
                } else {
                    holder.time1.setText(ReminderTimeUtils.getDaysLeftNumber(context, reminder.nextAlarmTime) + " ");
                    holder.time2.setText(ReminderTimeUtils.getDayStatusText(context, reminder.nextAlarmTime));
                }
            } else {
                holder.time1.setText("");
                holder.time2.setText("");
            }

            Log.e("ReminderListAdapter", "yykkmm title:" + reminder.title + "//nextalarmtime:"
                    + reminder.nextAlarmTime + "  "
                    + DateFormat.format("MM/dd/yy h:mmaa", reminder.nextAlarmTime) + "// now:"
                    + DateFormat.format("MM/dd/yy h:mmaa", now.toMillis(true)));
            // The toggle shows the opposite of the current state: turn-on text and icon when
            // hasAlarm is 0, turn-off otherwise.
            if (reminder.hasAlarm == 0) {
                holder.alarmText.setText(context.getResources().getString(R.string.str_turn_on));
                holder.alarmIcon.setImageResource(R.drawable.turnon_reminder_drawable);
            } else {
                holder.alarmText.setText(context.getResources().getString(R.string.str_turn_off));
                holder.alarmIcon.setImageResource(R.drawable.turnoff_reminder_drawable);
                if (reminder.alarmType != 0 && reminder.nextAlarmTime != -1 || reminder.alarmType != 0) {
                }
            }

            // The alarm toggle is disabled only when alarmType is 0 and the next alarm is at or
            // before now. For example, alarmType 0 with nextAlarmTime 0 disables it, while any
            // nonzero alarmType keeps it enabled.
            if (reminder.nextAlarmTime <= now.toMillis(true) && reminder.alarmType == 0) {
                Log.e("ReminderListAdapter", "yykkmm alarm gone");
                holder.alarmLayout.setEnabled(false);
                holder.alarmIcon.setEnabled(false);
                holder.alarmText.setEnabled(false);
            } else {
                Log.e("ReminderListAdapter", "yykkmm alarm visible");
                holder.alarmLayout.setEnabled(true);
                holder.alarmIcon.setEnabled(true);
                holder.alarmText.setEnabled(true);
            }

            // Skip is enabled only when all three hold: a future next alarm, a nonzero alarmType,
            // and hasAlarm exactly 1.
            if (reminder.nextAlarmTime > now.toMillis(true) && reminder.alarmType != 0 && reminder.hasAlarm == 1) {
                Log.e("ReminderListAdapter", "yykkmm skip visible");
                holder.skipLayout.setEnabled(true);
                holder.skipIcon.setEnabled(true);
                holder.skipText.setEnabled(true);
            } else {
                Log.e("ReminderListAdapter", "yykkmm skip gone");
                holder.skipLayout.setEnabled(false);
                holder.skipIcon.setEnabled(false);
                holder.skipText.setEnabled(false);
            }

            // Same on/off test as in delete mode, now also covering the description and time
            // colors.
            if (reminder.nextAlarmTime > now.toMillis(true) && reminder.hasAlarm != 0) {
                holder.text.setTextColor(context.getResources().getColor(R.color.reminder_list_item_text_on));
                holder.title.setTextColor(context.getResources().getColor(R.color.reminder_list_item_title_on));
                holder.description
                        .setTextColor(context.getResources().getColor(R.color.reminder_list_item_text_on));
                holder.typeIcon.setImageResource(R.drawable.typeon_reminder);

                // Time fields get the highlight color only when time2 holds exactly the today or
                // tomorrow string set above. Any other text, including the closed texts, gets the
                // disabled color.
                if (holder.time2.getText().equals(context.getResources().getString(R.string.today))
                        || holder.time2.getText().equals(context.getResources().getString(R.string.tomorrow))) {
                    holder.time1.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_on));
                    holder.time2.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_on));
                } else {
                    holder.time1.setTextColor(context.getResources().getColor(R.color.list_item_primary_text_disabled));
                    holder.time2.setTextColor(context.getResources().getColor(R.color.list_item_primary_text_disabled));
                }

            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.title.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.time1.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.time2.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.description.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_off));
                holder.typeIcon.setImageResource(R.drawable.typeoff_reminder);
            }

            // Listeners are bound again on every call, so the click and touch handlers act on this
            // position's reminder and holder.
            bindClickListeners(reminder, holder, position);

            ((LinearLayout.LayoutParams) holder.hiddenLayout.getLayoutParams()).bottomMargin = -50;
            // Each bind collapses the action area and sets its bottom margin to -50, so a recycled
            // row never shows another item's opened actions.
            holder.hiddenLayout.setVisibility(View.GONE);

            // Rows slide in with a start offset of 30 ms per position; for example, position 4
            // waits 120 ms. This runs on every bind, recycled rows included.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
            animation.setStartOffset(position * 30L);
            view.setAnimation(animation);
        }

        return view;
    }

    /**
     * Both views are null-checked, so a layout without them simply gets no listener.
     */
    private void bindClickListeners(final Reminder2 item, final ViewHolder holder, final int position) {

        if (holder.deleteLayout != null) {
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment deletes only after OK; Cancel or dismissing just closes the
                    // dialog. Styling is applied after show() returns.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.confirm_dialog_title)
                            .setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    fragment.deleteReminder(item);
                                }
                            }).setNegativeButton(android.R.string.cancel, null).show();
                    DialogHelper.styleDialog(alertDialog);
                }
            });
        }

        if (holder.backgroundLayout != null) {
            holder.backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent ev) {
                    backgroundLayout = holder.backgroundLayout;
                    touchedHolder = holder;
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                    gestureDetector.onTouchEvent(ev);
                    return false;
                }
            });
        }
    }

    /**
     * Only onSingleTapUp acts on gestures. The other callbacks do nothing, and those with a result
     * return false.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    /**
     * Relies on touchedHolder having been set by a row touch before the tap. If the tapped row's
     * hidden area is gone, an ExpandAnimation runs on any other open row and then on the tapped
     * one. If it is shown, an ExpandAnimation runs on the tapped row. Returns false only while an
     * earlier animation has not ended.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        boolean success = true;
        if (!animating) {
            if (touchedHolder.hiddenLayout.getVisibility() == View.GONE) {
                // Both animations can run at the same time. The first onAnimationEnd clears
                // animating, so a later tap may be accepted while the second still runs.
                if (expandedHolder != null && expandedHolder.hiddenLayout.getVisibility() == View.VISIBLE) {
                    animating = true;
                    ExpandAnimation expandAniPre = new ExpandAnimation(expandedHolder.hiddenLayout, 250, 0);
                    expandAniPre.setAnimationListener(this);
                    expandedHolder.hiddenLayout.startAnimation(expandAniPre);
                }
                animating = true;
                ExpandAnimation expandAni = new ExpandAnimation(touchedHolder.hiddenLayout, 250, 0);
                expandAni.setAnimationListener(this);
                touchedHolder.hiddenLayout.startAnimation(expandAni);
                // Remembered so a later tap on another row also animates this one.
                expandedHolder = touchedHolder;
            } else {
                // Runs only if some row was opened earlier. The animation is built with 10 instead
                // of 250 and started on the tapped row's hidden area.
                if (expandedHolder != null) {
                    animating = true;
                    ExpandAnimation expandAniPre = new ExpandAnimation(expandedHolder.hiddenLayout, 10, 0);
                    expandAniPre.setAnimationListener(this);
                    touchedHolder.hiddenLayout.startAnimation(expandAniPre);
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Caches a row's child views in its tag so the lookups run once per inflated view. Delete-mode
     * rows fill only deleteCheckbox, title, text and typeIcon.
     */
    public final class ViewHolder {
        CheckBox deleteCheckbox;
        TextView title;
        TextView text;
        TextView time1;
        TextView time2;
        ImageView typeIcon;
        ImageView alarmIcon;
        LinearLayout alarmLayout;
        TextView alarmText;
        LinearLayout editLayout;
        LinearLayout deleteLayout;
        LinearLayout skipLayout;
        ImageView skipIcon;
        TextView skipText;
        TextView description;

        /**
         * The area whose visibility the tap animations change, and the row surface whose touches
         * feed the gesture detector.
         */
        LinearLayout hiddenLayout;
        LinearLayout backgroundLayout;

    }

    /**
     * Fires for every animation this adapter listens to, so when two run at once the flag clears
     * at the first end.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
