/*
 * Gives read access to bundled assets through an Android AssetManager, and read and write access
 * to text files under the directory held in path. The caller must set mAssetManager and path
 * before use, since nothing here assigns them. Each method swallows I/O failures: opening an asset
 * yields null, reading text yields an empty string, and a failed write simply stops.
 */
package com.rennofen.muscletriggerpoints.core;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class DataStreamProvider implements IDataStreamProvider {
	
	public AssetManager mAssetManager = null;
	public File mFilesDir = null;
	public String path;
	
	public InputStream GetDataStreamAsset(String filename) {
		InputStream is = null;
		try {
			// Returns null when open fails. The caller owns the returned stream and must close it.
			is=mAssetManager.open(filename);
		} catch (IOException e) {
		}
		return is;
	}

	
	public String ReadTextFileAsset(String filename){
		String Content = "";
	    try (InputStream is = mAssetManager.open(filename)) {
	        Content = convertStreamToString(is);
	    } catch (IOException e) {
	    }         
	    return Content; 
	}
	
	private String convertStreamToString(InputStream is) {
	    // The \A delimiter matches only at the start of input, so the first token is the whole
	    // stream. An empty stream has no token, and the method then returns an empty string.
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	@Override
	public String ReadTextFile(String filename){
	  String Content = "";	
	  try {
		   // A missing file or any other exception leaves Content empty, which looks the same as
		   // an empty file to the caller.
		   BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(path + File.separator + filename)));
	      
	       StringBuilder sb = new StringBuilder("");
		   String line;
		   // readLine strips line terminators and nothing is put between lines, so a file holding
		   // a, newline, b is read back as ab.
		   while ((line = bufferedReader.readLine()) != null) {
		      sb.append(line);
		   }
		   bufferedReader.close();
	       Content = sb.toString();
	   }
	   catch(Exception e) {
	   }
	   return Content;
	}
	
	@Override
	public void WriteTextFile(String filename,String data){

		 try { 
			    File directory = new File(path);
			    // Missing directories are created first so that FileWriter can open the file. An
			    // existing file is overwritten, not appended to.
			    if(!directory.exists())
			    	directory.mkdirs();
			    
			    File fileWithinMyDir = new File(path + File.separator + filename); 
			    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileWithinMyDir));  
		        bufferedWriter.write(data);
		        bufferedWriter.close();  
				   
			} catch (IOException e) {
			}
	}	
}
