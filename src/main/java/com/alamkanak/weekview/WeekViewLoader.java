package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

/** Gives CustomWeekView its events, one period (a day here) at a time. */
public interface WeekViewLoader {

	double toWeekViewPeriodIndex(Calendar instance);

	List<? extends WeekViewEvent> onLoad(int periodIndex);
}
