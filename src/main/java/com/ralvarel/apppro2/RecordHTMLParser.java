/*
 * Splits a directory-listing page on the row-link prefix and keeps a fixed-width prefix of each
 * link target: 8 characters for date folders, 2 for hour folders, and 21 for file names joined to
 * the base URL. Pieces starting with "." or "<" are skipped, and so are pieces starting with
 * "putty" for date folders.
 */
package com.ralvarel.apppro2;

import android.util.SparseArray;

import java.util.ArrayList;

public class RecordHTMLParser 
{
	public static ArrayList<String> parseRecordList(String html) 
	{
		String temp[] = html.split("<TR><TD></TD><TD><A HREF=\"");
		
		ArrayList<String> objects = new ArrayList<String>();

		for(int i = 0 ; i < temp.length ; i++) 
		{
			if( !temp[i].startsWith(".") && !temp[i].startsWith("putty") && !temp[i].startsWith("<") )
			{
				// The three adjacent substrings together equal substring(0, 8), so
				// "12345678/\">..." gives "12345678"; a piece shorter than 8 characters throws.
				String target = temp[i].substring(0, 4) + temp[i].substring(4, 6) + temp[i].substring(6, 8);

				objects.add(target);
			}
		}

		return objects;
	}
	
	public static ArrayList<String> parseRecordListHour(String html) 
	{
		String temp[] = html.split("<TR><TD></TD><TD><A HREF=\"");
		
		ArrayList<String> objects = new ArrayList<String>();

		for(int i = 0 ; i < temp.length ; i++) 
		{
			if( !temp[i].startsWith(".") && !temp[i].startsWith("<") )
			{
				String target = temp[i].substring(0, 2);

				objects.add(target);
			}
			
		}

		return objects;
	}
	
	public static SparseArray<ArrayList<String>> parseRecordFile(String html, String url) 
	{
		String temp[] = html.split("<TR><TD></TD><TD><A HREF=\"");
		
		ArrayList<String> objects = new ArrayList<String>();

		for(int i = 0 ; i < temp.length ; i++) 
		{
			if( !temp[i].startsWith(".") && !temp[i].startsWith("<") )
			{
				// With url "base", each kept piece becomes "base/" followed by its first 21
				// characters.
				String target = url + "/" + temp[i].substring(0, 21);

				objects.add(target);
			}
		}

		SparseArray<ArrayList<String>> result = new SparseArray<ArrayList<String>>();
		// All files go into one list at key 0, so an adapter over this shows a single row; a folder
		// with no file gives an empty result.
		if (!objects.isEmpty())
			result.append(0, objects);

		return result;
	}
}
