/*
 * Parses MapInfo elements from an XML stream into a list of rectangles, then finds the rectangle
 * of a given category and side that contains a point. Each rectangle is grown by half a unit on
 * every side at load time. Hit tests scan the list in document order.
 */
package com.rennofen.muscletriggerpoints.core;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapInfoDataStore {
	private ArrayList<MapInfo> mInternalStorage = null;
	
	private void load(InputStream fileStream) {
		mInternalStorage = new ArrayList<MapInfo>();
		try {			
		            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		            Document dom = documentBuilder.parse(fileStream);
		            Element documentElement = dom.getDocumentElement();

		            // getElementsByTagName searches all descendants, so MapInfo elements at any
		            // depth are collected, in document order.
		            NodeList mapInfoElements = documentElement.getElementsByTagName("MapInfo");
		            for (int i = 0; i < mapInfoElements.getLength(); i++) {

		                Element mapInfoElement = (Element) mapInfoElements.item(i);
		                

		                String id = mapInfoElement.getAttribute("Id");
		                String category = mapInfoElement.getAttribute("Category");
		                String isfront = mapInfoElement.getAttribute("IsFront");
		                // A missing or non-numeric coordinate makes parseDouble throw. The catch
		                // below then ends the loop but keeps the entries already added.
		                double x = Double.parseDouble(mapInfoElement.getAttribute("X"));
		                double y = Double.parseDouble(mapInfoElement.getAttribute("Y"));
		                double width = Double.parseDouble(mapInfoElement.getAttribute("Width"));		               
		                double height = Double.parseDouble(mapInfoElement.getAttribute("Height"));		               
		                		                		                
		                MapInfo mapInfo = new MapInfo();
		                mapInfo.Id = id;
		                mapInfo.Category = category;
		                mapInfo.IsFront = isfront;
		                // Worked example: X=10 and Width=20 become X=9.5 and Width=21, so the box
		                // spans 9.5 to 30.5, half a unit wider on each side.
		                mapInfo.Width = width+1.0;
		                mapInfo.Height = height+1.0;
		                mapInfo.X = x-0.5;
		                mapInfo.Y = y-0.5;
		                
		             
		                mInternalStorage.add(mapInfo);
		            }
		        } catch (Exception e) {		        	
		            e.printStackTrace();
		        }
		
	}
	
	
	
	
	public MapInfoDataStore(InputStream fileStream) {
		load(fileStream);
	}
	
	
	public ArrayList<String> getAllId() {
		ArrayList<String> ids = new ArrayList<String>();
		for (MapInfo mapInfo : mInternalStorage)
			ids.add(mapInfo.Id);
		return ids;
	}

	public ArrayList<MapInfo> getAll() {		
		// Returns the internal list itself, so any change the caller makes alters the store.
		return mInternalStorage;		
	}

	
	public MapInfo GetMapInfoByHitTest(double hitX, double hitY, String category,
			String isfront) 
	{
		// When rectangles overlap, the first match in list order wins. Null is returned when
		// nothing matches.
		for(int i=0;i<mInternalStorage.size();i++)
		{
			MapInfo mapInfo = mInternalStorage.get(i);
			double margin =0.0;
			// With margin 0 the test is inclusive, X <= hitX <= X+Width, so in the example above
			// both 9.5 and 30.5 hit. A null category or isfront never matches.
			if(mapInfo.Category.equals(category) && mapInfo.IsFront.equals(isfront) && hitX>=(mapInfo.X-margin) && hitX<=(mapInfo.X+mapInfo.Width+margin) && hitY>=(mapInfo.Y-margin) && hitY<=(mapInfo.Y+mapInfo.Height+margin))
			    return mapInfo;					
		}
		
		return null;
	}
}
