package com.lanvalix.fsc.destiny.util.webpathsearch;

import com.lanvalix.fsc.webpath.clientjar.WPELimiterValue;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResult;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;
import com.lanvalix.fsc.webpath.clientjar.WPESuggestionSearchResultElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a WebPath search, as the catalog shows it: the paging counters, the sites found, the
 * suggested other terms and the choices of each limiter.
 */
public class WebPathResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int firstHit;
    private int hitsReturned;
    private int hitsTotal;
    private String searchPhrase;
    private String headingText;
    /** the ID under which the server keeps this search's hits, so that one may be picked from them later */
    private Long searchID;
    private final List<WebPathResultElement> webPathResultElements = new ArrayList<WebPathResultElement>();
    private final List<WebPathResultAltSearchTermsElement> webPathResultAltSearchTermsElements =
        new ArrayList<WebPathResultAltSearchTermsElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultGradeElementsList =
        new ArrayList<WebPathResultSelectOptionElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultDomainElements =
        new ArrayList<WebPathResultSelectOptionElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultFormatTypeElements =
        new ArrayList<WebPathResultSelectOptionElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultLanguageElements =
        new ArrayList<WebPathResultSelectOptionElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultTopicElements =
        new ArrayList<WebPathResultSelectOptionElement>();
    private final List<WebPathResultSelectOptionElement> webPathResultSourceTypeElements =
        new ArrayList<WebPathResultSelectOptionElement>();

    /**
     * @return the result of the client jar's search result; all its suggested terms make one
     * alternate-terms element, and a missing list gives no choices
     */
    public static WebPathResult convertFromClientJar(WPESearchResult result) {
        WebPathResult r = new WebPathResult();
        r.firstHit = result.getFirstHit();
        r.hitsReturned = result.getHitsReturned();
        r.hitsTotal = result.getHitsTotal();
        r.searchPhrase = result.getSearchPhrase();
        r.headingText = result.getHeadingText();
        if (result.getSearchResultElement() != null) {
            for (WPESearchResultElement e : result.getSearchResultElement()) {
                r.webPathResultElements.add(WebPathResultElement.convertFromClientJar(e));
            }
        }
        if (result.getSuggestionWrapper() != null && result.getSuggestionWrapper().getSuggestionResultElement() != null
            && !result.getSuggestionWrapper().getSuggestionResultElement().isEmpty()) {
            WebPathResultAltSearchTermsElement alt = new WebPathResultAltSearchTermsElement();
            for (WPESuggestionSearchResultElement s : result.getSuggestionWrapper().getSuggestionResultElement()) {
                alt.getAltTerms().add(s.getTerm());
            }
            r.webPathResultAltSearchTermsElements.add(alt);
        }
        options(result.getGradeList(), r.webPathResultGradeElementsList);
        options(result.getDomainList(), r.webPathResultDomainElements);
        options(result.getFormatTypeList(), r.webPathResultFormatTypeElements);
        options(result.getLanguageList(), r.webPathResultLanguageElements);
        options(result.getTopicList(), r.webPathResultTopicElements);
        options(result.getSourceTypeList(), r.webPathResultSourceTypeElements);
        return r;
    }

    /** A limiter value has no id of its own: its description is both the option's id and name. */
    private static void options(List<WPELimiterValue> values, List<WebPathResultSelectOptionElement> into) {
        if (values != null) {
            for (WPELimiterValue v : values) {
                into.add(new WebPathResultSelectOptionElement(v.getDescription(), v.getDescription(), v.getCount(),
                                                              v.getSelected()));
            }
        }
    }

    public int getFirstHit() {
        return firstHit;
    }

    public int getHitsReturned() {
        return hitsReturned;
    }

    public int getHitsTotal() {
        return hitsTotal;
    }

    public String getSearchPhrase() {
        return searchPhrase;
    }

    public String getHeadingText() {
        return headingText;
    }

    public List<WebPathResultElement> getWebPathResultElements() {
        return webPathResultElements;
    }

    public List<WebPathResultAltSearchTermsElement> getWebPathResultAltSearchTermsElements() {
        return webPathResultAltSearchTermsElements;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultGradeElementsList() {
        return webPathResultGradeElementsList;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultDomainElements() {
        return webPathResultDomainElements;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultFormatTypeElements() {
        return webPathResultFormatTypeElements;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultLanguageElements() {
        return webPathResultLanguageElements;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultTopicElements() {
        return webPathResultTopicElements;
    }

    public List<WebPathResultSelectOptionElement> getWebPathResultSourceTypeElements() {
        return webPathResultSourceTypeElements;
    }

    public Long getSearchID() {
        return searchID;
    }

    public void setSearchID(Long searchID) {
        this.searchID = searchID;
    }
}
