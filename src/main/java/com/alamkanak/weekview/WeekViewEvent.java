/*
 * Holds one event's id, name, start and end, colour, all-day flag and optional Reservation as
 * plain mutable fields. CustomWeekView reads the start to choose the day, the flag to choose the
 * strip, and the Reservation's idDuration to choose the column.
 */
package com.alamkanak.weekview;

import java.util.Calendar;

/** One rectangle of CustomWeekView: a slot, a blank, a header or a reservation. */
public class WeekViewEvent {

	private long id;
	private String name;
	private Calendar startTime;
	private Calendar endTime;
	private int color;
	private boolean allDay;
	/**
	 * Null places a timed event in CustomWeekView's column for idDuration 0.
	 */
	private Reservation reservation;

	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		this.id = id;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public Reservation getReservation() {
		return reservation;
	}

	public void setReservation(Reservation reservation) {
		this.reservation = reservation;
	}
}
