/*
 * Turns a list of app JSON objects into grid cells. Each cell shows the object's "app_name" text
 * and the image at its "image" URL, which Picasso loads with a blank placeholder. CategoryActivity
 * builds one of these for its grid, and each app row in MainActivity's feed builds its own.
 */
package com.zenberen.mobomarketplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class AdpApps extends ArrayAdapter<JSONObject> {



	Context context;
	/**
	 * The same list is passed to the superclass. getView and getItem index into it directly, so a
	 * position must be below its size.
	 */
	final List<JSONObject> values;
	boolean horizontal = false;
	/**
	 * One flag per entry, sized from the list length when the adapter is built.
	 */
	boolean[] animationStates;
	public AdpApps(Context context, List<JSONObject> values,boolean horizontal) {
		super(context, R.layout.ly_app_grid, values);
		this.context = context;
		this.values = values;
		animationStates = new boolean[values.size()];
		this.horizontal = horizontal;

		
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This placeholder is what getView returns if reading the entry or inflating the layout
		// throws, so the grid never gets null.
		View rowView = new View(context);
		try {
			JSONObject row = values.get(position);
			// A new cell is inflated on every call; convertView is not reused.
			rowView = inflater.inflate(R.layout.ly_app_grid,
					parent, false);

			((TextView) rowView.findViewById(R.id.name)).setText(row.getString("app_name"));

					Picasso.with(context).load(row.getString("image")).placeholder(R.drawable.ic_blank).into((ImageView) rowView.findViewById(R.id.pic));


		} catch (Exception e) {
			// A missing "app_name" or "image" key lands here. Whatever part of the cell was filled
			// before the exception is still returned.
			e.printStackTrace();
		}
		// The flag for a position turns true the first time its cell is built, and then stays
		// true.
		if (!animationStates[position]) {
			// Bookmark current position as the animation state for this item.
			animationStates[position] = true;
		}
		return rowView;
	}


	@Override
	public JSONObject getItem(int position) {
		return values.get(position);
	}

}
