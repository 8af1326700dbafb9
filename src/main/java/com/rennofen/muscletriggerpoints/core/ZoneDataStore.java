/*
 * Builds ZoneData entries keyed by Id from an XML asset, each with a name in the requested
 * language and a list of muscle references. The location given to the base constructor reaches
 * load as the language code. Parsing follows the same pattern as the muscle store, and search
 * matches on Id and Name.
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

public class ZoneDataStore extends FileDataStoreBase<ZoneData>{
		
		/**
		 * Loads the data during construction, through the base constructor.
		 */
		public ZoneDataStore(String fileName,DataStreamProvider streamProvider,String location) {
			super(fileName,streamProvider,location);
		}

	
		/**
		 * Walks root, entry, group and field elements, reading Id and IsFront from each entry.
		 */
		public void load(String languageCode) {
			try {
				InputStream s = this.mStreamProvider.GetDataStreamAsset(this.mFilename);
				// A failed parse gives null here and the next line throws. The catch at the end
				// then stops the load, keeping earlier entries.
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
			            ArrayList<String> muscle = new ArrayList<String>();
			            		            		            
			            for (int j=0; j < nodeChildList.getLength(); j++) {	            	           
			            	
			            	Object itemChild = nodeChildList.item(j); 
							
							if(!(itemChild instanceof Element))
								continue;

							Element nodeChildListElment = (Element)itemChild;
							NodeList aList = nodeChildListElment.getChildNodes();

								for (int k=0; k<aList.getLength(); k++) 
								{
									if (!(aList.item(k) instanceof Element)) 
										continue;

									Element childElment = (Element) aList.item(k);
						            
									// Any element with the requested lang sets name, whatever its
									// tag, and stops the scan of its group. A later group with a
									// matching element overwrites name.
									if (childElment.getAttribute("lang").equals(languageCode)) {
										name = childElment.getTextContent();
										break;
						            }
					                
										// Worked example with languageCode it: a group holds
										// Muscle m1, Text lang=it, then Muscle m2. The result is
										// name from the Text and muscles [m1], because the break
										// skips m2. A Muscle carrying lang=it would be taken as
										// the name instead.
										if (childElment.getNodeName().equals("Muscle"))
										muscle.add(childElment.getTextContent());
								
								}					           
			            	
			            }		           
						
			            ZoneData zoneData = new ZoneData();
			            zoneData.setId(id);
			            zoneData.setFront(isfront);
			            zoneData.setName(name);
			            zoneData.setMuscle(muscle);
			      	           
			            // A repeated Id replaces the earlier entry, so the last one in the file
			            // wins.
			            this.mInternalStorage.put(id,zoneData);				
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
		 * Called only through search with a non-empty keyword. Does a case-sensitive substring
		 * match on Id and Name and returns a new list.
		 */
		@Override
		public Collection<ZoneData> onSearch(String keyword) 
		{
			ArrayList<ZoneData> listSearch = new ArrayList<ZoneData>();
			
			Iterator<ZoneData> iterator = this.mInternalStorage.values().iterator();
			while(iterator.hasNext())
			{
				ZoneData zoneData = iterator.next();
				if(zoneData.getId().contains(keyword) || zoneData.getName().contains(keyword))
					listSearch.add(zoneData);
			}		
		    

	        return listSearch;
			
		}
		
		/**
		 * Same result as getById, giving null for an id that was not loaded.
		 */
		public ZoneData GetDetail(String id) {		
			return mInternalStorage.get(id);
		}
	


}
