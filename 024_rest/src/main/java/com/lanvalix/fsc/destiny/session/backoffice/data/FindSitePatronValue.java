package com.lanvalix.fsc.destiny.session.backoffice.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One patron found by a patron search, with what the search shows of the patron at each of the
 * patron's sites.
 */
public class FindSitePatronValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long patronID;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String gradeLevel;
    private final String pictureName;
    private final List<SitePatronDisplayInfoVO> sitePatrons = new ArrayList<SitePatronDisplayInfoVO>();

    public FindSitePatronValue(Long patronID, String firstName, String middleName, String lastName, String gradeLevel,
        String pictureName, List<SitePatronDisplayInfoVO> sitePatrons) {
        this.patronID = patronID;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.gradeLevel = gradeLevel;
        this.pictureName = pictureName;
        this.sitePatrons.addAll(sitePatrons);
    }

    /**
     * @return the patron at the site; when the patron is not at the site, the preferred site's
     *         record if returnPreferredIfNotFound, else null
     */
    public SitePatronDisplayInfoVO getSitePatronBySiteIDVO(Long siteID, boolean returnPreferredIfNotFound) {
        for (SitePatronDisplayInfoVO sitePatron : sitePatrons) {
            if (siteID != null && siteID.equals(sitePatron.getSiteID())) {
                return sitePatron;
            }
        }
        if (returnPreferredIfNotFound) {
            for (SitePatronDisplayInfoVO sitePatron : sitePatrons) {
                if (sitePatron.isPreferredSite()) {
                    return sitePatron;
                }
            }
        }
        return null;
    }

    public Long getPatronID() {
        return patronID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGradeLevel() {
        return gradeLevel;
    }

    public String getPictureName() {
        return pictureName;
    }
}
