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
	public Drawable[] backgrounds;
	public int[] visibilities;
	public String title;
	/**
	 * len sizes only backgrounds. visibilities is always 5, one entry per panel.
	 */
	SaveAbout(int len){
		backgrounds= new Drawable[len];
		visibilities= new int[5];
	}
}
