package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.CreateException;

/**
 * Used for specifying types of Visual Search trees.
 * 
 * The VisualSearchTree table has a column for specifying the type of the node
 * in the visual search tree. The types are:
 * TYPE_UNDEFINED (-1)
 *   Used to specify the node is just a place holder and not a
 *   real group or element.
 * TYPE_GROUP
 *   Specifies a group of ELEMENTS
 * TYPE_ELEMENT-SEARCH
 *   Specifies an ELEMENT with search parameters.
 * TYPE_ELEMENT-URL
 *   Specifies an ELEMENT with URL hyperlink parameters.
 * TYPE_ELEMENT-CATEGORY
 *   Specifies an ELEMENT with category parameters.
 * TYPE_ELEMENT-PUBLIC-LIST
 *   Specifies an ELEMENT with public list parameters.
 */
public class VisualSearchSpecs 
{
	/*
	 * Node types
	 */
	public static final int TYPE_UNDEFINED = -1;
	/**
	 * These values are stored in the nodeType column, so renumbering one changes the meaning of
	 * existing rows.
	 */
	public static final int TYPE_GROUP = 0;
	public static final int TYPE_ELEMENT_SEARCH = 1;
	public static final int TYPE_ELEMENT_URL = 2;
	public static final int TYPE_ELEMENT_CATEGORY = 3;
	public static final int TYPE_ELEMENT_PUBLIC_LIST = 4;
	
	/*
	 * Parameter names
	 */
	public static final String TITLE = "TITLE";
	/**
	 * Parameter keys. Several stored strings differ from the constant's name, for example
	 * READING_PROGRAM_LEVEL_FROM is "RPLFROM". Always look keys up through the constant.
	 */
	public static final String TITLE_SEARCH_TYPE = "TITLE_SEARCH_TYPE";
	public static final String AUTHOR = "AUTHOR";
	public static final String AUTHOR_SEARCH_TYPE = "AUTHOR_SEARCH_TYPE";
	public static final String SUBJECT = "SUBJECT";
	public static final String SUBJECT_SEARCH_TYPE = "SUBJECT_SEARCH_TYPE";
	public static final String SERIES = "SERIES";
	public static final String SERIES_SEARCH_TYPE = "SERIES_SEARCH_TYPE";
	public static final String READING_PROGRAM_LEVEL_FROM = "RPLFROM";
	public static final String READING_PROGRAM_LEVEL_TO = "RPLTO";
	public static final String READING_PROGRAM_POINT_VALUE_FROM = "RPPVFROM";
	public static final String READING_PROGRAM_POINT_VALUE_TO = "RPPVTO";
	public static final String READING_PROGRAM_TYPE = "RPTYPE";
	public static final String FORMAT_TYPE = "FMT_TYPE";
	public static final String MATERIAL_TYPE = "MATERIALTYPE";
	public static final String MATERIAL_SUB_TYPE = "MATERIALSUBTYPE";
	public static final String SEARCH_ONLY_LANVALIX_EBOOKS = "SEARCHONLYFOLLETTEBOOKS";
	public static final String PUB_YEAR = "PUBYEAR";
	public static final String PUB_YEAR_RANGE = "PUBYEARRANGE";
	public static final String LEXILE_CODE = "LEXILECODE";
	public static final String LEXILE_FROM = "LEXILEFROM";
	public static final String LEXILE_TO = "LEXILETO";
	public static final String FOUNTAS_PINNELL_FROM = "FOUNTASPINNELLFROM";
	public static final String FOUNTAS_PINNELL_TO = "FOUNTASPINNELLTO";
	public static final String INTEREST_GRADE_LEVEL_FROM = "INTERESTGRADELEVELFROM";
	public static final String INTEREST_GRADE_LEVEL_TO = "INTERESTGRADELEVELTO";
	public static final String READING_GRADE_LEVEL_FROM = "READINGGRADELEVELFROM";
	public static final String READING_GRADE_LEVEL_TO = "READINGGRADELEVELTO";
	public static final String VSREADINGPROGRAMWANTED = "VSREADINGPROGRAMWANTED";
	public static final String ONE_SEARCH_DATABASES = "ONESEARCHDATABASES";
	public static final String ONE_SEARCH_SELECTED_DATABASE = "ONESEARCHSELECTEDDATABASE";
	public static final String USEONESEARCH = "USEONESEARCH";
	public static final String CALL_NUMBER_RANGE_FROM = "CALLNUMBERRANGEFROM";
	public static final String CALL_NUMBER_RANGE_TO = "CALLNUMBERRANGETO";
	public static final String SITE_TYPE = "SITE_TYPE";
	public static final String SITE_ID = "SITE_ID";
	public static final String MEDIA_SEARCH_TYPE = "MEDIASEARCHTYPE";
	public static final String MEDIA_SEARCH_SITE_ID = "MEDIASEARCHSITEID";
	public static final String AWARDS_GROUP_ID = "AWARDSGROUPID";
	public static final String AWARDS_NAME_ID = "AWARDSNAMEID";
	public static final String CIRC_TYPE_GROUP = "CIRCTYPES";
	public static final String CIRC_TYPE = "CIRCTYPE";

	
	/**
	 * Holds only constants and static helpers and is never instantiated.
	 */
	private VisualSearchSpecs()
	{
	}
	
	/**
	 * Convenience method for creating a VisualSearch instance. Wraps the
	 * CreateException thrown by VisualSearch.create() in a BaseException.
	 * @return VisualSearch
	 */
	public static VisualSearch createInstance(Long siteID, Long parentID) throws BaseException
	{
		// Holds null only until create returns, since any CreateException is rethrown.
		VisualSearch obj = null;	
		try
		{
			obj = VisualSearch.create(siteID,parentID);
		}
		catch(CreateException ex)
		{
			throw new BaseException("Failure Creating instance of 'VisualSearch' for site:" + siteID + " parentID:" + parentID,ex);
		}
		return obj;
	}
		
	
	/**
	 * Translates a VisualSearchSpecs.TYPE_XXXX node type into the matching
	 * search history search type.
	 */
	public static int translateToSearchHistorySearchType(int visualSearchSpecs_TypeElement)
	{
		// CATEGORY (3) gives 8, PUBLIC_LIST (4) gives 9 and URL (2) gives 7. Every other value,
		// including TYPE_ELEMENT_SEARCH, TYPE_GROUP and TYPE_UNDEFINED, gives 6.
		int result;
		switch(visualSearchSpecs_TypeElement)
		{
			case TYPE_ELEMENT_CATEGORY:
				result = 8;
				break;
			case TYPE_ELEMENT_PUBLIC_LIST:
				result = 9;
				break;
			case TYPE_ELEMENT_URL:
				result = 7;
				break;
			// Unknown node types also land here and are not reported as errors.
			default:
				result = 6;
				break;
		}
		return result;
	}
}
