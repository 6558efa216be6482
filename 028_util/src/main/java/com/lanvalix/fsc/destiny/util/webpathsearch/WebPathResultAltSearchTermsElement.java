package com.lanvalix.fsc.destiny.util.webpathsearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The other search terms WebPath suggests for a search.
 */
public class WebPathResultAltSearchTermsElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> altTerms = new ArrayList<String>();

    public List<String> getAltTerms() {
        return altTerms;
    }
}
