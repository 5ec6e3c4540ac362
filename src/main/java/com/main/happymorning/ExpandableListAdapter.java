/*
 * Backs an expandable alarm list in which each group row is one alarm key from the header list.
 * Each child row under it shows that alarm's repeat and vibrate flags and a delete button. Both
 * row builders load the alarm's stored fields from the database by its key and tag every clickable
 * view with that key, so each listener can find its alarm at click time. Most listeners first
 * cancel the alarm's scheduled alarms, then write the change, then set all its days again. The
 * time picker shares the textView and timersetCount fields with its listener, and both must be set
 * before the dialog is shown.
 */
package com.main.happymorning;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	
	private Context _context;
	/**
	 * Alarm keys in display order; a group position is an index into this list.
	 */
	private List<String> _listDataHeader; 

	/**
	 * Maps each alarm key to its child strings; a key with no entry makes getChild and
	 * getChildrenCount throw a NullPointerException.
	 */
	private HashMap<String, List<String>> _listDataChild;
	DatabaseHandler db;
	AlarmManagerBroadcastReceiver alarm;
	AlarmSetterRemover alarmSetterRemover;
	/**
	 * The time view clicked last; mTimeSetListener reads its tag as the alarm key and writes the
	 * new time into it.
	 */
	TextView textView;
	
	
	/**
	 * Stores the given lists by reference and builds a database handler and an alarm scheduler on
	 * the given context.
	 */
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
		// Resolves the group's key first, then indexes that key's child list; the string returned
		// becomes the child views' tag and acts as the alarm key.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which shift when alarms are removed, so hasStableIds reports
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Flags are read per group key rather than per child, so every child of a group shows the
		// same repeat and vibrate state.
		HashMap<String, String> alarm_repeat_vibrate = db.get_Repeat_Vubrate(""
				+ getGroup(groupPosition));
		
		// Reuses a recycled child row when the list passes one and inflates only when none is
		// available.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.alarm_child_row, null);
		}
		
		
		CheckBox repeatCheckBox = (CheckBox) convertView
				.findViewById(R.id.repeat);
		// Before KitKat the checkbox gets a 38-pixel left padding; top, right and bottom padding
		// stay as they are.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			repeatCheckBox.setPadding(38, repeatCheckBox.getPaddingTop(),
				repeatCheckBox.getPaddingRight(),
				repeatCheckBox.getPaddingBottom());
		// Only "1" checks the box; any other stored value unchecks it. A missing key throws,
		// because equalsIgnoreCase is called on null.
		if (alarm_repeat_vibrate.get("Repeat").equalsIgnoreCase("1")) {
			repeatCheckBox.setChecked(true);
		} else {
			repeatCheckBox.setChecked(false);
		}

		CheckBox vibrateCheckBox = (CheckBox) convertView
				.findViewById(R.id.vibrate);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			vibrateCheckBox.setPadding(38, vibrateCheckBox.getPaddingTop(),
					vibrateCheckBox.getPaddingRight(),
					vibrateCheckBox.getPaddingBottom());
		if (alarm_repeat_vibrate.get("Vibrate").equalsIgnoreCase("1")) {
			vibrateCheckBox.setChecked(true);
		} else {
			vibrateCheckBox.setChecked(false);
		}

		Button deleteAlarm = (Button) convertView.findViewById(R.id.delete);
		// The child string is used as the tag, so the delete and checkbox listeners act on that
		// alarm key.
		deleteAlarm.setTag(getChild(groupPosition, childPosition));
		repeatCheckBox.setTag(getChild(groupPosition, childPosition));
		vibrateCheckBox.setTag(getChild(groupPosition, childPosition));
		// Listeners are set again on every bind and replace those left on a recycled row; they
		// read the tag only when clicked.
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
		View rowView = null;
		ViewHolder viewHolder = null;
		if (rowView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = infalInflater.inflate(R.layout.alarm_group_row, null);
			viewHolder = new ViewHolder();
			viewHolder.timer_text = (TextView) rowView.findViewById(R.id.timer);
			viewHolder.timer_text_noneditable = (TextView) rowView
					.findViewById(R.id.timer_notedit);
			viewHolder.selected_day = (TextView) rowView
					.findViewById(R.id.selected_day);
			viewHolder.tgl_btm = (ToggleButton) rowView
					.findViewById(R.id.alarm_on_off);
			viewHolder.parentLayout = (LinearLayout) rowView
					.findViewById(R.id.parentgroup);
			viewHolder.select_day_button = (LinearLayout) rowView
					.findViewById(R.id.selected_day_button);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// alarm_time holds Unix seconds as a string, and convertUnixtoTime turns it into the text
		// for both time views.
		HashMap<String, String> alarm = db.get_Alarm("" + getGroup(groupPosition));
		viewHolder.timer_text.setText(convertUnixtoTime(alarm.get("alarm_time")));
		viewHolder.timer_text_noneditable.setText(convertUnixtoTime(alarm.get("alarm_time")));
		// Only "1" and "0" change the toggle; any other value leaves its checked state as it is.
		if (alarm.get("alarm_on_off").equalsIgnoreCase("1")) {
			viewHolder.tgl_btm.setChecked(true);
		}
		if (alarm.get("alarm_on_off").equalsIgnoreCase("0")) {
			viewHolder.tgl_btm.setChecked(false);
		}
		viewHolder.selected_day.setText(alarm.get("alarm_days"));
		
		// alarm_expand equal to "1" puts the row in edit mode, which shows the editable time and
		// the day buttons and hides the day summary.
		if (alarm.get("alarm_expand").equalsIgnoreCase("1")) {
			// When "alarm_expand" is 1, set parent layout background to the expand color.
			viewHolder.parentLayout
					.setBackgroundColor(_context.getResources().getColor(
							R.color.expand_color));
			// set selected_day which contain Character or string e.g (MON SUN)
			// as invisible.
			viewHolder.selected_day.setVisibility(View.INVISIBLE);
			// set select_day_button and timer_text as visible,
			// timer_text_noneditable as invisible.
			viewHolder.select_day_button.setVisibility(View.VISIBLE);
			viewHolder.timer_text.setVisibility(View.VISIBLE);
			viewHolder.timer_text_noneditable.setVisibility(View.INVISIBLE);
		}
		if (alarm.get("alarm_expand").equalsIgnoreCase("0")) {
			// When "alarm_expand" is 0, alternate the row background by position.
			if (groupPosition % 2 == 1) {
				// Odd positions get textColor and even ones get even_row_color, so position 3 uses
				// textColor and position 4 uses even_row_color.
				viewHolder.parentLayout.setBackgroundColor(_context
						.getResources().getColor(R.color.textColor));
			} else {
				viewHolder.parentLayout.setBackgroundColor(_context
						.getResources().getColor(R.color.even_row_color));
			}
			
			// set selected_day and timer_text_noneditable as visible,
			// select_day_button and timer_text as invisible.
			viewHolder.selected_day.setVisibility(View.VISIBLE);
			viewHolder.select_day_button.setVisibility(View.INVISIBLE);
			viewHolder.timer_text.setVisibility(View.INVISIBLE);
			viewHolder.timer_text_noneditable.setVisibility(View.VISIBLE);
		}
		
		
		// Set each day's TextView background from its stored value
		// ("1" selected, "0" default).
		getAndAddTextView(R.id.mon, rowView, getGroup(groupPosition),alarm.get("MON"));
		getAndAddTextView(R.id.tue, rowView, getGroup(groupPosition),alarm.get("TUE"));
		getAndAddTextView(R.id.wed, rowView, getGroup(groupPosition),alarm.get("WED"));
		getAndAddTextView(R.id.thu, rowView, getGroup(groupPosition),alarm.get("THU"));
		getAndAddTextView(R.id.fri, rowView, getGroup(groupPosition),alarm.get("FRI"));
		getAndAddTextView(R.id.sat, rowView, getGroup(groupPosition),alarm.get("SAT"));
		getAndAddTextView(R.id.sun, rowView, getGroup(groupPosition),alarm.get("SUN"));
		
		// The time view is tagged with the alarm key; its click opens the picker only when the row
		// is expanded.
		viewHolder.timer_text.setTag(getGroup(groupPosition));
		addListenerOnTextTimer(viewHolder.timer_text);
		// set selected_day which contain Character or string e.g (MON SUN)
		viewHolder.selected_day.setTag(getGroup(groupPosition));
		viewHolder.tgl_btm.setTag(getGroup(groupPosition));
		viewHolder.parentLayout.setTag(getGroup(groupPosition));
		
		addListenerOnToggleButton(viewHolder.tgl_btm);
		// The holder is stored on the row so that a later bind could read it back from the tag.
		rowView.setTag(viewHolder);
		return rowView;
	}
	
	/**
	 * Keeps a group row's sub-views after a single lookup, so they can be filled without more
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView timer_text;
		TextView timer_text_noneditable;
		TextView selected_day;
		LinearLayout select_day_button;
		LinearLayout parentLayout;
		ToggleButton tgl_btm;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reset to 1 each time the picker opens and set to 2 once a time has been applied, so
	 * onTimeSet stores at most one time per opening.
	 */
	int timersetCount = 1;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (timersetCount == 1) {
				// Builds today's date at the picked hour and minute with zero seconds and
				// milliseconds. It then divides the milliseconds by 1000, because alarm_time is
				// stored in Unix seconds.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long unixTime = c.getTimeInMillis() / 1000;
				String alarm_id = textView.getTag().toString();
				// The old schedule is cancelled before the new time is saved and all days are set
				// again afterwards, so the schedule follows the stored time.
				alarmSetterRemover.cancelAll(alarm_id);
				db.setAlarmTime(Long.toString(unixTime), textView.getTag().toString(), MyActivity.start_day());  
				alarmSetterRemover.setAllDayAlarm(alarm_id);
				textView.setText(convertUnixtoTime(Long.toString(unixTime)));
				timersetCount = 2;
			}
		}
	};

	
	private void addListenerOnTextTimer(final TextView _textView) {
		_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				// alarm_expand value 1 means expanded
				// alarm_expand value 0 means not expanded
				// When "alarm_expand" is 0 then Timer is not enable to set on. So 
				// check "alarm_expand"
				String alarm_expand = db.get_Alarm(id).get("alarm_expand");
				
				// Any value other than "0" opens the picker. textView is set before show() so the
				// listener updates this view and key. The picker starts at the current time in
				// 12-hour mode.
				if (!alarm_expand.equalsIgnoreCase("0")) {

					textView = _textView;
					Calendar cal = Calendar.getInstance();
					timersetCount = 1;
					TimePickerDialog tp = new TimePickerDialog(_context, mTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
					tp.show();
				}
			}
		});
	}

	/**
	 * Colours one day view by its flag ("0" default, "1" selected; any other value keeps the
	 * inflated background), then tags it with the alarm key and attaches the day listener.
	 */
	private void getAndAddTextView(int id, View v, Object tag, String day_select_value){
		TextView day = (TextView) v.findViewById(id);
		if (day_select_value.equalsIgnoreCase("0")) {
			day.setBackgroundResource(R.drawable.default_day_bg);
		}
		if (day_select_value.equalsIgnoreCase("1")) {
			day.setBackgroundResource(R.drawable.selected_day_bg);
		}
		day.setTag(tag);
		addListenerOnTextView(day);
	}
	
	private void addListenerOnToggleButton(final ToggleButton toggleButton) {
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				// The toggle's text after the click decides the action: "on" switches the alarm on
				// and "off" switches it off; any other text does nothing.
				if (toggleButton.getText().toString().equalsIgnoreCase("on")) {
					setActionOn_OnOffButton(1, id);
				}
				if (toggleButton.getText().toString().equalsIgnoreCase("off")) {
					setActionOn_OnOffButton(0, id);
				}

			}
		});
	}

	private void addListenerOnCheckBox(final CheckBox checkBox) {
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String alarm_id = (String) v.getTag();
				
				// Both branches cancel, store the flag and reschedule in the same order; the
				// checkbox's own text tells setChecked which setting to store.
				if (checkBox.isChecked()) {
					alarmSetterRemover.cancelAll(alarm_id);
					setChecked(alarm_id, checkBox.getText().toString(), "1");
					alarmSetterRemover.setAllDayAlarm(alarm_id);
				} else {
					alarmSetterRemover.cancelAll(alarm_id);
					setChecked(alarm_id, checkBox.getText().toString(), "0");
					alarmSetterRemover.setAllDayAlarm(alarm_id);
				}
			}
		});
	}

	private void addListenerOnTextView(final TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				String dayValue = db.getDayValue(id,
						textView.getText().toString());

				// A "0" day is marked selected and all days are set again. A "1" day has its own
				// day alarm cancelled before it is cleared, then the remaining days are set again.
				// Any other value does nothing.
				if (dayValue.equalsIgnoreCase("0")) {
					db.setDayValue(id, "" + textView.getText(), "1", MyActivity.start_day());
					textView.setBackgroundResource(R.drawable.selected_day_bg);
					alarmSetterRemover.setAllDayAlarm(id);
				} else if (dayValue.equalsIgnoreCase("1")) {
					alarmSetterRemover.cancelDAYALARM(id, ""+textView.getText());
					db.setDayValue(id, "" + textView.getText(), "0", MyActivity.start_day());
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
				// Cancels the scheduled alarms before deleting the record, clears the expand flag
				// on every alarm, then asks the activity to rebuild the list.
				String alarmId = (String) v.getTag();
				alarmSetterRemover.cancelAll(alarmId);
				db.remove_Alarms(alarmId);
				db.setAllExpandZero();
				MyActivity.self.updateUI();
			}
		});
	}
	
	public void setChecked(String id, String checkedButton, String checkedValue) {
		// Passes MyActivity.start_day() along with the write, as the other database writes in this
		// class do.
		db.setChecked(id, checkedButton, checkedValue, MyActivity.start_day());
	}

	public String convertUnixtoTime(String stringTime){
		// Parses Unix seconds and multiplies by 1000 to get Date milliseconds, then formats in the
		// default time zone; in UTC, 1800 becomes "12:30 AM". Non-numeric input throws
		// NumberFormatException.
		long utcTime = Long.parseLong(stringTime);
        Date date = new java.util.Date(utcTime*1000L); 
	    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	    String formattedTime = timeFormat.format(date);
	    
	    return  formattedTime;
	}
	
	public void setActionOn_OnOffButton(int action, String alarm_id) {
		// Switching on stores the flag before scheduling, and switching off cancels before
		// storing; both then refresh the alarm clock icon.
		if (action == 1) {
			db.setOnOff(1, alarm_id, MyActivity.start_day());
			alarmSetterRemover.setAllDayAlarm(alarm_id);
			AlarmShow.resetAlarmClockIcon(_context);
		} else {
			alarmSetterRemover.cancelAll(alarm_id);
			db.setOnOff(0, alarm_id, MyActivity.start_day());
			AlarmShow.resetAlarmClockIcon(_context);
		}
	}
}
