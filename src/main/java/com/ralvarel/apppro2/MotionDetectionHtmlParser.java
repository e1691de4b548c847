/*
 * Turns camera parameter text, one key=value per line, into motion-window objects for keys
 * Root.Motion.M0 to Root.Motion.M3. For each window index it scans every line and fills fields by
 * the suffix between the index and "=". It adds the object to the result when that window's
 * SensitivityThreshold line is read, so a window with no such line is left out. parseContent reads
 * the same fields from HTML table cells instead. substringBetweene extracts text between two
 * markers for both.
 */
package com.ralvarel.apppro2;

import java.util.ArrayList;

public class MotionDetectionHtmlParser{
	
	
	public static ArrayList<MotionDetectionObject> parse(String html) {
		
		ArrayList<MotionDetectionObject> objects = new ArrayList<MotionDetectionObject>();

		String htmlArray[] = html.split("\n");
		for(int j = 0 ; j < 4 ; j++){
			MotionDetectionObject object = new MotionDetectionObject();
			String str;
			for(int i = 0 ; i < htmlArray.length ; i++) {
				if(htmlArray[i].contains("Root.Motion.M"+j) ) {
					// For "Root.Motion.M0.X=12" this gives ".X", and the split below yields "12".
					str = substringBetweene(htmlArray[i], "Root.Motion.M"+j ,"=");
					if(str.equals(".Enabled")){
						String[] temp = htmlArray[i].split("=");
						object.setStatus( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".Name")){
						// ".Name=Window2" splits into the key and "2", giving window 2.
						String[] temp = htmlArray[i].split("=Window");
						object.setWindow( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".ImageSource")){
						
					}
					else if(str.equals(".X")){
						String[] temp = htmlArray[i].split("=");
						object.setX( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".Y")){
						String[] temp = htmlArray[i].split("=");
						object.setY( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".Width")){
						String[] temp = htmlArray[i].split("=");
						object.setWidth( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".Height")){
						String[] temp = htmlArray[i].split("=");
						object.setHeight( Integer.parseInt(temp[1]) );
					}
					else if(str.equals(".SensitivityThreshold")){
						String[] temp = htmlArray[i].split("=");
						object.setThreshold( Integer.parseInt(temp[1]) );
						// The object is added by reference, so lines for the same window that come
						// after the threshold still change it. A second threshold line would add
						// it twice.
						objects.add(object);
					}
				}
			}	
		}
						
		return objects;

	}
	
	
	/**
	 * Splits on "</td>", ignores the last piece, and takes the text between "20px;\">" and "<br>"
	 * in each cell. Cells 1 to 4 become X, Y, Width and Height as floats, cell 5 becomes the
	 * threshold, and cell 0 is skipped.
	 */
	private static MotionDetectionObject parseContent(String target){
		
		MotionDetectionObject object = new MotionDetectionObject();
		
		String items[] = target.split("</td>");
		for(int i = 0; i < items.length-1; i++) {
			
			String temp = substringBetweene(items[i], "20px;\">", "<br>");
			switch(i){
	
			case 1:
				object.setX( Float.parseFloat(temp) );
				break;
			case 2:
				object.setY( Float.parseFloat(temp) );
				break;
			case 3:
				object.setWidth( Float.parseFloat(temp) );
				break;	
			case 4:
				object.setHeight( Float.parseFloat(temp) );
				break;
			case 5:
				object.setThreshold( Integer.parseInt(temp) );
				break;
			
			default:
				break;
			}
						
		}
		
		
		return object;
	}
	



	/**
	 * The close marker is searched only after the open marker; ("a[b]c", "[", "]") gives "b". It
	 * returns null for any null argument or a missing marker.
	 */
	public static String substringBetweene(String str, String open, String close) {

		if (str == null || open == null || close == null) {
	  		return null;
	  	}
	  	int start = str.indexOf(open);
	  	if (start != -1) {
	  		int end = str.indexOf(close, start + open.length());
	  		if (end != -1) {
	  			return str.substring(start + open.length(), end);
	  		}
	  	}
	  	return null;
	}
}
