/*
 * Holds one parsed schedule rule's text fields and enabled flag, as filled by BBTimeTableParser.
 */
package com.ralvarel.apppro2;

public class BBTimeTableObj {
	public String ruleIndex;
	public String ruleDays;
	public String ruleTime;
	public String ruleCommand;
	public boolean fireUp; // 1 / 0
}
