/*
 * Holds the shared names and numbers for the bibliographic keyword index: rebuild modes, search
 * phrasing words, search field names grouped into plain, starts-with and stem sets, and boost
 * weights, plus two static helpers. createInstance obtains the keyword bean through EJBFactory.
 * makeIndexName builds an index name from the calling thread's user context, so the same code
 * yields a different name under each context. The private constructor keeps the class from being
 * instantiated.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.EJBFactory;

/**
 * This is a collection of constants used throughout the MarcKeyword world. 
 * Acts as a factory for creating a MarcKeyword instance.
 */
public class MarcKeywordSpecs
{

    /**
     * Defaults for a reindex run: how many documents one in-memory writer takes and how many
     * reindex threads run.
     */
    public static final int DEFAULT_NUMBER_OF_DOCS_PER_RAMWRITER = 5000;
    public static final int DEFAULT_NUMBER_REINDEX_THREADS = 6;
    public static final String WEBPATH_EXPRESS_SITE = "WPE";
    
    private MarcKeywordSpecs () {}
    
    /**
     * Rebuild scope as int codes: 0 for everything, 1 for MARC records only, 2 for patrons only.
     */
    public static int REBUILD_ALL = 0;
    public static int REBUILD_MARC_ONLY = 1;
    public static int REBUILD_PATRON_ONLY = 2;
    /**
     * Rebuild scope as text modes; the library, textbook and asset modes have no matching int code
     * above.
     */
    public static String REBUILD_MODE_MARC_ONLY = "MARCONLY";
    public static String REBUILD_MODE_PATRON_ONLY = "PATRONONLY";
    public static String REBUILD_MODE_LIBRARY_ONLY = "LIBRARYONLY";
    public static String REBUILD_MODE_TEXTBOOK_ONLY = "TEXTBOOKONLY";
    public static String REBUILD_MODE_ASSET_ONLY = "ASSETONLY";
    public static String REBUILD_MODE_ALL = "ALL";
    
    public final static int BIBSUBTYPE_SEARCH_ONLY_ANY = 0;
    
    public static final String STARTS_WITH_WORD_DELIMITER = "qfscq";

    /**
     * The four phrasing values a search can carry: any word, all words, starts with, or exact.
     */
    public static final String SEARCH_PHRASING_ANY="any";
    public static final String SEARCH_PHRASING_ALL="all";
    public static final String SEARCH_PHRASING_START_WITH="startwith";
    public static final String SEARCH_PHRASING_EXACT="exact";
    
    public static final String BIB_ID = "bibID";
   
    /**
     * Base name of the bib index; makeIndexName puts the context name and _NDX_ in front of it.
     */
    public static final String MARC_INDEX_NAME = "marc";
    
    //Search Criteria Names
    public static final String TITLE_245 = "TITLE_245";
    /**
     * Plain and _STEM field names come in pairs for title, author, subject, series and notes;
     * ALL_STEM_FIELDS lists the stem half of each pair.
     */
    public static final String TITLE = "TITLE";
    public static final String TITLE_STEM = "TITLE_STEM";
    public static final String AUTHOR = "AUTHOR";
    public static final String AUTHOR_STEM = "AUTHOR_STEM";
    public static final String SUBJECT = "SUBJECT";
    public static final String SUBJECT_STEM = "SUBJECT_STEM";
    /**
     * Site-specific prefixes, not complete field names; the starts-with variants SUBSWSS and
     * NOTESSWSS appear further down.
     */
    public static final String SUBJECT_SITE_SPECIFIC_PREFIX = "SUBSS";
    public static final String SUBJECT_STEM_SITE_SPECIFIC_PREFIX = "SUBSTEMSS";
    public static final String SERIES = "SERIES";
    public static final String SERIES_STEM = "SERIES_STEM";
    public static final String NOTES = "NOTES";
    public static final String NOTES_STEM = "NOTES_STEM";
    public static final String NOTES_SITE_SPECIFIC_PREFIX = "NOTESSS";
    public static final String NOTES_STEM_SITE_SPECIFIC_PREFIX = "NOTESSTEMSS";
    public static final String SITE = "SITE";

    /**
     * Lexile names come in three forms: the plain value, a service-supplied value, and expired
     * forms that end in an underscore.
     */
    public static final String LEXILE_MEASURE = "LEXILEMEASURE";
    public static final String LEXILE_CODE = "LEXILECODE";
    public static final String LEXILE_MEASURE_SERVICE = "LEXILEMEASURESERVICE";
    public static final String LEXILE_CODE_SERVICE = "LEXILECODESERV";
    public static final String EXPIRED_LEXILE_CODE = "EXPIREDLEXILECODE_";
    public static final String EXPIRED_LEXILE_MEASURE = "EXPIREDLEXILEMEASURE_";
    
    /**
     * Fountas and Pinnell follows the same pattern of plain, service and underscore-ended expired
     * names.
     */
    public static final String FOUNTAS_PINNELL = "FOUNTASPINNELL";
    public static final String FOUNTAS_PINNELL_SERVICE = "FOUNTASPINNELLSERVICE";
    public static final String FOUNTAS_PINNELL_EXPIRED_SERVICE = "FOUNTASPINNELLEXPIREDSERVICE_";
    
    public static final String MATERIAL_TYPE = "MATERIALTYPE";
    public static final String SUB_MATERIAL_TYPE = "SUBMATERIALTYPE";
    public static final String PUB_YEAR = "PUBYEAR";
    public static final String CALL_NUMBER = "CALLNUMBER";
    public static final String PUBLISHER = "PUBLISHER";
    public static final String ADDITIONAL_INFO = "ADDITIONALINFO";
    public static final String BUDGET_CATEGORY = "BUDGET_CATEGORY";
    public static final String VENDOR = "VENDOR";
    
    public static final String INSTRUCTIONAL_CLASIFICATION = "INSTRUCTIONAL_CLASIFICATION";
    public static final String SUBJECT_TB = "SUBJECT_TB";
    public static final String COLLECTION_TYPE = "COLLECTION_TYPE";
    public static final String INTEREST_GRADE_LEVEL_RANGE = "INTEREST_GRADE_LEVEL_RANGE";
    
    public static final String DIGITAL_CONTENT = "DIGITAL_CONTENT";
    /**
     * Digital content values: x marks a special case, 0 means none, and the range runs from 1 to a
     * run of nineteen nines held as text. Compared as text, 0 sorts before 1 and x sorts after 9,
     * so neither lies between the two range ends.
     */
    public static final String DIGITAL_CONTENT_VALUE_SAFARI_SPECIAL = "x";
    public static final String DIGITAL_CONTENT_VALUE_NONE = "0";
    public static final String DIGITAL_CONTENT_RANGE_START = "1";
    public static final String DIGITAL_CONTENT_RANGE_END = "9999999999999999999";
    
    public static final String INTEREST_GRADE_LEVEL = "INTEREST_GRADE_LEVEL";
    public static final String READING_GRADE_LEVEL = "READING_GRADE_LEVEL";

     //Further Criteria (not really search name, but all together now)
    public static final String ALL_FIELDS[] = { TITLE, AUTHOR, SUBJECT, 
                                                SERIES, NOTES, ADDITIONAL_INFO};
                                                
    /**
     * Starts-with names end in SW, and the site-specific starts-with prefixes end in SWSS.
     */
    public static final String TITLE_STARTS_WITH = "TITLESW";
    public static final String PUBLISHER_STARTS_WITH = "PUBLISHERSW";
    public static final String TITLE_245_STARTS_WITH = "TITLE245SW";
    public static final String AUTHOR_STARTS_WITH = "AUTHORSW";
    public static final String SUBJECT_STARTS_WITH = "SUBJECTSW";
    public static final String SUBJECTSW_SITE_SPECIFIC_PREFIX = "SUBSWSS";
    public static final String NOTESSW_SITE_SPECIFIC_PREFIX = "NOTESSWSS";
    public static final String SERIES_STARTS_WITH = "SERIESSW";
    public static final String NOTES_STARTS_WITH = "NOTESSW";
    public static final String ADDITIONAL_INFO_STARTS_WITH = "ADDITIONALINFOSW";
    public static final String ALL_RESOURCE = "ALLRES";
    public static final String ALL_RESOURCE_STARTS_WITH = "ALLRESSW";
    
    /**
     * Seven starts-with fields, including the 245 title; the publisher and all-resource
     * starts-with names are not in this list.
     */
    public static final String ALL_SW_FIELDS[] = { TITLE_STARTS_WITH, 
                                                   TITLE_245_STARTS_WITH,
                                                   AUTHOR_STARTS_WITH,
                                                   SUBJECT_STARTS_WITH,
                                                   SERIES_STARTS_WITH, 
                                                   NOTES_STARTS_WITH,
                                                   ADDITIONAL_INFO_STARTS_WITH};
    /**
     * Five stem fields, one for each entry of ALL_FIELDS except ADDITIONAL_INFO, which has no stem
     * name.
     */
    public static final String ALL_STEM_FIELDS[] = { TITLE_STEM, AUTHOR_STEM, 
                                                     SUBJECT_STEM, SERIES_STEM, 
                                                     NOTES_STEM};

    //WebPath express.
    public static final String WEBPATH_TITLE_PREFIX = "WebPath Express Results on ";
    /**
     * Weights with an LM or TM suffix come in two sets. The 245 title starts-with weight is 10000
     * in the LM set against 50 in the TM set, and in both sets title starts-with outranks author
     * starts-with (16 over 15, 20 over 13).
     */
    public static final Float WEIGHT_TITLE245SW_LM = new Float(10000);
    public static final Float WEIGHT_TITLE_245_LM = new Float(4000);
    public static final Float WEIGHT_TITLESW_LM = new Float(16);
    public static final Float WEIGHT_AUTHORSW_LM = new Float(15);
    public static final Float WEIGHT_TITLE245SW_TM = new Float(50);
    public static final Float WEIGHT_TITLESW_TM = new Float(20);
    public static final Float WEIGHT_AUTHORSW_TM = new Float(13);
    /**
     * The shared weights fall from subject starts-with at 11 through title 5, author 4 and subject
     * 3 down to site 2, so a title hit counts 2.5 times a site hit.
     */
    public static final Float WEIGHT_SUBJECTSW = new Float(11);
    public static final Float WEIGHT_TITLE = new Float(5);
    public static final Float WEIGHT_AUTHOR = new Float(4);
    public static final Float WEIGHT_SUBJECT = new Float(3);
    public static final Float WEIGHT_SITE = new Float(2);
    public static final int AWARD_UNLIMITED_ID = -1;

    /**
     * Looks the bean up by its implementation class and casts the result to the MarcKeyword
     * interface.
     */
    public static MarcKeyword createInstance () {
        return (MarcKeyword)EJBFactory.lookup (MarcKeywordBean.class);
    }

    /**
     * Reads the context name from the current thread, so a context named abc gives abc_NDX_marc,
     * and threads under different contexts get different names.
     */
    public static final String makeIndexName() {
        //Depends on current user context
        return (UserContext.getMyThreadUserContext().getContextName())
                                                    + "_NDX_"
                                                    + MARC_INDEX_NAME;
    }
}
