/*
 * Contract for reading assets and reading or writing text files. Interface fields are implicitly
 * static final, so these two are constants fixed at null.
 */
package com.rennofen.muscletriggerpoints.core;

import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;

public interface IDataStreamProvider {
	
	AssetManager mAssetManager=null;
	File mFilesDir=null;
	
	public InputStream GetDataStreamAsset(String filename);
	
	public String ReadTextFileAsset(String filename);
	
	public String ReadTextFile(String filename);
	
	public void WriteTextFile(String filename,String data);	
}
