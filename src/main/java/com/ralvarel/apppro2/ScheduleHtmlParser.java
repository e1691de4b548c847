/*
 * Reads schedule rules out of an HTML page by splitting on exact markup strings, without parsing
 * the HTML. parse takes the text after the second "<tbody>", splits it into rows and builds one
 * ScheduleObject from each row. parseContent cuts a row at the 90px cells into rule and week,
 * time, command and enabled values, and handleType separates the rule from the week. Any change in
 * the page's attributes or whitespace breaks these splits.
 */
package com.ralvarel.apppro2;

import java.util.ArrayList;

public class ScheduleHtmlParser 
{
	public static ArrayList<ScheduleObject> parse(String html)
	{
		ArrayList<ScheduleObject> objects=new ArrayList<ScheduleObject>();
		String[] tr=html.split("<tbody>");
		// Needs at least two "<tbody>" tags. Index 0 is the text before the first "<tr>" and index
		// 1 is the first row, and both are skipped.
		String[] temp=tr[2].split("<tr>");
		for(int i=2;i<temp.length ;i++)
		{
			temp[i]=temp[i].trim();
			objects.add(parseContent(temp[i]));
		}
		return objects;
	}
	
	private static ScheduleObject parseContent(String target)
	{
		ScheduleObject object=new ScheduleObject();
		
		// items[0] is the text before the first matching cell, and items[1] holds both the rule
		// cell and the week cell.
		String[] items=target.split("<td style=\"vertical-align: top; width: 90px; text-align: center;\">");
		
		for(int i=1;i<items.length;i++)
		{
			if(i==1)
			{
				ArrayList<String> temp=handleType(items[1]);
				object.setRule(Integer.parseInt(temp.get(0)));
				object.setWeek(temp.get(1));
				continue;
			}else
			{
				// Removes the cell's closing markup, matching its exact indentation.
				String temp=items[i].replace("<br>\n" +
						"      </td>\n" +
						"      ", "");
				if(i==2)
				{
					object.setTime(temp);
				}
				if(i==3)
				{
					object.setCommand(temp);
				}
				if(i==4)
				{
					// The last cell also carries the row's closing tag, and the number before it
					// is the enabled flag.
					String[] enable=temp.split("<br>\n" +
					"      </td>\n" +
					"    </tr>");
					object.setEnabled(Integer.parseInt(enable[0]));
				}
			}
			
		}
		return object;
	}
	
	private static ArrayList<String> handleType(String target)
	{
		String[] temp=target.split("<td style=\"vertical-align: top; width: 462px;text-align: center;\">");
		String rule=temp[0].replace("<br>\n" +
				"      </td>\n" +
				"      ", "");
		String week=temp[1].replace("<br>\n" +
				"      </td>\n" +
				"      ", "");
		ArrayList<String > object=new ArrayList<String>();
		object.add(rule);
		object.add(week);
		return object;
	}
	
	
	
}
