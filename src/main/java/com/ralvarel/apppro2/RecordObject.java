/*
 * Holds one schedule entry as strings; days starts as a one-element list holding "-" until a
 * caller replaces it.
 */
package com.ralvarel.apppro2;

import java.util.ArrayList;

public class RecordObject 
{
	public RecordObject( String index, String time, String command, String enable)
	{
		ArrayList<String> defaultArray = new ArrayList<String>();
		defaultArray.add("-");
		
		this.index = index;
		this.days = defaultArray;
		this.time = time;
		this.command = command;
		this.enable = enable;
	}
	
	public String index;
	public ArrayList<String> days;
	public String time;
	public String command;
	public String enable;
	
}
