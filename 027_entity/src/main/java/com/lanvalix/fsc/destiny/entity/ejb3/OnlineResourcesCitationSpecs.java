/*
 * Builds sort keys for online-resource citations and holds the field length limits that go with
 * them. The single method joins the non-blank author name parts, falls back to the organization
 * when there are none, appends the title, and passes the text to StringHelper.makeSortKey capped
 * at MAX_SIZE_SORT_KEY.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;

public class OnlineResourcesCitationSpecs {

    /**
     * Holds only static members, so the private constructor blocks instantiation.
     */
    private OnlineResourcesCitationSpecs() {
    }

    /**
     * The length cap that is passed to StringHelper.makeSortKey.
     */
    public static final int MAX_SIZE_SORT_KEY = 420;
    
    public static final int MAX_SIZE_LAST_NAME = 42;
    public static final int MAX_SIZE_FIRST_NAME = 42;
    public static final int MAX_SIZE_MIDDLE_INITIAL = 5;
    public static final int MAX_SIZE_ORGANIZATION = 150;
    /**
     * The same 150 that OnlineResourcesCitation.setTitle uses as its truncation limit.
     */
    public static final int MAX_SIZE_TITLE = 150;
    public static final String MAX_SIZE_TITLE_SUFFIX = "...";
    
    /**
     * Example: author 1 last name "Smith", first name "Ann", every other author field blank, and
     * title "Web Guide" give the text "Smith Ann Web Guide", which then goes to makeSortKey.
     */
    public static String makeSortKeyForOnlineResourcesCitation(OnlineResourcesCitationVO citation) {
    	StringBuffer result = new StringBuffer();
    	if (citation != null) {
	    	// Each non-blank part gets one trailing space so the parts stay separated, and a blank
	    	// or whitespace-only part adds nothing.
	    	result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor1LastName()) ? "" : citation.getAuthor1LastName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor1FirstName()) ? "" : citation.getAuthor1FirstName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor1MiddleInitial()) ? "" : citation.getAuthor1MiddleInitial() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor2LastName()) ? "" : citation.getAuthor2LastName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor2FirstName()) ? "" : citation.getAuthor2FirstName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor2MiddleInitial()) ? "" : citation.getAuthor2MiddleInitial() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor3LastName()) ? "" : citation.getAuthor3LastName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor3FirstName()) ? "" : citation.getAuthor3FirstName() + " ");
	        result.append(StringHelper.isEmptyOrWhitespace(citation.getAuthor3MiddleInitial()) ? "" : citation.getAuthor3MiddleInitial() + " ");
	        
	        // Length zero here means all nine author fields were blank, so only then is the
	        // organization used. With organization "Archive Society" and title "Maps", the text is
	        // "Archive Society Maps".
	        if (result.length() == 0) {
	            //then there were no author info fields, so add the organization
	            result.append(StringHelper.isEmptyOrWhitespace(citation.getOrganization()) ? "" : citation.getOrganization() + " ");
	        }
	
	        // The title is only checked for null, so a whitespace title is appended as is, with no
	        // trailing space.
	        result.append(citation.getTitle()!=null ? citation.getTitle() : "");
    	}
        // A null citation leaves the buffer empty, so makeSortKey receives the empty string.
        return StringHelper.makeSortKey(result.toString(), MAX_SIZE_SORT_KEY);
    }
}
