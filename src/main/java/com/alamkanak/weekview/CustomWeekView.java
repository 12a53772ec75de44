/*
 * Draws one day and hit-tests taps against the same layout. onDraw paints the hour lines and timed
 * events inside a clip below the header and the all-day strip. It then paints the all-day events
 * and the header on top. rectOf turns an event into a rectangle from the view size, scrollY and
 * the currently shown events, and both drawing and onSingleTapUp go through it. The reload
 * runnable replaces the events list as a whole, and the all-day strip appears only when a shown
 * event is all-day, which moves the timeline top.
 */
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * A day calendar: a header with the date, a strip with the day's all-day events, and an hour axis
 * with the timed events side by side, one column per duration (Reservation.idDuration). It asks
 * its loader for the shown day and its two neighbours, again after notifyDatasetChanged(), and
 * hands a tapped event to the click listener. Scrolls vertically; a horizontal fling changes day.
 */
public class CustomWeekView extends View {

	/**
	 * Receives the tapped event together with the rectangle it was drawn in, in view coordinates
	 * after scrolling.
	 */
	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	private WeekViewLoader weekViewLoader;
	private EventClickListener eventClickListener;
	private DateTimeInterpreter dateTimeInterpreter;
	private int numberOfVisibleDays = 1;
	private int columnGap;
	private int textSize;
	private int eventTextSize;
	/**
	 * Pixels per hour, fixed at 60 dp; every vertical position is minutes times hourHeight / 60.
	 */
	private final int hourHeight;
	/**
	 * Pixels of the timeline scrolled off its top, kept by scrollTo between 0 and the part of the
	 * day that does not fit.
	 */
	private float scrollY;
	private Calendar day = Calendar.getInstance();
	/**
	 * Events of the shown day and its two neighbours; shownEvents narrows them to the shown day.
	 */
	private List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	/**
	 * Builds a new list and swaps it in with one assignment rather than filling the current one;
	 * with no loader set it does nothing.
	 */
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			if (weekViewLoader == null) {
				return;
			}
			// The period index is truncated to int, and a clone is passed so changes to the
			// argument do not move the shown day; for index 10 the loop loads 9, 10 and 11.
			int period = (int) weekViewLoader.toWeekViewPeriodIndex((Calendar) day.clone());
			List<WeekViewEvent> loaded = new ArrayList<WeekViewEvent>();
			for (int p = period - 1; p <= period + 1; p++) {
				loaded.addAll(weekViewLoader.onLoad(p));
			}
			events = loaded;
			invalidate();
		}
	};

	public CustomWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// At density 2.0 an hour is 120 px and a whole day 2880 px.
		hourHeight = (int) (60 * density);
		textSize = eventTextSize = (int) (12 * density);
		columnGap = (int) (4 * density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which scrolls later hours into
				// view; scrollTo clamps the result.
				scrollTo(scrollY + distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling changes day: negative velocityX (a fling to the
				// left) goes to the next day, positive to the previous one.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					Calendar other = (Calendar) day.clone();
					other.add(Calendar.DATE, velocityX < 0 ? 1 : -1);
					goToDate(other);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The first shown event in list order whose rectangle contains the tap wins; with
				// no listener set the tap is not consumed.
				for (WeekViewEvent event : shownEvents()) {
					RectF rect = rectOf(event);
					if (rect.contains(e.getX(), e.getY()) && eventClickListener != null) {
						eventClickListener.onEventClick(event, rect);
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setWeekViewLoader(WeekViewLoader weekViewLoader) {
		this.weekViewLoader = weekViewLoader;
		// Loads at once for the new loader.
		notifyDatasetChanged();
	}

	public void setOnEventClickListener(EventClickListener eventClickListener) {
		this.eventClickListener = eventClickListener;
	}

	public void setDateTimeInterpreter(DateTimeInterpreter dateTimeInterpreter) {
		this.dateTimeInterpreter = dateTimeInterpreter;
	}

	public void setNumberOfVisibleDays(int numberOfVisibleDays) {
		this.numberOfVisibleDays = numberOfVisibleDays;
	}

	public void setColumnGap(int columnGap) {
		this.columnGap = columnGap;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setEventTextSize(int eventTextSize) {
		this.eventTextSize = eventTextSize;
	}

	/** Height in px of the date header row. */
	public int getHeaderTextHeight() {
		// Twice the text size: 12 dp text gives a 24 dp header.
		return textSize * 2;
	}

	public void goToHour(double hour) {
		// Hour 7.5 asks for 7.5 × hourHeight, which puts 7:30 at the top of the timeline unless
		// scrollTo clamps it.
		scrollTo((float) (hour * hourHeight));
	}

	public void goToDate(Calendar date) {
		// Cloned so later changes to the caller's Calendar do not move the shown day.
		day = (Calendar) date.clone();
		notifyDatasetChanged();
	}

	/** Asks the loader again for the shown days, once the current work on the UI thread is done. */
	public void notifyDatasetChanged() {
		// Removing the pending runnable first makes several calls in one UI-thread turn end in a
		// single load.
		removeCallbacks(reload);
		post(reload);
	}

	private void scrollTo(float y) {
		// max is the day's height minus the visible timeline. With hourHeight 120, a 1000 px view
		// and a timeline top of 48, max is 2880 − 952 = 1928. When the day fits, max is negative,
		// and the inner Math.max pins scrolling at 0.
		float max = 24 * hourHeight - (getHeight() - timelineTop());
		scrollY = Math.max(0, Math.min(y, Math.max(0, max)));
		invalidate();
	}

	private int allDayHeight() {
		for (WeekViewEvent event : shownEvents()) {
			if (event.isAllDay()) {
				// Two event-text lines high as soon as one shown event is all-day, 0 otherwise.
				return eventTextSize * 2;
			}
		}
		return 0;
	}

	private int timelineTop() {
		return getHeaderTextHeight() + allDayHeight();
	}

	private float axisWidth() {
		paint.setTextSize(textSize);
		// Room for a label as wide as "00:00" with one gap on each side.
		return paint.measureText("00:00") + 2 * columnGap;
	}

	/** The loaded events that fall on the shown day. */
	private List<WeekViewEvent> shownEvents() {
		List<WeekViewEvent> shown = new ArrayList<WeekViewEvent>();
		for (WeekViewEvent event : events) {
			Calendar start = event.getStartTime();
			// Matches the start's year and day of year only, so an event that begins the day
			// before and runs into this day is not shown.
			if (start.get(Calendar.YEAR) == day.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				shown.add(event);
			}
		}
		return shown;
	}

	private static int minuteOfDay(Calendar time, Calendar start) {
		if (time.get(Calendar.DAY_OF_YEAR) != start.get(Calendar.DAY_OF_YEAR) || time.get(Calendar.YEAR) != start.get(Calendar.YEAR)) {
			// An end on a different day than the start is drawn to the bottom of the day, minute
			// 1440.
			return 24 * 60;
		}
		// 14:30 gives 14 × 60 + 30 = 870.
		return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
	}

	private RectF rectOf(WeekViewEvent event) {
		List<WeekViewEvent> shown = shownEvents();
		float left = axisWidth();
		// Distinct idDuration values of the shown timed events, sorted, one column each; an event
		// without a reservation counts as 0.
		TreeSet<Integer> columns = new TreeSet<Integer>();
		List<WeekViewEvent> allDay = new ArrayList<WeekViewEvent>();
		for (WeekViewEvent e : shown) {
			if (e.isAllDay()) {
				allDay.add(e);
			} else {
				columns.add(e.getReservation() == null ? 0 : e.getReservation().idDuration);
			}
		}
		if (event.isAllDay()) {
			// All-day events share the width equally, in list order.
			float width = (getWidth() - left) / allDay.size();
			float x = left + allDay.indexOf(event) * width;
			return new RectF(x + columnGap / 2f, getHeaderTextHeight(), x + width - columnGap / 2f, timelineTop());
		}
		float width = (getWidth() - left) / columns.size();
		// The column index is the count of smaller idDuration values: with {30, 60, 90}, an event
		// of 60 is in column 1, at left + 1 × width.
		float x = left + columns.headSet(event.getReservation() == null ? 0 : event.getReservation().idDuration).size() * width;
		// Offsets are measured from the scrolled timeline top; at hourHeight 120, an event from
		// 9:00 to 10:30 spans 1080 to 1260 px below it.
		float top = timelineTop() - scrollY;
		return new RectF(x + columnGap / 2f, top + minuteOfDay(event.getStartTime(), event.getStartTime()) * hourHeight / 60f,
				x + width - columnGap / 2f, top + minuteOfDay(event.getEndTime(), event.getStartTime()) * hourHeight / 60f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		float axis = axisWidth();
		int top = timelineTop();

		// The clip keeps hour lines and timed events from painting over the header and the all-day
		// strip while scrolled.
		canvas.save();
		canvas.clipRect(0, top, getWidth(), getHeight());
		paint.setTextSize(textSize);
		for (int hour = 0; hour < 24; hour++) {
			float y = top + hour * hourHeight - scrollY;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(axis, y, getWidth(), y, paint);
			if (dateTimeInterpreter != null) {
				paint.setColor(Color.DKGRAY);
				// The label baseline sits one text size below its hour line.
				canvas.drawText(dateTimeInterpreter.interpretTime(hour), columnGap, y + textSize, paint);
			}
		}
		for (WeekViewEvent event : shownEvents()) {
			if (!event.isAllDay()) {
				drawEvent(canvas, event);
			}
		}
		canvas.restore();

		// Drawn after restore, outside the clip, so the all-day strip and the header lie over the
		// timeline.
		for (WeekViewEvent event : shownEvents()) {
			if (event.isAllDay()) {
				drawEvent(canvas, event);
			}
		}
		paint.setColor(Color.rgb(238, 238, 238));
		canvas.drawRect(0, 0, getWidth(), getHeaderTextHeight(), paint);
		if (dateTimeInterpreter != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Adding a third of the text size brings the text's middle near the header's vertical
			// centre.
			canvas.drawText(dateTimeInterpreter.interpretDate(day), getWidth() / 2f, getHeaderTextHeight() / 2f + textSize / 3f, paint);
			// The paint is shared, and drawEvent writes names left-aligned, so the alignment is
			// reset here.
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	private void drawEvent(Canvas canvas, WeekViewEvent event) {
		RectF rect = rectOf(event);
		paint.setColor(event.getColor());
		canvas.drawRect(rect, paint);
		// The name's first baseline is one event-text size below the rectangle's top, one gap in
		// from its left edge.
		if (event.getName() != null && !event.getName().isEmpty()) {
			paint.setColor(Color.rgb(33, 33, 33));
			paint.setTextSize(eventTextSize);
			canvas.drawText(event.getName(), rect.left + columnGap, rect.top + eventTextSize, paint);
		}
	}
}
