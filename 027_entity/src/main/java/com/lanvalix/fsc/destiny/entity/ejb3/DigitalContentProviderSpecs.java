/*
 * Static support for the digital content provider feature. It builds the download URL for the
 * provider archive and reads retry and timeout settings from system properties, each with a
 * default. It also matches a title's MARC record against the stored detection rules.
 * getMatchingDigitalContentProvider loads every rule for the record's material type, walks the
 * rule's tags and subfields, and returns the provider of the first rule whose detection data is a
 * prefix of the trimmed subfield data; linkProviderToTitle then stores or clears that provider key
 * on a BibLibrary.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

/**
 * DigitalContentProviderSpecs holds the download settings for the digital content provider data and
 * matches titles against the known providers.
 * Notes:
 * 	This is a non-instantiatable class that contains only static methods.
 */
public class DigitalContentProviderSpecs {
	public static final String DOWNLOAD_CONTENT_TYPE = "application/zip";
	
	/**
	 * The host and port keys are declared here, but getDownloadURL takes host and port from the
	 * client configuration instead.
	 */
	public static final String PROPERTY_DOWNLOAD_HOST = "DIGITAL_CONTENT_PROVIDER_DOWNLOAD_HOST";
    public static final String PROPERTY_DOWNLOAD_PORT = "DIGITAL_CONTENT_PROVIDER_DOWNLOAD_PORT";
    public static final String PROPERTY_DOWNLOAD_PATH = "DIGITAL_CONTENT_PROVIDER_DOWNLOAD_PATH";
    public static final String PROPERTY_DOWNLOAD_RETRY_COUNT = "DIGITAL_CONTENT_PROVIDER_DOWNLOAD_RETRY_COUNT";
    public static final String PROPERTY_DOWNLOAD_TIMEOUT_MILLIS = "DIGITAL_CONTENT_PROVIDER_DOWNLOAD_TIMEOUT_MILLIS";
    public static final String DEFAULT_DOWNLOAD_PATH = "/public/rest/digitalProviders/providers.zip";
    public static final int DEFAULT_DOWNLOAD_RETRY_COUNT = 3;
    public static final int DEFAULT_DOWNLOAD_TIMEOUT_MILLIS = 30000; //30 seconds
    
    public static final int MAX_LENGTH_NAME = 100;
    public static final int MAX_LENGTH_DETECTION_DATA = 100;
    public static final int MAX_LENGTH_URL = 256;
    public static final int MAX_LENGTH_DESCRIPTION = 2048;
    public static final int MAX_LENGTH_NAME_SORT_KEY = 300;
    public static final String HTTP_HEADER_LAST_MODIFIED = "Last-Modified";

    public final static String CUSTOM_TEMPLATE_KEY = "CUSTOM";
    public static final Long DEFAULT_CUSTOM_CLASSIC_DESTINY_TEMPLATE_ID = -1L;
    public static final Long DEFAULT_CUSTOM_QUEST_TEMPLATE_ID = -2L;
    public static final Long DEFAULT_CUSTOM_TEXT_TEMPLATE_ID = -3L;
	private static DestinyLogger logger = new DestinyLogger("DigitalContentProviderSpecs", DigitalContentProviderSpecs.class);

    // not instantiable
    private DigitalContentProviderSpecs(){}
    
    
    public static final URL getDownloadURL() throws MalformedURLException {
        final ClientConfiguration cc = ClientFactory.getConfiguration("dcpi");
        final StringBuilder url = new StringBuilder();
        url.append("http://");
        url.append( cc.getHost() );
        url.append(":");
        url.append( cc.getPort() );
        url.append( System.getProperty( DigitalContentProviderSpecs.PROPERTY_DOWNLOAD_PATH, DigitalContentProviderSpecs.DEFAULT_DOWNLOAD_PATH ) );
    	return new URL( url.toString() );
    }
    
    public static final int getDownloadRetryCount(){
        // Integer.getInteger falls back to the default when the property is absent or is not a
        // parsable integer.
        return Integer.getInteger( DigitalContentProviderSpecs.PROPERTY_DOWNLOAD_RETRY_COUNT, DigitalContentProviderSpecs.DEFAULT_DOWNLOAD_RETRY_COUNT );
    }
    
    public static final int getDownloadTimeoutMillis(){
        return Integer.getInteger( DigitalContentProviderSpecs.PROPERTY_DOWNLOAD_TIMEOUT_MILLIS, DigitalContentProviderSpecs.DEFAULT_DOWNLOAD_TIMEOUT_MILLIS );
    }
    
    
    /**
     * Connects the requested title with and known digital content provider. If known provider matched, will set the
     * 	BibLibrary's DigitalContentProviderID attribute and persist.
     */
    public static DigitalContentProviderVO linkProviderToTitle(BibLibrary bl, BibMarc marc) throws BaseException{
        // Matching runs even when bl is null, and the result is returned either way.
        DigitalContentProviderVO result = getMatchingDigitalContentProvider(marc);
        if(bl != null){
            if(result != null){
    		    bl.setDigitalContentProviderID( result.getDigitalContentProviderID() );
                // Only a match is persisted here; with no match, an existing link is cleared on
                // the object but EJBHelper.update is not called.
                EJBHelper.update( bl );
            }else if(bl.getDigitalContentProviderID() != null){
                bl.setDigitalContentProviderID(null);
            }
        }
        return result;
    }
    
    public static DigitalContentProviderVO getMatchingDigitalContentProvider(BibMarc marc) throws BaseException{
		List<Subfield> subfields;
		List<SubfieldTag> tags;
		DigitalContentProviderVO vo = null;

		// The order of these rules decides the winner, because the loops stop at the first match.
		Collection<DigitalContentProviderMatchData> providers = DigitalContentProviderMatchData.findAllByBibType( marc.getMaterialType() );
		
		for( DigitalContentProviderMatchData p : providers ) {

			tags = marc.getAllTags( p.getTagNumber() );
			for( SubfieldTag tag : tags ) {
				
				subfields = tag.getSubfields( p.getSubfield() );

				for( Subfield subfield : subfields ) {
					//get vo;
					String subfieldData = subfield.getData() == null ? null : subfield.getData().trim();
					
					// Prefix test: detection data "abc" matches subfield data " abcdef " once it
					// is trimmed to "abcdef".
					if( subfieldData != null && subfieldData.startsWith( p.getDetectionData() ) ) {
	    				try {
							// A rule whose provider no longer exists ends the search with a
							// BaseException rather than moving on to later rules.
							vo = DigitalContentProvider.findByPrimaryKey(p.getDigitalContentProviderID()).getDigitalContentProviderVO();
						} catch (FinderException ex) {
							throw new BaseException("Unable to find content provider: " + p.getDigitalContentProviderID(), ex);
						}
	    				// This leaves only the subfield loop; the checks below carry the stop
	    				// through the tag and rule loops.
	    				break;
					}
				}

				if( vo != null ) {
					break;
				}
			}

			if( vo != null ) {
				break;
			}
		}
        return vo;
    }
}
