/*
 * Drives an expandable list of alarms in which each group is an alarm id taken from the header
 * list. A group row shows the alarm's time, an on/off toggle and seven day buttons, and its child
 * row holds repeat and vibrate checkboxes and a delete button. Every row reads its state from the
 * database handler by alarm id, and every widget carries that id as its tag so the click listeners
 * can find the alarm. Most edits cancel the alarm's scheduled alarms, write the new value, then
 * reschedule through setAllDayAlarm. The shared textView and timersetCount fields tie the time
 * picker's callback to the row that opened it.
 */
package com.main.happymorning.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.main.happymorning.AlarmShow;
import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.MyActivity;
import com.main.happymorning.R;
import com.main.happymorning.alarmSetterRemover.AlarmSetterRemover;
import com.main.happymorning.receivers.AlarmManagerBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;
	/**
	 * The time view whose picker is open. The timer click listener sets it, and mTimeSetListener
	 * reads its tag as the alarm id and writes the new time into it.
	 */
	TextView textView;
	DatabaseHandler db;
	AlarmManagerBroadcastReceiver alarm;
	AlarmSetterRemover alarmSetterRemover;

	/**
	 * Set to 1 each time a picker opens and to 2 once a time has been applied.
	 */
	int timersetCount = 1;

	public ExpandableListAdapter(Context context, List<String> listDataHeader, 
			HashMap<String, List<String>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;

		db = new DatabaseHandler(_context);
		alarm = new AlarmManagerBroadcastReceiver();
		alarmSetterRemover = new AlarmSetterRemover(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Children are looked up by the header string at groupPosition; if the map lacks that
		// header, the chained get throws a NullPointerException.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The group value is the alarm id, and the returned map is read for its Repeat and Vibrate
		// flags.
		HashMap<String, String> alarm = db.get_Repeat_Vubrate("" + getGroup(
				groupPosition));

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.alarm_child_row, null);
		}
	
		
		
		final CheckBox repeatCheckBox = (CheckBox) convertView.findViewById(R.id.repeat);
		// Below KitKat, the left padding is forced to 38 px while the other three sides keep their
		// current values.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

			// Do something for lower than Kitkat devices
			repeatCheckBox.setPadding(38, repeatCheckBox.getPaddingTop(),
					repeatCheckBox.getPaddingRight(), repeatCheckBox.getPaddingBottom());
		}
			// Any value other than "1" unchecks the box, so stale checked state from a recycled
			// view is always overwritten.
			if (alarm.get("Repeat").equalsIgnoreCase("1"))
				repeatCheckBox.setChecked(true);
			else
				repeatCheckBox.setChecked(false);
		
					
		final CheckBox vibrateCheckBox = (CheckBox) convertView.findViewById(R.id.vibrate);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

			vibrateCheckBox.setPadding(38, vibrateCheckBox.getPaddingTop(),
					vibrateCheckBox.getPaddingRight(), vibrateCheckBox.getPaddingBottom());
		}
			if (alarm.get("Vibrate").equalsIgnoreCase("1"))
				vibrateCheckBox.setChecked(true);
			else
				vibrateCheckBox.setChecked(false);
		
		
		
		
		
		
		
		
		
		
		
		final Button deleteAlarm = (Button) convertView.findViewById(R.id.delete);

		// All three child widgets are tagged with the child string, which their listeners use as
		// the alarm id.
		deleteAlarm.setTag(getChild(groupPosition, childPosition));
		repeatCheckBox.setTag(getChild(groupPosition, childPosition));
		vibrateCheckBox.setTag(getChild(groupPosition, childPosition));

		addListenerOnDelete(deleteAlarm);
		addListenerOnCheckBox(repeatCheckBox);
		addListenerOnCheckBox(vibrateCheckBox);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;

		ViewHolder viewHolder = null;
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.alarm_group_row, null);
			viewHolder = new ViewHolder();
			viewHolder.timer_text = (TextView) view.findViewById(R.id.timer);
			viewHolder.timer_text_noneditable = (TextView) view.findViewById(R.id.timer_notedit);
			viewHolder.selected_day = (TextView) view.findViewById(R.id.selected_day);
			viewHolder.tgl_btm = (ToggleButton) view.findViewById(R.id.alarm_on_off);
			viewHolder.parentLayout = (LinearLayout) view.findViewById(R.id.parentgroup);
			viewHolder.select_day_button = (LinearLayout) view.findViewById(R.id.selected_day_button);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The group value is used as the alarm id to read time, on/off, expand, day list and
		// per-day flags.
		HashMap<String, String> alarm = db.get_Alarm("" + getGroup(groupPosition));

		// Both time views get the same text, and the expand flag below decides which one is
		// visible.
		viewHolder.timer_text.setText(convertUnixtoTime(alarm.get("alarm_time")));
		viewHolder.timer_text_noneditable.setText(convertUnixtoTime(alarm.get("alarm_time")));
		

		// Only "1" and "0" change the toggle; any other value leaves it as inflated.
		if (alarm.get("alarm_on_off").equalsIgnoreCase("1"))
			viewHolder.tgl_btm.setChecked(true);

		if (alarm.get("alarm_on_off").equalsIgnoreCase("0")) 
			viewHolder.tgl_btm.setChecked(false);

		viewHolder.selected_day.setText(alarm.get("alarm_days"));
			
		// An expanded row shows the editable time and the day buttons and hides the day summary; a
		// collapsed row does the reverse.
		if (alarm.get("alarm_expand").equalsIgnoreCase("1")) {
			viewHolder.parentLayout.setBackgroundColor(_context.getResources().getColor(R.color.expand_color));
			viewHolder.selected_day.setVisibility(View.INVISIBLE);
			viewHolder.select_day_button.setVisibility(View.VISIBLE);
			viewHolder.timer_text.setVisibility(View.VISIBLE);
			viewHolder.timer_text_noneditable.setVisibility(View.INVISIBLE);
		}
		
			
		if (alarm.get("alarm_expand").equalsIgnoreCase("0")) {
			int resId;
			// Collapsed rows alternate colours by group index; for example, group 1 gets textColor
			// and group 2 gets even_row_color.
			if(groupPosition % 2 ==1) {
				resId = R.color.textColor;
				viewHolder.parentLayout.setBackgroundColor(_context.getResources().getColor(resId));
			}
			else{
				resId = R.color.even_row_color;
				viewHolder.parentLayout.setBackgroundColor(_context.getResources().getColor(resId));
			}
			
			viewHolder.selected_day.setVisibility(View.VISIBLE);
			viewHolder.select_day_button.setVisibility(View.INVISIBLE);
			viewHolder.timer_text.setVisibility(View.INVISIBLE);
			viewHolder.timer_text_noneditable.setVisibility(View.VISIBLE);
			
		}
		
		
		// Each day view gets its background from that day's flag and the alarm id as its tag.
		getAndAddTextView(R.id.mon, view, getGroup(groupPosition), alarm.get("MON"));
		getAndAddTextView(R.id.tue, view, getGroup(groupPosition),alarm.get("TUE"));
		getAndAddTextView(R.id.wed, view, getGroup(groupPosition),alarm.get("WED"));
		getAndAddTextView(R.id.thu, view, getGroup(groupPosition),alarm.get("THU"));
		getAndAddTextView(R.id.fri, view, getGroup(groupPosition),alarm.get("FRI"));
		getAndAddTextView(R.id.sat, view, getGroup(groupPosition),alarm.get("SAT"));
		getAndAddTextView(R.id.sun, view, getGroup(groupPosition),alarm.get("SUN"));

		viewHolder.timer_text.setTag(getGroup(groupPosition));
		addListenerOnTextTimer(viewHolder.timer_text);

		viewHolder.selected_day.setTag(getGroup(groupPosition));
		
		viewHolder.tgl_btm.setTag(getGroup(groupPosition));
		viewHolder.parentLayout.setTag(getGroup(groupPosition));
		addListenerOnToggleButton(viewHolder.tgl_btm);
		// The holder is stored on the view so a recycled view can be read back through getTag.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void addListenerOnTextTimer(final TextView _textView) {
		_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				HashMap<String, String> alarm = db.get_Alarm(id);
				// Taps on the time of a collapsed row (alarm_expand "0") open no picker.
				if (!alarm.get("alarm_expand").equalsIgnoreCase("0")) {
					textView = _textView;
					// Use the current time as the default values for the picker
					Calendar cal = Calendar.getInstance();
					timersetCount = 1;
					TimePickerDialog tp = new TimePickerDialog(_context, mTimeSetListener,
							cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
							false);
					tp.show();
				}
			}
		});
	}

	private void addListenerOnToggleButton(final ToggleButton toggleButton) {
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String id = (String) v.getTag();
				// The action follows the toggle's displayed text after the click, in any letter
				// case; any text other than on or off does nothing.
				if (toggleButton.getText().toString().equalsIgnoreCase("on"))
					setActionOn_OnOffButton(1, id);

				if (toggleButton.getText().toString().equalsIgnoreCase("off"))
					setActionOn_OnOffButton(0, id);
			}

		});
	}

	private void addListenerOnCheckBox(final CheckBox checkBox) {
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The checkbox's label is passed as the name of the flag to write. Both branches
				// cancel, store "1" or "0", and then reschedule from the stored state.
				String alarm_id = (String) v.getTag();
				if (checkBox.isChecked()) {
					alarmSetterRemover.cancelAll(alarm_id);
					setChecked(alarm_id, checkBox.getText().toString(), "1");	
					alarmSetterRemover.setAllDayAlarm(alarm_id);
				}
				else {
					alarmSetterRemover.cancelAll(alarm_id);
					setChecked(alarm_id, checkBox.getText().toString(), "0");	
					alarmSetterRemover.setAllDayAlarm(alarm_id);
				}
			}
		});
	}
	
	
	/**
	 * Values other than "0" and "1" leave the background unchanged, and a null value throws.
	 */
	private void getAndAddTextView(int id, View v, Object tag, final String day_select_value) {
		TextView day = (TextView) v.findViewById(id);
		if(day_select_value.equalsIgnoreCase("0")) {
			day.setBackgroundResource(R.drawable.default_day_bg);
		}
		
		if(day_select_value.equalsIgnoreCase("1")) {
			day.setBackgroundResource(R.drawable.selected_day_bg);
		}
			
		day.setTag(tag);
		addListenerOnTextView(day);
	}
	
	private void addListenerOnTextView(final TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				// The day view's text is used as the day key when reading and writing that day's
				// flag.
				String dayValue = db.getDayValue(id,textView.getText().toString());
				if(dayValue.equalsIgnoreCase("0")) {
					db.setDayValue(id,
							textView.getText() + "", "1", MyActivity.start_day());
					textView.setBackgroundResource(R.drawable.selected_day_bg);
					alarmSetterRemover.setAllDayAlarm(id);
				}
				else if(dayValue.equalsIgnoreCase("1")){
					
					// When a day is switched off, that day's alarm is cancelled before 0 is
					// stored, and the remaining days are then rescheduled.
					alarmSetterRemover.cancelDAYALARM(id, textView.getText() + "");
					
					db.setDayValue(id,
							textView.getText() + "", "0", MyActivity.start_day());
					alarmSetterRemover.setAllDayAlarm(id);
					textView.setBackgroundResource(R.drawable.default_day_bg);
				}
			}
		});
	}
	

	private void addListenerOnDelete(Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the alarms, removes the record, collapses every row, then asks the main
				// activity to rebuild the list.
				String alarmId = (String)v.getTag();
				alarmSetterRemover.cancelAll(alarmId);
				db.remove_Alarms(alarmId);
				db.setAllExpandZero();
				MyActivity.self.updateUI();
			}
		});
	}
	
	/**
	 * Caches the group row's views; selected_day is public while the others are package-private.
	 */
	public static class ViewHolder {
		public TextView selected_day;
		TextView timer_text;
		TextView timer_text_noneditable;
		ToggleButton tgl_btm;
		LinearLayout parentLayout;
		LinearLayout select_day_button;
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() { 
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the first callback after opening the picker is handled.
			if(timersetCount == 1) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				// Uses today's date at the chosen hour and minute, with seconds and milliseconds
				// zeroed, in whole seconds. For example, 07:30 becomes today at 07:30:00.000, and
				// dividing by 1000 gives the seconds value that convertUnixtoTime multiplies back.
				// The time may already have passed today; no adjustment is made here.
				long unixTime = c.getTimeInMillis() / 1000;
				String alarm_id = textView.getTag().toString();
				alarmSetterRemover.cancelAll(alarm_id);
				db.setAlarmTime(Long.toString(unixTime),textView.getTag().toString(),
						MyActivity.start_day());
				alarmSetterRemover.setAllDayAlarm(alarm_id);
				textView.setText(convertUnixtoTime(Long.toString(unixTime)));
				timersetCount =2;
			}
		}
	};
	
	
	public void setChecked(String id, String checkedButton, String checkedValue){
		db.setChecked(id, checkedButton, checkedValue, MyActivity.start_day());
	}
	
	
	/**
	 * Treats the string as seconds since the epoch, converts it to milliseconds and formats it as
	 * "h:mm a" in the default time zone. For example, a value for 19:05 local time gives "7:05
	 * PM". Non-numeric input throws NumberFormatException.
	 */
	public String convertUnixtoTime(String stringTime) {
		long utcTime = Long.parseLong(stringTime);
		Date date = new Date(utcTime*1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
		String formattedTime = dateFormat.format(date);
		return formattedTime;	
	}
	
	
	public void setActionOn_OnOffButton(int action, String alarm_id) {
		// Turning on stores the flag before scheduling, because setAllDayAlarm works from the
		// alarm id. Turning off cancels first and then stores 0. Both paths refresh the alarm
		// clock icon.
		if (action == 1) {
			db.setOnOff(1, alarm_id, MyActivity.start_day());		
			alarmSetterRemover.setAllDayAlarm(alarm_id);
			AlarmShow.resetAlarmClockIcon(_context);	// For alarm icon.
			
		} else {
			alarmSetterRemover.cancelAll(alarm_id);
			db.setOnOff(0, alarm_id, MyActivity.start_day());			
			AlarmShow.resetAlarmClockIcon(_context);	//	For alarm icon.
		}
	}
	
}
