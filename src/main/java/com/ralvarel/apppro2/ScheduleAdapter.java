/*
 * Binds a list of schedule rules to list rows and lets the user edit them. Each row shows a rule's
 * time, its weekdays as short names, a start or stop label and an enabled checkbox. Tapping a row
 * opens a dialog whose day list, toggle button and time picker write straight into the shared
 * ScheduleObject. A checkbox change, or the dialog's Done button, passes the object to
 * sendCommand, which builds a param.cgi update URL for the host in m_IPString. The list position
 * kept in each view's tag is what links every callback back to its entry.
 */
package com.ralvarel.apppro2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<ScheduleObject> implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,
TimePicker.OnTimeChangedListener {
	private LayoutInflater inflater;
	private Context context;
	private String m_IPString;
	private CommBaseActivity commBase;
	private String url;
	private String command;
	/**
	 * Indexed by the day numbers used in a rule's week string: "0" is Sun and "6" is Sat.
	 */
	private String[] dayOfWeek={"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	private String[] completeDayOfWeek={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	/**
	 * The same list is handed to the superclass, so edits made in the callbacks show up on the
	 * next redraw.
	 */
	private ArrayList<ScheduleObject> objects;

	
	public ScheduleAdapter(Context context,int textViewResourceId,ArrayList<ScheduleObject> objects,String m_IPString)
	{
		super(context,textViewResourceId,objects);
		this.context=context;
		this.objects=objects;
		this.m_IPString=m_IPString;
		this.commBase=new CommBaseActivity();
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused, so every field below is set again and no old values are left
		// behind.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.schedule_cell, null);
		}
			//Set the time
			((TextView) convertView.findViewById(R.id.textView2)).setText(objects.get(position).getTime());
			// The week is either "*" or comma-separated day numbers; "1,3" becomes "Mon, 3" →
			// "Mon, Wed", while "*" is shown as it is.
			String[] week = objects.get(position).getWeek().split(",");
			String weekS="";
			if(!week[0].equals("*"))
			{
				for(int i=0;i<week.length;i++)
					weekS+=dayOfWeek[Integer.parseInt(week[i])]+", ";
				// Drops the trailing ", ", so "Mon, Wed, " becomes "Mon, Wed".
				weekS=weekS.substring(0, weekS.length()-2);
				((TextView) convertView.findViewById(R.id.textView4)).setText(weekS);
			}
			else
			{
				((TextView) convertView.findViewById(R.id.textView4)).setText(objects.get(position).getWeek());
			}
			
			// Any command other than "start" is labelled Stop Record.
			command=objects.get(position).getCommand();
			if(command.equals("start"))
				command="Start Record";
			else
				command="Stop Record";
			((TextView) convertView.findViewById(R.id.textView5)).setText(command);
			
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(null);
			// The listener was detached just above, so setting the state of a recycled row fires
			// no command; it is attached again afterwards with this row's position tag.
			if(objects.get(position).getEnabled()==1)
				((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(true);
			else
				((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(false);
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setTag(position);
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(this);
			((TableLayout)convertView.findViewById(R.id.tb)).setTag(position);
			((TableLayout)convertView.findViewById(R.id.tb)).setOnClickListener(this);
		
			return convertView;
	}

	
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both the row checkbox and the dialog's toggle button report here, and the tag gives the
		// list position.
		Integer tag=(Integer)buttonView.getTag();
		int enable=0;
		String command="stop";
		if(isChecked)
		{
			enable=1;
			command="start";
		}
		// A checkbox change sends at once, while a toggle change only stores the command until
		// Done is tapped.
		if(buttonView instanceof CheckBox)
		{
			objects.get(tag).setEnabled(enable);
			sendCommand(objects.get(tag));
		}
		else
		{
			objects.get(tag).setCommand(command);
		}
	}
	
	@Override
	public void onClick(View view) {
		final Integer postion=(Integer)view.getTag();
		final View contentView=inflater.inflate(R.layout.schedule_setting_content, null);
			String[] week = objects.get(postion).getWeek().split(",");
			String weekS="";
			// Indexed by day number and filled from the current week; the multi-choice dialog
			// records ticks in this array itself, because its own listener does nothing.
			final boolean[] selection=new boolean[7];
			if(!week[0].equals("*"))
			{
				for(int i=0;i<week.length;i++)
				{
					weekS+=dayOfWeek[Integer.parseInt(week[i])]+", ";
					selection[Integer.parseInt(week[i])]=true;
				}
				weekS=weekS.substring(0, weekS.length()-2);
				((TextView)contentView.findViewById(R.id.textView4)).setText(weekS);
			}
			else
			{
				((TextView)contentView.findViewById(R.id.textView4)).setText(objects.get(postion).getWeek());
			}
			
			((TableRow)contentView.findViewById(R.id.tableRow1)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(context).setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						// Rebuilds the week from the ticked days in ascending order: Mon and Fri
						// give "1,5" and show as "Mon, Fri". If no day is ticked, the week is left
						// unchanged.
						public void onClick(DialogInterface dialog, int which) {
							String temp="";
							String temp2="";
							for(int i=0;i<selection.length;i++)
							{
								if(selection[i])
									temp+=String.valueOf(i)+",";
							}
							if(!temp.equals(""))
							{
								temp=temp.substring(0, temp.length()-1);
								objects.get(postion).setWeek(temp);
								String[] days=temp.split(",");
								for(int i=0;i<days.length;i++)
									temp2+=dayOfWeek[Integer.parseInt(days[i])]+", ";
								temp2=temp2.substring(0, temp2.length()-2);
								((TextView)contentView.findViewById(R.id.textView4)).setText(temp2);
							}
						}
					}).setMultiChoiceItems(completeDayOfWeek, selection, new DialogInterface.OnMultiChoiceClickListener() {
						
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						}
					}).show();
					
				}
			});
			
			// The toggle is flipped from its layout state only for "start", and the listener is
			// attached afterwards, so this first flip writes nothing back.
			if(objects.get(postion).getCommand().equals("start"))
				((ToggleButton)contentView.findViewById(R.id.toggleButton1)).toggle();
			((ToggleButton)contentView.findViewById(R.id.toggleButton1)).setTag(postion);
			((ToggleButton)contentView.findViewById(R.id.toggleButton1)).setOnCheckedChangeListener(this);
			
			// The time is "HH:mm" or "*"; with "*" the picker keeps its default. Its listener is
			// attached after the values are set.
			String[] time = objects.get(postion).getTime().split(":");
			if(!time[0].equals("*"))
			{
				((TimePicker)contentView.findViewById(R.id.timePicker1)).setCurrentHour(Integer.valueOf(time[0]));
				((TimePicker)contentView.findViewById(R.id.timePicker1)).setCurrentMinute(Integer.valueOf(time[1]));
			}
			((TimePicker)contentView.findViewById(R.id.timePicker1)).setTag(postion);
			((TimePicker)contentView.findViewById(R.id.timePicker1)).setOnTimeChangedListener(this);
			
			// Edits are already stored in the object while the dialog is open; Done sends that
			// object and redraws the rows.
			new AlertDialog.Builder(context).setView(contentView).
				setNeutralButton("Done", new DialogInterface.OnClickListener() {
							
			public void onClick(DialogInterface dialog, int which) {
				sendCommand(objects.get(postion));
				notifyDataSetChanged();
			}
		}).show();
	}


	@Override
	public void onTimeChanged(TimePicker timePicker,int hourOfDay, int minuteOfHour) {
		// Pads to two digits, so 9 and 5 become "09:05".
		Integer postion=(Integer)timePicker.getTag();
		String hour=String.valueOf(hourOfDay);
		String minute=String.valueOf(minuteOfHour);
		if(hourOfDay<10)
			hour="0"+hour;
		if(minuteOfHour<10)
			minute="0"+minute;
		objects.get(postion).setTime(hour+":"+minute);
				
	}
	
	private void sendCommand(ScheduleObject object)
	{
		// For rule 2 this gives
		// ScheduleRecord.Rule2.Week=1,5&ScheduleRecord.Rule2.Time=09:05&ScheduleRecord.Rule2.Command=start&ScheduleRecord.Rule2.Enabled=1.
		url="http://"+m_IPString+"/param.cgi?action=update&ScheduleRecord.Rule"+object.getRule()+".Week="+object.getWeek()+
				"&ScheduleRecord.Rule"+object.getRule()+".Time="+object.getTime()+"&ScheduleRecord.Rule"+object.getRule()+
				".Command="+object.getCommand()+"&ScheduleRecord.Rule"+object.getRule()+".Enabled="+String.valueOf(object.getEnabled());
		commBase.startHttpGet(url, false, null, null, null, null);
	}

}
