package com.lanvalix.fsc.destiny.session.cataloging.ejb;

/**
 * Links of the catalog pages to the e-book shelf: they point at this server's redirect (/rest/v3/catalog/follettshelf/redirect),
 * which sends the browser on to the title at the shelf with the session's credentials.
 */
public final class LanvalixShelfRedirectSpecs
{
    /** the resold titles' shelf IDs carry this prefix in a redirect's ktsID */
    public static final String RESOLD_PREFIX = "FOL";

    private LanvalixShelfRedirectSpecs()
    {}

    /** @return the redirect to the details of the shelf title, owned by the site */
    public static String getIntegratedLanvalixShelfRedirectURL_TitleDetails(Long ktsID, String owningSiteID)
    {
        return "/rest/v3/catalog/follettshelf/redirect?ktsID=" + ktsID + "&lanvalixEbookOwningSiteID=" + owningSiteID;
    }

    /** @return the redirect to the details of the resold shelf title, owned by the site */
    public static String getIntegratedResoldLanvalixShelfRedirectURL_TitleDetails(String resoldShelfID, String owningSiteID)
    {
        return "/rest/v3/catalog/follettshelf/redirect?ktsID=" + RESOLD_PREFIX + resoldShelfID + "&lanvalixEbookOwningSiteID="
            + owningSiteID;
    }
}
