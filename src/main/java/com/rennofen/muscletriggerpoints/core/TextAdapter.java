/*
 * Shows a list of strings as rows of white text, highlights one selected row, and narrows the rows
 * by case-insensitive substring. The full list is kept in items and the shown list in mStrings.
 * The count, item and view methods read only mStrings. filter rebuilds mStrings from items and
 * keeps the selection on the same string.
 */
package com.rennofen.muscletriggerpoints.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class TextAdapter extends ArrayAdapter<String> {

    private ArrayList<String> mStrings = new ArrayList<String>();
    private ArrayList<String> items = new ArrayList<String>();
    private int mPositionSelected = -1;
    private LayoutInflater mInflater;

    private int mViewResourceId;

    public TextAdapter(Context ctx, int viewResourceId, ArrayList<String> strings) 
    {
    	super(ctx,viewResourceId,strings);
        mInflater =(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both lists are new lists, so later adds or removes on the caller's list do not change
        // what is shown.
        mStrings.addAll(strings);
        this.items.addAll(strings);        
        mViewResourceId = viewResourceId;
    }
    
    public int getPositionSelected() {
		return mPositionSelected;
	}
    public void setPositionSelected(int position) {
    	mPositionSelected = position;
	}

    @Override
    public int getCount() {
        return mStrings.size();
    }

    @Override
    public String getItem(int position) {
        return mStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new view is inflated on every call and convertView is ignored, so unselected rows need
    	// no background reset.
    	View view = mInflater.inflate(mViewResourceId, null);
    	TextView tv = (TextView) view.findViewById(android.R.id.text1);
    	tv.setTextColor(Color.WHITE);
    	tv.setText(mStrings.get(position));
    	// The selected position indexes the filtered list; filter moves it with its item.
    	if((this.getPositionSelected()==position)) {
    		view.setBackgroundColor(Color.parseColor("#ff8c00")); // DarkOrange/Arancione
    	}
    	return view;
     
    }

    
    public void filter(String charText) {
		// Lowercased with the default locale, the same way each item is lowercased below.
		charText = charText.toLowerCase(Locale.getDefault());
		// Worked example: items Biceps, Deltoid, Trapezius, with Trapezius selected at 2. Filter t
		// keeps Deltoid and Trapezius, and the selection becomes 1. Filter bi keeps only Biceps,
		// and the selection becomes -1.
		String selected = mPositionSelected >= 0 ? mStrings.get(mPositionSelected) : null;
		mStrings.clear();
		if (charText.length() == 0) {
			mStrings.addAll(items);
		} 
		else
		{
		    for (String it : items) 
		    {
		    	if (it.toLowerCase(Locale.getDefault()).contains(charText)) 
		    	{					
					mStrings.add(it);
				}
			}
		}
		// indexOf returns the first match, so with duplicate strings the selection may land on an
		// earlier copy.
		mPositionSelected = mStrings.indexOf(selected);
		notifyDataSetChanged();
	}
}
