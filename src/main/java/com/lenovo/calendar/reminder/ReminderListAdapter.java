/*
 * Adapts reminder data to an expandable list: each group map supplies a "title" header, and each
 * child map supplies one reminder row. getChildView unpacks a child map into a ReminderItem and
 * picks between a compact delete-mode layout and a full layout. The full layout's title, date
 * line, countdown texts, colors and enabled states come from the item's type, lunar flag, alarm
 * flag and next alarm time, all compared against the current time. bindClickListeners then wires
 * the row's buttons to dialogs, the owning fragment, ReminderUtils deletions and a change
 * broadcast. Gesture and animation callbacks expand or collapse a row's hidden layout, using the
 * animating flag as a guard.
 */
package com.lenovo.calendar.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.RecurrenceCalculator;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as its own GestureDetector listener in the constructor and as the listener of every
 * ExpandAnimation started in onSingleTapUp.
 */
public class ReminderListAdapter extends BaseExpandableListAdapter implements
		GestureDetector.OnGestureListener, AnimationListener {
	private Context context;
	/**
	 * Receives deleteReminder calls from the delete button's confirmation dialog.
	 */
	private ReminderListFragment reminderFragment;
	/**
	 * One map per group; getGroupView reads only its "title" entry.
	 */
	private List<Map<String, String>> groups;
	/**
	 * Indexed in parallel with groups; each child map must hold Long values for id, date and
	 * nextalarmtime and Integer values for alarmtype, hasalarm, type, alarmtime and islunar,
	 * because getChildView unboxes them and a missing key throws NullPointerException.
	 */
	private List<List<Map<String, Object>>> childs;
	/**
	 * Fixed at construction; chooses the delete-mode or normal child layout for every row.
	 */
	private boolean deleteMode;
	private ListView listView;
	private LayoutInflater inflater;
	private GestureDetector gestureDetector;
	/**
	 * Row whose hidden layout onSingleTapUp expands or collapses.
	 */
	private ChildViewHolder tappedHolder;
	/**
	 * Row expanded most recently; onSingleTapUp collapses it before expanding another row.
	 */
	private ChildViewHolder expandedHolder;
	private RecurrenceCalculator reminderProvider;
	/**
	 * getChildView calls a(rule) on this object and then compares its field b with 7 to choose
	 * between two date-line formats.
	 */
	private com.android.a.c ruleParser;
	/**
	 * Set true when an expand animation starts and cleared in onAnimationEnd; onSingleTapUp
	 * ignores taps while it is true.
	 */
	private boolean animating = false;
	/**
	 * Whole days from today to the row's start date, positive when the start date is ahead;
	 * written early in getChildView and read later in the same call, and it keeps the previous
	 * row's value if date parsing fails.
	 */
	private long dayDiff;
	/**
	 * year, month and day hold the start date, solar or lunar, for the lunar date line; they are
	 * set during the type 1 and 4 branches or inside the lunar branch and read later in the same
	 * getChildView call.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Stored as the group view's tag so a recycled header skips findViewById.
	 */
	public class GroupViewHolder {
		public TextView titleView;
	}
	/**
	 * Shared by both child layouts; the delete-mode layout fills only iconView, titleView,
	 * textView, deleteCheckBox and typeIconView, leaving the other fields null.
	 */
	public class ChildViewHolder {

		ImageView iconView;
		TextView titleView;
		TextView textView;
		TextView time1View;
		TextView time2View;
		ImageView typeIconView;
		ImageView alarmIconView;
		ImageView skipIconView;
		LinearLayout editLayout;
		LinearLayout deleteLayout;
		LinearLayout alarmLayout;
		TextView alarmText;
		LinearLayout skipLayout;
		TextView skipText;
		TextView descriptionView;
		TextView showTimeView;
		LinearLayout hiddenLayout;
		LinearLayout backgroundLayout;
		CheckBox deleteCheckBox;
	}

	/**
	 * Snapshot of one child map, built anew on each bind and captured by that row's click
	 * listeners.
	 */
	private class ReminderItem {
		public long reminderId;
		public String title;
		public String description;
		public long startTime;
		public int alarmTime;
		public int alarmType;
		public int type;
		public long nextAlarmTime;
		public int hasAlarm;
		public int skipCount;
		public String iconType;
		public String allDay;
		public String rule;

		/**
		 * getChildView always passes 0 for mSkipCount.
		 */
		public ReminderItem(long mId, String mTitle, String mDescription,
				long mStartTime, int mAlarmTime, int mAlarmType, int mType,
				long mNextAlarmTime, int mHasAlarm, int mSkipCount,String icontype,String allday,String rule) {
			reminderId = mId;
			title = mTitle;
			description = mDescription;
			startTime = mStartTime;
			alarmTime = mAlarmTime;
			alarmType = mAlarmType;
			type = mType;
			nextAlarmTime = mNextAlarmTime;
			hasAlarm = mHasAlarm;
			skipCount = mSkipCount;
			iconType = icontype;
			allDay = allday;
			this.rule = rule;
		}
	}

	/**
	 * The context serves for inflation, resources, dialogs, activity starts and broadcasts; the
	 * GestureDetector delivers its callbacks to this adapter.
	 */
	public ReminderListAdapter(Context context,
			List<Map<String, String>> group, List<List<Map<String, Object>>> child, boolean isDelete, ListView lv, ReminderListFragment frag) {
		this.context = context;
		this.groups = group;
		this.childs = child;
		this.deleteMode = isDelete;
		listView = lv;
		reminderFragment = frag;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gestureDetector = new GestureDetector(this.context, this);
		reminderProvider = new RecurrenceCalculator();
		ruleParser = new com.android.a.c();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Reads the child's "id" as a Long; a missing id throws NullPointerException on unboxing.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (Long) childs.get(groupPosition).get(childPosition).get("id");
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Reuses the holder in a recycled view's tag, so only a new view is inflated and searched.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_groupadapter, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.titleView.setText((groups.get(groupPosition)).get("title"));
		return convertView;
	}

	/**
	 * Binds one reminder row: unpack the map, fill the text views by type, then set colors and
	 * enabled states from the alarm state, and finally rebind the listeners and collapse the
	 * hidden row.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Stays null unless the recycled view already carries a ChildViewHolder, in which case its
		// cached views are reused.
		ChildViewHolder holder = null;
		// Each of these casts unboxes a map value, so the key must be present with the exact boxed
		// type or the bind fails.
		long mId = (Long) childs.get(groupPosition).get(childPosition).get("id");
		String mTitle = (String) childs.get(groupPosition).get(childPosition).get("title");
		String mDescription = (String) childs.get(groupPosition).get(childPosition).get("description");
		int mAlarmType = (Integer) childs.get(groupPosition).get(childPosition).get("alarmtype");
		long mStartTime = (Long) childs.get(groupPosition).get(childPosition).get("date");
		int mHasAlarm = (Integer) childs.get(groupPosition).get(childPosition).get("hasalarm");
		long mNextAlarmTime = (Long) childs.get(groupPosition).get(childPosition).get("nextalarmtime");
		int mType = (Integer) childs.get(groupPosition).get(childPosition).get("type");
		int mAlarmTime = (Integer) childs.get(groupPosition).get(childPosition).get("alarmtime");
		int misLunar = (Integer) childs.get(groupPosition).get(childPosition).get("islunar");
		String micontype = (String) childs.get(groupPosition).get(childPosition).get("icontype");
		String misallday = (String) childs.get(groupPosition).get(childPosition).get("allday");
		String rule = (String)childs.get(groupPosition).get(childPosition).get("rule");
		// A fresh item for every bind, so listeners bound below never see a previous row's data.
		ReminderItem item = new ReminderItem(mId, mTitle, mDescription,
				mStartTime, mAlarmTime, mAlarmType, mType, mNextAlarmTime,
				mHasAlarm, 0,micontype,misallday,rule);
		// Delete mode shows only icon, title, alarm description and type icon; no listeners are
		// bound here.
		if (deleteMode) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reminder_delete_list_item, parent, false);
			}
			// A recycled view without a ChildViewHolder tag gets a new holder and its views looked
			// up once.
			Object tag = convertView.getTag();
			if (tag instanceof ChildViewHolder) {
				holder = (ChildViewHolder) convertView.getTag();
			}
			if (holder == null) {
				holder = new ChildViewHolder();
				convertView.setTag(holder);  
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_type);
				holder.titleView = (TextView) convertView.findViewById(R.id.reminder_title);
				holder.textView = (TextView) convertView.findViewById(R.id.reminder_text);
				holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
				holder.typeIconView = (ImageView) convertView.findViewById(R.id.reminder_type);
			}
			// A non-empty iconType other than "editdefault" is looked up by reflection as a field
			// of R.drawable; a name with no such field throws, and editdefault is used instead,
			// while an empty type hides the icon.
			if(!TextUtils.isEmpty(item.iconType) && !item.iconType.equals("editdefault"))
			{holder.iconView.setVisibility(View.VISIBLE);
			int value = 0;
		    try{
		       // the icon type names a drawable resource field
		       Field field = R.drawable.class.getDeclaredField(item.iconType);
		       value = field.getInt(R.drawable.class);
		    }catch(Exception e){
		    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		    	value = R.drawable.editdefault;
		    }
			Drawable drawable = context.getResources().getDrawable(value);
			holder.iconView.setBackgroundDrawable(drawable);
			}
			else{
			holder.iconView.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(item.title)) {
				holder.titleView.setText("");
			} else {
				holder.titleView.setText(item.title);
			}
			holder.textView.setText(ReminderUtils.getAlarmDescription(context,
					item.alarmType, item.startTime));
			// A row counts as on only when its next alarm time is still ahead and hasAlarm is
			// nonzero; otherwise the off colors and off icon apply.
			Time now = new Time();
			now.setToNow();
			if (item.nextAlarmTime > now.toMillis(true)
					&& item.hasAlarm != 0) {
				holder.textView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_text_on));
				holder.titleView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_title_on));
				holder.typeIconView.setImageResource(R.drawable.typeon_reminder);
			} else {
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_time_off));
				holder.titleView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_time_off));
				holder.typeIconView
				.setImageResource(R.drawable.typeoff_reminder);
			}
		} else {
			// Normal mode: full row with title, description, date line, countdown texts, alarm and
			// skip buttons and a hidden action row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reminder_list_item,
						parent, false);
			}
			Object tag = convertView.getTag();
			if (tag instanceof ChildViewHolder) {
				holder = (ChildViewHolder) convertView.getTag();
			}
			if (holder == null) {
				holder = new ChildViewHolder();
				convertView.setTag(holder);
			    holder.iconView = (ImageView) convertView.findViewById(R.id.icon_type);
			    holder.showTimeView = (TextView) convertView.findViewById(R.id.reminder_showtime);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.reminder_title);
				holder.textView = (TextView) convertView
						.findViewById(R.id.reminder_text);
				holder.time1View = (TextView) convertView
						.findViewById(R.id.reminder_time1);
				holder.time2View = (TextView) convertView
						.findViewById(R.id.reminder_time2);
				holder.typeIconView = (ImageView) convertView
				.findViewById(R.id.reminder_type);
				holder.alarmLayout = (LinearLayout) convertView
						.findViewById(R.id.alarm_layout);
				holder.alarmIconView = (ImageView) convertView
						.findViewById(R.id.alarm_icon);
				holder.alarmText = (TextView) convertView
						.findViewById(R.id.alarm_text);
				holder.editLayout = (LinearLayout) convertView
						.findViewById(R.id.edit_icon);
				holder.deleteLayout = (LinearLayout) convertView
						.findViewById(R.id.delete_icon);
				holder.skipLayout = (LinearLayout) convertView
						.findViewById(R.id.skip_layout);
				holder.skipIconView = (ImageView) convertView
						.findViewById(R.id.skip_icon);
				holder.skipText = (TextView) convertView
						.findViewById(R.id.skip_text);
				holder.hiddenLayout = (LinearLayout) convertView
						.findViewById(R.id.hidden_layout);
				holder.backgroundLayout = (LinearLayout) convertView
						.findViewById(R.id.background_layout);
				holder.descriptionView = (TextView) convertView
				.findViewById(R.id.descrip);
			}
			// Same reflective drawable lookup and editdefault fallback as in delete mode.
			if(!TextUtils.isEmpty(item.iconType) && !item.iconType.equals("editdefault")){
				holder.iconView.setVisibility(View.VISIBLE);
				int value = 0;
			    try{
			       Field field = R.drawable.class.getDeclaredField(item.iconType);
			       value = field.getInt(R.drawable.class);
			    }catch(Exception e){com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e); value = R.drawable.editdefault;}
				Drawable drawable = context.getResources().getDrawable(value);
				holder.iconView.setBackgroundDrawable(drawable);
				}
				else{
				holder.iconView.setVisibility(View.GONE);
				}
			
            // Both instants are formatted to yyyy-MM-dd and parsed back to local midnights, so the
            // time of day drops out; rounding the quotient absorbs 23- or 25-hour days. Example:
            // start tomorrow 09:00, now today 22:00 gives midnights one day apart, so dayDiff is
            // 1; a start yesterday gives -1.
            Date nowDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
            	   // whole days between the start date and today
            	   dayDiff = Math.round((double)(sdf.parse(sdf.format(new Date(mStartTime))).getTime() - sdf.parse(sdf.format(new Date(nowDate.getTime()))).getTime())/(1000* 60 * 60 * 24)) ;
            	  } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // Type 1 shows the plain title and clears showTimeView; the start date is saved to the
            // fields, converted to lunar when islunar is 1, and solarToLunar gets a zero-based
            // month, hence month - 1.
            if(mType == 1){
            	if (TextUtils.isEmpty(mTitle)) {
				holder.titleView.setText("");
				holder.showTimeView.setText("");
			    } else {
				holder.titleView.setText(mTitle);
				holder.showTimeView.setText("");
			    }
            	Calendar cal = Calendar.getInstance();
            	cal.setTime(new Date(mStartTime));
            	year = cal.get(Calendar.YEAR);
            	month = cal.get(Calendar.MONTH) + 1;
            	day = cal.get(Calendar.DAY_OF_MONTH);
            	if(misLunar == 1){
            		LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
            		LunarDate lunar = lunarUtil.solarToLunar(year, month - 1, day);
            		year = lunar.lunarYear;
            		month = lunar.lunarMonth;
            		day = lunar.lunarDay;
            	}
            }else if(mType == 4){
            	Calendar cal = Calendar.getInstance();
            	cal.setTime(new Date(mStartTime));
            	year = cal.get(Calendar.YEAR);
            	month = cal.get(Calendar.MONTH) + 1;
            	day = cal.get(Calendar.DAY_OF_MONTH);
            	if(misLunar == 1){
            		LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
            		LunarDate lunar = lunarUtil.solarToLunar(year, month - 1, day);
            		year = lunar.lunarYear;
            		month = lunar.lunarMonth;
            		day = lunar.lunarDay;
            	}
            	long num = ReminderUtils.getNextBirthdayMillis(context, year, month, day, misLunar, 0, 0) - nowDate.getTime();
            	int yearnum = ReminderUtils.getBirthdayAge(context, year, month, day, misLunar);
            	Boolean today = ReminderUtils.isBirthdayToday(context, year, month, day, misLunar);
    			if (num % 86400000L > 0) {
    				long dayCount = (num / 86400000L) + 1;
    			}
            	// The age suffix is added only when dayDiff is 0 or negative and today is not the
            	// date. Example: title "A", a past start date, not today and yearnum 30 give "A",
            	// two spaces and remember_yearnum formatted with 30; a start date still ahead
            	// gives "A" alone.
            	if (TextUtils.isEmpty(mTitle)) {
            		if (dayDiff > 0){ holder.titleView.setText("");}
            		else{
            		String remember_yearnum = context.getString(R.string.remember_yearnum);  
        	    	String yearnumformat = String.format(remember_yearnum, yearnum); 
        	    	if(!today){holder.titleView.setText("" + yearnumformat);}
        	    	else{holder.titleView.setText("");}
            		}
    				} else {
            		if(dayDiff > 0){holder.titleView.setText(mTitle);}
            		else{
            		String remember_yearnum = context.getString(R.string.remember_yearnum);  
        	    	String yearnumformat = String.format(remember_yearnum, yearnum); 
        	    	if(!today){holder.titleView.setText(mTitle + "  " + yearnumformat);}
        	    	else{holder.titleView.setText(mTitle);}
            		}
    				}
            }else if(mType == 5){
            	if (TextUtils.isEmpty(mTitle)) {
            		if(dayDiff >= 0){  String countdown_interval = context.getString(R.string.countdown_interval);  
            		String countdownformat = String.format(countdown_interval, dayDiff);
            		holder.titleView.setText(""); }
            		else if(dayDiff < 0){ holder.titleView.setText("");}
				} else {
		    	if(dayDiff >= 0){
		    		        String countdown_interval = context.getString(R.string.countdown_interval);  
		            		String countdownformat = String.format(countdown_interval, dayDiff);
		            		holder.titleView.setText(mTitle+ countdownformat); }
		            		
		            	else if(dayDiff < 0){ holder.titleView.setText(mTitle);}
				}			
            }else if(mType == 6){
            		       String pasttime_interval = context.getString(R.string.pasttime_interval);  
    	               String pasttimeformat = String.format(pasttime_interval, dayDiff*(-1));
                   	if (TextUtils.isEmpty(mTitle)) {
                   		mTitle = "";
        				holder.titleView.setText("");
        			} else {
                              holder.titleView.setText(mTitle);
        			}	
    		   }else if(mType == 10){
    			   if (TextUtils.isEmpty(mTitle)) {
    				   holder.titleView.setText("");
    			   } else {
    				   holder.titleView.setText(mTitle);
    			   }
    		   }
			
            // The description row is hidden when the description is empty, so it takes no space.
            if(!TextUtils.isEmpty(mDescription))
            {holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(mDescription);}
            else{holder.descriptionView.setVisibility(View.GONE);}
			// Picks the date line: type 6 always uses the alarm description; solar rows format by
			// type, with type 1 using its recurrence rule when one exists; lunar rows build a
			// lunar date string only when the default language is Chinese.
			if (mType == 6) {
				holder.textView.setText(ReminderUtils.getAlarmDescription(
						context, mAlarmType, mStartTime));
			} else if (misLunar == 0) {
				if (mType == 4) {
					// Birthday rows on the solar calendar pass 6 as the alarm type, overriding the
					// stored one.
					holder.textView.setText(ReminderUtils.getAlarmDescription(context, 6, mStartTime));
				} else {
					if (mType == 1) {
						// All-day custom rows prefix the all-day label and " | " to the rule or
						// alarm description.
						if ("allday".equals(misallday)) {
							if(!TextUtils.isEmpty(rule)){
								// When b equals 7 after a(rule), the formatted rule is followed by
								// the day of month, ri_string and the start time; otherwise the
								// formatted rule stands alone.
								ruleParser.a(rule);
								if(ruleParser.b == 7){
									Calendar c1 = Calendar.getInstance();
									c1.setTimeInMillis(item.startTime);
									holder.textView.setText(context.getResources().getString(R.string.edit_event_all_day_label) + " | "+ 
								              this.reminderProvider.formatRule(context, rule,item.startTime) + c1.get(Calendar.DAY_OF_MONTH) + 
											  context.getResources().getString(R.string.ri_string) + DateUtils.formatDateTime(context, item.startTime, DateUtils.FORMAT_SHOW_TIME));
								  }else{
									 holder.textView.setText(context.getResources().getString(R.string.edit_event_all_day_label) + " | "+ this.reminderProvider.formatRule(context, rule,item.startTime));   
								  }
								} else {
							holder.textView.setText(context.getResources().getString(R.string.edit_event_all_day_label) + " | "+
									ReminderUtils.getAlarmDescription(context, mAlarmType, mStartTime));
						           }
						} else {
							// Timed custom rows always end the rule text with the start time; an
							// empty rule falls back to the alarm description.
							if(!TextUtils.isEmpty(rule)){
							try{
							ruleParser.a(rule);					
							if(ruleParser.b == 7){
							Calendar c1 = Calendar.getInstance();
							c1.setTimeInMillis(item.startTime);
						    holder.textView.setText(this.reminderProvider.formatRule(context, rule,item.startTime) 
						    + c1.get(Calendar.DAY_OF_MONTH) + context.getResources().getString(R.string.ri_string) + 
						    DateUtils.formatDateTime(context, item.startTime, DateUtils.FORMAT_SHOW_TIME));
							  }else{
								 holder.textView.setText(this.reminderProvider.formatRule(context, rule,item.startTime)  +" "+
										 DateUtils.formatDateTime(context, item.startTime, DateUtils.FORMAT_SHOW_TIME));
							  }
							}catch(Resources.NotFoundException e){
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
							} else {
							holder.textView.setText(ReminderUtils
									.getAlarmDescription(context, mAlarmType,
											mStartTime));
					        }
						}
					}
					else {
						holder.textView.setText(ReminderUtils
								.getAlarmDescription(context, mAlarmType,
										mStartTime));
					}
				}
			} else {
				// Lunar rows outside a Chinese locale fall back to the solar descriptions below.
				String language = Locale.getDefault().getLanguage();
				if (language.equals("zh")) {
					LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
					// year, month and day are set earlier in this call only for types 1 and 4;
					// other types convert the start date here.
					if (mType != 1 && mType != 4) {
						Calendar sc = Calendar.getInstance();
						sc.setTimeInMillis(mStartTime);
						LunarDate startLunar = lunarUtil.solarToLunar(sc.get(Calendar.YEAR), sc.get(Calendar.MONTH), sc.get(Calendar.DAY_OF_MONTH));
						year = startLunar.lunarYear;
						month = startLunar.lunarMonth;
						day = startLunar.lunarDay;
					}
					// Builds the lunar date from the year, month and day fields and formats it
					// with the utility's lunar formatting.
					LunarDate lunar = new LunarDate(year, month, day);
					String lunarStr = lunarUtil.formatLunarDate(lunar);
					Calendar cl = Calendar.getInstance();
					cl.setTimeInMillis(mStartTime);
					String.valueOf(cl.get(Calendar.HOUR_OF_DAY));
					String.valueOf(cl.get(Calendar.MINUTE));
					// Time with abbreviated month, switched to 24-hour form when the system
					// setting asks for it.
					int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;
					if (DateFormat.is24HourFormat(context)) {
						flags = flags | DateUtils.FORMAT_24HOUR;
					}
					String time = DateUtils.formatDateTime(context, mStartTime, flags);
					if(mType == 4){
						String yearword = context.getString(R.string.repeatyear);
						// Keeps the text after the first character of the first lunar_year match;
						// when the string is absent, indexOf gives -1, the start index becomes 0
						// and the whole string is kept.
						lunarStr = lunarStr.substring(lunarStr.indexOf(context.getString(R.string.lunar_year)) + 1, lunarStr.length());
						holder.textView.setText(yearword + lunarStr + " " + time);
					}else if(mType == 1){
						if ("allday".equals(misallday)) {
							holder.textView.setText(context.getResources().getString(R.string.edit_event_all_day_label) + 
									" | " + lunarStr + " " +time);
						} else {
					        holder.textView.setText(lunarStr + " " +time);
					    }
					}else{
						holder.textView.setText(lunarStr + " " +time);
					}
				} else {
					if (mType == 4) {
						holder.textView.setText(ReminderUtils.getAlarmDescription(context, 6, mStartTime));
					} else {
						holder.textView.setText(ReminderUtils.getAlarmDescription(context, mAlarmType, mStartTime));
					}
				}
			}
			Time now = new Time();
			now.setToNow();
			// A zero next alarm time leaves the time views empty and the type-6 title as set above.
			holder.time1View.setText("");
			holder.time2View.setText("");
			// A zero next alarm time skips the countdown and status texts.
			if (mNextAlarmTime != 0) {
				// Alarm off: type 6 gets its day suffix and the alarm-closed label, while other
				// types show alarm-closed only once the next alarm time has passed.
				if (mHasAlarm == 0) {
					if (mType == 6){
						String pasttime_interval = context.getString(R.string.pasttime_interval);
						String pasttimeformat = String.format(pasttime_interval, dayDiff*(-1));
						// dayDiff -5 formats pasttime_interval with 5; dayDiff 0 shows the bare
						// title; a positive dayDiff formats pasttime_left with dayDiff itself.
						if(dayDiff < 0){ holder.titleView.setText(mTitle + "  " + pasttimeformat);}
                		else if(dayDiff == 0){holder.titleView.setText(mTitle);}
                		else{
                			     String pasttime_interval1 = context.getString(R.string.pasttime_left);  
            		             String pasttimeformat1 = String.format(pasttime_interval1, dayDiff);
                		         holder.titleView.setText(mTitle + "  " + pasttimeformat1);	
                		}
		    			holder.time2View.setText(context.getString(R.string.str_alarm_closed));
					}else{
					holder.time1View.setText("");
					if (mNextAlarmTime <= now.toMillis(true)) {
						holder.time2View.setText(context.getString(R.string.str_alarm_closed));
					}
					}
				} else {
					// Alarm on, type 6: once the next alarm has passed, time2View shows the
					// elapsed interval; before that, the same suffix rules apply and the time
					// views show days left and the day status.
					if(mType == 6){
						 String pasttime_interval = context.getString(R.string.pasttime_interval); 
						 String pasttimeformat = String.format(pasttime_interval, dayDiff*(-1));
						 if(mNextAlarmTime <= now.toMillis(true)){
							 holder.titleView.setText(mTitle);
							 holder.time1View.setText("");
							 holder.time2View.setText(pasttimeformat); 
						 }else{
                		if(dayDiff < 0){ 
                			holder.titleView.setText(mTitle + "  " + pasttimeformat);
                			holder.time1View.setText(ReminderTimeUtils.getDaysLeftNumber(context, mNextAlarmTime)+ " ");
                			holder.time2View.setText(ReminderTimeUtils.getDayStatusText(context, mNextAlarmTime));}
                		else if(dayDiff == 0){
                			holder.titleView.setText(mTitle);
                			holder.time1View.setText(ReminderTimeUtils.getDaysLeftNumber(context, mNextAlarmTime)+ " ");
                			holder.time2View.setText(ReminderTimeUtils.getDayStatusText(context, mNextAlarmTime));}
                		else{
                			     pasttime_interval = context.getString(R.string.pasttime_left);  
            		             pasttimeformat = String.format(pasttime_interval, dayDiff);
                		         holder.titleView.setText(mTitle + "  " + pasttimeformat);
                		         holder.time1View.setText(ReminderTimeUtils.getDaysLeftNumber(context, mNextAlarmTime)+ " ");
                		         holder.time2View.setText(ReminderTimeUtils.getDayStatusText(context, mNextAlarmTime));	
                		}
						 }
		    			
					}else{
				    // Other types show the days-left number with a trailing space and the status
				    // text from ReminderTimeUtils.
				    holder.time1View.setText(ReminderTimeUtils.getDaysLeftNumber(context, mNextAlarmTime)+ " ");
					holder.time2View.setText(ReminderTimeUtils.getDayStatusText(context, mNextAlarmTime));
					}
				}
			}
			Log.e("ReminderListAdapter","yykkmm title:" + mTitle + "//nextalarmtime:" + mNextAlarmTime + "  " +DateFormat.format("MM/dd/yy h:mmaa",
					mNextAlarmTime) + "// now:" +DateFormat.format("MM/dd/yy h:mmaa",
					now.toMillis(true)));

			// A next alarm time still ahead makes the alarm and skip rows visible.
			if (mNextAlarmTime <= now.toMillis(true)) {
				Log.e("ReminderListAdapter","yykkmm all gone");
			}
			else {
				Log.e("ReminderListAdapter","yykkmm all visible");
				holder.alarmLayout.setVisibility(View.VISIBLE);
				holder.skipLayout.setVisibility(View.VISIBLE);
			}
			// The label names the action a tap would take: an off alarm shows "turn on" and an on
			// alarm "turn off".
			if (mHasAlarm == 0) {
				holder.alarmText.setText(context.getResources().getString(R.string.str_turn_on));
				holder.alarmIconView.setImageResource(R.drawable.turnon_reminder_drawable);
			} else {
				holder.alarmText.setText(context.getResources().getString(R.string.str_turn_off));
				holder.alarmIconView.setImageResource(R.drawable.turnoff_reminder_drawable);
			}
			// The alarm row is disabled only when the next alarm has passed and alarmType is 0.
			if (mNextAlarmTime <= now.toMillis(true) && mAlarmType == 0) {
				Log.e("ReminderListAdapter","yykkmm alarm gone");
				holder.alarmLayout.setEnabled(false);
				holder.alarmIconView.setEnabled(false);
				holder.alarmText.setEnabled(false);
			}
			else {
				Log.e("ReminderListAdapter","yykkmm alarm visible");
				holder.alarmLayout.setEnabled(true);
				holder.alarmIconView.setEnabled(true);
				holder.alarmText.setEnabled(true);
			}
			// Skipping needs a future next alarm, a nonzero alarmType and hasAlarm exactly 1, a
			// stricter check than the != 0 used for colors.
			if (mNextAlarmTime > now.toMillis(true) && mAlarmType != 0 &&
					mHasAlarm == 1) {
				Log.e("ReminderListAdapter","yykkmm skip visible");
				holder.skipLayout.setEnabled(true);
				holder.skipIconView.setEnabled(true);
				holder.skipText.setEnabled(true);
			}
			else {
				Log.e("ReminderListAdapter","yykkmm skip gone");
				holder.skipLayout.setEnabled(false);
				holder.skipIconView.setEnabled(false);
				holder.skipText.setEnabled(false);
			}
			// On rows take the on colors and a type-specific on icon for types 1, 4, 5 and 6.
			if (mNextAlarmTime > now.toMillis(true) && mHasAlarm != 0) {
				holder.textView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_text_on));
				holder.titleView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_title_on));
				holder.descriptionView
				.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_text_on));
				if(mType == 4) { holder.typeIconView.setImageResource(R.drawable.remember_turnon);}
				else if(mType == 5){ holder.typeIconView.setImageResource(R.drawable.countdown_turnon);}
				else if(mType == 6){ holder.typeIconView.setImageResource(R.drawable.pasttime_turnon);}
				else if(mType == 1) holder.typeIconView.setImageResource(R.drawable.custom_turnon);
				// The time views keep the on color only when the status text equals the today or
				// tomorrow string; any later day is grayed.
				if(holder.time2View.getText().equals(context.getResources().getString(R.string.today)) 
						|| holder.time2View.getText().equals(context.getResources().getString(R.string.tomorrow))){
					holder.time1View
					.setTextColor(context.getResources().getColor(R.color.reminder_list_item_time_on));
					holder.time2View.setTextColor(context.getResources().getColor(
							R.color.reminder_list_item_time_on));
				}else{
				holder.time1View
				.setTextColor(context.getResources().getColor(R.color.list_item_primary_text_disabled));
				holder.time2View.setTextColor(context.getResources().getColor(
						R.color.list_item_primary_text_disabled));
				}
			} else {
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_time_off));
				holder.titleView
						.setTextColor(context.getResources().getColor(
								R.color.reminder_list_item_time_off));
				holder.time1View.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_time_off));
				holder.time2View.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_time_off));
				holder.descriptionView
				.setTextColor(context.getResources().getColor(
						R.color.reminder_list_item_time_off));
				if(mType == 4) holder.typeIconView.setImageResource(R.drawable.remember_turnoff);
				else if(mType == 5) holder.typeIconView.setImageResource(R.drawable.countdown_turnoff);
				else if(mType == 6) holder.typeIconView.setImageResource(R.drawable.pasttime_turnoff);
				else if(mType == 1)  holder.typeIconView.setImageResource(R.drawable.custom_turnoff);
			}
			// Runs after the color step, so types 4 and 6 always end with disabled alarm and skip
			// rows and grayed time and text views, whatever their alarm state.
			if(mType == 4 || mType == 6){
				holder.alarmLayout.setEnabled(false);
				holder.alarmIconView.setEnabled(false);
				holder.alarmText.setEnabled(false);
				holder.skipLayout.setEnabled(false);
				holder.skipIconView.setEnabled(false);
				holder.skipText.setEnabled(false);

				holder.time1View.setTextColor(context.getResources().getColor(R.color.list_item_primary_text_disabled));
				holder.textView.setTextColor(context.getResources().getColor(R.color.list_item_primary_text_disabled));
			}
			// Listeners are rebound on every bind because each bind creates a new ReminderItem.
			bindClickListeners(item, holder, childPosition);
			((LinearLayout.LayoutParams) holder.hiddenLayout.getLayoutParams()).bottomMargin = -50;
			holder.hiddenLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Each view is null-checked before wiring; findViewById returns null when a layout lacks the
	 * id.
	 */
	private void bindClickListeners(final ReminderItem item,
			final ChildViewHolder holder, final int position) {
		if (holder.alarmLayout!= null) {
			holder.alarmLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (item.hasAlarm == 0) {
						item.hasAlarm = 1;
						holder.alarmText.setText(context.getResources().getString(R.string.str_turn_off));
					} else {
						item.hasAlarm = 0;
						holder.alarmText.setText(context.getResources().getString(R.string.str_turn_on));
					}
				}
			});
		}
		if (holder.editLayout != null) {
			holder.editLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(item.type == 1){}
					else if(item.type == 4){}
					else if(item.type == 5){}
					else if(item.type == 6){}
				}
			});
		}
		if (holder.deleteLayout != null) {
			holder.deleteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.setTitle(R.string.confirm_dialog_title)
							.setIconAttribute(android.R.attr.alertDialogIcon)
							.setCancelable(true)
							.setPositiveButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											reminderFragment.deleteReminder(item.reminderId);
										}
									}).setNegativeButton(android.R.string.cancel, null).show();
					DialogHelper.styleDialog(alertDialog);
				}
			});
		}
		if (holder.skipLayout != null) {
			holder.skipLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		if (holder.backgroundLayout != null) {
			holder.backgroundLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.type == 10) {
						CalendarLauncher.openAnalyticalEventInfo(context,
								item.reminderId);						
					} else {
						Intent intent = new Intent(context,ReminderInfoActivity.class);
						intent.putExtra("id", item.reminderId);
						context.startActivity(intent);
					}
				}
			});
			holder.backgroundLayout
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(final View v) {
							AlertDialog alertDialog = new AlertDialog.Builder(context)
									.setTitle(R.string.delete_message)
									.setCancelable(true)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													performAction(item.type,
															item.reminderId);
												}
											}).setNegativeButton(android.R.string.cancel, null).show();
							DialogHelper.styleDialog(alertDialog);
							notifyDataSetChanged();
							return true;
						}
					});
		}
	}

	/**
	 * Deletes through the ReminderUtils call matching the type; any other type deletes nothing,
	 * yet the change broadcast is still sent so receivers reload.
	 */
	private void performAction(int type, long mId) {
		switch (type) {
		case 1:
			ReminderUtils.deleteAlarmById(context, mId);
			break;
		case 4:
			ReminderUtils.deleteMemoById(context, mId);
			break;
		case 5:
			ReminderUtils.deleteTaskById(context, mId);
			break;
		case 6:
			ReminderUtils.deleteEventById(context, mId);
			break;
		default:
			break;
		}
		Intent intent = new Intent(ReminderListFragment.REMINDER_CHANGED_ACTION);
		this.context.sendBroadcast(intent);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Clears the guard on any animation's end, even when two were started for one tap.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Returns true for a handled tap and false while an animation runs.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!animating) {
			// A collapsed tapped row first collapses a visible expanded row, then expands the
			// tapped one and becomes the expanded holder.
			if (tappedHolder.hiddenLayout.getVisibility() == View.GONE) {
				if (expandedHolder != null
						&& expandedHolder.hiddenLayout.getVisibility() == View.VISIBLE) {
					animating = true;
					ExpandAnimation expandAniPre = new ExpandAnimation(
							expandedHolder.hiddenLayout, 250, 0);
					expandAniPre.setAnimationListener(this);
					expandedHolder.hiddenLayout.startAnimation(expandAniPre);
				}
				animating = true;
				ExpandAnimation expandAni = new ExpandAnimation(
						tappedHolder.hiddenLayout, 250, 0);
				expandAni.setAnimationListener(this);
				tappedHolder.hiddenLayout.startAnimation(expandAni);
				expandedHolder = tappedHolder;
			} else {
				// An already open tapped row gets a 10 ms animation built on the expanded holder's
				// hidden layout.
				if (expandedHolder != null) {
					animating = true;
					ExpandAnimation expandAniPre = new ExpandAnimation(
							expandedHolder.hiddenLayout, 10, 0);
					expandAniPre.setAnimationListener(this);
					tappedHolder.hiddenLayout.startAnimation(expandAniPre);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

}
