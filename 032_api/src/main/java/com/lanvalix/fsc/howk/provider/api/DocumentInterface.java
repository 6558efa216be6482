/*
 * Read-only view of one document that a provider returns: its identifiers, the adapter's relevance
 * score, availability, acquisition date, browse classifiers, and the display name, description and
 * URLs. Implementations supply every value, and nothing in the interface sets them.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;

import java.util.Date;
import java.util.List;

public interface DocumentInterface 
{
	public String 						getDocumentID(); 
	public String						getAppPrimaryKey(); 
	public float						getAdapterRelevance();			    // The relevance of the document on the scale 0-1 as determined by the remote provider adapter
	public AvailabilityStatus 			getAvailabilityStatus(); 
	public Date   						getAcquisitionDate();   		    // Acquisition Date (EnDocument)
	public List<String> 				getAlternateIds(); 
	public List<BrowseClassifier> 		getClassifiers();
	
	public String						getName(); 
	public String 						getDescription(); 
	public String						getLogoURL(); 
	public String						getLaunchURL();
}
