/*
 * Collects the column limits that the Citation setters clip to, the two citation type codes, and
 * per-bibType rules for a citation form. These rules decide which fields show, which localized
 * label each field gets, and what medium text describes the item. Every method is static and keyed
 * by an int bib type, and the private constructor keeps the class from being instantiated.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.BibType;

public class CitationSpecs {

	
    // Fields to match the DB length specifications
    public static final int MAX_SIZE_TITLE = 150;
    public static final int MAX_SIZE_AUTHOR = 150;
    public static final int MAX_SIZE_FIRST_NAME = 42;
    public static final int MAX_SIZE_MIDDLE_INITIAL = 5;
    public static final int MAX_SIZE_LAST_NAME = 42;
    public static final int MAX_SIZE_PUBLISHER = 150;
    public static final int MAX_NUMBER_OF_AUTHORS = 3;
    public static final int MAX_SIZE_PUBLISHER_LOCATION = 150;
    public static final int MAX_SIZE_NAME_OF_PERIODICAL = 150;
    public static final int MAX_SIZE_MEDIUM = 50;
    public static final int MAX_SIZE_COPYRIGHT_YEAR = 4;
    public static final int MAX_SIZE_DATE_OF_COMPOSITION = 15;
    
	/**
	 * Stored in Citation.citationType. prePersist uses these values to choose the list-detail
	 * table a new citation links to, and allows a DCPI GUID only with type 1.
	 */
	public static final int CITATION_TYPE_BIB = 0;
	public static final int CITATION_TYPE_DCPI = 1;
	
	private CitationSpecs() {		
	}
	
	
	/**
	 * Returns the medium text for a bib type, or null for any type not listed. Example: (2,
	 * anything) gives PRINT, (5, 112) gives DVD, (5, null) gives FILM, and (7, anything) gives
	 * null.
	 */
	public static String buildMediumDescription(int bibTypeID, Long bibSubTypeID) {

		String result = null;

		switch (bibTypeID) {
		case 2:
			result = BibSubType.MLAMedium.PRINT.asMedium();
			break;
		case 3:
			result = BibSubType.MLAMedium.DIGITAL_FILE.asMedium();
			break;
		case 4:
			result = BibSubType.MLAMedium.PDF.asMedium();
			break;
		// Type 5 starts as FILM and is refined by its sub type. Sub types 111, 112 and 114 give
		// DVD, and 115 gives VIDEOCASSETTE. Sub type 113, any other value, or a null sub type keep
		// FILM.
		case 5:
			result = BibSubType.MLAMedium.FILM.asMedium();
			
			// This guard is needed because the intValue call below would throw on a null sub type.
			if (bibSubTypeID == null) {
				break;
			}
			
			switch (bibSubTypeID.intValue()) {
			case 111:
			case 112:
			case 114:
				result = BibSubType.MLAMedium.DVD.asMedium();
				break;
			case 115:
				result = BibSubType.MLAMedium.VIDEOCASSETTE.asMedium();
				break;
			case 113:
				break;
			default:
				break;
			}
			break;
		case 6:
			result  = BibSubType.MLAMedium.PICTURE.asMedium();
			break;
		case 8:
			result  = BibSubType.MLAMedium.MS.asMedium();
			break;
		case 9:
			result  = BibSubType.MLAMedium.MAP.asMedium();
			break;
		case 11:
			result  = BibSubType.MLAMedium.PRINT.asMedium();
			break;
		case 14:
			result  = BibSubType.MLAMedium.AUDIO_RECORDING.asMedium();
			break;
		case 16:
			result  = BibSubType.MLAMedium.AUDIO_RECORDING.asMedium();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Every type except 5 shows the author fields.
	 */
	public static boolean isAuthorFieldsDisplayable( int bibType ) {
		return bibType != 5;
	}
	
	/**
	 * The publisher shows only for these eight types.
	 */
	public static boolean isPublisherDisplayable( int bibType ) {
		return (bibType == 2 || bibType == 5 || bibType == 3 || bibType == 4 ||
				bibType == 9 || bibType == 11 || bibType == 14 || bibType == 16);
	}
	
	/**
	 * The title shows for every type; the argument is ignored.
	 */
	public static boolean isTitleFieldDisplayable( int bibType ) {
		return true;
	}
	
	public static boolean isCopyrightYearDisplayable( int bibType ) {
		return bibType != 6 && bibType != 8;
	}
	
	public static boolean isPublisherLocationDisplayable( int bibType ) {
		return bibType != 6 && bibType != 8 && bibType != 5 && bibType != 14 && bibType != 16;
	}
	
	public static boolean isDateOfCompositionDisplayable( int bibType ) {
		return bibType == 6 || bibType == 11 || bibType == 8;
	}
	
	/**
	 * Starts from BibType's text for the type and sub type. For types 3, 6, 8, 14 and 16 it
	 * replaces that text with a localized message, though the base lookup still runs for those
	 * types.
	 */
	public static String getBibTypeALT(int bibType, Long bibSubTypeID) {
		
		String value = BibType.getBibTypeALT(bibType, bibSubTypeID);

		switch (bibType) {
		case 3:
			value = MessageHelper.formatMessage ("CitationSpecs_ComputerFile");
			break;
		case 6:
			value = MessageHelper.formatMessage ("CitationSpecs_Picture");
			break;
		case 8:
			value = MessageHelper.formatMessage ("CitationSpecs_Manuscript");
			break;
		case 14:
			value = MessageHelper.formatMessage ("CitationSpecs_SoundRecordingMusical");
			break;
		case 16:
			value = MessageHelper.formatMessage ("CitationSpecs_SoundRecordingNonmusical");
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * The default caption is CitationSpecs_CopyrightYear. Type 11 uses PublicationYear, and types
	 * 14 and 16 use DateOfPublication.
	 */
	public static String getCopyrightYearLabel( int bibType  ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_CopyrightYear");
		
		if (bibType == 11) {
			caption = MessageHelper.formatMessage ("CitationSpecs_PublicationYear");
		}
		else if (bibType == 14 || bibType == 16) {
			caption =  MessageHelper.formatMessage ("CitationSpecs_DateOfPublication");
		}
		
		return caption;
	}

	public static String getDateOfCompositionLabel( int bibType  ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_DateOfComposition");
		
		// Type 8 gets the shorter "Date" caption; every other type keeps DateOfComposition.
		if (bibType == 8) {
			caption = MessageHelper.formatMessage ("CitationSpecs_Date");
		}
		
		return caption;
	}
	
	public static String getFirstAuthorLabel( int bibType  ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_1stAuthor");
		
		// Types 14, 16 and 6 label the first author as an artist. The second and third author
		// labels below follow the same rule.
		if (bibType == 14 || bibType == 16 || bibType == 6) {
			caption = MessageHelper.formatMessage ("CitationSpecs_1stArtist");
		}		
		return caption;
	}	

	public static String getSecondAuthorLabel( int bibType ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_2ndAuthor");
		
		if (bibType == 14 || bibType == 16 || bibType == 6) {
			caption = MessageHelper.formatMessage ("CitationSpecs_2ndArtist");
		}		
		return caption;
	}		
	
	public static String getThirdAuthorLabel( int bibType ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_3rdAuthor");
		
		if (bibType == 14 || bibType == 16 || bibType == 6) {
			caption = MessageHelper.formatMessage ("CitationSpecs_3rdArtist");
		}		
		return caption;
	}		
	
	public static String getPublisherLabel( int bibType  ) {
		
		String caption = MessageHelper.formatMessage ("CitationSpecs_Publisher");
		
		// Types 14 and 16 label the publisher as a manufacturer.
		if (bibType == 14 || bibType == 16) {
			caption = MessageHelper.formatMessage ("CitationSpecs_Manufacturer");
		}
		return caption;
	}
}
