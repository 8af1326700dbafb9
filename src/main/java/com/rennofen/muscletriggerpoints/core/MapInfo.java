/*
 * Plain record for one hit-test rectangle, filled in by MapInfoDataStore.
 */
package com.rennofen.muscletriggerpoints.core;

public class MapInfo {
	public String Id;
	public String IsFront;
	public String Category;
	public double Width;
	public double Height;
	public double X;
	public double Y;
	
}
