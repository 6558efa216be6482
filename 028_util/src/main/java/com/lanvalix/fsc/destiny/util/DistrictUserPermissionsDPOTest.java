/*
 * Checks DistrictUserPermissions against hand-built PermissionStoreImpl stores, each describing
 * one kind of district user (patron manager, library, textbook or asset cataloger, reporter) and
 * which site types exist. Static Permission arrays hold the grants each role is expected to
 * receive. Each test sets role and site flags on a fresh store. It then either passes the store,
 * the permissions object and an expected array or list to
 * PermissionsTestHelper.validatePermissions, or calls canDoAll with a one-element array to
 * spot-check a single permission that must be granted or refused. Combined stages concatenate
 * several arrays for a user holding every role, and separate tests cover state context and media
 * permissions.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit3-style case class built on DestinyTestCase. The fixtures are static final arrays, and each
 * test method creates its own stores and DistrictUserPermissions objects instead of sharing
 * instance fields.
 */
public final class DistrictUserPermissionsDPOTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Only delegates to the inherited teardown. Every store and permissions object is a local
     * variable of a test method, so there is nothing of this class's own to release.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    /**
     * Expected grants for a district patron manager (setDistrictPatronizer) with library sites.
     * Besides the patron add, edit, delete, merge and export entries, it holds shared entries such
     * as BACK_OFFICE_DESTINY_HELP and DISTRICT_CREATE_DISTRICT_REPORTS, which recur in most other
     * arrays here.
     */
    private static final Permission[] patronPermissions =
            {
                Permission.CAT_SHOW_ALL_TITLE_INFO,
                Permission.BACK_OFFICE_ADD_EDIT_PATRONS,
                Permission.BACK_OFFICE_DELETE_PATRONS,
                Permission.BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT,
                Permission.BACK_OFFICE_UPDATE_PATRONS,
                Permission.BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
                Permission.BACK_OFFICE_EDIT_PASSWORDS_LOGINS,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.BACK_OFFICE_EXPORT_PATRONS,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON,
                Permission.BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS
    };
    /**
     * Expected grants for a district textbook cataloger when the store also has
     * setStateContext(true). Compared with textbookCatalogerPermissions, it leaves out entries
     * such as BACK_OFFICE_SITE_ADMINISTRATION, BACK_OFFICE_TEXTBOOK_FORECAST, CAT_MANAGE_LOCATIONS
     * and BACK_OFFICE_AED_CLASSES, and it adds CAT_RECEIVE_TEXTBOOK_COPIES_WITHOUT_BARCODES.
     * Editing one of the two arrays therefore changes the state and non-state expectations
     * independently.
     */
    private static final Permission stateTextbookPermissions[] =
            {
                Permission.DASHBOARD_SHOW_TEXTBOOK,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK,
                Permission.BACK_OFFICE_INVENTORY_TEXTBOOK_COLLECTION,
                Permission.BACK_OFFICE_INVENTORY_TEXTBOOK_START_FINALIZE_COLLECTION,
                Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK,
                Permission.CAT_ADD_TEXTBOOK,
                Permission.CAT_ADD_TEXTBOOK_COPIES,
                Permission.CAT_ADD_TEXTBOOKS_NO_SEARCH,
                Permission.CAT_AED_COPY_NOTES_TEXTBOOK,
                Permission.CAT_BULK_REMOVE_TEXTBOOK_TITLES,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.CAT_DELETE_TEXTBOOK,
                Permission.CAT_DELETE_TEXTBOOK_COPIES,
                Permission.CAT_EDIT_TEXTBOOK,
                Permission.CAT_EDIT_TEXTBOOK_COPIES,
                Permission.CAT_EXPORT_TEXTBOOKS,
                Permission.CAT_IMPORT_TEXTBOOKS_COPIES,
                Permission.CAT_MANAGE_MERGE_TITLES_TEXTBOOK,
                Permission.CAT_SHOW_ALL_TEXTBOOK_INFO,
                Permission.CAT_TEXTBOOK_SEARCH,
                Permission.CAT_TRANSFER_RECEIVE_TEXTBOOK_COPIES,
                Permission.CAT_RECEIVE_TEXTBOOK_COPIES_WITHOUT_BARCODES,
                Permission.CAT_VIEW_COPY_NOTES_TEXTBOOK,
                Permission.CIRC_MARK_COPIES_LOST_TEXTBOOK,
                Permission.CIRC_VIEW_COPY_STATUS_TEXTBOOK,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.CAT_ORDER_TEXTBOOKS,
                Permission.CAT_UNBUNDLE_TEXTBOOKS,
                Permission.CAT_AED_TEXTBOOK_DIGITAL_RESOURCES,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };
    /**
     * Expected grants for a textbook-site district reporter under state context. Against
     * reporterPermissionsOnlyTextbookSites, it lacks patron reporting
     * (BACK_OFFICE_GENERATE_REPORTS_PATRON, BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS),
     * BACK_OFFICE_SAVE_AND_EMAIL_LIST, and the general, asset and plain custom report entries.
     */
    private static final Permission stateReporterPermissions[] =
            {
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK,
                Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.CAT_SHOW_ALL_TEXTBOOK_INFO,
                Permission.CAT_TEXTBOOK_SEARCH,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };
    /**
     * Expected grants for a district library cataloger (setDistrictCataloger with library sites).
     * It is the only array here that lists CAT_MANAGE_AUTHORITY and CAT_MANAGE_SUBJECTS. The tests
     * use those two as markers that a non-cataloger store did not pick up cataloging rights.
     */
    private static final Permission libCatalogerPermissions[] =
            {
                Permission.CAT_SHOW_ALL_TITLE_INFO,
                Permission.CAT_ADD_TITLES,
                Permission.CAT_ADD_TITLES_AFTER_SEARCH,
                Permission.CAT_ADD_TITLES_NO_SEARCH,
                Permission.CAT_DUPLICATE_TITLES,
                Permission.CAT_BASIC_SEARCH,
                Permission.CAT_BRIEF_SEARCH,
                Permission.CAT_EDIT_TITLES,
                Permission.CAT_DELETE_TITLES,
                Permission.CAT_ADD_COPIES,
                Permission.CAT_EDIT_COPIES,
                Permission.CAT_DELETE_COPIES,
                Permission.CAT_ALLIANCE_RECON,
                Permission.CAT_POWER_SEARCH,
                Permission.CAT_ACCESS_BOOKLIST,
                Permission.CAT_VIEW_MARC_FORMAT,
                Permission.CAT_NUMBER_SEARCH,
                Permission.CAT_CALLNUMBER_SEARCH,
                Permission.CAT_BARCODE_SEARCH,
                Permission.CAT_IMPORT_TITLES_COPIES,
                Permission.CAT_PREVIEW_EBOOKS,
                Permission.CAT_AED_ZSOURCES,
                Permission.CAT_UPDATE_HEADINGS,
                Permission.CAT_UPDATE_MATERIAL_TYPE,
                Permission.CAT_EDIT_MARC_TEMPLATE,
                Permission.CAT_AED_COPY_NOTES,
                Permission.CAT_VIEW_COPY_NOTES,
                Permission.CAT_IMPORT_AUTHORITY,
                Permission.CAT_MANAGE_AUTHORITY,
                Permission.CAT_MANAGE_SUBJECTS,
                Permission.CAT_SHOW_HIDDEN_MATERIALS,
                Permission.CAT_SHOW_HIDDEN_MATERIALS_ACROSS_DISTRICT,
                Permission.CAT_BULK_REMOVE_TITLES,
                Permission.CAT_EXPORT_TITLES,
                Permission.CAT_IMPORT_TITLES_BY_CONTROL_NUMBER,
                Permission.CAT_UPDATE_READING_PROGRAM,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_STATE_STANDARD_SEARCH,
                Permission.CAT_MANAGE_MERGE_TITLES,
                Permission.CAT_GLOBALLY_MERGE_TITLES,
                Permission.CAT_AED_DIGITAL_RESOURCES,
                Permission.CAT_BULK_ADD_TO_BOOKLIST,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_GENERATE_REPORTS,
                Permission.CIRC_VIEW_COPY_STATUS,
                Permission.CIRC_MARK_COPIES_LOST,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.BACK_OFFICE_ALLOW_USE_TITLEWAVE,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.CAT_CREATE_ASSIGN_CATEGORIES,
                Permission.CAT_CATEGORY_SEARCH,
                Permission.BACK_OFFICE_DISTRICT_EBOOK_POLICY,
                Permission.CAT_DIGITAL_RESOURCES_SEARCH,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };

    /**
     * Expected grants for a district asset cataloger. It is checked only inside allList in
     * testDistrictUserPermissions, where setDistrictAssetCataloger and setAssetSite are raised
     * together with every other role. No stage here validates an asset cataloger on their own.
     */
    private static final Permission assetPermissions[] =
            {
                Permission.DASHBOARD_SHOW_ASSET,
                Permission.CAT_BULK_ADD_TO_BOOKLIST_ASSET,
                Permission.CAT_ACCESS_BOOKLIST_ASSET,
                Permission.CAT_ASSET_SEARCH_ALL_ASSET_SITES,
                Permission.CAT_ASSET_SEARCH_ASSETS,
                Permission.CAT_MANAGE_LOCATIONS,
                Permission.CAT_ASSET_ADD_ASSET,
                Permission.CAT_GLOBALLY_REMOVE_ASSETS,
                Permission.CAT_ASSET_ADD_ASSET_WITHOUT_SEARCH,
                Permission.CAT_ASSET_ADD_ASSET_ITEM,
                Permission.CAT_ASSET_DELETE_ASSET,
                Permission.CAT_ASSET_DELETE_ASSET_ITEM,
                Permission.CAT_ASSET_EDIT_ASSET,
                Permission.CAT_ASSET_EDIT_ASSET_ITEM,
                Permission.CAT_ASSET_SHOW_ALL_ASSETS,
                Permission.BACK_OFFICE_ADD_HISTORICAL_NOTES,
                Permission.BACK_OFFICE_VIEW_HISTORICAL_NOTES,
                Permission.BACK_OFFICE_GENERATE_REPORTS_ASSET,
                Permission.CAT_MANAGE_ASSET_TEMPLATES,
                Permission.CAT_TRANSFER_RECEIVE_ASSET_ITEMS,
                Permission.CAT_MANAGE_SOFTWARE_ASSIGNMENTS,
                Permission.CAT_MANAGE_MERGE_ITEMS_FROM_DUPLICATED_ASSETS,
                Permission.CAT_MANAGE_RECEIVE_ASSET_ITEMS_WITHOUT_BARCODES,
                Permission.CAT_IMPORT_ASSET_ITEMS,
                Permission.CAT_EXPORT_ASSET_ITEMS,
                Permission.CAT_APPROVE_ASSET_DISPOSAL,
                Permission.CAT_ORDER_ASSET_ITEMS,
                Permission.CAT_ORDER_RESOURCES,
                Permission.BACK_OFFICE_INVENTORY_ASSET_COLLECTION,
                Permission.BACK_OFFICE_INVENTORY_ASSET_START_FINALIZE_COLLECTION,
                Permission.CIRC_VIEW_ITEM_STATUS,
                Permission.CIRC_ACCESS_ASSET_CHECKOUT_HISTORY,
                Permission.CIRC_MARK_ASSET_LOST,
                Permission.CIRC_AED_CIRC_NOTES,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
                Permission.CAT_APPROVE_ASSET_DISPOSAL,
                Permission.ASSET_DESCRIPTION_DOCUMENTATION_VIEW,
                Permission.ASSET_DESCRIPTION_DOCUMENTATION_ADD_EDIT,
                Permission.ASSET_DESCRIPTION_DOCUMENTATION_DELETE,
                Permission.ASSET_ITEM_DOCUMENTATION_VIEW,
                Permission.ASSET_ITEM_DOCUMENTATION_ADD_EDIT,
                Permission.ASSET_ITEM_DOCUMENTATION_DELETE,
                Permission.CAT_ASSET_CREATE_HELP_TICKET_FOR_SELF,
                Permission.BACK_OFFICE_ASSET_MANAGE_HELP_TICKETS,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
                Permission.BACK_OFFICE_AED_CLASSES,
    };
    /**
     * Expected grants for a district textbook cataloger outside state context. It is validated on
     * its own for a textbook-only store and again as part of allList. It includes site-level
     * entries such as BACK_OFFICE_SITE_ADMINISTRATION and CAT_MANAGE_LOCATIONS;
     * CAT_MANAGE_LOCATIONS is also in assetPermissions.
     */
    private static final Permission textbookCatalogerPermissions[] =
            {
                Permission.DASHBOARD_SHOW_TEXTBOOK,
                Permission.CAT_SHOW_ALL_TEXTBOOK_INFO,
                Permission.CAT_EXPORT_TEXTBOOKS,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_TRANSFER_RECEIVE_TEXTBOOK_COPIES,
                Permission.CAT_TEXTBOOK_SEARCH,
                Permission.CAT_IMPORT_TEXTBOOKS_COPIES,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_AED_CLASSES,
                Permission.CAT_ADD_TEXTBOOKS_NO_SEARCH,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.CAT_AED_COPY_NOTES_TEXTBOOK,
                Permission.CAT_VIEW_COPY_NOTES_TEXTBOOK,
                Permission.CAT_MANAGE_MERGE_TITLES_TEXTBOOK,
                Permission.CAT_ORDER_TEXTBOOKS,
                Permission.CAT_UNBUNDLE_TEXTBOOKS,
                Permission.CAT_AED_TEXTBOOK_DIGITAL_RESOURCES,
                Permission.CAT_ADD_TEXTBOOK,
                Permission.CAT_EDIT_TEXTBOOK,
                Permission.CAT_DELETE_TEXTBOOK,
                Permission.CAT_BULK_REMOVE_TEXTBOOK_TITLES,
                Permission.CAT_ADD_TEXTBOOK_COPIES,
                Permission.CAT_EDIT_TEXTBOOK_COPIES,
                Permission.CAT_DELETE_TEXTBOOK_COPIES,
                Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK,
                Permission.BACK_OFFICE_SITE_ADMINISTRATION,
                Permission.BACK_OFFICE_TEXTBOOK_FORECAST,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_INVENTORY_TEXTBOOK_COLLECTION,
                Permission.BACK_OFFICE_INVENTORY_TEXTBOOK_START_FINALIZE_COLLECTION,
                Permission.CAT_MANAGE_LOCATIONS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK,
                Permission.CIRC_VIEW_COPY_STATUS_TEXTBOOK,
                Permission.CIRC_ACCESS_TEXTBOOK_CHECKOUT_HISTORY,
                Permission.CIRC_MARK_COPIES_LOST_TEXTBOOK,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };
    /**
     * Expected grants for a district reporter when only library sites are flagged (setLibrarySite
     * true, setTextbookSite false). It covers every custom report kind, including the textbook and
     * asset ones. It has no textbook search or textbook booklist entries.
     */
    private static final Permission reporterPermissionsOnlyLibrarySites[] =
            {
                Permission.CAT_SHOW_ALL_TITLE_INFO,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_ACCESS_BOOKLIST,
                Permission.CAT_POWER_SEARCH,
                Permission.CAT_BASIC_SEARCH,
                Permission.CAT_NUMBER_SEARCH,
                Permission.CAT_BRIEF_SEARCH,
                Permission.CAT_CALLNUMBER_SEARCH,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.CAT_SHOW_HIDDEN_MATERIALS,
                Permission.CAT_SHOW_HIDDEN_MATERIALS_ACROSS_DISTRICT,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_GENERATE_REPORTS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.CAT_CATEGORY_SEARCH,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };
    /**
     * Expected grants for a district reporter when only textbook sites are flagged. It replaces
     * the library search entries with CAT_TEXTBOOK_SEARCH and CAT_ACCESS_BOOKLIST_TEXTBOOK, while
     * keeping the full set of custom report entries.
     */
    private static final Permission reporterPermissionsOnlyTextbookSites[] =
            {
                Permission.CAT_SHOW_ALL_TEXTBOOK_INFO,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.CAT_TEXTBOOK_SEARCH,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK,
                Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,
    };
    /**
     * Reporter grants expected when library and textbook sites both exist. It is never validated
     * alone; it is merged into allList for the last stage of testDistrictUserPermissions. There,
     * entries it does not list, such as CAT_CREATE_MULTIPLE_MYLISTS,
     * BACK_OFFICE_SAVE_AND_EMAIL_LIST and CAT_SHOW_HIDDEN_MATERIALS_ACROSS_DISTRICT, are still
     * expected because libCatalogerPermissions supplies them.
     */
    private static final Permission reporterPermissionsBothLibraryAndTextbookSites[] =
            {
                Permission.CAT_SHOW_ALL_TITLE_INFO,
                Permission.CAT_SHOW_ALL_TEXTBOOK_INFO,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_ACCESS_BOOKLIST,
                Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK,
                Permission.CAT_POWER_SEARCH,
                Permission.CAT_BASIC_SEARCH,
                Permission.CAT_NUMBER_SEARCH,
                Permission.CAT_BRIEF_SEARCH,
                Permission.CAT_CALLNUMBER_SEARCH,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.CAT_SHOW_HIDDEN_MATERIALS,
                Permission.CAT_TEXTBOOK_SEARCH,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.BACK_OFFICE_GENERATE_REPORTS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK,
                Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON,
                Permission.BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,};
    /**
     * Expected grants for a district reporter when only asset sites are flagged. It covers asset
     * search and booklist access, asset and patron report generation, and the same custom report
     * entries as the other reporter arrays.
     */
    private static final Permission reporterPermissionsOnlyAssetSites[] =
            {
                Permission.CAT_ASSET_SEARCH_ASSETS,
                Permission.BACK_OFFICE_GENERATE_REPORTS_PATRON,
                Permission.BACK_OFFICE_GENERATE_REPORTS_ASSET,
                Permission.BACK_OFFICE_MONITOR_DELETE_SITES_JOBS,
                Permission.BACK_OFFICE_DESTINY_HELP,
                Permission.BACK_OFFICE_BATCH_DELETE_JOBS,
                Permission.DISTRICT_CREATE_DISTRICT_REPORTS,
                Permission.CAT_ACCESS_BOOKLIST_ASSET,
                Permission.CAT_CREATE_MULTIPLE_MYLISTS,
                Permission.BACK_OFFICE_SAVE_AND_EMAIL_LIST,
                Permission.BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
                Permission.BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
                Permission.DISTRICT_VIEW_ACCESS_ONLINE_STORE,
                Permission.DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
                Permission.DISTRICT_VIEW_PUSH_NOTICES_NEWS,};

    /**
     * Passes the name to DestinyTestCase. JUnit3 test cases use this name to select which test
     * method a given instance runs.
     */
    public DistrictUserPermissionsDPOTest(final String name) {
        super(name);
    }

    /**
     * Spot check with the smallest library-cataloger store: district user, district cataloger, a
     * library site and library sites in the district. Passing a one-element array to canDoAll ties
     * a failure to CAT_BARCODE_SEARCH alone, apart from the full libCatalogerPermissions check in
     * the next test.
     */
    public void testDistLibCatHasBarcodeSearchForLibOnly() throws Exception {
        DistrictUserPermissions districtCatalogerUser = new DistrictUserPermissions();
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        fakeStore.setDistrictCataloger(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setLibrarySitesInDistrict(true);
        fakeStore.setDistrictUser(true);
        assertTrue(districtCatalogerUser.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_BARCODE_SEARCH
                    }));
    }

    /**
     * Walks one DistrictUserPermissions instance through a series of stores. The order is patron
     * manager, library cataloger, reporters with library, textbook or asset sites, a reporter with
     * library plus textbook sites, a textbook cataloger, and then two every-role stores. Each
     * stage assigns a new PermissionStoreImpl to fakeStore, so no flag carries over from the stage
     * before. Only du is reused, so the expectations assume it answers from the store it is
     * handed.
     */
    public void testDistrictUserPermissions() throws Exception {
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();

        fakeStore.setDistrictPatronizer(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setLibrarySitesInDistrict(true);
        fakeStore.setDistrictUser(true);
        DistrictUserPermissions du = new DistrictUserPermissions();
        // The patron store sets no cataloger flag. The canDoAll checks that follow therefore
        // expect the two markers found only in libCatalogerPermissions to be refused.
        PermissionsTestHelper.validatePermissions(fakeStore, du, patronPermissions);
        // Double check that local cataloger permission is not true 
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_AUTHORITY
                    }));
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_SUBJECTS
                    }));
        // Check district cataloging user - they shouldn't get anything from patron
        fakeStore = new PermissionStoreImpl();
        // Library cataloger stage: the site flags match the patron stage, with
        // setDistrictPatronizer replaced by setDistrictCataloger.
        fakeStore.setDistrictCataloger(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setLibrarySitesInDistrict(true);
        // Uses the same du as the patron stage, now validated against libCatalogerPermissions. The
        // stages stay independent only because fakeStore was reassigned just before.
        PermissionsTestHelper.validatePermissions(fakeStore, du, libCatalogerPermissions);
        
        // Check the library locations 
        fakeStore = new PermissionStoreImpl();
        fakeStore.setDistrictReporter(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setDistrictUser(true);
        // setTextbookSite(false) is stated explicitly rather than left to the new store's starting
        // value. This sets the library-only reporter apart from the library-plus-textbook reporter
        // further down.
        fakeStore.setTextbookSite(false);
        fakeStore.setLibrarySitesInDistrict(true);
        PermissionsTestHelper.validatePermissions(fakeStore, du, reporterPermissionsOnlyLibrarySites);
        // A reporter, like the patron manager, must be refused the cataloger-only markers even
        // though it holds report rights over library sites.
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_AUTHORITY
                    }));
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_SUBJECTS
                    }));
        
        // Check the textbook locations
        fakeStore = new PermissionStoreImpl();
        fakeStore.setDistrictReporter(true);
        // Textbook-only reporter: library sites are switched off and setLibrarySitesInDistrict is
        // never called. The expected array, reporterPermissionsOnlyTextbookSites, accordingly
        // carries no library search entries.
        fakeStore.setLibrarySite(false);
        fakeStore.setTextbookSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setTextbookSitesInDistrict(true);
        PermissionsTestHelper.validatePermissions(fakeStore, du, reporterPermissionsOnlyTextbookSites);
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_AUTHORITY
                    }));
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_SUBJECTS
                    }));
        // Check the asset locations
        fakeStore = new PermissionStoreImpl();
        // Asset-only reporter: both library and textbook site flags are set false, and only
        // setAssetSitesInDistrict is raised among the district flags. No marker checks follow this
        // stage.
        fakeStore.setDistrictReporter(true);
        fakeStore.setLibrarySite(false);
        fakeStore.setTextbookSite(false);
        fakeStore.setAssetSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setAssetSitesInDistrict(true);
        PermissionsTestHelper.validatePermissions(fakeStore, du, reporterPermissionsOnlyAssetSites);
        
        // Now check that an all-sites district reporter gets the correct stuff
        fakeStore = new PermissionStoreImpl();
        // Reporter with both library and textbook sites. This stage only asserts that the two
        // cataloger markers are refused; the matching full array,
        // reporterPermissionsBothLibraryAndTextbookSites, is checked later inside allList.
        fakeStore.setDistrictReporter(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setTextbookSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setTextbookSitesInDistrict(true);
        fakeStore.setLibrarySitesInDistrict(true);
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_AUTHORITY
                    }));
        assertTrue(!du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MANAGE_SUBJECTS
                    }));

        // Now check a textbook cataloger
        fakeStore = new PermissionStoreImpl();
        // Textbook cataloger at a textbook-only store without state context.
        // testStateDistrictUserPermissions adds setStateContext(true) to a similar store and
        // expects stateTextbookPermissions instead.
        fakeStore.setDistrictTextbookCataloger(true);
        fakeStore.setLibrarySite(false);
        fakeStore.setTextbookSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setTextbookSitesInDistrict(true);
        PermissionsTestHelper.validatePermissions(fakeStore, du, textbookCatalogerPermissions);

        // Checking that an any-site user gets all the permissions
        List libCatList = Arrays.asList(libCatalogerPermissions);
        // Arrays.asList gives fixed-size list views over the static arrays. In this method they
        // are only read, and addAll copies their elements into allList.
        List tbCatList = Arrays.asList(textbookCatalogerPermissions);
        List patList = Arrays.asList(patronPermissions);
        List assetList = Arrays.asList(assetPermissions);
        // allList is a raw ArrayList built by concatenation, so a permission listed in several
        // arrays appears more than once. For example, BACK_OFFICE_DESTINY_HELP comes in from
        // libCatalogerPermissions, textbookCatalogerPermissions and patronPermissions.
        List allList = new ArrayList();
        allList.addAll(libCatList);
        allList.addAll(tbCatList);
        allList.addAll(patList);
        allList.addAll(assetList);
        //This doesn't have reporter permissions because library + textbook sites gets additional ones
        fakeStore = new PermissionStoreImpl();
        // Every-role store: all five district role setters, the library, textbook and asset site
        // flags, and the four in-district flags. setMediaSitesPresent is not called in this stage.
        fakeStore.setLibrarySite(true);
        fakeStore.setTextbookSite(true);
        fakeStore.setAssetSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setDistrictAssetCataloger(true);
        fakeStore.setDistrictCataloger(true);
        fakeStore.setDistrictTextbookCataloger(true);
        fakeStore.setDistrictPatronizer(true);
        fakeStore.setDistrictReporter(true);
        fakeStore.setAssetSitesInDistrict(true);
        fakeStore.setLibrarySitesInDistrict(true);
        fakeStore.setTextbookSitesInDistrict(true);
        fakeStore.setMediaSiteInDistrict(true);
        // The expected set is the union of the four role arrays. repList is added only in the next
        // stage.
        PermissionsTestHelper.validatePermissions(fakeStore, du, allList);

        //Now check that all permissions are present for the library reporter.
        List repList = Arrays.asList(reporterPermissionsBothLibraryAndTextbookSites);
        // Second union: the same four role arrays plus repList, which is appended before
        // assetList. The list order follows the addAll calls.
        allList = new ArrayList();
        allList.addAll(libCatList);
        allList.addAll(tbCatList);
        allList.addAll(patList);
        allList.addAll(repList);
        allList.addAll(assetList);

        fakeStore = new PermissionStoreImpl();
        fakeStore.setLibrarySite(true);
        fakeStore.setTextbookSite(true);
        fakeStore.setAssetSite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setDistrictAssetCataloger(true);
        fakeStore.setDistrictCataloger(true);
        fakeStore.setDistrictTextbookCataloger(true);
        fakeStore.setDistrictPatronizer(true);
        fakeStore.setDistrictReporter(true);
        // This store matches the previous one except for setMediaSitesPresent(true), and its
        // expected list adds repList. The two stages therefore differ in both input and
        // expectation.
        fakeStore.setMediaSitesPresent(true);
        fakeStore.setAssetSitesInDistrict(true);
        fakeStore.setLibrarySitesInDistrict(true);
        fakeStore.setTextbookSitesInDistrict(true);
        fakeStore.setMediaSiteInDistrict(true);
        PermissionsTestHelper.validatePermissions(fakeStore, du, allList);

    }

    /**
     * State-context variants: each store sets setStateContext(true) together with textbook sites
     * only. Unlike testDistrictUserPermissions, a fresh DistrictUserPermissions is built for the
     * second check.
     */
    public void testStateDistrictUserPermissions() throws Exception {
        //check textbook-only reporter gets the following permissions
        PermissionStoreImpl fakeReporterStore = new PermissionStoreImpl();
        // This store mirrors the textbook-only reporter stage of testDistrictUserPermissions, with
        // setStateContext(true) added and no explicit setLibrarySite(false). The expected array
        // drops the patron entries and most custom report entries that
        // reporterPermissionsOnlyTextbookSites lists.
        fakeReporterStore.setDistrictReporter(true);
        fakeReporterStore.setTextbookSite(true);
        fakeReporterStore.setTextbookSitesInDistrict(true);
        fakeReporterStore.setDistrictUser(true);
        fakeReporterStore.setStateContext(true);
        DistrictUserPermissions du = new DistrictUserPermissions();
        PermissionsTestHelper.validatePermissions(fakeReporterStore, du, stateReporterPermissions);
        
        // check textbook cat permissions
        PermissionStoreImpl fakeTestbookStore = new PermissionStoreImpl();
        // Textbook cataloger under state context. Here the expected result is
        // stateTextbookPermissions rather than textbookCatalogerPermissions.
        fakeTestbookStore.setDistrictTextbookCataloger(true);
        fakeTestbookStore.setTextbookSite(true);
        fakeTestbookStore.setTextbookSitesInDistrict(true);
        fakeTestbookStore.setDistrictUser(true);
        fakeTestbookStore.setStateContext(true);
        du = new DistrictUserPermissions();
        PermissionsTestHelper.validatePermissions(fakeTestbookStore, du, stateTextbookPermissions);
    }
    
    public void testMediaPermissions() throws Exception {
        // even with all the district permissions and sites, the user should not have
        // access to the media site here. 
        PermissionStoreImpl fakeStore = new PermissionStoreImpl();
        // The store holds four district roles, a library site and setMediaSitesPresent(true), but
        // setMediaSiteInDistrict is never called, unlike the every-role stores in
        // testDistrictUserPermissions. Both canDoAll checks must return false.
        fakeStore.setDistrictPatronizer(true);
        fakeStore.setDistrictCataloger(true);
        fakeStore.setDistrictReporter(true);
        fakeStore.setDistrictTextbookCataloger(true);
        fakeStore.setLibrarySite(true);
        fakeStore.setDistrictUser(true);
        fakeStore.setMediaSitesPresent(true);
        DistrictUserPermissions du = new DistrictUserPermissions();
        // CAT_MEDIA_SEARCH and CIRC_PLACE_MEDIA_BOOKING_FOR_SELF appear in none of the expected
        // arrays in this class. These two assertions are the only checks on media permissions.
        assertFalse(du.canDoAll(fakeStore, new Permission[]
                    {
                        Permission.CAT_MEDIA_SEARCH
                    }));
        assertFalse(du.canDoAll(fakeStore, new Permission[] { Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF }));
    }

    /**
     * Command-line entry point. It hands DestinyTestRunner a one-element array holding this
     * class's fully qualified name.
     */
    public static void main( String[] args ) {
        String testCaseName[] =
        { DistrictUserPermissionsDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    //
    // JUnit3 testing framework only
    //
    public static Test suite() {
        // test_type is read from the system properties. When the property is absent the value is
        // null, which does not skip the branch below, because the other two conditions already
        // hold.
        String testType = System.getProperty("test_type");
     
        TestSuite newSuite = new TestSuite();
        
        // A TestSuite that was just constructed is never null, and countTestCases() returns 0 for
        // it. This condition is therefore true in every case, and the suite always comes from
        // getSpecificTestMethods, which is inherited.
        if ( testType != null ||
                newSuite == null ||
                newSuite.countTestCases() < 1 )
        {
            newSuite = getSpecificTestMethods(DistrictUserPermissionsDPOTest.class);
        }
        
        // Returns the suite that getSpecificTestMethods built for this class; the empty TestSuite
        // created above is discarded.
        return newSuite;
    }
}
