package com.lanvalix.fsc.destiny.util.webpathsearch;

import com.lanvalix.fsc.webpath.clientjar.WPEImageData;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One web site of a WebPath search result, as the catalog shows it.
 */
public class WebPathResultElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String urlNumber;
    private String displayURL;
    private String title;
    private String topLevelDomain;
    private String description;
    private String lexileMeasure;
    private String imageDataID;
    private String imageDataURL;
    private String formatType;
    private String sourceType;
    private boolean gradeElementary;
    private boolean gradeMiddle;
    private boolean gradeHigh;
    private boolean gradeLevelPreKto2;
    private boolean gradeLevel3to5;
    private boolean gradeLevel6to8;
    private boolean gradeLevel9to12;
    private boolean gradeLevelContEd;
    private List<String> languages = new ArrayList<String>();
    private List<String> headings = new ArrayList<String>();
    private String redirectUrl;
    private Long ratingCount;
    private Long ratingTotal;
    /** the WebPath heading the hit was found under, null for a keyword search */
    private String headingNumber;
    /** whether the hit is in the session's sticky list already */
    private boolean inSelectedList;

    /** @return the element of the client jar's result element (grades set to 1 are true). */
    public static WebPathResultElement convertFromClientJar(WPESearchResultElement e) {
        WebPathResultElement r = new WebPathResultElement();
        r.url = e.getUrl();
        r.urlNumber = e.getUrlId();
        r.displayURL = e.getDisplayURL();
        r.title = e.getTitle();
        r.topLevelDomain = e.getTopLevelDomain();
        r.description = e.getDescription();
        r.lexileMeasure = e.getLexileMeasure();
        WPEImageData image = e.getImageData();
        if (image != null) {
            r.imageDataID = image.getImageDataID();
            r.imageDataURL = image.getImageDataURL();
        }
        r.formatType = join(e.getFormatTypeList(), e.getFormatType());
        r.sourceType = join(e.getSourceTypeList(), e.getSourceType());
        r.gradeElementary = e.getGradeElementary() == 1;
        r.gradeMiddle = e.getGradeMiddle() == 1;
        r.gradeHigh = e.getGradeHigh() == 1;
        r.gradeLevelPreKto2 = e.getGradePreK_2() == 1;
        r.gradeLevel3to5 = e.getGrade3_5() == 1;
        r.gradeLevel6to8 = e.getGrade6_8() == 1;
        r.gradeLevel9to12 = e.getGrade9_12() == 1;
        r.gradeLevelContEd = e.getGradeContEd() == 1;
        if (e.getLanguageList() != null) {
            r.languages.addAll(e.getLanguageList());
        }
        if (e.getHeadings() != null) {
            r.headings.addAll(e.getHeadings());
        }
        r.redirectUrl = e.getRedirectURL();
        r.ratingCount = Long.valueOf(e.getRatingCount());
        r.ratingTotal = Long.valueOf(e.getRatingTotal());
        return r;
    }

    /** @return the values joined by ", ", the single value when there is no list. */
    private static String join(List<String> values, String single) {
        if (values == null || values.isEmpty()) {
            return single;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getUrlNumber() {
        return urlNumber;
    }

    public String getDisplayURL() {
        return displayURL;
    }

    public String getTitle() {
        return title;
    }

    public String getTopLevelDomain() {
        return topLevelDomain;
    }

    public String getDescription() {
        return description;
    }

    public String getLexileMeasure() {
        return lexileMeasure;
    }

    public String getImageDataID() {
        return imageDataID;
    }

    public String getImageDataURL() {
        return imageDataURL;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isGradeElementary() {
        return gradeElementary;
    }

    public boolean isGradeMiddle() {
        return gradeMiddle;
    }

    public boolean isGradeHigh() {
        return gradeHigh;
    }

    public boolean isGradeLevelPreKto2() {
        return gradeLevelPreKto2;
    }

    public boolean isGradeLevel3to5() {
        return gradeLevel3to5;
    }

    public boolean isGradeLevel6to8() {
        return gradeLevel6to8;
    }

    public boolean isGradeLevel9to12() {
        return gradeLevel9to12;
    }

    public boolean isGradeLevelContEd() {
        return gradeLevelContEd;
    }

    public List<String> getLanguages() {
        return languages;
    }

    /** @return the languages joined by ", ". */
    public String getLanguageString() {
        return join(languages, "");
    }

    public List<String> getHeadings() {
        return headings;
    }

    /** @return the first heading of the hit, its topic */
    public String getTopic() {
        return headings.isEmpty() ? null : headings.get(0);
    }

    public String getLanguage() {
        return getLanguageString();
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public Long getRatingCount() {
        return ratingCount;
    }

    public Long getRatingTotal() {
        return ratingTotal;
    }

    public String getHeadingNumber() {
        return headingNumber;
    }

    public void setHeadingNumber(String headingNumber) {
        this.headingNumber = headingNumber;
    }

    public boolean isInSelectedList() {
        return inSelectedList;
    }

    public void setInSelectedList(boolean inSelectedList) {
        this.inSelectedList = inSelectedList;
    }
}
