/*
 * List adapter over the SparseArray made by parseRecordFile. Each row inflates record_cell, labels
 * it with the last path segment of one of its URLs with ".jpg" removed, and has ImageLoader show
 * the row's first URL in the image view.
 */
package com.ralvarel.apppro2;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter 
{
	private SparseArray<ArrayList<String>> objects;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private Activity activity;
	public RecordListAdapter(Activity activity, Context context, SparseArray<ArrayList<String>> objects) {
		this.activity = activity;
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		// SparseArray.get looks up by key, not by index; with parseRecordFile's single key 0,
		// position 0 finds the list.
		return objects.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is reused, and its text and image are both set again below.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.record_cell, null);
		
		String[] text;
		
		// When the first URL contains "jpg", the label comes from the second entry, so such a list
		// needs two entries. For [".../a.jpg", ".../clip.avi"] the label is "clip.avi".
		if( objects.get(position).get(0).contains("jpg") )
			text = objects.get(position).get(1).split("/");
		else
			text = objects.get(position).get(0).split("/");
		
		TextView textView = (TextView) convertView.findViewById(R.id.textView1);
		textView.setText(text[text.length-1].replace(".jpg", ""));

		loader.DisplayImage( objects.get(position).get(0), activity, (ImageView) convertView.findViewById(R.id.imageView1));
		
		return convertView;
	}	
}
