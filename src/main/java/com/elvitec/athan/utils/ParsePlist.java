/*
 * Reads a compiled XML resource laid out as plist dictionaries and returns one string map per dict
 * element, in the order their end tags appear. getProductsPlistValues walks the pull-parser events
 * and pairs each key text with the string text that follows it.
 */
package com.elvitec.athan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ParsePlist {
	Context context;
	private int resID;
	
	public ParsePlist(Context context, int resID){
		this.context = context;
		this.resID = resID;

	}
	/**
	 * Each call reopens the resource and closes the parser at the end; on a parse or I/O error,
	 * the maps completed so far are returned.
	 */
	public List<HashMap<String, String>> getProductsPlistValues() {
		Resources res = context.getResources();
		XmlResourceParser xml = res.getXml(resID);
		HashMap<String, String> map = new HashMap<String, String>();
		List<HashMap<String, String>> pairs = new ArrayList<HashMap<String, String>>();
		
		String key = null;
		int currentEvent;
		// isKey marks that a key was seen, and isString then marks its string value; both reset
		// once the pair is stored.
		boolean isKey = false;
		boolean isString = false;
		
        try {
			currentEvent = xml.getEventType();
			while (currentEvent != XmlResourceParser.END_DOCUMENT)
	        {
				switch(currentEvent)
	            {
	            case XmlResourceParser.START_DOCUMENT:
					break;
	            case XmlResourceParser.START_TAG:
					if(xml.getName().equals("key")) {
						isKey = true;
						isString = false;
					}
					if(xml.getName().equals("string")){
						isString = true;
					}
	            	break;
	            case XmlResourceParser.END_TAG:
	            	// Ending a dict stores the current map, even an empty one, and starts a fresh
	            	// map for the next dict.
	            	if(xml.getName().equals("dict")){
						pairs.add(map);
						map = new HashMap<String, String>();
	            	}
	            	break;
	            case XmlResourceParser.TEXT:
					if(isKey && !isString){
						key = xml.getText();
					}
					if(isString && isKey){
						map.put(key, xml.getText());
						isKey = false;
						isString = false;
					}
					
	            	break;
	            }
				currentEvent = xml.next();
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}

		return pairs;
	}
	
}
