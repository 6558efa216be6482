/*
 * Serves version 9 under /ud/v9 by reusing the whole inherited chain and replacing two steps. The
 * first is the browse conversion that browse_v5 calls after the facade returns. The second is the
 * mapping from a bib type, subtype, resold material type and alternate id to a UDMaterialType. The
 * browse override keeps the v5 branch order but adds two things: a second LIGHTBOX_V9 classifier
 * for resold material type 2, and an AUDIOBOOK rule for subtype 161. The material-type override
 * checks the resold code first and returns at once, so the bib type and subtype count only for
 * rows whose resold code is -1. The two overrides read different signals and can disagree for the
 * same row.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseResults;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBrowseVO;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface9;
import com.lanvalix.fsc.howk.provider.api.UDAvailabilityVO_v9;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResultVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResult_v5;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.Provider;

/**
 * Inherits token checking, facade access and the browse endpoint itself; only the overridden
 * conversion and mapping change the v9 output.
 */
@Path("/ud/v9")
@Provider
public class UniversalDiscoveryService9 extends UniversalDiscoveryService8 implements ProviderInterface9
{
	/**
	 * Same loop as the v5 version: one VO per facade row in facade order, with zero or one local
	 * id. Every row gets one classifier except resold rows with material type 2, which get two.
	 */
	@Override
        UDBrowseResult_v5 toBrowseResult(UniversalDiscoveryBrowseVO inputVO)
        {
        UDBrowseResult_v5 result = new UDBrowseResult_v5();

        result.setCacheVersion( inputVO.getCacheVersion() );
        result.setUnModified( inputVO.isUnModified() );

        for (UniversalDiscoveryBrowseResults udBrowseResult : inputVO.getUdBrowseResults())
            {
            List<String> localIDs = new ArrayList<String>();
            if (udBrowseResult.getAlternateId() != null)
                localIDs.add(udBrowseResult.getAlternateId());
            
            List<BrowseClassifier> browseClassifiers = new ArrayList<BrowseClassifier>();
            // Interactive ebooks cannot be distinguished by bibType alone.
            // An interactive ebook has a bib subtype of 157
            if (udBrowseResult.getBibSubType() == 157){
            	// Subtype 157 is tested on its own, whatever the bib type. A bib type 2 row with
            	// subtype 157 is classified INTERACTIVE_EBOOK here, while the material mapping
            	// below gives it UNKNOWN because 157 is only listed under type 3.
            	browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            } 
            else{
            	// These resold tests use the boolean resold flag, not the -1 sentinel that the
            	// material mapping checks, so the two can disagree when the flag and the code do
            	// not match.
            	if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==1){
            		browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            	} else {
            		// Resold material type 0 is the only resold value that yields AUDIOBOOK.
            		if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==0){
            			browseClassifiers.add(BrowseClassifier.AUDIOBOOK);
            		} else{
            			// For resold type 2 the list gets LIGHTBOX_V9 first and INTERACTIVE_EBOOK
            			// second. Clients that read only the first entry therefore see
            			// LIGHTBOX_V9.
            			if (udBrowseResult.isResoldShelfBib() && udBrowseResult.getResoldMaterialType()==2){
            				browseClassifiers.add(BrowseClassifier.LIGHTBOX_V9);
            				browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            			}
            			else if (udBrowseResult.isResoldShelfBib()) {
            				// Any other resold material type, for example 7, falls back to
            				// INTERACTIVE_EBOOK alone.
            				browseClassifiers.add(BrowseClassifier.INTERACTIVE_EBOOK);
            			} else {
            				// Non-resold subtype 161 gives AUDIOBOOK before bib type is looked at,
            				// so it wins over the ebook and unknown rules below whatever the bib
            				// type is.
            				if (udBrowseResult.getBibSubType() == 161){
            					browseClassifiers.add(BrowseClassifier.AUDIOBOOK);
            				} else{
            					// The null check keeps contains from running on a missing
            					// alternate id. A bib type 16 row whose alternate id contains the
            					// substring gives AUDIOBOOK.
            					if (udBrowseResult.getBibType() == 16 && udBrowseResult.getAlternateId() != null && udBrowseResult.getAlternateId().contains("ktsid")) {
                					browseClassifiers.add(BrowseClassifier.AUDIOBOOK);
            					} else{
            						// Bib type 4 gives EBOOK whether or not an alternate id is
            						// present. Every other remaining row, such as bib type 16
            						// without the substring, gives UNKNOWN.
            						if (udBrowseResult.getBibType() == 4){
            							browseClassifiers.add(BrowseClassifier.EBOOK);
                					} else {
                						browseClassifiers.add(BrowseClassifier.UNKNOWN);     
                                    }
                				}
                            }
                        }
                    }
               }
            }

            // The VO type is still the v5 one; only the contents of the classifier list differ
            // from the parent's conversion.
            UDBrowseResultVO_v5 browseResultVO =
                new UDBrowseResultVO_v5(
                        udBrowseResult.getDocumentId(),
                        udBrowseResult.getAppPrimaryKey(),
                        localIDs, browseClassifiers,
                        udBrowseResult.getAcquisitionDate());

            // Appended in iteration order, matching the facade's row order.
            result.addBrowseResult(browseResultVO);
            }
        return result;
    }
	/*
        * Maps a Destiny bib type and subtype to the Universal Discovery material type.
        */
        @Override
        protected UDMaterialType universalDiscoveryMaterialTypeForDestinyMaterialType(int materialTypeCode, Long subTypeCode, int resoldMaterialTypeCode, String alternateId) {
		UDMaterialType materialTypeToReturn = null;

		// Starting at UNKNOWN is what makes an unmatched subtype come out as UNKNOWN. The inner
		// switches have no default, so, for example, bib type 2 with subtype 150 leaves this value
		// untouched.
		materialTypeToReturn = UDMaterialType.UNKNOWN;

                // Resold shelf bibs are mapped by their resold material type.
                 if (resoldMaterialTypeCode != -1)
                 {
                  // A resold code other than -1 decides the result alone. Codes 0, 1 and 2 map to
                  // the three resold types, and any other value, for example 5, maps to
                  // COMPUTER_INTERACTIVE_MULTIMEDIA.
                  if (resoldMaterialTypeCode == 0)
                    {
                        materialTypeToReturn = UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK;
                    }
                    else if (resoldMaterialTypeCode == 1)
                    {
                        materialTypeToReturn = UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE;
                    }
                    else if (resoldMaterialTypeCode == 2)
                    {
                    	materialTypeToReturn = UDMaterialType.RESOLD_MATERIAL_TYPE_LIGHTBOX_V9;
                    }
                    else{
                    	materialTypeToReturn = UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA;
                    }
                    // Returning here skips the switch below, so for resold rows the bib type,
                    // subtype and alternate id are never read.
                    return materialTypeToReturn;
                }
		// Codes without a listed case, for example 0 or 18, reach the default and return UNKNOWN.
		// Types 1, 6, 7, 8, 10, 11, 12, 13 and 17 ignore the subtype entirely.
		switch (materialTypeCode) {
			case 13:
				materialTypeToReturn = UDMaterialType.OBJECT;
				break;
			case 1:
				materialTypeToReturn = UDMaterialType.ARCHIVE;
				break;
			case 2:
				// Only a null subtype gives the generic parent type. A non-null subtype must match
				// one of the listed cases or the result stays UNKNOWN, the same pattern used by
				// every subtype switch below.
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.BOOK;
				}
				else {
					// intValue is called only after the null check above, so a null subtype never
					// reaches this switch.
					switch (subTypeCode.intValue()) {
						case 137:
							materialTypeToReturn = UDMaterialType.BOOK_HARDCOVER;
							break;
						case 138:
							materialTypeToReturn = UDMaterialType.BOOK_PAPERBACK;
							break;
						case 139:
							materialTypeToReturn = UDMaterialType.BOOK_PICTURE_BOOK;
							break;
						case 140:
							materialTypeToReturn = UDMaterialType.BOOK_REFERENCE_DICTIONARY;
							break;
						case 141:
							materialTypeToReturn = UDMaterialType.BOOK_REFERENCE_ENCYCLOPEDIA;
							break;
						case 142:
							materialTypeToReturn = UDMaterialType.BOOK_REFERENCE_OTHER;
							break;
						case 143:
							materialTypeToReturn = UDMaterialType.BOOK_OTHER;
							break;
						case 154:
							materialTypeToReturn = UDMaterialType.BOOK_LARGE_PRINT;
							break;
						case 155:
							materialTypeToReturn = UDMaterialType.BOOK_BRAILLE;
							break;
					}
				}
				break;
			case 3:
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.COMPUTER;
				}
				else {
					switch (subTypeCode.intValue()) {
						case 101:
							materialTypeToReturn = UDMaterialType.COMPUTER_ARCHIVE;
							break;
						case 102:
							materialTypeToReturn = UDMaterialType.COMPUTER_DOCUMENT;
							break;
						case 103:
							materialTypeToReturn = UDMaterialType.COMPUTER_EXECUTABLE;
							break;
						case 104:
							materialTypeToReturn = UDMaterialType.COMPUTER_MEDIA_FILE;
							break;
						case 123:
							materialTypeToReturn = UDMaterialType.COMPUTER_OTHER;
							break;
						case 156:
							materialTypeToReturn = UDMaterialType.COMPUTER_GAME;
							break;
                                                // This is the one place subtype 157 maps to
                                                // something other than UNKNOWN; under any other bib
                                                // type the same subtype gives UNKNOWN.
                                                case 157:
                                                        materialTypeToReturn = UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA;
                                                        break;
					}
				}
				break;
			case 12:
				materialTypeToReturn = UDMaterialType.NETLIBRARY;
				break;
			case 5:
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.FILM;
				}
				else {
					switch (subTypeCode.intValue()) {
						case 111:
							materialTypeToReturn = UDMaterialType.FILM_BLURAY_DISC;
							break;
						case 112:
                                                        materialTypeToReturn = UDMaterialType.FILM_DVD;
                                                        break;
						case 113:
							materialTypeToReturn = UDMaterialType.FILM_FILMSTRIP;
							break;
						case 114:
							materialTypeToReturn = UDMaterialType.FILM_HD_DVD;
							break;
						case 115:
							materialTypeToReturn = UDMaterialType.FILM_VHS;
							break;
						case 116:
							materialTypeToReturn = UDMaterialType.FILM_VIDEO_CD;
							break;
						case 124:
							materialTypeToReturn = UDMaterialType.FILM_FILM;
							break;
						case 125:
							materialTypeToReturn = UDMaterialType.FILM_SONY_PRODATA;
							break;
						case 126:
							materialTypeToReturn = UDMaterialType.FILM_TRANSPARENCY;
							break;
						case 127:
							materialTypeToReturn = UDMaterialType.FILM_VIDCAST;
							break;
						case 128:
							materialTypeToReturn = UDMaterialType.FILM_OTHER;
							break;
						case 158:
							materialTypeToReturn = UDMaterialType.FILM_PLAYAWAY_VIEW;
							break;
						case 159:
							materialTypeToReturn = UDMaterialType.FILM_STREAMING_VIDEO;
							break;
						case 160:
							materialTypeToReturn = UDMaterialType.FILM_PODCAST;
							break;
					}
				}
				break;
			case 6:
				materialTypeToReturn = UDMaterialType.GRAPHIC;
				break;
			case 7:
				materialTypeToReturn = UDMaterialType.KIT;
				break;
			case 8:
				materialTypeToReturn = UDMaterialType.LANGUAGE;
				break;
			case 9:
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.MAP;
				}
				else {
					switch (subTypeCode.intValue()) {
						case 144:
							materialTypeToReturn = UDMaterialType.MAP_MAPS;
							break;
						case 145:
							materialTypeToReturn = UDMaterialType.MAP_GLOBES;
							break;
						case 146:
							materialTypeToReturn = UDMaterialType.MAP_ATLASES;
							break;
						case 147:
							materialTypeToReturn = UDMaterialType.MAP_OTHER;
							break;
					}
				}
				break;
			case 10:
				materialTypeToReturn = UDMaterialType.MIXED;
				break;
			case 11:
				materialTypeToReturn = UDMaterialType.MUSIC;
				break;

			case 4:
				// An empty alternate id gives EBOOK, and any other alternate id gives
				// LANVALIX_EBOOK. This case calls isEmpty while the type 16 case calls
				// isEmptyOrWhitespace, so the two can treat the same whitespace-only id
				// differently.
				if (StringHelper.isEmpty(alternateId)) {
					materialTypeToReturn = UDMaterialType.EBOOK;
				}
				else {
					// Use different generic material type for Lanvalix ebook
					materialTypeToReturn = UDMaterialType.LANVALIX_EBOOK;
				}
				break;
			case 16:
				// With no subtype, the alternate id alone picks between the generic non-musical
				// recording and LANVALIX_AUDIO_BOOK. Unlike the browse rule, no particular
				// substring is needed.
				if (subTypeCode == null) {
					if (StringHelper.isEmptyOrWhitespace(alternateId)) {
						materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL;
					}
					else {
						materialTypeToReturn = UDMaterialType.LANVALIX_AUDIO_BOOK;
					}
				}
				else {
					switch (subTypeCode.intValue()) {
						case 105:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_AUDIO_CASSETTE;
							break;
						case 106:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_COMPACT_DISC;
							break;
						case 107:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_DIGITAL_AUDIO_TAPE;
							break;
						case 108:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_DVD_A;
							break;
						case 109:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_MINIDISC;
							break;
						case 110:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_SUPER_AUDIO_CD;
							break;
						case 129:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_PODCAST;
							break;
						case 130:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_MP3;
							break;
						case 131:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_MP4;
							break;
						case 132:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_OTHER;
							break;
						case 153:
							materialTypeToReturn = UDMaterialType.RECORDING_NON_MUSICAL_PLAYAWAY;
							break;
						// The same subtype 161 that the browse conversion classifies as AUDIOBOOK;
						// here it counts only under bib type 16, and under other bib types it
						// gives UNKNOWN.
						case 161:
							materialTypeToReturn = UDMaterialType.GENERIC_AUDIO_BOOK_V4;
							break;
					}
				}
				break;
			case 15:
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.SERIAL;
				}
				else {
					switch (subTypeCode.intValue()) {
						case 148:
							materialTypeToReturn = UDMaterialType.SERIAL_JOURNAL;
							break;
						case 149:
							materialTypeToReturn = UDMaterialType.SERIAL_MAGAZINE;
							break;
						case 150:
							materialTypeToReturn = UDMaterialType.SERIAL_NEWSPAPER;
							break;
						case 151:
							materialTypeToReturn = UDMaterialType.SERIAL_OTHER;
							break;
					}
				}
				break;

			case 14:
				if (subTypeCode == null) {
					materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL;
				}
				else {
					switch (subTypeCode.intValue()) {
						case 117:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_AUDIO_CASSETTE;
							break;
						case 118:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_COMPACT_DISC;
							break;
						case 119:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_DIGITAL_AUDIO_TAPE;
							break;
						case 120:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_DVD_A;
							break;
						case 121:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_MINIDISC;
							break;
						case 122:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_SUPER_AUDIO_CD;
							break;
						case 133:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_PODCAST;
							break;
						case 134:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_MP3;
							break;
						case 135:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_MP4;
							break;
						case 136:
							materialTypeToReturn = UDMaterialType.RECORDING_MUSICAL_OTHER;
							break;
					}
				}
				break;
			case 17:
				materialTypeToReturn = UDMaterialType.EQUIPMENT;
				break;
			default:
				materialTypeToReturn = UDMaterialType.UNKNOWN;
		}

		// Always non-null, because every path leaves either a matched constant or the initial
		// UNKNOWN.
		return materialTypeToReturn;
	}
        
        
        public UDAvailabilityVO_v9 retrieveAvailability(@PathParam ("locationId") String locationId,
                                                        @PathParam ("userScopeKey") String userScopeKey,
                                                        @QueryParam ("token") String token) throws UniversalDiscoveryServiceException {
	return null;
}

	
}
