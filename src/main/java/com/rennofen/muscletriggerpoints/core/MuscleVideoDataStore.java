/*
 * Builds MuscleVideoData entries keyed by Id from an XML asset, taking name, image, video and
 * Vimeo URL text from the grandchildren of each entry. Unlike the muscle and zone stores, it picks
 * text by element name without checking any lang attribute. The base constructor triggers load,
 * and search matches on Id and Name.
 */
package com.rennofen.muscletriggerpoints.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MuscleVideoDataStore extends FileDataStoreBase <MuscleVideoData>{
	
	/**
	 * Loading happens inside this call, through the base constructor.
	 */
	public MuscleVideoDataStore(String fileName, DataStreamProvider streamProvider,
			String location) {
		super(fileName, streamProvider, location);
	}

 
	/**
	 * Text is chosen by element name only, so when several groups hold a Name element, the last
	 * one read wins whatever its language.
	 */
	public void load(String languageCode) {
		try {
			InputStream s = this.mStreamProvider.GetDataStreamAsset(this.mFilename);
			// A failed parse yields null and the next line throws. The catch at the end then stops
			// the load, keeping earlier entries.
			Document dom = this.loadXMLAsDom(s);

	        Element rootElement = dom.getDocumentElement();
	        NodeList nodeList = rootElement.getChildNodes();
	      
	        int count = nodeList.getLength();
	        for (int i=0; i < count; i++) 
	        {
	            Object item = nodeList.item(i);
	            if(item instanceof Element) {
	            Element elment = (Element) item;
	            
	            // Each element child of the root is one entry, and its Id attribute becomes the
	            // map key.
	            String id = elment.getAttribute("Id");	
				
	            NodeList nodeChildList = elment.getChildNodes();
	            
	            String name = "";	            
	            String image = "";
	            String video = "";
	            String vimeoUrl = "";	            
	            	            	            
	            for (int j=0; j < nodeChildList.getLength(); j++) {	            	           
	            	
	            	Object itemChild = nodeChildList.item(j); 
					
					// Skips text and comment nodes between elements.
					if(!(itemChild instanceof Element))
						continue;

					Element nodeChildListElment = (Element)itemChild;
					NodeList aList = nodeChildListElment.getChildNodes();

						for (int k=0; k<aList.getLength(); k++) 
						{
							if (!(aList.item(k) instanceof Element)) 
								continue;

							Element childElment = (Element) aList.item(k);
							
							// Worked example: a group holding Image a.jpg and then Video v.mp4
							// sets image to a.jpg and video to v.mp4. A later group with another
							// Image would overwrite a.jpg. Elements with other names are ignored.
							if (childElment.getNodeName().equals("Name"))
								name = childElment.getTextContent();
							else if (childElment.getNodeName().equals("Image"))
								image = childElment.getTextContent();
							else if (childElment.getNodeName().equals("Video"))
								video = childElment.getTextContent();
							else if (childElment.getNodeName().equals("VimeoUrl"))
								vimeoUrl = childElment.getTextContent();
						}					           
	            	
	            }		           

								
	            MuscleVideoData muscleVideoData = new MuscleVideoData();
	            muscleVideoData.setId(id);
	            muscleVideoData.setName(name);
	            muscleVideoData.setImage(image);
	            muscleVideoData.setVideo(video);
	            muscleVideoData.setVimeoUrl(vimeoUrl);

	            // A repeated Id replaces the earlier entry, so the last one in the file wins.
	            this.mInternalStorage.put(id,muscleVideoData);				
           }	            
	        }
		}
		catch (Exception e) {		        	
            e.printStackTrace();
        }


		
	}


	/**
	 * Called only by search when the keyword is non-empty. It builds a fresh list each time.
	 */
	@Override
	protected Collection<MuscleVideoData> onSearch(String keyword) {
		// Case-sensitive substring match on Id and Name, like the zone store.
		ArrayList<MuscleVideoData> listSearch = new ArrayList<MuscleVideoData>();
		for (MuscleVideoData muscleVideoData : this.mInternalStorage.values()) {
			if (muscleVideoData.getId().contains(keyword) || muscleVideoData.getName().contains(keyword))
				listSearch.add(muscleVideoData);
		}
		return listSearch;
	}

	/**
	 * Returns null on a parse or I/O failure. The stream is closed in every case.
	 */
	protected Document loadXMLAsDom (InputStream inputStream)
	{
		Document document = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		
		// Under try-with-resources a null stream, from an asset that failed to open, is not
		// closed.
		try (inputStream) {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(new InputSource(inputStream));
		} catch (ParserConfigurationException e) {
			System.out.println("loadXMLAsDom got a ParserConfigurationException! ");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("loadXMLAsDom got a IOException! ");
			e.printStackTrace();
		} catch (SAXException e) {
			System.out.println("loadXMLAsDom got a SAXException! ");
			e.printStackTrace();
		}
		
		// load dereferences this result directly, so a null ends that load through its catch.
		return document;
	}

	
	

}
