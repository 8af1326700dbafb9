/*
 * Builds MuscleData entries keyed by Id from an XML asset, taking each text field in one language
 * and collecting image and audio references. The base constructor passes its location argument to
 * load, which uses it as the language code. loadXMLAsDom does the parsing, and search results come
 * from case-sensitive substring matches.
 */
package com.rennofen.muscletriggerpoints.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MuscleDataStore extends FileDataStoreBase<MuscleData>{

	
	/**
	 * The full load runs before this returns, through the base constructor.
	 */
	public MuscleDataStore(String fileName,DataStreamProvider streamProvider,String location) {
		super(fileName,streamProvider,location);
	}

	/**
	 * Expects nesting of root, entry, group and field. Each element child of the root is one
	 * entry, each element child of an entry is a group, and the group's element children are the
	 * fields.
	 */
	public void load(String languageCode) {
		try {
			InputStream s = this.mStreamProvider.GetDataStreamAsset(this.mFilename);
			// If parsing fails this is null and the next line throws. The catch at the end then
			// stops the load, keeping the entries stored so far.
			Document dom = this.loadXMLAsDom(s);

            Element rootElement = dom.getDocumentElement();

	        NodeList nodeList = rootElement.getChildNodes();
	     
	        int count = nodeList.getLength();
	        for (int i=0; i < count; i++) 
	        {
	            Object item = nodeList.item(i);
	            if(item instanceof Element) {
		            Element elment = (Element) item;
		            
		            String id = elment.getAttribute("Id");
		            String isfront = elment.getAttribute("IsFront");	
					
		            NodeList nodeChildList = elment.getChildNodes();
		            
		            String name = "";
		            String action = "";
		            String referral = "";
		            String comment = "";	
		            String origin = "";
		            String insertion = "";
		            String nerve = "";
		            String audio = "";
		            
		            ArrayList<String> images = new ArrayList<String>();
		            	            
		            for (int k=0; k < nodeChildList.getLength(); k++) {
		            	           
		            	Object itemChild = nodeChildList.item(k); 
			            if(itemChild instanceof Element) 
						{	
			            	Element nodeChildListElment = (Element)itemChild;
			            	
			            	NodeList aList = nodeChildListElment.getChildNodes();	            	
				            for (int j=0; j<aList.getLength(); j++) 
				            {
								// Skips whitespace text and other non-element nodes between
								// elements.
								if (!(aList.item(j) instanceof Element)) 
									continue;
				            	
				                Element childElment = (Element) aList.item(j);
				                // Worked example with languageCode it: a group holds Name lang=en,
				                // then Name lang=it. The first fails this test. The second sets
				                // name and stops the group, so any later element in that group,
				                // Image or Audio included, is not read.
				                if (childElment.getAttribute("lang").equals(languageCode)) {
					                String type = childElment.getNodeName();
					                // the first text in the requested language ends the scan of this group
					                if (type.equals("Name")) {
					                	name = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Action")) {
					                	action = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Referral")) {
					                	referral = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Comment")) {
					                	comment = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Origin")) {
					                	origin = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Insertion")) {
					                	insertion = childElment.getTextContent();
					                	break;
					                }
					                if (type.equals("Nerve")) {
					                	nerve = childElment.getTextContent();
					                	break;
					                }
					            }
				                
				                // Images are kept in document order whatever their lang. An
				                // element with the requested lang whose name is not listed above
				                // also falls through to these checks.
				                if (childElment.getNodeName().equals("Image"))
				                	images.add(childElment.getTextContent());
				                
				                // Only the last Audio element read is kept.
				                if (childElment.getNodeName().equals("Audio"))
				                	audio = childElment.getTextContent();				                
				            }					           		
		            	}	    		            
		            }
					
		            MuscleData muscleData = new MuscleData();
		            muscleData.setId(id);
		            muscleData.setFront(isfront);
		            muscleData.setName(name);
		            muscleData.setAction(action);
		            muscleData.setComment(comment);
		            muscleData.setReferral(referral);
		            muscleData.setImage(images);
		            muscleData.setOrigin(origin);
		            muscleData.setInsertion(insertion);
		            muscleData.setNerve(nerve);
		            muscleData.setAudio(audio);
		            
		            // A repeated Id replaces the earlier entry, so the last one in the file wins.
		            this.mInternalStorage.put(id,muscleData);				
	            }	            
	        }
		}
		catch (Exception e) {		        	
            e.printStackTrace();
        }
	}
	
	protected Document loadXMLAsDom(String xml)
	{
		// getBytes uses the platform default charset.
		return loadXMLAsDom(new ByteArrayInputStream(xml.getBytes()));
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
		
		return document;
	}
	
	
	/**
	 * Called only through search with a non-empty keyword. Scans every entry and returns a new
	 * list.
	 */
	@Override
	public Collection<MuscleData> onSearch(String keyword) 
	{
		ArrayList<MuscleData> listSearch = new ArrayList<MuscleData>();
		
		Iterator<MuscleData> iterator = this.mInternalStorage.values().iterator();
		while(iterator.hasNext())
		{
			MuscleData muscleData = iterator.next();
			// Every field starts as a string and getTextContent on an element gives text, so
			// contains never sees null here.
			if(muscleData.getId().contains(keyword) || muscleData.getName().contains(keyword) || muscleData.getAction().contains(keyword) || muscleData.getReferral().contains(keyword))
				listSearch.add(muscleData);
		}		
	    

        return listSearch;
		
	}
	
	/**
	 * Same lookup as getById, giving null for an id that was not loaded.
	 */
	public MuscleData GetDetail(String id) {		
		return mInternalStorage.get(id);
	}

}
