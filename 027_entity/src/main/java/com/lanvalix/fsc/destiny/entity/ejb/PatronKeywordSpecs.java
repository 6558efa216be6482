/*
 * Holds the patron keyword index field names and base index name, with the same two static helpers
 * as the bib specs. createInstance looks up the patron keyword bean through EJBFactory, and
 * makeIndexName builds a context-specific index name. The private constructor prevents instances.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.EJBFactory;

public class PatronKeywordSpecs {

    /**
     * Key fields for patron, site and site-patron IDs, followed by the searchable name, barcode,
     * login, user-defined, grade and homeroom fields.
     */
    public final static String PATRON_ID = "patronID";
    public final static String SITE_ID = "siteID";
    public final static String SITE_PATRON_PK = "sitePatronID";
    public final static String ANY = "ANY";
    public final static String FIRST = "FIRST";
    public final static String MIDDLE = "MIDDLE";
    public final static String LAST = "LAST";
    public final static String BARCODE = "BARCODE";
    public final static String LOGINID = "LOGINID";
    public final static String USER1 = "USER1";
    public final static String USER2 = "USER2";
    public final static String USER3 = "USER3";
    public final static String USER4 = "USER4";
    public final static String USER5 = "USER5";
    public final static String GRADELEVEL = "GRADELEVEL";
    public final static String HOMEROOM = "HOMEROOM";
    public final static String NICKNAME = "NICKNAME";
    public final static String PATRON_NAME = "PATRONNAME";
    
    public final static String PATRON_INDEX_NAME = "patron";
    
    private PatronKeywordSpecs () {}

    public static PatronKeyword createInstance () {
        return (PatronKeyword)EJBFactory.lookup (PatronKeywordBean.class);
    }
    
    /**
     * Uses the calling thread's context name, so a context named abc yields abc_NDX_patron.
     */
    public final static String makeIndexName() {
        //Depends on current user context
        return (UserContext.getMyThreadUserContext().getContextName())
                                                    + "_NDX_"
                                                    + PATRON_INDEX_NAME;
    }


}
