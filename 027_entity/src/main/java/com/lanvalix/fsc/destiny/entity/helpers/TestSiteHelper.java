/*
 * Creates, configures, reads and removes site configuration records for entity tests. Creating a
 * site goes from addSite(TestSiteBase) or an addSite overload into addSite_Worker. That calls
 * addSiteNoSiteAdmin, which creates the ConfigSite, seeds default hours, prompts and detail
 * ordering, loads stock per-site data and moves past system dates forward; addSite_Worker then
 * adds a site admin account unless the site is a district warehouse. The TestSiteBase path next
 * copies the test object's settings onto the stored record with setSiteValue and can mirror a
 * textbook site into the state repository, switching the thread's district context and restoring
 * it in a finally block. Most other methods look the ConfigSite up by primary key, read or change
 * one setting and write it back with EJBHelper.update.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.DestinyLoad;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.ejb.DestinyLoadEJB;
import com.lanvalix.fsc.destiny.entity.ejb.DestinyLoadEJBBean;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDate;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Holds only static members, so all state lives in the stored site records and in the current
 * thread's user context. Most setters that return a value hand back the setting stored before the
 * change, so a caller can restore it later. setTextbookBlockOnFinesOrOverdues is the exception: it
 * returns whether the setting changed. Every lookup goes through ConfigSite.findByPrimaryKey, so
 * an unknown site ID surfaces as that finder's exception unless a method guards it.
 */
public class TestSiteHelper {

    public final static String SITE_TYPE_NAME_DEFAULT_ELEM = "Elementary Schools";

    public final static String SITE_TYPE_NAME_DEFAULT_MIDDLE = "Middle Schools";

    public final static String SITE_TYPE_NAME_DEFAULT_HIGH = "High Schools";

    public final static String SITE_TYPE_NAME_OTHER_LIBRARY_COLLECTIONS = "Other Collections";

    /**
     * Product type codes stand for combinations of the library, textbook and asset flags on a
     * site. setProductTypeForTest turns a code into the three flags, and getProductTypeForTest
     * turns stored flags back into a code. UNKNOWN (-1) is never returned by a successful
     * getProductTypeForTest, which asserts against it. Passed to setProductTypeForTest, it falls
     * into the default branch and fails the test.
     */
    public final static int PRODUCT_TYPE_UNKNOWN = -1;

    public final static int PRODUCT_TYPE_LIBRARYANDTEXTBOOK = 0;

    public final static int PRODUCT_TYPE_LIBRARYONLY = 1;

    public final static int PRODUCT_TYPE_TEXTBOOKONLY = 2;

    public final static int PRODUCT_TYPE_ASSETONLY = 3;

    public final static int PRODUCT_TYPE_LIBRARYANDTEXTBOOKANDASSET = 4;

    /**
     * Library plus asset without textbook; setProductTypeForTest turns on libraryOn and assetOn
     * for this code, and getProductTypeForTest returns it for exactly that flag set.
     */
    public final static int PRODUCT_TYPE_LIBRARYANDANDASSET = 5;

    public final static int PRODUCT_TYPE_TEXTBOOKANDASSET = 6;


    /**
     * Creates a site with library and textbook on and asset off, a short name of "TS" plus eight
     * random characters and no site type. Because login and password are null, addSite_Worker
     * gives the site admin the login "admin" followed by the new site ID.
     */
    public static Long addSite(String name) throws Exception {
        return TestSiteHelper.addSite(name, "TS" + RandomHelper.getChars(8), null, null, false, null);
    }


    /**
     * The short name comes from RandomHelper.getSiteShortName. If either credential is empty, both
     * fall back to the generated login and fixed password in addSite_Worker, so passing only a
     * login has no effect.
     */
    public static Long addSite(String name, String siteAdminLogin, String siteAdminPassword) throws Exception {
        return TestSiteHelper.addSite(name, RandomHelper.getSiteShortName(), siteAdminLogin, siteAdminPassword, false,
                                                 null);
    }


    /**
     * Like the three-argument addSite, but the site gets only the library flag. The library-only
     * path never calls syncStateParticipatingSite, so nothing is mirrored to a state repository.
     */
    public static Long addLibraryOnlySite(String name, String siteAdminLogin, String siteAdminPassword)
                                                                                                       throws Exception {
        return TestSiteHelper.addLibraryOnlySite(name, RandomHelper.getSiteShortName(), siteAdminLogin,
                                                 siteAdminPassword, false, null);
    }


    /**
     * Random site name, random short name and generated admin credentials; returns the new site
     * ID.
     */
    public static Long addSite() throws Exception {
        return TestSiteHelper.addSite(RandomHelper.getSiteName(), null, null);
    }


    public static void setIncludeInLibraryCirculationsForTop10(Long siteID, boolean value) throws Exception {
        // The site must exist, or the finder throws before anything is written.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setIncludeTopTenInLibrary(value);
        EJBHelper.update(cs);
    }


    /**
     * Creates one site per array slot, then sets each site's district circulation flag and,
     * optionally, its first user-field prompt. The count comes from the first non-null array,
     * checked in the order names, short names, circ flags, prompts. Every other non-null array is
     * read at the same indexes, so it must be at least that long. Example: names null and
     * shortSiteNames {"A","B"} gives two sites with random long names and short names A and B,
     * both with district circs off.
     */
    public static Long[] addSites(String[] siteNames, String[] shortSiteNames, boolean[] allowDistrictCircs,
            String[] userField1Prompts) throws Exception {

        // Any one array sets the count; if all four are null, an IllegalArgumentException is
        // thrown before any site is created.
        int sitesToAdd = 0;
        if (siteNames != null) {
            sitesToAdd = siteNames.length;
        } else if (shortSiteNames != null) {
            sitesToAdd = shortSiteNames.length;
        } else if (allowDistrictCircs != null) {
            sitesToAdd = allowDistrictCircs.length;
        } else if (userField1Prompts != null) {
            sitesToAdd = userField1Prompts.length;
        } else {
            throw new IllegalArgumentException("Must pass in at least one array to addSites");
        }
        // Filled slot by slot, so on failure the later slots are still null when the array is
        // handed to the cleanup call below.
        Long[] siteIDs = new Long[sitesToAdd];
        try {

            for (int x = 0; x < sitesToAdd; x++) {
                String siteName = null;
                String shortSiteName = null;
                // With no circ flag array, every site is written with district circs off rather
                // than kept at the creation default.
                boolean circAccross = false;

                if (siteNames != null) {
                    siteName = siteNames[x];
                }
                if (shortSiteNames != null) {
                    shortSiteName = shortSiteNames[x];
                }
                if (allowDistrictCircs != null) {
                    circAccross = allowDistrictCircs[x];
                }

                // A null name or short name is replaced with random text inside
                // addSiteNoSiteAdmin. This overload also turns on the library and textbook flags
                // and may sync a textbook site to the state repository.
                siteIDs[x] = addSite(siteName, shortSiteName, null, null, false, null);

                // Re-reads the saved record after creation, so the circ flag and prompt are
                // applied to the stored site and saved by the single update below.
                ConfigSite configSite = ConfigSite.findByPrimaryKey(siteIDs[x]);
                configSite.setAllowDistrictCircs(circAccross);


                if (userField1Prompts != null) {
                    String prompt = userField1Prompts[x];
                    // A null prompt slot leaves the "User Defined 1" prompt set at creation.
                    if (prompt != null) {
                        configSite.setUserField1Prompt(prompt);
                    }
                }

                EJBHelper.update(configSite);
            }

            return siteIDs;
        } catch (Exception ex) {
            // Any failure removes the sites created so far before rethrowing. This includes an
            // index beyond the end of a shorter array, a failed creation or a failed update.
            EntityTestSetup.removeSitesBackDoor(siteIDs);
            throw ex;
        }
    }


    public static Long[] addSites(String[] siteNames, String[] shortSiteNames, boolean[] allowDistrictCircs)
                                                                                                     throws Exception {
        return TestSiteHelper.addSites(siteNames, shortSiteNames, allowDistrictCircs, null);
    }


    public static Long[] addSites(String[] siteNames, String[] shortSiteNames) throws Exception {
        return TestSiteHelper.addSites(siteNames, shortSiteNames, null);
    }


    public static Long[] addSites(String[] siteNames) throws Exception {
        return TestSiteHelper.addSites(siteNames, null);
    }


    public static Timestamp getDefaultSystemDate(Long siteID) throws Exception {
        // Follows the site's default system date ID to its SystemDate row and returns that row's
        // end date. For sites created here, an end date already in the past was moved to 30 days
        // ahead at creation.
        Long dateID = ConfigSite.findByPrimaryKey(siteID).getDefaultSystemDateID();
        SystemDate date = SystemDate.findByPrimaryKey(dateID);
        return date.getEndDate();
    }


    public static Long getDefaultSystemDateID(Long siteID) throws Exception {
        // Returns only the ID; use getDefaultSystemDate for the end date itself.
        return ConfigSite.findByPrimaryKey(siteID).getDefaultSystemDateID();
    }


    public static void addSites(TestSite[] sites) throws Exception {
        // Adds sites in array order. A failure stops the loop, and sites added before it stay
        // created and registered for removal by addSite(TestSiteBase).
        for (int i = 0; i < sites.length; i++) {
            TestSiteHelper.addSite(sites[i]);
        }
    }


    /**
     * Removes every stored site except the given one, then clears all list records through
     * TestMyList. A null exceptThisSiteID matches no site ID, so every site is removed.
     */
    public static void removeAllOtherSites(Long exceptThisSiteID) throws Exception {
        Collection configSites = ConfigSite.findAll();
        Iterator iter = configSites.iterator();
        while (iter.hasNext()) {
            ConfigSite site = (ConfigSite) iter.next();
            if (!site.getSiteID().equals(exceptThisSiteID)) {
                EntityTestSetup.removeSiteBackDoor(site.getSiteID());
            }
        }

        TestMyList.removeAllMyLists();
    }


    public static void removeSite(Long siteID) throws Exception {
        // A null ID does nothing, and the FinderException for an ID with no record is swallowed,
        // so cleanup code can call this repeatedly or for sites that were never created.
        if (siteID != null) {
            try {
                ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
                EntityTestSetup.removeSiteBackDoor(site.getSiteID());
            } catch (javax.ejb.FinderException fe) {
            }
        }
    }


    /**
     * Creates the stored site from a test site object and copies the generated values back into
     * it. Order matters. setSiteID must run before setSiteValue, which looks the record up by
     * site.getSiteID(). The default circ type ID must be copied from the record first, because
     * setSiteValue always writes site.getDefaultCircTypeID() back and would otherwise overwrite
     * the stock default with whatever the test object held.
     */
    public static void addSite(TestSiteBase site) throws Exception {

        // Sites cannot be added while the thread's district context is itself the state
        // repository. The check runs before preAdd, so nothing has run on the test object when
        // this throws.
        if (UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
            throw new UnsupportedOperationException("You are not allowed to add sites to a State repository");
        }

        site.preAdd();
        // An explicit site ID from the test object goes through to ConfigSiteSpecs.createInstance.
        // The three product flags come from the test object instead of the fixed values used by
        // the String overloads.
        final Long siteID = TestSiteHelper.addSite_Worker(site.getName(), site.getSiteShortName(),
                                                          site.getSiteAdminLogin(), site.getSiteAdminPassword(),
                                                          site.allowDistrictSearches(), site.getSiteTypeID(),
                                                          site.getSiteID(), site.isTextbookSite(), site.isLibrarySite(),
                                                          site.isAssetSite());
        // Reads back values produced during creation (name sort keys, stock default circ type and
        // GUID) so the test object matches the stored record.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        site.calledByEntitySetupWhenAddingSite_nameSortable(cs.getSiteSortKey());
        site.calledByEntitySetupWhenAddingSite_shortNameSortable(cs.getSiteShortNameSortKey());

        site.setSiteID(siteID);
        site.setDefaultCircTypeID(cs.getDefaultCircTypeID());
        site.setSiteGUID(cs.getGuid());

        Long siteTypeID = site.getSiteTypeID();

        // A null site type is not written again, leaving whatever addSiteNoSiteAdmin stored.
        if (siteTypeID != null) {
            TestSiteHelper.attachSiteToSiteType(siteID, siteTypeID);
        }

        // Runs after the ID and circ type are on the test object and after the site type is
        // attached, so it writes the test object's full settings over the stock defaults in one
        // update.
        TestSiteHelper.setSiteValue(site);


        // Mirroring to the state repository needs all three conditions: a textbook site, a run
        // with a state repository, and a test object that asks for replication.
        if (site.isTextbookSite() && ContextManager.isRunningWithStateRepository()
                && site.isReplicateStateInfoToRepository()) {
            TestSiteHelper.syncStateParticipatingSite(site);
        }

        // The site is registered with EntityTestSetup before postAdd runs, so an exception from
        // postAdd still leaves it registered.
        EntityTestSetup.markForRemove(site);
        site.postAdd();
    }


    public static void syncStateParticipatingSite(TestSiteBase site) throws Exception {
        // Stores whatever the Long overload returns as the test object's state site ID.
        site.setStateSiteID(TestSiteHelper.syncStateParticipatingSite(site.getSiteID()));
    }


    /**
     * Creates or refreshes the state repository's copy of a site. It builds the value in the
     * district's own context from the site's names, site type text and district name. It then
     * switches the thread to the consortium default context to find this district's member ID, and
     * to the state repository context to update the matching record or create a new one. The
     * finally block restores the original district context on every path through the try,
     * including finder and create failures.
     */
    public static Long syncStateParticipatingSite(final Long siteID) throws Exception {
        Long stateSiteID = null;

        // Looked up before any context switch, so it is the district's own record.
        final ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        // In the state repository context there is nothing to mirror, so null is returned. In any
        // other context, the site must be a textbook site and the run must use a state repository,
        // or a BaseException is thrown before anything is built.
        if (!UserContext.isMyContextStateRepository()) {
            if (!cs.isTextbookSite() || !ContextManager.isRunningWithStateRepository()) {
                throw new BaseException("Should not be calling resync for non textbooksite");
            }
        } else {
            // Nothing to sync when running in the state repository itself

            return stateSiteID;
        }

        // Create the new state participating site

        StateParticipatingSiteVO value = (StateParticipatingSiteVO) EJBHelper.getVO(StateParticipatingSiteVO.class);

        // The state copy is found later by the district's context name plus this site ID, so the
        // ID written here must be the district-side site ID.
        value.setSiteID(cs.getSiteID());

        value.setSiteName(cs.getSiteName());
        value.setSiteShortName(cs.getSiteShortName());

        // Set the Destiny member context name
        value.setMemberContextName(UserContext.getMyContextName());

        // Captured before any switch, so the finally block can restore it and its context name
        // still identifies this district after the thread has moved to other contexts.
        DistrictContext distContext = UserContext.getMyThreadUserContext().getDistrictContext();

        try {
            // A site without a type puts a null description and a null sort key into the value.
            if (cs.getSiteTypeID() != null) {
                SiteType st = SiteType.findByPrimaryKey(cs.getSiteTypeID());
                value.setSiteTypeDescription(st.getSiteTypeDescription());
                value.setSiteTypeDescriptionSortKey(st.getSiteTypeDescriptionSortable());
            }
            else {
                value.setSiteTypeDescription(null);
                value.setSiteTypeDescriptionSortKey(null);
            }

            // Read before the thread leaves the district context, so the district name is this
            // district's.
            ConfigDistrict cd = ConfigDistrict.find();

            // The name of the district
            value.setDistrictName(cd.getDistrictName());

            // Get the consortium context
            DistrictContext consortium = ContextManager.getContextManager().getDefaultDistrictContext();

            // Change over into consortium context
            UserContext.getMyThreadUserContext().setDistrictContext(consortium);

            // Find the consortium member
            ConsortiumMember cm = ConsortiumMember.findByContextName(distContext.getContextName());
            // The member ID comes from the consortium context, looked up by the district context
            // name captured before the switch.
            value.setMemberID(cm.getMemberID());

            // Grab the state repository context
            DistrictContext repository = ContextManager.getContextManager().getStateRepositoryContext();

            // Now change over to the state repository
            UserContext.getMyThreadUserContext().setDistrictContext(repository);

            // Save the value in the state repository
            try {
                // If a record already exists for this context name and site ID, the value first
                // takes that record's state site ID, so the merged copy keeps its own key. The
                // record is then updated and force-written. A FinderException means no record
                // exists yet, and the catch creates one; only the create path assigns stateSiteID.
                StateParticipatingSite sps = StateParticipatingSite.findByContextNameAndSiteID(
                                                                                               distContext.getContextName(),
                                                                                               cs.getSiteID());
                value.setStateSiteID(sps.getStateSiteID());
                value.merge(sps);
                EJBHelper.update(sps);
                EJBHelper.forceWrite(sps);
            } catch (FinderException ex) {

                // Runs in the state repository context, because the thread is still switched over
                // until the finally block.
                StateParticipatingSite sps = StateParticipatingSite.create(value);

                stateSiteID = sps.getStateSiteID();
            }
        } finally {
            // Move back over to previous context
            UserContext.getMyThreadUserContext().setDistrictContext(distContext);
        }

        // Null when the thread was already in the state repository context, and also when an
        // existing record was refreshed rather than created.
        return stateSiteID;
    }


    /**
     * Short form for callers without an explicit site ID; passes null through to the full worker.
     */
    private static Long addSite_Worker(
            String name,
            String shortName,
            String siteAdminLogin,
            String siteAdminPassword,
            boolean allowDistrictSearches,
            Long siteTypeID,
            boolean textbookSite,
            boolean librarySite,
            boolean assetSite)
                              throws Exception {
        return TestSiteHelper.addSite_Worker(name, shortName, siteAdminLogin, siteAdminPassword, allowDistrictSearches,
                                             siteTypeID, null, textbookSite, librarySite, assetSite);
    }


    /**
     * Creates the site record, then a site admin account unless the site type is the district
     * warehouse. A null siteTypeID is not equal to the warehouse constant, so untyped sites get an
     * admin. When either credential is empty, the account uses "admin" plus the new ID and the
     * fixed password "password"; for example, site 42 gets the login admin42.
     */
    private static Long addSite_Worker(
            String name,
            String shortName,
            String siteAdminLogin,
            String siteAdminPassword,
            boolean allowDistrictSearches,
            Long siteTypeID,
            Long siteID,
            boolean textbookSite,
            boolean librarySite,
            boolean assetSite)
                              throws Exception {

        Long id = addSiteNoSiteAdmin(name, shortName, allowDistrictSearches, siteTypeID, siteID, textbookSite,
                                     librarySite, assetSite);

        if (!SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_WAREHOUSE.equals(siteTypeID)) {
            if (StringHelper.isEmpty(siteAdminLogin) || StringHelper.isEmpty(siteAdminPassword)) {
                UtilTestSetup.addSiteAdminAccount(id, "admin" + id, "password");
            } else {
                UtilTestSetup.addSiteAdminAccount(id, siteAdminLogin, siteAdminPassword);
            }
        }
        return id;
    }


    /**
     * Creates a site with library and textbook on and asset off, then builds a TestSite from the
     * stored record to decide on the state sync. Unlike addSite(TestSiteBase), no replication flag
     * is checked here, so any site created this way is mirrored whenever a state repository is in
     * use, with the state site ID kept only on the temporary TestSite.
     */
    public static Long addSite(String name, String shortName, String siteAdminLogin, String siteAdminPassword,
            boolean allowDistrictSearches, Long siteTypeID) throws Exception {
        Long id = TestSiteHelper.addSite_Worker(name, shortName, siteAdminLogin, siteAdminPassword,
                                                allowDistrictSearches, siteTypeID, true, true, false);

        TestSiteBase site = TestSiteHelper.getTestSite(id);

        if (site.isTextbookSite() && ContextManager.isRunningWithStateRepository()) {
            TestSiteHelper.syncStateParticipatingSite(site);
        }
        return id;
    }


    /**
     * Library flag only, no state repository sync; the admin account is handled as in
     * addSite_Worker.
     */
    public static Long addLibraryOnlySite(String name, String shortName, String siteAdminLogin,
            String siteAdminPassword, boolean allowDistrictSearches, Long siteTypeID) throws Exception {
        return TestSiteHelper.addSite_Worker(name, shortName, siteAdminLogin, siteAdminPassword,
                                                allowDistrictSearches, siteTypeID, false, true, false);
    }


    public static void setInventoryDifferencesInDewey(Long siteID, int value) throws Exception {
        // Writes the int as given; getInventoryDifferencesInDewey reads it back from a fresh
        // lookup.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setInventoryDifferencesInDewey(value);
        EJBHelper.update(configSite);
    }


    public static int getInventoryDifferencesInDewey(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);

        return configSite.getInventoryDifferencesInDewey();
    }


    public static void setInventoryCheckShelfOrder(Long siteID, int order) throws Exception {
        // Stored as given. setSiteValue also writes this field from the test object, so a later
        // setSiteValue call replaces a value set here.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setInventoryCheckShelfOrder(order);
        EJBHelper.update(configSite);
    }


    public static int getInventoryCheckShelfOrder(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.getInventoryCheckShelfOrder();
    }


    /**
     * Copies the test object's settings onto the stored site through one ConfigSiteVO and a single
     * update. Three kinds of copy are mixed. Plain strings and primitives are written every time,
     * so a null address or e-mail field clears the stored one. Wrapper values (Boolean, Integer,
     * and the day and time defaults) and the user-field labels are written only when non-null,
     * keeping values set at creation. Symbology prefix sizes are derived, not copied. The site ID
     * must already be on the test object.
     */
    public static void setSiteValue(TestSiteBase site) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
        ConfigSiteVO value = cs.getConfigSiteValue();

        // A null label keeps the stored prompt, which for sites created here starts as "User
        // Defined N".
        if (site.getUserDefined1Label() != null) {
            value.setUserField1Prompt(site.getUserDefined1Label());
        }

        if (site.getUserDefined2Label() != null) {
            value.setUserField2Prompt(site.getUserDefined2Label());
        }

        if (site.getUserDefined3Label() != null) {
            value.setUserField3Prompt(site.getUserDefined3Label());
        }

        if (site.getUserDefined4Label() != null) {
            value.setUserField4Prompt(site.getUserDefined4Label());
        }

        if (site.getUserDefined5Label() != null) {
            value.setUserField5Prompt(site.getUserDefined5Label());
        }

        // From here the reply and e-mail fields and the allow flags are copied without a null
        // check, so the test object's values replace the stored ones whatever they are.
        value.setEmailCOOMUFReplyAddress(site.getEmailCOOMUFReplyAddress());
        value.setEmailCOOMUFReplyName(site.getEmailCOOMUFReplyName());
        value.setEmailHoldsReplyAddress(site.getEmailHoldsReplyAddress());
        value.setEmailHoldsReplyName(site.getEmailHoldsReplyName());
        value.setEmailHoldsUnavailableMessage(site.getEmailHoldsUnavailableMessage());

        value.setAllowDistrictCircs(site.isAllowDistrictCircs());

        value.setAllowDistrictRenews(site.isAllowDistrictRenews());

        value.setAllowDistrictTextbookCircs(site.isAllowDistrictTextbookCircs());

        value.setAllowTextbookCheckoutByISBN(site.isAllowTextbookCheckoutByISBN());

        value.setAllowConsumableResourcesToCheckout(site.isAllowConsumableResourcesToCheckout());

        value.setAllowUnbarcodedResourcesToCheckout(site.isAllowUnbarcodedResourcesToCheckout());

        // District asset circs allows users to circ other site assets
        //
        value.setAllowDistrictAssetCircs(site.isAllowDistrictAssetCircs());

        // Allow district textbook consumable circs
        value.setAllowTextbookConsumableCheckout(site.isAllowTextbookConsumableCheckout());

        value.setAllowOtherSitesToAssignMyLicenses(site.isAllowOtherSitesToAssignMyLicenses());

        value.setAutoCalculateFines(site.isAutoCalculateFines());

        value.setRequireWaiveLibraryFineNote(site.isRequireWaiveLibraryFineNote());

        value.setRequireWaiveTextbookFineNote(site.isRequireWaiveTextbookFineNote());

        value.setRequireWaiveAssetFineNote(site.isRequireWaiveAssetFineNote());

        value.setRequireRefundLibraryFineNote(site.isRequireRefundLibraryFineNote());

        value.setRequireRefundTextbookFineNote(site.isRequireRefundTextbookFineNote());

        value.setRequireRefundAssetFineNote(site.isRequireRefundAssetFineNote());

        // Address fields are copied as-is; an unset address on the test object clears any stored
        // address.
        value.setAddressLine1(site.getAddressLine1());
        value.setAddressLine2(site.getAddressLine2());
        value.setCity(site.getCity());
        value.setState(site.getState());
        value.setZip(site.getZip());

        value.setZoneID(site.getZoneID());

        // addSite(TestSiteBase) copies the stored default circ type into the test object before
        // calling this, so an unchanged test object writes back the same ID.
        value.setDefaultCircTypeID(site.getDefaultCircTypeID());

        value.setEBookGuestPassword(site.getEBookGuestPassword());

        value.setDefaultQuestTheme(site.getDefaultQuestTheme());

        value.setReceiptFormat(site.getReceiptFormat());
        value.setReceiptHeader(site.getReceiptHeader());
        value.setReceiptNote(site.getReceiptNote());
        value.setReceiptShowPatronNameBarcode(site.isReceiptShowPatronNameBarcode());
        value.setReceiptShowPatronHomeroom(site.isReceiptShowPatronHomeroom());
        value.setReceiptShowTitle(site.isReceiptShowTitle());
        value.setDefaultSearchSortOrder(site.getDefaultSearchSortOrder());
        value.setInventoryCheckShelfOrder(site.getInventoryCheckShelfOrder());
        value.setInventoryDifferencesInDewey(site.getInventoryDifferencesInDewey());
        value.setLanvalixShelfID(site.getLanvalixShelfID());
        value.setLanvalixShelfDCPIMemberGUID(site.getLanvalixShelfDCPIMemberGUID());
        value.setLanvalixShelfSiteName(site.getLanvalixShelfSiteName());
        value.setServiceUpdateRCInterval(site.getServiceUpdateRCInterval());
        value.setServiceUpdateARInterval(site.getServiceUpdateARInterval());
        value.setAlternateSiteTypeID(site.getAlternateSiteTypeID());

        if (site.getDisplayPatronPictures() != null) {
            // The stored form is an int: true becomes 1 and false 0. A null keeps the stored
            // value.
            value.setDisplayPatronPictures(site.getDisplayPatronPictures().booleanValue() ? 1 : 0);
        }

        // This run of wrapper fields, through the textbook circ thresholds, applies only overrides
        // the test object actually holds; each null keeps the record's current value.
        if (site.getReserveLeadTime() != null) {
            value.setReserveLeadTime(site.getReserveLeadTime().intValue());
        }
        if (site.getDeleteExpiredHolds() != null) {
            value.setDeleteExpiredHolds(site.getDeleteExpiredHolds().booleanValue());
        }
        if (site.getDeleteExpiredHoldsDays() != null) {
            value.setDeleteExpiredHoldsDays(site.getDeleteExpiredHoldsDays().intValue());
        }
        if (site.getDefaultILLdeliveryMethod() != null) {
            value.setDefaultILLdeliveryMethod(site.getDefaultILLdeliveryMethod().intValue());
        }

        if (site.getShowUserField1() != null) {
            value.setShowUserField1(site.getShowUserField1().booleanValue());
        }

        if (site.getShowUserField2() != null) {
            value.setShowUserField2(site.getShowUserField2().booleanValue());
        }

        if (site.getShowUserField3() != null) {
            value.setShowUserField3(site.getShowUserField3().booleanValue());
        }

        if (site.getShowUserField4() != null) {
            value.setShowUserField4(site.getShowUserField4().booleanValue());
        }

        if (site.getShowUserField5() != null) {
            value.setShowUserField5(site.getShowUserField5().booleanValue());
        }

        if (site.getUseAcceleratedReader() != null) {
            value.setUseAcceleratedReader(site.getUseAcceleratedReader().booleanValue());
        }
        if (site.getUseReadingCounts() != null) {
            value.setUseReadingCounts(site.getUseReadingCounts().booleanValue());
        }
        if (site.getUseLexile() != null) {
            value.setUseLexile(site.getUseLexile().booleanValue());
        }

        if (site.getCleanupTitleOnCopyDelete() != null) {
            value.setCleanupTitleOnCopyDelete(site.getCleanupTitleOnCopyDelete().booleanValue());
        }
        if (site.getSkipLeadingArticlesInSearchTerms() != null) {
            value.setSkipLeadingArticlesInSearchTerms(site.getSkipLeadingArticlesInSearchTerms().booleanValue());
        }

        // The seven-letter day pattern and the closing time set at creation are replaced only when
        // the test object supplies its own.
        if (site.getDefaultDaysOpen() != null) {
            value.setDefaultDaysOpen(site.getDefaultDaysOpen());
        }

        if (site.getDefaultClosingTime() != null) {
            value.setDefaultClosingTime(site.getDefaultClosingTime());
        }

        if (site.getHoldNoticeMessage() != null) {
            value.setHoldNoticeMessage(site.getHoldNoticeMessage());
        }

        if (site.getHoldNoticeSalutation() != null) {
            value.setHoldNoticeSalutation(site.getHoldNoticeSalutation());
        }

        // Textbook checkout limit and condition thresholds follow the same rule: Integer or
        // Boolean, applied only when non-null and unboxed before writing.
        if (site.getTextbookMaxCheckouts() != null) {
            value.setTextbookMaxCheckouts(site.getTextbookMaxCheckouts().intValue());
        }

        if (site.getTextbookBlockOnFinesOrOverdues() != null) {
            value.setTextbookBlockOnFinesOrOverdues(site.getTextbookBlockOnFinesOrOverdues().booleanValue());
        }

        if (site.getTextbookAutoDemoteCopyCondition() != null) {
            value.setTextbookAutoDemoteCopyCondition(site.getTextbookAutoDemoteCopyCondition().booleanValue());
        }

        if (site.getTextbookCircsForFair() != null) {
            value.setTextbookCircsForFair(site.getTextbookCircsForFair().intValue());
        }

        if (site.getTextbookCircsForGood() != null) {
            value.setTextbookCircsForGood(site.getTextbookCircsForGood().intValue());
        }

        if (site.getTextbookCircsForPoor() != null) {
            value.setTextbookCircsForPoor(site.getTextbookCircsForPoor().intValue());
        }

        if (site.getTextbookCircsForNew() != null) {
            value.setTextbookCircsForNew(site.getTextbookCircsForNew().intValue());
        }

        // Written every time, unlike the optional wrapper flags above.
        value.setAllowDigitalResources(site.isAllowDigitalResources());

        // A prefix size of 0 falls back to the length of the given prefix
        int prefixSize;
        // Example for this derivation: prefix "T" with size 0 stores size 1; prefix "T" with size
        // 3 stores 3; a null prefix stores whatever size was given, including 0. The same rule is
        // repeated below for the library, patron, asset and location symbologies, and prefixSize
        // is reused for each.
        value.setTextbookSymbologyPrefix(site.getTextbookSymbologyPrefix());
        value.setTextbookSymbologyCode(site.getTextbookSymbologyCode());
        prefixSize = site.getTextbookSymbologyPrefix() != null && site.getTextbookSymbologyPrefixSize() == 0
                                                                                                             ? site.getTextbookSymbologyPrefix()
                                                                                                                                                .length()
                                                                                                             : site.getTextbookSymbologyPrefixSize();
        value.setTextbookSymbologyPrefixSize(prefixSize);
        value.setTextbookSymbologyTotalLength(site.getTextbookSymbologyTotalLength());

        // Library symbology: prefix and code are copied, the size is derived from the prefix when
        // given as 0, and the total length is copied.
        value.setLibrarySymbologyPrefix(site.getLibrarySymbologyPrefix());
        value.setLibrarySymbologyCode(site.getLibrarySymbologyCode());
        prefixSize = site.getLibrarySymbologyPrefix() != null && site.getLibrarySymbologyPrefixSize() == 0
                                                                                                           ? site.getLibrarySymbologyPrefix()
                                                                                                                                             .length()
                                                                                                           : site.getLibrarySymbologyPrefixSize();
        value.setLibrarySymbologyPrefixSize(prefixSize);
        value.setLibrarySymbologyTotalLength(site.getLibrarySymbologyTotalLength());

        // Patron symbology uses the same size derivation.
        value.setPatronSymbologyPrefix(site.getPatronSymbologyPrefix());
        value.setPatronSymbologyCode(site.getPatronSymbologyCode());
        prefixSize = site.getPatronSymbologyPrefix() != null && site.getPatronSymbologyPrefixSize() == 0
                                                                                                            ? site.getPatronSymbologyPrefix()
                                                                                                                                              .length()
                                                                                                            : site.getPatronSymbologyPrefixSize();
        value.setPatronSymbologyPrefixSize(prefixSize);
        value.setPatronSymbologyTotalLength(site.getPatronSymbologyTotalLength());

        // Asset symbology uses the same size derivation; the total length is copied without
        // change.
        value.setAssetSymbologyPrefix(site.getAssetSymbologyPrefix());
        value.setAssetSymbologyCode(site.getAssetSymbologyCode());
        prefixSize = site.getAssetSymbologyPrefix() != null && site.getAssetSymbologyPrefixSize() == 0
                                                                                                        ? site.getAssetSymbologyPrefix()
                                                                                                                                           .length()
                                                                                                        : site.getAssetSymbologyPrefixSize();
        value.setAssetSymbologyPrefixSize(prefixSize);

        value.setAssetSymbologyTotalLength(site.getAssetSymbologyTotalLength());

        // Duplicate-checkout alerts are copied every time, replacing the entity defaults that
        // addSiteNoSiteAdmin carried into the value.
        value.setAlertDuplicateTextbookCheckout(site.isAlertDuplicateTextbookCheckout());

        value.setAlertDuplicateAssetCheckout(site.isAlertDuplicateAssetCheckout());

        value.setPreferredLanvalixClassicTextbookPrefix(site.isPreferredLanvalixClassicTextbookPrefix());

        value.setLibraryLoanPeriodType(site.getLibraryLoanPeriodType());

        // Set the location symbology
        value.setLocationSymbologyPrefix(site.getLocationSymbologyPrefix());
        // Location symbology uses the same zero-size rule, so a location prefix "LOC" with size 0
        // is stored with size 3.
        value.setLocationSymbologyCode(site.getLocationSymbologyCode());
        prefixSize = site.getLocationSymbologyPrefix() != null && site.getLocationSymbologyPrefixSize() == 0
                                                                                                              ? site.getLocationSymbologyPrefix()
                                                                                                                                                 .length()
                                                                                                              : site.getLocationSymbologyPrefixSize();
        value.setLocationSymbologyPrefixSize(prefixSize);
        value.setLocationSymbologyTotalLength(site.getLocationSymbologyTotalLength());

        // set up the 1search defaults
        if (site.getAllowOneSearch() != null) {
            // Each search permission is an optional Boolean, and a null keeps the stored setting.
            value.setAllowOneSearch(site.getAllowOneSearch().booleanValue());
        }
        if (site.getAllowRPSSearch() != null) {
            value.setAllowRPSSearch(site.getAllowRPSSearch().booleanValue());
        }
        if (site.getAllowStateStandardSearch() != null) {
            value.setAllowStateStandardSearch(site.getAllowStateStandardSearch().booleanValue());
        }
        if (site.getAllowWebpathExpressSearch() != null) {
            value.setAllowWebpathExpressSearch(site.getAllowWebpathExpressSearch().booleanValue());
        }

        if (site.getOverdueToLost() != null) {
            // Enable flag and day count are independent: either can be overridden without the
            // other.
            value.setOverdueToLostEnable(site.getOverdueToLost().booleanValue());
        }
        if (site.getOverdueToLostDays() != null) {
            value.setOverdueToLostDays(site.getOverdueToLostDays().intValue());
        }

        if (site.getAllowAREnterprise() != null) {
            // These two are passed as wrappers without a booleanValue() call, and only when
            // present.
            value.setAllowAREnterprise(site.getAllowAREnterprise());
        }

        if (site.getAllowRCEnterprise() != null) {
            value.setAllowRCEnterprise(site.getAllowRCEnterprise());
        }

        // From here on the reading-level, language, search-term storage, lost-fine, refund and
        // reserves fields are copied every time, including nulls for the object-typed ones.
        value.setAllowReadingLevelAndInterestLevelSearches(site.isAllowReadingLevelAndInterestLevelSearches());

        value.setAllowTitlePeek(site.isAllowTitlePeek());
        value.setAllowFountasAndPinnell(site.isAllowFountasAndPinnell());
        value.setAllowLexile(site.isAllowLexile());

        value.setCustomerNumber(site.getCustomerNumber());
        value.setDefaultLanguage(site.getDefaultLanguage());
        value.setAllowFrench(site.isAllowFrench());
        value.setAllowSpanish(site.isAllowSpanish());
        value.setDefaultUserDefinedLabel(site.isDefaultUserDefinedLabel());

        value.setVisualSearchDisplay(site.getVisualSearchDisplay());
        value.setDisplayMyQuestPatronPictures(site.getDisplayMyQuestPatronPictures());

        value.setStoreBasicSearchTermData(site.isStoreBasicSearchTermData());

        value.setStoreBasicSearchTermLength(site.getStoreBasicSearchTermLength());

        value.setAutoCreateLostFineLibrary(site.isAutoCreateLostFineLibrary());

        value.setAutoCreateLostFineTextbook(site.isAutoCreateLostFineTextbook());

        value.setAutoCreateLostFineAsset(site.isAutoCreateLostFineAsset());

        value.setRefundDaysLibrary(site.getRefundDaysLibrary());

        value.setRefundDaysTextbook(site.getRefundDaysTextbook());

        value.setRefundDaysResourceTextbook(site.getRefundDaysResourceTextbook());

        // The enable flag and the ceiling date are separate fields and both are copied here, so a
        // test object with the flag on but no date writes a null date.
        value.setEnableReservesCeilingDate(site.isEnablereservesCeilingDate());

        value.setReservesCeilingDate(site.getReservesCeilingDate());

        value.setLanvalixShelfCleanupEnabled(site.isLanvalixShelfCleanupEnabled());

        value.setUseBiblionasium(site.isUseBiblionasium());

        value.setBiblionasiumSupervisor(site.getBiblionasiumSupervisor());

        // Uses the test object's site type, not the stored one, so the prompt rule below follows
        // what the test asked for.
        Long siteTypeID = site.getSiteTypeID();

        // District media sites get "Site" as the first prompt when the test object gave no first
        // label. This runs after the label copy above, so it replaces the "User Defined 1" default
        // but never a label the test supplied.
        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(siteTypeID)) {
            if (StringHelper.isEmpty(site.getUserDefined1Label())) {
                value.setUserField1Prompt("Site");
            }
        }

        value.setUseFountasAndPinnell(site.isUseFountasAndPinnell());

        value.setEnableSearchSuggestionsInQuest(site.isEnableSeachSuggestionsInQuest());

        value.setAllowUserCreateLogin(site.isAllowUserCreateLogin());

        value.setLogoFileName(site.getLogoFileName());

        value.setSiteStateIdentifier(site.getStateIdentifier());

        // Every value-object change reaches the entity in this one call. The creation date is set
        // afterwards on the entity itself, and only when the test object has one.
        cs.setConfigSiteValue(value);

        if (site.getDateCreated() != null) {
            cs.setDateCreated(site.getDateCreated());
        }

        EJBHelper.update(cs);

    }


    /**
     * Creates the stored site with default settings, loads its stock per-site data and returns the
     * new site ID. Missing names become "LONG_NAME " plus 10 random characters and "TS" plus 8.
     * The stock loads need the saved ID, so they run after the update. The system date adjustment
     * runs last because the system date it adjusts comes from those loads.
     */
    private static Long addSiteNoSiteAdmin(String name, String shortName, boolean allowDistrictCircs, Long siteTypeID,
            Long siteID, boolean textbookSite, boolean librarySite, boolean assetSite) throws Exception {

        if (name == null) {
            name = "LONG_NAME " + RandomHelper.getChars(10);
        }
        if (shortName == null) {
            shortName = "TS" + RandomHelper.getChars(8);
        }

        // A non-null siteID asks for that specific ID; null lets createInstance decide.
        ConfigSite site = ConfigSiteSpecs.createInstance(name, shortName, siteID);

        // All defaults go onto one value object, which is written back with setConfigSiteValue
        // before the single entity update.
        ConfigSiteVO value = site.getConfigSiteValue();

        // Set up the default site type to be used
        //
        value.setSiteTypeID(siteTypeID);

        // default opening at 8:00:00 am
        //
        value.setDefaultOpeningTime(TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0));

        // default closing at 4:00:00 pm
        //
        value.setDefaultClosingTime(TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0));

        // default days open Mon through Fri, closed Sun and Sat
        //
        value.setDefaultDaysOpen("COOOOOC");

        // district circs as requested by the caller
        //
        value.setAllowDistrictCircs(allowDistrictCircs);

        // Every new site starts with these five prompts; setSiteValue later replaces only labels
        // the test object provides.
        value.setUserField1Prompt("User Defined 1");
        value.setUserField2Prompt("User Defined 2");
        value.setUserField3Prompt("User Defined 3");
        value.setUserField4Prompt("User Defined 4");
        value.setUserField5Prompt("User Defined 5");

        value.setDefaultUserDefinedLabel(true);

        // The three product flags come from the caller, not from any stored default, so a site can
        // start with any combination, including none.
        value.setTextbookSite(textbookSite);
        value.setLibrarySite(librarySite);
        value.setAssetSite(assetSite);

        // Copies the new entity's own alert and prefix defaults into the value object.
        value.setAlertDuplicateTextbookCheckout(site.isAlertDuplicateTextbookCheckout());

        value.setAlertDuplicateAssetCheckout(site.isAlertDuplicateAssetCheckout());

        value.setPreferredLanvalixClassicTextbookPrefix(site.isPreferredLanvalixClassicTextbookPrefix());

        // Only library sites get detail section ordering and a default search sort order. District
        // media sites put quiz info at 0 and awards at 4; other types use 2 through 5. In both
        // cases the awards order is 0 when the district does not allow award winners.
        if (value.isLibrarySite()) {
            value.setDetailExploreOrder(1);
            value.setDetailExploreAlwaysShow(false);

            // Check award display
            boolean allowAward = ConfigDistrict.find().isAllowAwardWinners();

            // The award flag read above comes from the district record, so changing that district
            // setting before creating a site changes the detail ordering stored here.
            value.setDefaultSearchSortOrder(5);

            if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(value.getSiteTypeID())) {
                value.setDetailQuizInfoOrder(0);
                value.setDetailQuizInfoAlwaysShow(false);

                // The publication order
                value.setDetailPublicationInfoOrder(2);
                value.setDetailPublicationInfoAlwaysShow(true);

                value.setDetailAdditionalInfoOrder(3);
                value.setDetailAdditionalInfoAlwaysShow(false);

                value.setDetailAwardsOrder(allowAward ? 4 : 0); // Account for if the district allows award display for
                                                                // this site
                value.setDetailAwardsAlwaysShow(false);
            } else {
                value.setDetailQuizInfoOrder(2);
                value.setDetailQuizInfoAlwaysShow(false);

                value.setDetailPublicationInfoOrder(3);
                value.setDetailPublicationInfoAlwaysShow(true);

                value.setDetailAdditionalInfoOrder(4);
                value.setDetailAdditionalInfoAlwaysShow(false);

                value.setDetailAwardsOrder(allowAward ? 5 : 0); // Account for if the district allows award display
                value.setDetailAwardsAlwaysShow(false);
            }
        }

        // Warehouse site
        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_WAREHOUSE.equals(value.getSiteTypeID())) {
            // Records this site as the district's warehouse; addSite_Worker skips the site admin
            // account for this same type.
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setDistrictWarehouseSiteID(value.getSiteID());
            EJBHelper.update(cd);
        }

        site.setConfigSiteValue(value);
        // Keeps the entity that EJBHelper.update returns, so the ID read next comes from the saved
        // record.
        site = EJBHelper.update(site);

        Long id = site.getSiteID();


        // Stock data loads for the new ID in this order: circulation types, media circ policy,
        // roles and permissions copied from the district, fine types, patron types, policies, the
        // current year and the system date.
        DestinyLoad.destinyLoadStockCircTypes(id);

        DestinyLoad.destinyLoadStockMediaBibTypeCircPolicy(id);

        DestinyLoad.destinyLoadStockRolesAndPermissionsFromDistrict(id);

        DestinyLoad.destinyLoadFineTypes(id);

        DestinyLoad.destinyLoadStockPatronTypes(id);

        DestinyLoad.destinyLoadStockPolicies(id);

        // The year is the current year parsed from its string form into an Integer.
        DestinyLoad.destinyLoadStockYear(id, new Integer(TimestampHelper.gimmeCurrentYearAsString()));

        DestinyLoad.destinyLoadStockSystemDate(id);

        // Textbook classes load without a site ID, unlike every other load above.
        DestinyLoad.destinyLoadDefaultTextbookClasses();

        // Pad out the dates if this was just setup and they are in the past
        ConfigSite cs = ConfigSite.findByPrimaryKey(id);

        // Only when a default system date is defined
        if (cs.getDefaultSystemDateID() != null) {

            SystemDate sd = SystemDate.findByPrimaryKey(cs.getDefaultSystemDateID());

            // Last second of the day 30 days from now
            Timestamp newdate = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(30));
            // Example: if the stock due date and end date lie in the past, both become the last
            // second of the day 30 days from today, and the row is saved once; if only one is
            // past, only that one moves.
            boolean changed = false;
            // Null dates and dates not yet past are left alone; the update runs only when at least
            // one date moved.
            if (sd.getDueDate() != null && sd.getDueDate().before(TimestampHelper.getNow())) {
                sd.setDueDate(newdate);
                changed = true;
            }
            if (sd.getEndDate() != null && sd.getEndDate().before(TimestampHelper.getNow())) {
                sd.setEndDate(newdate);
                changed = true;
            }
            if (changed) {
                EJBHelper.update(sd);
            }
        }

        return id;
    }


    public static void setTextbookCircsForNew(Long siteID, int textbookCircs) throws Exception {
        // Each textbook condition threshold is written on its own, with no check against the
        // others; the matching getters below read them back from a fresh lookup.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookCircsForNew(textbookCircs);
        EJBHelper.update(cs);
    }


    public static void setTextbookCircsForGood(Long siteID, int textbookCircs) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookCircsForGood(textbookCircs);
        EJBHelper.update(cs);
    }


    public static void setTextbookCircsForFair(Long siteID, int textbookCircs) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        cs.setTextbookCircsForFair(textbookCircs);

        EJBHelper.update(cs);
    }


    public static void setTextbookCircsForPoor(Long siteID, int textbookCircs) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        cs.setTextbookCircsForPoor(textbookCircs);

        EJBHelper.update(cs);
    }


    /**
     * @return true if the setting was changed
     */
    public static boolean setTextbookBlockOnFinesOrOverdues(Long siteID, boolean block) throws Exception {
        // Returns whether the stored flag differs from the new one, not the old value. Stored true
        // with block false returns true; stored false with block false returns false. The update
        // is written either way.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        boolean result = cs.isTextbookBlockOnFinesOrOverdues();

        cs.setTextbookBlockOnFinesOrOverdues(block);

        EJBHelper.update(cs);

        return result != block;
    }


    public static void setTextbookMaxCheckouts(Long siteID, int maxCheckouts) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        cs.setTextbookMaxCheckouts(maxCheckouts);

        EJBHelper.update(cs);
    }


    public static int getTextbookMaxCheckouts(Long siteID) throws Exception {
        // Reads the live stored limit, which setSiteValue writes only when the test object's limit
        // is non-null.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookMaxCheckouts();
    }


    public static boolean isTextbookBlockOnFinesOrOverdues(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.isTextbookBlockOnFinesOrOverdues();
    }


    public static int getTextbookCircsForNew(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookCircsForNew();
    }


    public static int getTextbookCircsForGood(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookCircsForGood();
    }


    public static int getTextbookCircsForFair(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookCircsForFair();
    }


    public static int getTextbookCircsForPoor(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookCircsForPoor();
    }


    public static int getLibraryBarcodeSymbologyTotalLength(Long siteID) throws Exception {
        // The library symbology getters read the stored record, including the prefix size that
        // setSiteValue derived from the prefix when it was given as 0.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getLibrarySymbologyTotalLength();
    }


    public static String getLibraryBarcodeSymbologyPrefix(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getLibrarySymbologyPrefix();
    }


    public static int getLibraryBarcodeSymbologyPrefixSize(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getLibrarySymbologyPrefixSize();
    }


    public static int getLibraryBarcodeSymbologyCode(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getLibrarySymbologyCode();
    }


    public static void setAssetBarcodeSymbologyTotalLength(Long siteID, int totalLength) throws Exception {
        // The asset symbology setters write raw values. Unlike setSiteValue, a prefix size of 0 is
        // stored as 0 instead of being derived from the prefix.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setAssetSymbologyTotalLength(totalLength);
        EJBHelper.update(cs);
    }


    public static void setAssetBarcodeSymbologyPrefix(Long siteID, String prefix) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setAssetSymbologyPrefix(prefix);
        EJBHelper.update(cs);
    }


    public static void setAssetBarcodeSymbologyPrefixSize(Long siteID, int prefixSize) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setAssetSymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void setAssetBarcodeSymbologyCode(Long siteID, int barcodeSymbologyCode) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setAssetSymbologyCode(barcodeSymbologyCode);
        EJBHelper.update(cs);
    }

    // Location barcode stuff


    public static void setLocationBarcodeSymbologyTotalLength(Long siteID, int totalLength) throws Exception {
        // Location symbology setters also write raw values, one field per update, with no
        // prefix-size derivation.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLocationSymbologyTotalLength(totalLength);
        EJBHelper.update(cs);
    }


    public static void setLocationBarcodeSymbologyPrefix(Long siteID, String prefix) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLocationSymbologyPrefix(prefix);
        EJBHelper.update(cs);
    }


    public static void setLocationBarcodeSymbologyPrefixSize(Long siteID, int prefixSize) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLocationSymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void setLocationBarcodeSymbologyCode(Long siteID, int barcodeSymbologyCode) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLocationSymbologyCode(barcodeSymbologyCode);
        EJBHelper.update(cs);
    }


    public static void setLibraryBarcodeSymbologyTotalLength(Long siteID, int totalLength) throws Exception {
        // Library symbology setters; changing the prefix does not adjust the stored prefix size.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLibrarySymbologyTotalLength(totalLength);
        EJBHelper.update(cs);
    }


    public static void setLibraryBarcodeSymbologyPrefix(Long siteID, String prefix) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLibrarySymbologyPrefix(prefix);
        EJBHelper.update(cs);
    }


    public static void setLibraryBarcodeSymbologyPrefixSize(Long siteID, int prefixSize) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLibrarySymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void setLibraryBarcodeSymbologyCode(Long siteID, int barcodeSymbologyCode) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setLibrarySymbologyCode(barcodeSymbologyCode);
        EJBHelper.update(cs);
    }


    public static int getPatronBarcodeSymbologyTotalLength(Long siteID) throws Exception {
        // Patron symbology getters read each field back through its own lookup.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getPatronSymbologyTotalLength();
    }


    public static String getPatronBarcodeSymbologyPrefix(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getPatronSymbologyPrefix();
    }


    public static int getPatronBarcodeSymbologyPrefixSize(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getPatronSymbologyPrefixSize();
    }


    public static int getPatronBarcodeSymbologyCode(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getPatronSymbologyCode();
    }


    public static void setPatronBarcodeSymbologyTotalLength(Long siteID, int totalLength) throws Exception {
        // Patron symbology setters write each field separately, so setting prefix and size takes
        // two updates.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setPatronSymbologyTotalLength(totalLength);
        EJBHelper.update(cs);
    }


    public static void setPatronBarcodeSymbologyPrefix(Long siteID, String prefix) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setPatronSymbologyPrefix(prefix);
        EJBHelper.update(cs);
    }


    public static void setPatronBarcodeSymbologyPrefixSize(Long siteID, int prefixSize) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setPatronSymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void setPatronBarcodeSymbologyCode(Long siteID, int barcodeSymbologyCode) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setPatronSymbologyCode(barcodeSymbologyCode);
        EJBHelper.update(cs);
    }


    public static int getTextbookBarcodeSymbologyTotalLength(Long siteID) throws Exception {
        // Textbook symbology getters reflect both these setters and the values written by
        // setSiteValue.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookSymbologyTotalLength();
    }


    public static String getTextbookBarcodeSymbologyPrefix(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookSymbologyPrefix();
    }


    public static int getTextbookBarcodeSymbologyPrefixSize(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookSymbologyPrefixSize();
    }


    public static int getTextbookBarcodeSymbologyCode(Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getTextbookSymbologyCode();
    }


    public static void setTextbookBarcodeSymbologyTotalLength(Long siteID, int totalLength) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookSymbologyTotalLength(totalLength);
        EJBHelper.update(cs);
    }


    public static void setTextbookBarcodeSymbologyPrefix(Long siteID, String prefix) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookSymbologyPrefix(prefix);
        EJBHelper.update(cs);
    }


    public static void setTextbookBarcodeSymbologyPrefixSize(Long siteID, int prefixSize) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookSymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void setTextbookBarcodeSymbologyCode(Long siteID, int barcodeSymbologyCode) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookSymbologyCode(barcodeSymbologyCode);
        EJBHelper.update(cs);
    }


    public static void setTextbookBarcodeSymbology(Long siteID, int code, int prefixSize) throws Exception {
        // Writes code and prefix size in one update, leaving the stored prefix and total length
        // unchanged.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setTextbookSymbologyCode(code);
        cs.setTextbookSymbologyPrefixSize(prefixSize);
        EJBHelper.update(cs);
    }


    public static void attachSiteToZone(Long siteID, Long zoneID) throws Exception {
        // A null siteID is ignored; a null zoneID is written, clearing the zone.
        if (siteID != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
            cs.setZoneID(zoneID);
            EJBHelper.update(cs);
        }
    }


    public static void attachSiteToAlternateSiteType(Long siteID, Long astID) throws Exception {
        // Same guard as attachSiteToZone: a null site ID does nothing, and a null type ID clears
        // the alternate type.
        if (siteID != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
            cs.setAlternateSiteTypeID(astID);
            EJBHelper.update(cs);
        }
    }


    public static Long getSiteTypeForSite(Long siteID) throws Exception {
        // Returns the stored type, which may be null for a site created without one.
        return ConfigSite.findByPrimaryKey(siteID).getSiteTypeID();
    }


    public static void attachSiteToSiteType(Long siteID, Long siteTypeID) throws Exception {
        // A null siteID is ignored. addSite(TestSiteBase) calls this only when the test object
        // names a site type.
        if (siteID != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
            cs.setSiteTypeID(siteTypeID);
            EJBHelper.update(cs);
        }
    }


    public static void detachSiteFromSiteType(Long siteID) throws Exception {
        // Clears the site type. Unlike attachSiteToSiteType there is no null guard, so the ID goes
        // straight to the finder.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setSiteTypeID(null);
        EJBHelper.update(cs);
    }


    public static boolean getUseAcceleratedReader(Long siteID) throws Exception {

        // These boolean getters each do a fresh primary-key lookup, so they see changes made by
        // the setters during the same test.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.isUseAcceleratedReader();
    }


    public static boolean getAllowFountasAndPinnell(Long siteID) throws Exception {

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.isAllowFountasAndPinnell();
    }


    public static boolean getAllowLexile(Long siteID) throws Exception {

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.isAllowLexile();
    }


    public static boolean setDisplayTitlePeekInCheckoutInCheckout(Long siteID, boolean value) throws Exception {

        // Returns the value stored before the change, so a caller can put it back afterwards; the
        // update is written even when the value is unchanged.
        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isDisplayTitlePeekInCheckoutInCheckout();

        cs.setDisplayTitlePeekInCheckoutInCheckout(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setDisplayTitlePeekInCheckoutInItemsOut(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isDisplayTitlePeekInCheckoutInItemsOut();

        cs.setDisplayTitlePeekInCheckoutInItemsOut(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setDisplayTitlePeekInCheckin(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isDisplayTitlePeekInCheckin();

        cs.setDisplayTitlePeekInCheckin(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowTextbookCheckoutByISBN(Long siteID, boolean value) throws Exception {

        // Same return-previous-value pattern as the title display setters above.
        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowTextbookCheckoutByISBN();

        cs.setAllowTextbookCheckoutByISBN(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowConsumableResourcesToCheckout(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowConsumableResourcesToCheckout();

        cs.setAllowConsumableResourcesToCheckout(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowUnbarcodedResourcesToCheckout(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowUnbarcodedResourcesToCheckout();

        cs.setAllowUnbarcodedResourcesToCheckout(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    /**
     * Returns the previous reminder setting, following the same pattern.
     */
    public static boolean setEnableDailyHoldsReminder(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isEnableDailyHoldsReminder();

        cs.setEnableDailyHoldsReminder(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowFountasAndPinnell(Long siteID, boolean value) throws Exception {
        // Previous value returned as with the setters above.
        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowFountasAndPinnell();

        cs.setAllowFountasAndPinnell(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowLexile(Long siteID, boolean value) throws Exception {
        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowLexile();

        cs.setAllowLexile(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setUseAcceleratedReader(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isUseAcceleratedReader();

        cs.setUseAcceleratedReader(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean getUseReadingCounts(Long siteID) throws Exception {

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.isUseReadingCounts();
    }


    /**
     * Returns the previous lead time as an int; the new value is stored as given.
     */
    public static int setReserveLeadTimeInDays(Long siteID, int newLeadTimeInDays) throws Exception {

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        int originalValue = cs.getReserveLeadTime();

        cs.setReserveLeadTime(newLeadTimeInDays);

        EJBHelper.update(cs);

        return originalValue;
    }


    /**
     * Reads the current lead time; setSiteValue writes it only when the test object's lead time is
     * non-null.
     */
    public static int getReserveLeadTimeInDays(Long siteID) throws Exception {

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        return cs.getReserveLeadTime();
    }


    public static boolean setUseReadingCounts(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isUseReadingCounts();

        cs.setUseReadingCounts(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setUseFountasAndPinnell(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isUseFountasAndPinnell();

        cs.setUseFountasAndPinnell(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    public static boolean setAllowReadingLevelAndInterestLevelSearches(Long siteID, boolean value) throws Exception {

        boolean originalValue = false;

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        originalValue = cs.isAllowReadingLevelAndInterestLevelSearches();

        cs.setAllowReadingLevelAndInterestLevelSearches(value);

        EJBHelper.update(cs);

        return originalValue;
    }


    /**
     * The auto-delete flag is written on every call, while a null day count keeps the stored
     * number of days.
     */
    public static void setAutoDeleteExpiredHolds(Long siteID, boolean autoDelete, Integer expiredHoldDays)
                                                                                                          throws Exception {

        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setDeleteExpiredHolds(autoDelete);
        if (expiredHoldDays != null) {
            config.setDeleteExpiredHoldsDays(expiredHoldDays.intValue());
        }

        EJBHelper.update(config);
    }


    public static void setTextbookAutoDemoteCopyCondition(Long siteID, boolean value) throws Exception {
        // A plain setter with no return; isTextbookAutoDemoteCopyCondition reads the flag back.
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setTextbookAutoDemoteCopyCondition(value);
        EJBHelper.update(config);
    }


    public static boolean isTextbookAutoDemoteCopyCondition(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isTextbookAutoDemoteCopyCondition();
    }


    public static void setCleanUpTitleOnCopyDelete(Long siteID, boolean value) throws Exception {
        // A plain setter with no return, paired with isCleanUpTitleOnCopyDelete.
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setCleanupTitleOnCopyDelete(value);
        EJBHelper.update(config);
    }


    public static boolean isCleanUpTitleOnCopyDelete(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isCleanupTitleOnCopyDelete();
    }


    public static void setAutoCalcFines(Long siteID, boolean value) throws Exception {
        // setSiteValue also writes this flag on every call, so a later setSiteValue call with the
        // test object's default replaces the value set here.
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setAutoCalculateFines(value);
        EJBHelper.update(config);
    }


    public static boolean isAutoCalcFines(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isAutoCalculateFines();
    }


    /**
     * The TestSiteBase overloads pass the site ID through, so the test object's own copy of the
     * setting is not updated.
     */
    public static void setAutoCalcFines(TestSiteBase site, boolean value) throws Exception {
        TestSiteHelper.setAutoCalcFines(site.getSiteID(), value);
    }


    public static void setRequireWaiveLibraryFineNote(Long siteID, boolean value) throws Exception {
        // Waive-note requirements are stored separately for library, textbook and asset fines,
        // each with its own setter and getter.
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setRequireWaiveLibraryFineNote(value);
        EJBHelper.update(config);
    }


    public static boolean isRequireWaiveLibraryFineNote(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isRequireWaiveLibraryFineNote();
    }


    public static void setRequireWaiveLibraryFineNote(TestSiteBase site, boolean value) throws Exception {
        TestSiteHelper.setRequireWaiveLibraryFineNote(site.getSiteID(), value);
    }


    public static void setRequireWaiveTextbookFineNote(Long siteID, boolean value) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setRequireWaiveTextbookFineNote(value);
        EJBHelper.update(config);
    }


    public static boolean isRequireWaiveTextbookFineNote(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isRequireWaiveTextbookFineNote();
    }


    public static void setRequireWaiveTextbookFineNote(TestSiteBase site, boolean value) throws Exception {
        TestSiteHelper.setRequireWaiveTextbookFineNote(site.getSiteID(), value);
    }


    public static void setRequireWaiveAssetFineNote(Long siteID, boolean value) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        config.setRequireWaiveAssetFineNote(value);
        EJBHelper.update(config);
    }


    public static boolean isRequireWaiveAssetFineNote(Long siteID) throws Exception {
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        return config.isRequireWaiveAssetFineNote();
    }


    public static void setRequireWaiveAssetFineNote(TestSiteBase site, boolean value) throws Exception {
        TestSiteHelper.setRequireWaiveAssetFineNote(site.getSiteID(), value);
    }


    public static void attachPrincipalToSite(ITestPatron patron, TestSiteBase site) throws Exception {
        // Writes the patron as the site's principal; this has the same effect as
        // setPrincipalPatronID with the same pair.
        ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
        cs.setPrincipalPatronID(patron.getPatronID());
        EJBHelper.update(cs);
    }


    public static void setPrincipalPatronID(TestSite site, ITestPatron patron) throws Exception {
        // The setPrincipalPatronID overloads all end in the Long, Long version after turning the
        // test site and test patron into IDs.
        TestSiteHelper.setPrincipalPatronID(site, patron.getPatronID());
    }


    public static void setPrincipalPatronID(TestSite site, Long patronID) throws Exception {
        TestSiteHelper.setPrincipalPatronID(site.getSiteID(), patronID);
    }


    public static void setPrincipalPatronID(Long siteID, ITestPatron patron) throws Exception {
        TestSiteHelper.setPrincipalPatronID(siteID, patron.getPatronID());
    }


    public static void setPrincipalPatronID(Long siteID, Long patronID) throws Exception {
        // A null patronID is written as is and clears the principal.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setPrincipalPatronID(patronID);
        EJBHelper.update(cs);
    }
    
    /**
     * Set the biblionasium supervisor
     * @param siteID
     * @param patronID
     * @throws Exception
     */
    public static void setBiblionasiumSupervisor(Long siteID, Long patronID) throws Exception{
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setBiblionasiumSupervisor(patronID);
        EJBHelper.update(cs);
    }


    public static Long getPrincipalPatronID(TestSite site) throws Exception {
        // Reads the principal through the test site's ID.
        return ConfigSite.findByPrimaryKey(site.getSiteID()).getPrincipalPatronID();
    }


    public static Long getDefaultPatronTypeID(Long siteID) throws Exception {
        return ConfigSite.findByPrimaryKey(siteID).getDefaultPatronTypeID();
    }


    public static Long getDefaultRoleID(Long siteID) throws Exception {
        // Returns the stored default role, which may point to a district-level role until
        // restoreSiteRolesAndPermissionsToDistrictDefaults switches it.
        return ConfigSite.findByPrimaryKey(siteID).getDefaultRoleID();
    }


    public static Long getDefaultRoleID(TestSiteBase site) throws Exception {
        return ConfigSite.findByPrimaryKey(site.getSiteID()).getDefaultRoleID();
    }


    /**
     * Takes the role ID first and the site ID second, the reverse of the argument order of the
     * other setters here.
     */
    public static void setDefaultRoleID(Long roleID, Long siteID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDefaultRoleID(roleID);
        EJBHelper.update(cs);

    }


    /**
     * District media sites return the ID of the circ type described as "System Default" at that
     * site instead of the stored default. Every other type, including a null type, returns the
     * stored default ID.
     */
    public static Long getDefaultCircTypeID(Long siteID) throws Exception {
        Long defaultID = null;
        ConfigSite config = ConfigSite.findByPrimaryKey(siteID);
        boolean isMediaSite = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(config.getSiteTypeID());

        if (isMediaSite) {
            defaultID = CircType.findByDescription(siteID, "System Default").getCircTypeID();
        } else {
            defaultID = config.getDefaultCircTypeID();
        }

        return defaultID;
    }


    public static void setDefaultPatronTypeID(Long siteID, Long patronTypeID) throws Exception {
        // Writes the default patron type as given.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDefaultPatronTypeID(patronTypeID);
        EJBHelper.update(cs);
    }


    public static void setDefaultSIFStaffPatronTypeID(Long siteID, Long patronTypeID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDefaultSIFStaffPatronTypeID(patronTypeID);
        EJBHelper.update(cs);
    }


    public static void setDefaultSIFStudentPatronTypeID(Long siteID, Long patronTypeID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDefaultSIFStudentPatronTypeID(patronTypeID);
        EJBHelper.update(cs);
    }


    /**
     * setSiteValue also writes the default circ type from the test object, so a later setSiteValue
     * call can replace a value set here.
     */
    public static void setDefaultCircTypeID(Long siteID, Long circTypeID) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDefaultCircTypeID(circTypeID);
        EJBHelper.update(cs);
    }


    public static void setAllowDistrictCirc(Long siteID, boolean value) throws Exception {
        // setSiteValue writes this flag on every call, so a value set here lasts only until the
        // next setSiteValue.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowDistrictCircs(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowDistrictRenew(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowDistrictRenews(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowDistrictCirc(TestSite site, boolean value) throws Exception {
        // Same as the Long overload but takes the test site's ID; the TestSite object's own flag
        // is not changed.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(site.getSiteID());
        configSite.setAllowDistrictCircs(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowDistrictTextbookCirc(Long siteID, boolean value) throws Exception {
        // Textbook district circulation is a separate flag from general district circulation, so
        // each must be set on its own.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowDistrictTextbookCircs(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowDistrictTextbookCirc(TestSite site, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(site.getSiteID());
        configSite.setAllowDistrictTextbookCircs(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowOtherSitesToAssignMyLicenses(TestSite site, boolean value) throws Exception {
        // Writes the licence-sharing flag for the test site's ID; the TestSite object keeps its
        // own value.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(site.getSiteID());
        configSite.setAllowOtherSitesToAssignMyLicenses(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowDistrictAssetCirc(TestSiteBase site, boolean value) throws Exception {
        // Passes the test site's ID to the Long overload.
        TestSiteHelper.setAllowDistrictAssetCirc(site.getSiteID(), value);
    }


    public static void setAllowDistrictAssetCirc(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowDistrictAssetCircs(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowAREnterprise(Long siteID, boolean value) throws Exception {
        // Writes the enterprise flag as a plain boolean; setSiteValue changes it only when the
        // test object's wrapper is non-null.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowAREnterprise(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowTitlePeek(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowTitlePeek(value);
        EJBHelper.update(configSite);
    }


    public static void setAllowOneSearch(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setAllowOneSearch(value);
        EJBHelper.update(configSite);
    }


    public static void setloanPeriodBasedOn(ITestSite site, int configSiteSpecsLoanPeriod) throws Exception {
        // Uses the test site's ID with the Long overload.
        TestSiteHelper.setloanPeriodBasedOn(site.getSiteID(), configSiteSpecsLoanPeriod);
    }


    public static void setloanPeriodBasedOn(Long siteID, int configSiteSpecsLoanPeriod) throws Exception {
        // Stores the int as given; getloanPeriodBasedOn reads it back.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setLoanPeriodBasedOn(configSiteSpecsLoanPeriod);
        EJBHelper.update(configSite);
    }


    public static int getloanPeriodBasedOn(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.getLoanPeriodBasedOn();
    }


    public static void setUseLexile(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setUseLexile(value);
        EJBHelper.update(configSite);
    }


    public static void setUseFountasPinnell(Long siteID, boolean value) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setUseFountasAndPinnell(value);
        EJBHelper.update(configSite);
    }


    public static void setSiteType(Long siteID, Long siteTypeID) throws Exception {
        // Same write as attachSiteToSiteType, but without the null site ID guard.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setSiteTypeID(siteTypeID);
        EJBHelper.update(configSite);
    }


    public static boolean isUseLexile(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isUseLexile();
    }


    public static boolean isUseFountasPinnell(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isUseFountasAndPinnell();
    }


    /**
     * An empty salutation or message, as judged by StringHelper.isEmpty, keeps the stored text, so
     * either part can be changed alone. The record is updated even when neither part changes.
     */
    public static void setHoldNoticeText(Long siteID, String salutation, String message) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        if (!StringHelper.isEmpty(salutation)) {
            configSite.setHoldNoticeSalutation(salutation);
        }

        if (!StringHelper.isEmpty(message)) {
            configSite.setHoldNoticeMessage(message);
        }

        EJBHelper.update(configSite);
    }


    public static boolean isAllowDistrictCirc(Long siteID) throws Exception {
        // Reads only the general district circulation flag, not the textbook or asset ones.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isAllowDistrictCircs();
    }


    public static boolean isAllowDistrictRenew(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isAllowDistrictRenews();
    }


    public static boolean isAllowDistrictAssetCirc(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isAllowDistrictAssetCircs();
    }


    public static boolean isEnableCeilingDate(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isEnableReservesCeilingDate();
    }


    public static void enableCeilingDate(Long siteID, boolean enableReservesCeilingDate) throws Exception {
        // Changes only the enable flag; the ceiling date itself is set through
        // setReservesCeilingDate.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setEnableReservesCeilingDate(enableReservesCeilingDate);

        EJBHelper.update(configSite);
    }


    public static Timestamp getReservesCeilingDate(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.getReservesCeilingDate();
    }


    public static void setReservesCeilingDate(Long siteID, Timestamp reservesCeilingDate) throws Exception {
        // Changes only the date; the enable flag is left as stored.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        configSite.setReservesCeilingDate(reservesCeilingDate);

        EJBHelper.update(configSite);
    }


    public static boolean isAllowAREnterprise(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isAllowAREnterprise();
    }


    public static boolean isAllowTitlePeek(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isAllowTitlePeek();
    }


    public static boolean isUseFountasAndPinnell(Long siteID) throws Exception {
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        return configSite.isUseFountasAndPinnell();
    }


    public static TestSite getTestSite(Long siteID) throws Exception {
        // Builds a new TestSite with only the ID, names, site type and three product flags from
        // the stored record. All other settings keep TestSite defaults, so passing this object to
        // setSiteValue would write those defaults over the stored settings.
        TestSite site = new TestSite();

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

        site.setSiteID(siteID);
        site.setName(cs.getSiteName());
        site.setSiteShortName(cs.getSiteShortName());
        site.setSiteTypeID(cs.getSiteTypeID());
        site.setAssetSite(cs.isAssetSite());
        site.setTextbookSite(cs.isTextbookSite());
        site.setLibrarySite(cs.isLibrarySite());

        return site;
    }


    public static void setOverdueToLostForTextbookSite(Long textbookOrCombinedSiteID, boolean enable, int days)
                                                                                                       throws Exception {
        // Writes the enable flag and the day count in one update; the days are written even when
        // disabling.
        ConfigSite cs = ConfigSite.findByPrimaryKey(textbookOrCombinedSiteID);
        cs.setOverdueToLostEnable(enable);
        cs.setOverdueToLostDays(days);
        EJBHelper.update(cs);
    }


    public static String[] getUserDefinedPrompts(Long siteID) throws Exception {
        // Returns a five-element array in which index 0 holds field 1's prompt;
        // getUserDefinedPromptSortKey below uses the same layout.
        String[] prompts = new String[5];
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        prompts[0] = cs.getUserField1Prompt();
        prompts[1] = cs.getUserField2Prompt();
        prompts[2] = cs.getUserField3Prompt();
        prompts[3] = cs.getUserField4Prompt();
        prompts[4] = cs.getUserField5Prompt();
        return prompts;
    }


    public static String[] getUserDefinedPromptSortKey(Long siteID) throws Exception {
        String[] prompts = new String[5];
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        prompts[0] = cs.getUserField1PromptSortKey();
        prompts[1] = cs.getUserField2PromptSortKey();
        prompts[2] = cs.getUserField3PromptSortKey();
        prompts[3] = cs.getUserField4PromptSortKey();
        prompts[4] = cs.getUserField5PromptSortKey();
        return prompts;
    }


    public static void setUserDefinedPrompts(ITestSite site, String[] prompts, boolean[] showInCheckout)
                                                                                                     throws Exception {
        // Passes the test site's ID to the Long overload.
        TestSiteHelper.setUserDefinedPrompts(site.getSiteID(), prompts, showInCheckout);
    }


    public static void setUserDefinedPrompts(Long siteID, String[] prompts, boolean[] showInCheckout)
                                                                                                     throws Exception {
        // Writes prompts for as many leading fields as the array holds, up to five; fields past
        // its length keep their stored prompts. Example: three prompts set fields 1 to 3 and leave
        // 4 and 5. showInCheckout, when given, is read at the same indexes, so it must be at least
        // as long as prompts. A null prompts array does nothing, and an empty one throws at index
        // 0.
        if (prompts != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
            cs.setUserField1Prompt(prompts[0]);
            if (showInCheckout != null) {
                cs.setShowUserField1(showInCheckout[0]);
            }

            if (prompts.length > 1) {
                cs.setUserField2Prompt(prompts[1]);
                if (showInCheckout != null) {
                    cs.setShowUserField2(showInCheckout[1]);
                }
                if (prompts.length > 2) {
                    cs.setUserField3Prompt(prompts[2]);
                    if (showInCheckout != null) {
                        cs.setShowUserField3(showInCheckout[2]);
                    }

                    if (prompts.length > 3) {
                        cs.setUserField4Prompt(prompts[3]);
                        if (showInCheckout != null) {
                            cs.setShowUserField4(showInCheckout[3]);
                        }

                        if (prompts.length > 4) {
                            cs.setUserField5Prompt(prompts[4]);
                            if (showInCheckout != null) {
                                cs.setShowUserField5(showInCheckout[4]);
                            }
                        }
                    }
                }
            }
            EJBHelper.update(cs);
        }
    }


    public static Long getDefaultSIFStudentPatronTypeID(Long siteID) throws Exception {
        return ConfigSite.findByPrimaryKey(siteID).getDefaultSIFStudentPatronTypeID();
    }


    public static Long getDefaultSIFStaffPatronTypeID(Long siteID) throws Exception {
        return ConfigSite.findByPrimaryKey(siteID).getDefaultSIFStaffPatronTypeID();
    }


    public static long getNumberOfMediaSites(Connection conn) throws Exception {
        // Counts configSite rows whose siteTypeID equals the district media constant, using the
        // caller's connection; the constant is concatenated into the SQL text.
        return DbUtilCommon.getQueryCount(conn, "SELECT count(siteID) FROM configSite WHERE siteTypeID = "
                + SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
    }


    public static void setProductTypeForSite(Long siteID, boolean libraryOn, boolean textbookOn) throws Exception {
        // The three-flag form, with asset turned off.
        setProductTypeForSite(siteID, libraryOn, textbookOn, false);
    }


    /**
     * Writes all three product flags, then loads stock roles only for products that go from off to
     * on. The add flags are computed before the update, because after it the record already shows
     * the new state. Example: a library-only site called with textbookOn true gives
     * addTextbookRole true and addLibraryRole false. Turning a product off removes no roles.
     */
    public static void setProductTypeForSite(Long siteID, boolean libraryOn, boolean textbookOn, boolean assetOn)
                                                                                                                throws Exception {
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
        boolean addLibraryRole = !site.isLibrarySite() && libraryOn;
        boolean addTextbookRole = !site.isTextbookSite() && textbookOn;
        boolean addAssetRole = !site.isAssetSite() && assetOn;

        site.setLibrarySite(libraryOn);
        site.setTextbookSite(textbookOn);
        site.setAssetSite(assetOn);
        site = EJBHelper.update(site);

        // Only give the user the roles when district access level mode is site
        if (ConfigDistrict.find().getAccessLevelMode() == 0) {
            // If a product's administrator role already exists at the site by name, its flag is
            // cleared and nothing is loaded for it. A FinderException means the role is missing,
            // and the flag stays set.
            if (addLibraryRole) {
                try {
                    Role.findByRoleName(siteID, "Library Administrator", false);
                    addLibraryRole = false;
                } catch (FinderException ex) {
                }
            }
            if (addTextbookRole) {
                try {
                    Role.findByRoleName(siteID, "Textbook Administrator", false);
                    addTextbookRole = false;
                } catch (FinderException ex) {
                }
            }
            if (addAssetRole) {
                try {
                    Role.findByRoleName(siteID, "Resource Administrator", false);
                    addAssetRole = false;
                } catch (FinderException ex) {
                }
            }
            // Roles load before permissions, and only for products whose flag survived the checks
            // above.
            if (addLibraryRole || addTextbookRole || addAssetRole) {
                DestinyLoad.destinyLoadProductSpecificStockRoles(siteID, addLibraryRole, addTextbookRole, addAssetRole);

                DestinyLoad.destinyLoadProductSpecificStockPermissions(siteID, addLibraryRole, addTextbookRole,
                                                                                       addAssetRole);
            }
        }
    }


    /**
     * Turns a product type code into the three flags. An unknown code, including
     * PRODUCT_TYPE_UNKNOWN, fails through Assert.fail before the site is touched.
     */
    public static void setProductTypeForTest(Long siteID, int entityTestSetup_productType) throws Exception {
        boolean libraryOn = false;
        boolean textbookOn = false;
        boolean assetOn = false;

        switch (entityTestSetup_productType) {
            case PRODUCT_TYPE_LIBRARYANDTEXTBOOK:
                libraryOn = true;
                textbookOn = true;
                break;

            case PRODUCT_TYPE_LIBRARYONLY:
                libraryOn = true;
                break;

            case PRODUCT_TYPE_TEXTBOOKONLY:
                textbookOn = true;
                break;

            case PRODUCT_TYPE_ASSETONLY:
                assetOn = true;
                break;

            case PRODUCT_TYPE_LIBRARYANDTEXTBOOKANDASSET:
                libraryOn = true;
                textbookOn = true;
                assetOn = true;
                break;

            case PRODUCT_TYPE_LIBRARYANDANDASSET:
                libraryOn = true;
                assetOn = true;
                break;

            case PRODUCT_TYPE_TEXTBOOKANDASSET:
                textbookOn = true;
                assetOn = true;
                break;
            default:
                Assert.fail("Unknown product type supplied");
        }
        TestSiteHelper.setProductTypeForSite(siteID, libraryOn, textbookOn, assetOn);
    }


    /**
     * Checks combinations from most to fewest products, so each flag set gives exactly one code;
     * for example, library and asset without textbook returns PRODUCT_TYPE_LIBRARYANDANDASSET (5).
     * A site with no product flags stays UNKNOWN and fails the assertion instead of returning -1.
     */
    public static int getProductTypeForTest(Long siteID) throws Exception {
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
        boolean libraryOn = site.isLibrarySite();
        boolean textbookOn = site.isTextbookSite();
        boolean assetOn = site.isAssetSite();

        int productType = PRODUCT_TYPE_UNKNOWN;

        if (libraryOn && textbookOn && assetOn) {
            productType = PRODUCT_TYPE_LIBRARYANDTEXTBOOKANDASSET;
        } else if (libraryOn && textbookOn) {
            productType = PRODUCT_TYPE_LIBRARYANDTEXTBOOK;
        } else if (libraryOn && assetOn) {
            productType = PRODUCT_TYPE_LIBRARYANDANDASSET;
        } else if (libraryOn) {
            productType = PRODUCT_TYPE_LIBRARYONLY;
        } else if (textbookOn && assetOn) {
            productType = PRODUCT_TYPE_TEXTBOOKANDASSET;
        } else if (textbookOn) {
            productType = PRODUCT_TYPE_TEXTBOOKONLY;
        } else if (assetOn) {
            productType = PRODUCT_TYPE_ASSETONLY;
        }

        Assert.assertTrue("Invalid product type (non library or textbook)",
                          productType != PRODUCT_TYPE_UNKNOWN);
        return productType;
    }


    /**
     * Reloads stock roles and permissions from the district for the site, then points the site's
     * default role and every site patron at the site-level role with the same name. Access level
     * mode 0 is required and checked by assertion first. Each role name must exist at the site
     * after the reload, or findByRoleName throws partway through, leaving earlier patrons already
     * moved.
     */
    public static void restoreSiteRolesAndPermissionsToDistrictDefaults(Long siteID) throws Exception {

        Assert.assertEquals("You must set the District Access Levels flag to site mode before calling this method",
                            0, ConfigDistrict.find().getAccessLevelMode());
        // The reload goes through the session bean found by EJBFactory, not the static loader used
        // during site creation.
        DestinyLoadEJB dle = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
        dle.destinyLoadStockRolesAndPermissionsFromDistrict(siteID);

        // Lets flip over all of site settings that point at roles
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        // Read through EJBHelper.findByPK so the role's own site ID can be checked.
        Role role = (Role) EJBHelper.findByPK(Role.class, cs.getDefaultRoleID());

        // Default role point at district role so lets flip it
        if (role.getSiteID() == null) {
            // Looks up the site role by the district role's name; the stored default then points
            // at the site copy.
            Role siteRole = Role.findByRoleName(siteID, role.getRoleName(), false);
            cs.setDefaultRoleID(siteRole.getRoleID());
            EJBHelper.update(cs);
        }

        // Now flip over all site patron records
        Collection c = SitePatron.findBySiteID(siteID);
        Iterator i = c.iterator();

        while (i.hasNext()) {
            SitePatron sp = (SitePatron) i.next();

            // Patrons are remapped by role name whether their current role is district-level or
            // site-level, so a patron already on a site role maps to that same role.
            Role r = (Role) EJBHelper.findByPK(Role.class, sp.getRoleID());
            sp.setRoleID(Role.findByRoleName(siteID, r.getRoleName(), false).getRoleID());
            sp = EJBHelper.update(sp);
        }

        // Make sure we invalidate any cached copies of these
        EJBHelper.invalidateEntityCache(ConfigSite.class);
        // Patron caches are cleared as well, because site patron role IDs changed above.
        EJBHelper.invalidateEntityCache(Patron.class);
        EJBHelper.invalidateEntityCache(Role.class);

    }


    public static void setCreateDate(Long siteID, Timestamp date) throws Exception {
        // Always overwrites the creation date, unlike setSiteValue, which sets it only when the
        // test object has one.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setDateCreated(date);
        EJBHelper.update(cs);
    }
}
