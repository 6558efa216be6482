/*
 * Lists browse categories, each with a fixed integer id, and maps an id back to its constant,
 * using UNKNOWN when nothing matches.
 */
package com.lanvalix.fsc.howk.provider.api.enums;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public enum BrowseClassifier {
	AUDIOBOOK(0),
	EBOOK(1),
	INTERACTIVE_EBOOK(2),
	DIGITAL_RESOURCE(3),
	LIGHTBOX_V9(4),
	UNKNOWN (-1);

	
	private int id;
	
	private BrowseClassifier(int id){
		this.id=id;
	}
	
	public int getId(){
		return id;
	}
	
	public static BrowseClassifier findById(final int id) {
		// Starts as UNKNOWN, so an unmatched id such as 7 returns it. The loop stops at the first
		// constant whose id equals the argument.
		BrowseClassifier result=UNKNOWN;
		for (int i = 0; i < values().length; i++) {
			if(values()[i].id==id){
				result=values()[i];
				break;
			}
		}
		
		return result;
	}
	
	
	
	

}
