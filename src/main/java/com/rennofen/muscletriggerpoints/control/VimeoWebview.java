/*
 * A WebView drawn turned 90 degrees clockwise. Before normal drawing, draw shifts the canvas right
 * by the view's height, rotates it, and then replaces the clip with the view's width and height.
 */
package com.rennofen.muscletriggerpoints.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VimeoWebview extends WebView {
	 final boolean topDown;

	public VimeoWebview(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    topDown = true;
		 }

		   @Override
		    public void draw(Canvas canvas) {
		        canvas.translate(this.getHeight(), 0); //x,y
		          canvas.rotate(90);
		          canvas.clipRect(0, 0, this.getWidth(), this.getHeight(), Region.Op.REPLACE);
		          super.draw(canvas);   
		    }
	    
}
