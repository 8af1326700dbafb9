/*
 * A page-indicator dot: an ImageView that starts with a grey background and 5-pixel side margins
 * in a LinearLayout. setSelect swaps in the white background, and setNormal restores the grey one.
 */
package com.rennofen.muscletriggerpoints.control;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.real.bodywork.muscle.trigger.points.R;

/**
 * 
 * <pre>
 *  Select Scrolling Picture Dot
 * </pre>
 * 
 * 
 *
 */
public class DotSelect extends ImageView{

	public DotSelect(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_grey_dot);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		setLayoutParams(lp);
	}
	
	public void setSelect(){
		setBackgroundResource(R.drawable.bg_white_dot);
	}
	public void setNormal(){
		setBackgroundResource(R.drawable.bg_grey_dot);
	}

}
