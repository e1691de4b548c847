/*
 * Turns a flat array of schedule key=value lines into a list of BBTimeTableObj rules. Element 0 is
 * skipped, and each following group of four gives Week, Time, Command and Enabled for one rule.
 * The key prefix of each entry is stripped by text replacement, the time is zero-padded, and
 * Enabled becomes a boolean.
 */
package com.ralvarel.apppro2;

import java.util.ArrayList;

public class BBTimeTableParser {
	/**
	 * An array of 9 entries gives (9-1)/4 = 2 rules; a trailing partial group is ignored, and
	 * fewer than 5 entries gives an empty list.
	 */
	public static ArrayList<BBTimeTableObj> parserTimeTable(String[] defaultStringArray){
		ArrayList<BBTimeTableObj> retArray = new ArrayList<BBTimeTableObj>();

        // entries after the first are grouped in fours, one group per rule
        int allDataNum = (defaultStringArray.length - 1) / 4;
		for(int i = 0; i < allDataNum; i++){
			BBTimeTableObj tempObj = new BBTimeTableObj();
			tempObj.ruleIndex = String.valueOf(i+1);// start from 1

			// j walks the four indices of group i: 1 to 4 when i is 0, and 5 to 8 when i is 1.
			for(int j = i * 4 + 1; j <= (i + 1) * 4; j++){
				if(j  == i * 4 + 1){
					// If the entry lacks this exact prefix, replace leaves it unchanged and the
					// whole line is stored.
					tempObj.ruleDays = defaultStringArray[j].replace("ScheduleRecord.Rule" + String.valueOf(i+1) + ".Week=", "");
				}
				if(j  == i * 4 + 2){
                    String targetTime =  defaultStringArray[j].replace("ScheduleRecord.Rule" + String.valueOf(i+1) + ".Time=", "");
                    if(targetTime.equals("*")){
                        tempObj.ruleTime = "*";
                    }else {
                        String hr,min;
                        // Expects "H:M" with numeric parts; a missing colon or non-number throws.
                        // "7:5" becomes "07:05", and "08:00" stays as it is.
                        String[] time = targetTime.split(":");
                        hr = time[0];
                        min = time[1];
                        if(Integer.valueOf(hr) < 10){
                            hr = "0" +  Integer.valueOf(hr);
                        }
                        if(Integer.valueOf(min) < 10){
                            min = "0" +  Integer.valueOf(min);
                        }
                        tempObj.ruleTime = hr + ":" + min;
                    }

				}
				if(j  == i * 4 + 3){
					tempObj.ruleCommand = defaultStringArray[j].replace("ScheduleRecord.Rule" + String.valueOf(i+1) + ".Command=", "");
				}
				if(j  == i * 4 + 4){
					// Any value other than exactly "1", including an entry whose prefix did not
					// match, gives false.
					if(defaultStringArray[j].replace("ScheduleRecord.Rule" + String.valueOf(i+1) + ".Enabled=", "").equals("1")){
						tempObj.fireUp = true;
					}else{
						tempObj.fireUp = false;
					}
				}
			}
			retArray.add(tempObj);
		}
		return retArray;
	}

}
