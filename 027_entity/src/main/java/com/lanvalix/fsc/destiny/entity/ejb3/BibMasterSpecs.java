package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.destiny.util.xml.XMLData;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.FinderException;

public class BibMasterSpecs {
    
    /**
     * Supported Collection Types for Bibliographic Records
     */
    public static final int COLLECTION_TYPE_UNDEFINED  = -1;
    /**
     * These values are written directly into SQL by buildCollectionQueryClause and compared with
     * the collectionType column. Renumbering them changes which rows those queries match.
     */
    public static final int COLLECTION_TYPE_LIBRARY    = 0; 
    public static final int COLLECTION_TYPE_TEXTBOOK   = 1;
    public static final int COLLECTION_TYPE_MEDIA      = 2;
    public static final int COLLECTION_TYPE_WPE        = 3; //web path
    public static final int COLLECTION_TYPE_ASSET      = 4;
    
    
    /**
     * DB Max size of fields in entity BibMaster
     */
    public static final int MAX_DISPLAYABLE_TEXT           = 400;
    public static final int MAX_SIZE_TITLE                 = 150;
    public static final int MAX_SIZE_TITLE_SORT_KEY        = 150;
    public static final int MAX_SIZE_AUTHOR                = 150;
    public static final int MAX_SIZE_AUTHOR_SORT_KEY       = 150;
    public static final int MAX_SIZE_EDITION               = 150;
    public static final int MAX_SIZE_EDITION_SORT_KEY      = 150;
    public static final int MAX_SIZE_PUBLISHER             = 150;
    public static final int MAX_SIZE_PUBLISHER_SORT_KEY    = 150;
    public static final int MAX_SIZE_MULTI_TP_ISBN         = 140;
    public static final int MAX_SIZE_EXTENT                = 150;
    
    // BibHitlistInformation specific sizes
    public static final int MAX_SIZE_SERIES_DISPLAYABLE    = 150; // BibHitlistInformation seriesDisplayable
    public static final int MAX_SIZE_SUMMARY               = 125; // BibHitlistInformation summary

    // Maximum size of Text column entries in BibHitlistInformation table.
    public static final int MAX_SIZE_EXTENT_SORT_KEY       = 150;
    
    //Maximum size of vendorSortKey column in BibHitlistInformation table.
    public static final int MAX_SIZE_VENDOR_SORT_KEY       = 150;
    
    public static final int MAX_SIZE_ASSETHEADINGS_TEXT    = 150;

    public static final int MAX_SIZE_RESOLD_SHELF_ID = 24;

    public static final int MAX_SIZE_DEFAULT_CALLNUMBER = 120;

    
    /**
     * Limit for title/author char compares in the duplicate check.
     */
    public static final int MAX_TITLE_CHARS_FOR_DUP_CHECK = 150;
    public static final int MAX_AUTHOR_CHARS_FOR_DUP_CHECK = 80;

    /**
     * Keep consistent w/ Heading.java headingValue column size.
     * MAX_HEADING_SIZE is defined in HeadingSpecs, but putting it here reduces dependencies
     */
    public static final int MAX_HEADING_SIZE = 400;
    
    /**
     * Keep consistent w/ Heading.java sortKey column size.
     * MAX_SIZE_HEADING_SORT_KEY is defined in HeadingSpecs, but putting it here reduces dependencies
     */
    public static final int MAX_SIZE_HEADING_SORT_KEY = 400;

    /**
     * Maximum length of Electronic Resource text.
     */   
    public static final int MAX_ELECTRONIC_RESOURCE_TEXT = 2048;

    /**
     * Maximum length of Electronic Resource Displayable text.
     */
    public static final int MAX_ELECTRONIC_RESOURCE_DISPLAYABLE_TEXT = 50;
    
    /** 
     * Maximum size of Vendor names
     */
    public static final int MAX_VENDOR_SIZE = 150;

    /** 
     * Maximum size of CourseID
     */
    public static final int MAX_COURSE_ID = 50;
    
    /** 
     * Maximum size of BibTextbook textbookID
     */
    public static final int MAX_TEXTBOOK_ID = 30;

    /** 
     * Maximum size for the caption and filename of a bib image 
     */
    public static final int MAX_IMAGE_CAPTION = 40;
    public static final int MAX_IMAGE_FILENAME = 40;
    
    /** 
     * Maximum size for grade
     */
    public static final int MAX_SIZE_GRADE = 50;
    
    /** 
     * Maximum size of BibTextbook entity field additionalInfo
     */
    public static final int MAX_SIZE_ADDITIONAL_INFO = 255;
    
    /**
     * Maximum size of BibTextbook supplemental entity fields
     */
    public static final int MAX_SIZE_VENDOR_CAT_NUMBER = 1000;
    public static final int MAX_SIZE_PUBLISHER_CAT_NUMBER = 1000;
    public static final int MAX_SIZE_TEXTBOOK_NOTE = 1000;
    
    /**
     * Maximum number of multi titlepeek isbn numbers to retrieve via
     * queries.
     */
    public static final int MAX_MULTI_TITLEPEEK_ISBN_COUNT = 10;
    public static final int MAX_MULTI_TITLEPEEK_ISBN = 140;
    

    /** Global limit for the displayable ISxx number **/
    public static final int MAX_DISPLAYABLE_STANDARD_NUMBER = 150;
        
    /**** description_Text/supplementStatus enum values ****/
    public static final int SUPPLEMENT_STATUS_NONE            = 0; 
    /**
     * generateTextbookTitleQuery hard-codes 0, 1 and 2 in SQL, so these values cannot change on
     * their own.
     */
    public static final int SUPPLEMENT_STATUS_TEACHERS_EDITION = 1; 
    public static final int SUPPLEMENT_STATUS_KIT             = 2; 
        
    /**
     * One set of constants for use in BibAsset and BibLibrary
     */
    public static final int RESOLD_MATERIAL_TYPE_NONE          = -1;
    /**
     * Codes are not in declaration order: audiobook is 0 and interactive is 1.
     */
    public static final int RESOLD_MATERIAL_TYPE_INTERACTIVE   = 1;
    public static final int RESOLD_MATERIAL_TYPE_AUDIOBOOK     = 0;
    public static final int RESOLD_MATERIAL_TYPE_LIGHTBOX      = 2;
    

    public static final int DESC_CAT_FORM_AACR2         = 0;
    public static final int DESC_CAT_FORM_RDA           = 1;
    
    /**
     * A static String that defines the prefix to use when a bibmaster record represents
     * a bundle of resources rather than just a single resource.
     */
    public static final String BUNDLE_TITLE_PREFIX = "Bundle - ";
    
    /**
     * Returned by getResourceDescription. The main-entry text also covers any unrecognised status
     * code.
     */
    public static final String SUPPLEMENT_STATUS_DESC_NONE = "Main Entry"; 
    public static final String SUPPLEMENT_STATUS_DESC_TEACHERS_EDITION = "Teacher's Edition"; 
    public static final String SUPPLEMENT_STATUS_DESC_KIT = "Resource Kit"; 

    /**
     * A static String that defines the dictionary prefix used for the bib composite key display label
     */
    public static final String STATEBIBID = "STATEBIBID";
    
    /**
     * Cache size for the suggested titles panels.
     */
    public static final String PROPERTY_MAX_SUGGESTED_TITLES_CACHE = "MAX_SUGGESTED_TITLES_CACHE"; 
    public static final int    MAX_SUGGESTED_TITLES_DEFAULT  = 50;
    
    public static final String PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY= "PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY"; 
    public static final int    PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY_DEFAULT= 3;
    
    public static final String PROPERTY_THROW_DEADLOCK_TEST_ONLY = "PROPERTY_THROW_DEADLOCK_TEST_ONL";

    /* ===========================================================================
     *  Code
     * ===========================================================================
     */
    
    
    private BibMasterSpecs() {
    
    }

    
    //##########################################################################
    // Begin Delegate (BibMasterSession) proxy calls
    
    //==========================================================================
    // COMPLEX SITE CALLS
    
    /**
     * Helper method to lookup and attach the provided site to the provided bib.
     * @param bibID
     * @param siteID
     * @throws BaseException
     * @see BibMasterSession#attachSite(BibMaster, Long)
     */
    public static void attachSite(Long bibID, Long siteID) throws BaseException {
        try { 
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            // The boolean from the attach is discarded. Use attachSite(BibMaster, Long) to learn
            // whether the site was actually attached.
            attachSite(bm, siteID);           
        } catch (FinderException ex) { 
            throw new BaseException("Unable to find BibMaster row for bibID:" + bibID, ex); 
        } 
    }
    
    /**
     *  Helper method to get the bibSubType for Library/Media Bibs.
     *
     *  @param bm the bibMaster for which bibSubType is required.
     *  @return  the bibSubType associated with a particular bibMaster; return 0 for all other Bib types.
     */
    public static int getMaterialSubTypeForLibraryOnlyBibs(BibMaster bm) throws BaseException {
        // 0 is returned both for bibs that are not library or media and for a library or media bib
        // without a subtype. Callers cannot tell those two cases apart.
        int subMaterialType = 0;
        if (bm.getCollectionType() == COLLECTION_TYPE_LIBRARY || bm.getCollectionType() == COLLECTION_TYPE_MEDIA) { 
            // Every library or media bib is expected to have a BibLibrary attached.
            Long type = bm.getBibLibrary().getBibSubTypeID();
            if(type != null) {
                subMaterialType = type.intValue();
            }
        }
        return subMaterialType;
    }
    
    /**
     * Method helper used determine if a library/media bib has digital content attached.
     * The digital content id is read from the BibLibraryValue of the bib.
     * @param bm
     * @return the digital content provider id, or null for other collection types
     * @throws BaseException
     */
    public static Long getDigitalContentIDForLibraryMediaBibs(BibMaster bm) throws BaseException {
        int collectionType = bm.getCollectionType();
        Long digitalContent = null; 
        if (collectionType == COLLECTION_TYPE_LIBRARY || collectionType == COLLECTION_TYPE_MEDIA) {
            digitalContent = bm.getBibLibraryValue().getDigitalContentProviderID();
        }
        return digitalContent;
    }
 
    /**
     * Method helper used determine if a library/media bib has digital content attached
     * @param bibID
     * @return the digital content provider id, or null for other collection types
     * @throws BaseException
     */
    public static Long getDigitalContentIDForLibraryMediaBibs(Long bibID) throws BaseException {
        Long digitalContent = null; 
        BibMaster bm = null;
        try {
            bm = BibMaster.findByPrimaryKey(bibID);
        } catch (FinderException ex) {
            // An unknown bibID raises BaseException rather than returning null. A null result only
            // means the bib is not library or media, or has no provider.
            throw new BaseException("Could not find BibMaster from BibID:" + bibID, ex);
        }
        int collectionType = bm.getCollectionType();
        if (collectionType == COLLECTION_TYPE_LIBRARY || collectionType == COLLECTION_TYPE_MEDIA) {
            digitalContent = bm.getBibLibraryValue().getDigitalContentProviderID();
        }
        return digitalContent; 
    }
    
    /**
     * Attaches the site specified to the bibmaster record.
     * @param bm bibMaster
     * @param siteID
     * @return boolean true if the site was attached, false if not.
     * @throws BaseException
     * @see BibMasterSession#attachSite(BibMaster, Long)
     */
    public static boolean attachSite(BibMaster bm, Long siteID) throws BaseException {
        boolean attached = false;
        BibMasterSession s = null;
        try { 
            s = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class); 
            attached = s.attachSite(bm, siteID); 
        } catch (RemoteException ex) { 
            throw new BaseException("Unable to access BibMasterSession", ex); 
        } 
        return attached;
    }
    
    /**
     * Removes the site from the collection of this bib record.
     * @param bm
     * @param siteID
     * @throws BaseException
     */
    public static void detachSite(BibMaster bm, Long siteID) throws BaseException {
        BibMasterSession s = null;
        try { 
            s = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class); 
            s.detachSite(bm, siteID); 
        } catch (RemoteException ex) { 
            throw new BaseException("Unable to connect to BibMasterSession", ex); 
        }
    } 
    
    /**
     * Removes the site from the collection of this bib record.
     * @param bibID
     * @param siteID
     * @throws BaseException
     */
    public static void detachSite(Long bibID, Long siteID) throws BaseException {
        BibMasterSession s = null;
        try { 
            s = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class); 
            s.detachSite(bibID, siteID); 
        } catch (RemoteException ex) { 
            throw new BaseException("Unable to connect to BibMasterSession", ex); 
        } 
    }
    
    /**
     * Returns true if the site is already attached to the bibmaster record.
     * @param bm bibMaster
     * @param siteID
     * @return boolean true if the site was attached, false if not.
     * @throws BaseException
     */
    public static boolean siteAttached(BibMaster bm, Long siteID) throws BaseException {
        return siteAttached(bm.getBibID(), siteID);
    }
    
    /**
     * Returns true if the site is already attached to the bibmaster record.
     * @param bibID
     * @param siteID
     * @return boolean true if the site was attached, false if not.
     * @throws BaseException
     */
    public static boolean siteAttached(Long bibID, Long siteID) throws BaseException {
        BibMasterSession s = null;
        s = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class); 
        return s.siteAttached(bibID, siteID);
    } 

    //==========================================================================
    // RESOURCE MANAGER HELPER CALLS
    /**
     * Resource Manager specific helper
     */
    public static final String getResourceFormattedTitle(BibMaster bm) throws BaseException {
         if (bm.getCollectionType() == COLLECTION_TYPE_TEXTBOOK) {
             // Textbook and asset bibs must have a non-null supplement status, because intValue()
             // is called on it. Asset bibs never get the bundle prefix.
             return getResourceFormattedTitle(bm.getBibTextbook().isBundle(), bm.getBibTextbook().getSupplementStatus().intValue(), bm.getTitle());
         }
         else if (bm.getCollectionType() == COLLECTION_TYPE_ASSET) {
             return getResourceFormattedTitle(false, bm.getBibAsset().getSupplementStatus().intValue(), bm.getTitle());
         }
         else {
             return bm.getTitle();
         }
    }    
    public static final String getResourceFormattedTitle(boolean bundle, int supplementStatus, String title){
        StringBuilder result = new StringBuilder(128);
        // The bundle prefix takes precedence over any supplement status. A status other than
        // teacher's edition or kit adds no prefix. Example: (false, 2, "Algebra") gives "RK -
        // Algebra". A null title is appended as the text "null".
        if (bundle) {
            result.append(BUNDLE_TITLE_PREFIX);
        }
        else {
            switch(supplementStatus){
                case BibMasterSpecs.SUPPLEMENT_STATUS_TEACHERS_EDITION:
                    // These prefixes are repeated as literals in generateTextbookTitleQuery, so
                    // change both together.
                    result.append("TE - ");
                    break;
    
                case BibMasterSpecs.SUPPLEMENT_STATUS_KIT:
                    result.append("RK - ");
                    break;
            }             
        }
        result.append(title);
        return result.toString();
    }
    
    public static final String getResourceDescription(int supplementStatus){
        switch(supplementStatus){
            case BibMasterSpecs.SUPPLEMENT_STATUS_TEACHERS_EDITION:
                return SUPPLEMENT_STATUS_DESC_TEACHERS_EDITION;
    
            case BibMasterSpecs.SUPPLEMENT_STATUS_KIT:
                return SUPPLEMENT_STATUS_DESC_KIT;
                
            // Any unrecognised status is described as the main entry.
            default:
                return SUPPLEMENT_STATUS_DESC_NONE;
        }
    }
        
    //==========================================================================
    // NON ENTITY RELATED HELPER METHODS
    
    public static void forceUpdateHitlistInformation(Long bibID) throws BaseException {
        BibMasterSession s;
        try {
            s = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
            s.forceUpdateHitlistInformation(bibID);
        } catch (Exception ex) {
            throw new BaseException("Failed to force update of hitlist information for bibID:" + bibID, ex);
        }
    }
    
    
    /**
     * This valid for all use cases where the type should only be a 0 or 2 value.
     */
    public static String buildCollectionQueryClauseForLibAndMedia() {
        return buildCollectionQueryClauseForLibAndMedia(null);
    }
    
    /**
     * This valid for all use cases where the type should only be a 0 or 2 value.
     */
    public static String buildCollectionQueryClauseForLibAndMedia(String tableSymbol) {   
        // Gives " [tableSymbol.]collectionType IN (0,2) ". A null or empty tableSymbol leaves the
        // column unqualified.
        return buildCollectionQueryClause(tableSymbol, new int[]{COLLECTION_TYPE_LIBRARY, COLLECTION_TYPE_MEDIA});
    }
    
    /**
     * Returns a collection clause for library, media and asset types.
     * Example clause: ([tableSymbol].collectionType IN (0,2,4))
     * @param tableSymbol
     * @return coll type clause.
     */
    public static String buildCollectionQueryClauseForLibMediaAndAssets(String tableSymbol) {   
        // Gives " [tableSymbol.]collectionType IN (0,2,4) ".
        return buildCollectionQueryClause(tableSymbol, new int[]{COLLECTION_TYPE_LIBRARY, COLLECTION_TYPE_MEDIA, COLLECTION_TYPE_ASSET});
    }
    
    /**
     * Returns a collection clause based on the list of types provided.
     * Example clause: ([tableSymbol].collectionType IN (0,2))
     * @param tableSymbol
     * @param values
     * @return coll type clause.
     */
    public static String buildCollectionQueryClause(String tableSymbol, int[] values) {   
        // Null or empty values give an empty string, so callers can append the result
        // unconditionally. The clause is padded with a space on each side: ("bm", {0,2}) gives "
        // bm.collectionType IN (0,2) ", and (null, {1}) gives " collectionType = 1 ".
        StringBuilder retval = new StringBuilder();
        if (values != null && values.length > 0) {
            retval.append(" ");
            if (!StringHelper.isEmpty(tableSymbol)) {
                retval.append(tableSymbol).append(".");
            }
            retval.append("collectionType ");
            if (values.length > 1) {
                retval.append("IN (");
                for (int i = 0; i < values.length; i++) {
                    if (i>0) {
                        retval.append(",");
                    }
                    retval.append(values[i]);
                }
                retval.append(")");
            }
            else{
                retval.append("= ");
                retval.append(values[0]);
            }
            retval.append(" ");
        }
        return retval.toString();
    }
    
    public static int getBarcodeTypeForCollectionType(int collectionType) {
        int retVal = 0;
        switch (collectionType) {
            case BibMasterSpecs.COLLECTION_TYPE_LIBRARY:
            case BibMasterSpecs.COLLECTION_TYPE_MEDIA:
                // Library and media share barcode type 2. Web path, undefined and any unknown type
                // fall through to 0.
                retVal = 2;
            break;
            case BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK:
                retVal = 3;
            break;
            case BibMasterSpecs.COLLECTION_TYPE_ASSET:
                retVal = 4;                
            break;
            // Web path (3) has no barcode type
        }
        return retVal;
    }
    
    public static String generateTextbookTitleQuery(String bibViewPrefix, String resultAs, boolean addComma) {
        // Uses one prefix for both the supplementStatus and title columns, for queries where both
        // come from the same table or view.
        return generateTextbookTitleQuery (bibViewPrefix, bibViewPrefix,  resultAs,  addComma) ;
    }
    
    /**
     * Generates the SQL CASE statements needed to generate the Textbook resource name for lists (e.g. result types RK - TE - etc.)
     * @param bibTextbookPrefix - prefix for the supplementStatus column
     * @param bibPrefix - prefix for the title column
     * @param resultAs
     * @param addComma
     */
    public static String generateTextbookTitleQuery(String bibTextbookPrefix, String bibPrefix, String resultAs, boolean addComma) {
        StringBuffer query =  new StringBuffer();
        // The literal codes 0, 2 and 1 and the "RK - " and "TE - " texts must stay in step with
        // the SUPPLEMENT_STATUS constants and getResourceFormattedTitle. A status outside 0..2
        // matches no WHEN, so the CASE yields NULL. Prefixes are appended verbatim and need their
        // trailing dot: "bt." gives "bt.supplementStatus".
        query.append( "   (CASE ").append(bibTextbookPrefix).append( "supplementStatus WHEN 0 THEN ").append(bibPrefix).append( "title ELSE\n");
        query.append( "     (CASE ").append(bibTextbookPrefix).append( "supplementStatus WHEN 2 THEN ('RK - ' + ").append(bibPrefix).append( "title) ELSE\n");
        query.append( "       (CASE ").append(bibTextbookPrefix).append( "supplementStatus WHEN 1 THEN ('TE - ' + ").append(bibPrefix).append( "title) \n");
        query.append( "       END )\n");
        query.append( "     END )\n");
        query.append( "   END ) AS ").append(resultAs);
        if (addComma) {
            query.append(",");
        }
        query.append( "\n");
        return query.toString();        
    }
    
    /**
     * Helper method to remove/add lexiles to the marc content specified by bibID
     * @param bibID
     * @param lexileTags
     * @throws BaseException
     */
    public static void replaceLexiles(Long bibID, List lexileTags) throws BaseException {
        BibMaster bm = null;
        try {
            bm = BibMaster.findByPrimaryKey(bibID);
            BibMarc bibMarc = bm.retrieveMARCData();
            // Existing lexile tags are deleted before the new ones are added, so each call
            // replaces the lexiles rather than adding to them.
            bibMarc.deleteTags(bibMarc.getLexileTags());
            bibMarc.addTags(lexileTags);
            bm.updateMARCDataForLexileUpdate(bibMarc);
            // The bib is saved before reindexing, so the offline keyword index is built from the
            // updated MARC. Any earlier failure is rethrown as BaseException, and the reindex does
            // not run.
            bm = EJBHelper.update(bm);            
            KeywordUtil.indexMarcOffline(new Long[]{bibID});
        }
        catch (Exception ex) {            
            throw new BaseException("Failed to update lexiles on bib " + bibID, ex);
        }
    }
    
    
    /**
     * Helper method to access the content of the XMLData column of the BibMaster table.
     * @param bibMaster
     * @return XMLData {@link XMLData}
     * @throws BaseException
     */
    public static final XMLData getXMLData(BibMaster bibMaster) throws BaseException {
        return bibMaster.retrieveXmlData();
    }
    
    /**
     * Helper method to set the content of the xml data for the supplied bibmaster.
     * @param bibMaster
     * @param xmlData {@link XMLData}
     * @throws BaseException
     * @see BibMaster#updateXmlData(XMLData)
     */
    public static final void setXMLData(BibMaster bibMaster, XMLData xmlData) throws BaseException {
        bibMaster.updateXmlData(xmlData);
    }
    
    /**
     * PRELOCALIZE - Transform to LOCAL STANDARD NUMBER REFERENCE
     */
    public static String getDisplayableStandardNumberBasedOnLocale(String std) {
        String translatedSTD = std;
        UserContext.getMyContextLocaleHelper(); 
        // Only the international product rewrites the prefix; otherwise the input comes back
        // unchanged. Prefix matching ignores case, so "isbn:" is handled as well.
        if (LocaleHelper.isInternationalProduct() && !StringHelper.isEmpty(translatedSTD)) { 
            if (StringHelper.startsWithIgnoresCase(translatedSTD, "ISBN:")){
                // Skips six characters: the five of "ISBN:" plus one separator, so "ISBN:
                // 0123456789" yields "0123456789". The string must be at least six characters long
                // or substring throws.
                translatedSTD = translatedSTD.substring(6); 
                translatedSTD = MessageHelper.formatMessage("BibMasterSpecs_ISBN0", new Object[] { translatedSTD});               
            }
            else if (StringHelper.startsWithIgnoresCase(translatedSTD, "ISSN:")){
                // Same six-character skip as the ISBN branch: "ISSN: 1234-5678" yields
                // "1234-5678".
                translatedSTD = translatedSTD.substring(6); 
                translatedSTD = MessageHelper.formatMessage("BibMasterSpecs_ISSN0", new Object[] { translatedSTD});           
            }
            else if (StringHelper.startsWithIgnoresCase(translatedSTD, "LCCN:")){
                // Same six-character skip as the ISBN branch, for "LCCN:" prefixes.
                translatedSTD = translatedSTD.substring(6); 
                translatedSTD = MessageHelper.formatMessage("BibMasterSpecs_LCCN0", new Object[] { translatedSTD});           
            }     
        }  
        // A null input always comes back as an empty string, never as null.
        if(translatedSTD == null) {
            translatedSTD = "";
        }
        return translatedSTD;
    }
    
    public static String makeSortableGradeLevel(String grade) {
        String result = null;
        if (grade != null) {
            if ("K".equalsIgnoreCase(grade)) {
                // "K", in any case, is keyed from "0" with "K" appended, instead of from the
                // letter itself. A null grade returns null.
                result = StringHelper.makeSortKey("0", BibMasterSpecs.MAX_SIZE_GRADE) +"K";
            }
            else {
                result = StringHelper.makeSortKey(grade, BibMasterSpecs.MAX_SIZE_GRADE);
            }
        }
        return result;
    }
    
    public static ResourceManagerTextbookContainer buildContainerFromBibTextbook(BibTextbookVO vo, Long textbookPublisherID) {
        ResourceManagerTextbookContainer rmtc = new ResourceManagerTextbookContainer();
        if (vo != null) {
            rmtc.setCourseID(vo.getCourseID());
            rmtc.setDefaultBudgetCategoryID(vo.getBudgetCategoryID());
            rmtc.setInstructionalClassID(vo.getTextbookInstructionalClassificationID());
            rmtc.setSubjectID(vo.getTextbookSubjectID());
            rmtc.setVendorID(vo.getVendorID());
        }
        // The publisher ID is set even when vo is null, so the container always carries it.
        rmtc.setPublisherID(textbookPublisherID);
        return rmtc;
    }

    
    public static boolean isTemplateForTextbooks(Long templateID) {
        BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
        return bms.isTemplateForTextbooks(templateID);    
    }
    
    
    public static boolean isResourceContainer(Long bibID) {
        BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
        return bms.isResourceContainer(bibID);
    }
    
    
}
