package com.alamkanak.weekview;

import java.util.Calendar;

/** The texts of CustomWeekView's day header and hour axis. */
public interface DateTimeInterpreter {

	String interpretDate(Calendar date);

	String interpretTime(int hour);
}
