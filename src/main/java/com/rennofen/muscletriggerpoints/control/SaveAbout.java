package com.rennofen.muscletriggerpoints.control;

import android.graphics.drawable.Drawable;

/**
 * 
 * <pre>
 * SaveAbout.java
 * Purpose: Save  Aboutlayout
 * 
 * 
 * </pre>
 * 
 */
public class SaveAbout {
	public Drawable[] dr;
	public int[] v;
	public String ttitle;
	/**
	 * len sizes only dr. v is always 5, one entry per panel.
	 */
	SaveAbout(int len){
		dr= new Drawable[len];
		v= new int[5];
	}
}
