package com.midevan.babybumpcore.lists;

/**
 * One row of the kick list: the kick's number in its session, the clock time it came and the
 * time elapsed since the session started, all as display text.
 */
public class KickItem {
	private String number;
	private String date;
	private String time;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
