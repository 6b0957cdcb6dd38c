/*
 * Keeps one Calendar as the picked value. showDialog loads the start date, inflates the picker and
 * ties each field's up and down buttons to Calendar.add, and every change redraws all five fields
 * from the calendar. showDialog must run before any button press or getTime call, because it sets
 * the text views and the date-only mode. The caller places the returned view.
 */
package com.dialog.timeView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.myapi.R;
import com.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择：年、月、日、时、分各有加减按钮。类型"YMD"只选日期，getTime()为"yyyy-MM-dd"；
 * 其他类型（默认"YMDSFM"）还选时、分，getTime()为"yyyy-MM-dd HH:mm"
 */
public class CustomDateTimePicker {

	public interface DateTimeOnClickListener {
		void onClick(String dateTime);
	}

	private Activity activity;
	private Calendar calendar = Calendar.getInstance();
	private boolean dateOnly;
	private TextView year, month, day, hour, mins;

	public CustomDateTimePicker(Activity activity) {
		this.activity = activity;
	}

	public View showDialog(Date defaultDate, String type) {
		calendar.setTime(defaultDate);
		// Any type other than exactly "YMD", including null, keeps hour and minute selectable.
		dateOnly = "YMD".equals(type);
		View view = View.inflate(activity, R.layout.custom_time_layout, null);
		year = (TextView) view.findViewById(R.id.year);
		month = (TextView) view.findViewById(R.id.month);
		day = (TextView) view.findViewById(R.id.day);
		hour = (TextView) view.findViewById(R.id.hour);
		mins = (TextView) view.findViewById(R.id.mins);
		bind(view, R.id.year_up, R.id.year_down, Calendar.YEAR);
		bind(view, R.id.month_up, R.id.month_down, Calendar.MONTH);
		bind(view, R.id.day_up, R.id.day_down, Calendar.DAY_OF_MONTH);
		bind(view, R.id.hour_up, R.id.hour_down, Calendar.HOUR_OF_DAY);
		bind(view, R.id.mins_up, R.id.mins_down, Calendar.MINUTE);
		// In date-only mode the hour and minute rows are only hidden. The calendar keeps the time
		// from defaultDate, but getTime leaves it out.
		int timeVisibility = dateOnly ? View.GONE : View.VISIBLE;
		view.findViewById(R.id.linearlayout_hour).setVisibility(timeVisibility);
		view.findViewById(R.id.linearlayout_mins).setVisibility(timeVisibility);
		refresh();
		return view;
	}

	private void bind(View view, int upId, int downId, final int field) {
		view.findViewById(upId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add carries into larger fields and clamps the day. For example, adding
				// a minute to xx:59 moves to the next hour at 00, and adding a month to January 31
				// gives the last day of February.
				calendar.add(field, 1);
				refresh();
			}
		});
		view.findViewById(downId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.add(field, -1);
				refresh();
			}
		});
	}

	private void refresh() {
		Date date = calendar.getTime();
		year.setText(DateUtils.date2String(date, "yyyy"));
		month.setText(DateUtils.date2String(date, "MM"));
		day.setText(DateUtils.date2String(date, "dd"));
		hour.setText(DateUtils.date2String(date, "HH"));
		mins.setText(DateUtils.date2String(date, "mm"));
	}

	public String getTime() {
		return DateUtils.date2String(calendar.getTime(), dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
	}
}
