package com.ralvarel.apppro2;

/**
 * One recording-schedule rule of the camera: its number, week days ("0,2" or "*"), time
 * ("HH:mm" or "*"), command ("start" or "stop") and enabled state (1 or 0).
 */
public class ScheduleObject {
	/**
	 * rule and enabled stay 0, and the strings stay null, until set.
	 */
	private int rule;
	private String week;
	private String time;
	/**
	 * Kept as text exactly as given; nothing here checks it against "start" or "stop".
	 */
	private String command;
	private int enabled;

	public int getRule() {
		return rule;
	}

	public void setRule(int rule) {
		this.rule = rule;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
}
