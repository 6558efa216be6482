package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One thing a user may do. A role holds permissions (table Permissions: RoleID, Permission = the
 * description); whether a held permission can be used depends on the site (PermissionStore):
 * the permission names the products it is for (library, textbook, asset, media) and is usable on a
 * site of one of them. A district user uses the permissions that name their district role, where
 * the district has sites of the permission's products; the Destiny administrator, where the
 * current site is of one of them. The four media permissions of library sites also need a media
 * site in the district. New roles get the permissions that name them as default role
 * (getPermissionsByRole).
 */
public final class Permission implements Serializable, Comparable<Permission> {

    private static final long serialVersionUID = 1L;

    /** A parameter of the permissions: a district role, a default role, a product or a context. */
    private abstract static class Parameter implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        Parameter(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            return other != null && other.getClass() == getClass() && ((Parameter) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A district role whose holders may use the permission. */
    public static final class DistrictUserParameter extends Parameter {

        private static final long serialVersionUID = 1L;

        DistrictUserParameter(String name) {
            super(name);
        }

        boolean isHeldBy(PermissionStore store) {
            switch (this == ALLOW_DESTINY_ADMIN ? 0 : this == ALLOW_DISTRICT_LIB_CAT ? 1 : this == ALLOW_DISTRICT_TEXT_CAT ? 2
                : this == ALLOW_DISTRICT_ASSET_CAT ? 3 : this == ALLOW_DISTRICT_PATRONIZER ? 4 : 5) {
                case 0:
                    return store.isDestinyAdmin();
                case 1:
                    return store.isDistrictCataloger();
                case 2:
                    return store.isDistrictTextbookCataloger();
                case 3:
                    return store.isDistrictAssetCataloger();
                case 4:
                    return store.isDistrictPatronizer();
                default:
                    return store.isDistrictReporter();
            }
        }
    }

    /** A role whose new instances get the permission. */
    public static final class DefaultRoleParameter extends Parameter {

        private static final long serialVersionUID = 1L;

        DefaultRoleParameter(String name) {
            super(name);
        }
    }

    /** A product (collection type) the permission is for. */
    public static final class AllowedProductParameter extends Parameter {

        private static final long serialVersionUID = 1L;

        private final int collectionType;

        AllowedProductParameter(String name, int collectionType) {
            super(name);
            this.collectionType = collectionType;
        }

        boolean isSite(PermissionStore store) {
            switch (collectionType) {
                case 0:
                    return store.isLibrarySite();
                case 1:
                    return store.isTextbookSite();
                case 2:
                    return store.isMediaSite();
                default:
                    return store.isAssetSite();
            }
        }

        boolean isInDistrict(PermissionStore store) {
            switch (collectionType) {
                case 0:
                    return store.isLibrarySitesInDistrict();
                case 1:
                    return store.isTextbookSitesInDistrict();
                case 2:
                    return store.isMediaSiteInDistrict();
                default:
                    return store.isAssetSitesInDistrict();
            }
        }
    }

    /** Where a default permission is given: in every role, or in district roles only. */
    public static final class DefaultContextParameter extends Parameter {

        private static final long serialVersionUID = 1L;

        DefaultContextParameter(String name) {
            super(name);
        }
    }

    public static final DistrictUserParameter ALLOW_DESTINY_ADMIN = new DistrictUserParameter("DestinyAdmin");
    public static final DistrictUserParameter ALLOW_DISTRICT_LIB_CAT = new DistrictUserParameter("DistrictLibraryCataloger");
    public static final DistrictUserParameter ALLOW_DISTRICT_TEXT_CAT = new DistrictUserParameter("DistrictTextbookCataloger");
    public static final DistrictUserParameter ALLOW_DISTRICT_ASSET_CAT = new DistrictUserParameter("DistrictAssetCataloger");
    public static final DistrictUserParameter ALLOW_DISTRICT_PATRONIZER = new DistrictUserParameter("DistrictPatronizer");
    public static final DistrictUserParameter ALLOW_DISTRICT_REPORTER = new DistrictUserParameter("DistrictReporter");
    private static final DistrictUserParameter[] DISTRICT_ROLES = { ALLOW_DISTRICT_LIB_CAT, ALLOW_DISTRICT_TEXT_CAT,
        ALLOW_DISTRICT_ASSET_CAT, ALLOW_DISTRICT_PATRONIZER, ALLOW_DISTRICT_REPORTER };

    public static final DefaultRoleParameter ADMIN_ROLE = new DefaultRoleParameter("Admin");
    public static final DefaultRoleParameter STAFF_ROLE = new DefaultRoleParameter("Staff");
    public static final DefaultRoleParameter TEACHER_ROLE = new DefaultRoleParameter("Teacher");
    public static final DefaultRoleParameter PATRON_ROLE = new DefaultRoleParameter("Patron");
    public static final DefaultRoleParameter GUEST_ROLE = new DefaultRoleParameter("Guest");
    public static final DefaultRoleParameter LIBRARY_ADMIN_ROLE = new DefaultRoleParameter("LibraryAdmin");
    public static final DefaultRoleParameter TEXTBOOK_ADMIN_ROLE = new DefaultRoleParameter("TextbookAdmin");
    public static final DefaultRoleParameter RESOURCE_ADMIN_ROLE = new DefaultRoleParameter("AssetAdmin");

    public static final AllowedProductParameter PRODUCT_LIBRARY = new AllowedProductParameter("Library", 0);
    public static final AllowedProductParameter PRODUCT_TEXTBOOK = new AllowedProductParameter("Textbook", 1);
    public static final AllowedProductParameter PRODUCT_MEDIA = new AllowedProductParameter("Media", 2);
    public static final AllowedProductParameter PRODUCT_ASSET = new AllowedProductParameter("Asset", 4);
    public static final AllowedProductParameter[] PRODUCT_ALL = { PRODUCT_LIBRARY, PRODUCT_TEXTBOOK, PRODUCT_ASSET, PRODUCT_MEDIA };

    public static final DefaultContextParameter DEFAULT_CONTEXT_ALL = new DefaultContextParameter("All");
    public static final DefaultContextParameter DEFAULT_CONTEXT_DISTRICT_ONLY = new DefaultContextParameter("DistrictOnly");

    private static final Map<String, Permission> ALL = new LinkedHashMap<String, Permission>();

    private final String description;
    private final DistrictUserParameter[] districtUserParameters;
    private final DefaultRoleParameter[] defaultRoleParameters;
    private final AllowedProductParameter[] allowedProductParameters;
    private final DefaultContextParameter defaultContext;
    private final boolean mediaSiteRequired;

    private Permission(String description, DistrictUserParameter[] districtUsers, DefaultRoleParameter[] defaultRoles,
                       AllowedProductParameter[] products, DefaultContextParameter context, boolean mediaSiteRequired) {
        this.description = description;
        this.districtUserParameters = districtUsers == null ? new DistrictUserParameter[0] : districtUsers;
        this.defaultRoleParameters = defaultRoles == null ? new DefaultRoleParameter[0] : defaultRoles;
        this.allowedProductParameters = products == null ? new AllowedProductParameter[0] : products;
        this.defaultContext = context;
        this.mediaSiteRequired = mediaSiteRequired;
    }

    private static Permission define(String description, DistrictUserParameter[] districtUsers, DefaultRoleParameter[] defaultRoles,
                                     AllowedProductParameter[] products, DefaultContextParameter context) {
        return define(description, districtUsers, defaultRoles, products, context, false);
    }

    private static Permission define(String description, DistrictUserParameter[] districtUsers, DefaultRoleParameter[] defaultRoles,
                                     AllowedProductParameter[] products, DefaultContextParameter context, boolean mediaSiteRequired) {
        Permission permission = new Permission(description, districtUsers, defaultRoles, products, context, mediaSiteRequired);
        ALL.put(description, permission);
        return permission;
    }

    public static final Permission ABLE_TO_POST_TO_SOCIAL_MEDIA_SITES = define("ABLE_TO_POST_TO_SOCIAL_MEDIA_SITES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_DESCRIPTION_DOCUMENTATION_ADD_EDIT = define("ASSET_DESCRIPTION_DOCUMENTATION_ADD_EDIT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_DESCRIPTION_DOCUMENTATION_DELETE = define("ASSET_DESCRIPTION_DOCUMENTATION_DELETE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_DESCRIPTION_DOCUMENTATION_VIEW = define("ASSET_DESCRIPTION_DOCUMENTATION_VIEW", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_ITEM_DOCUMENTATION_ADD_EDIT = define("ASSET_ITEM_DOCUMENTATION_ADD_EDIT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_ITEM_DOCUMENTATION_DELETE = define("ASSET_ITEM_DOCUMENTATION_DELETE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission ASSET_ITEM_DOCUMENTATION_VIEW = define("ASSET_ITEM_DOCUMENTATION_VIEW", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_ADD_EDIT_PATRONS = define("BACK_OFFICE_ADD_EDIT_PATRONS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_ADD_HISTORICAL_NOTES = define("BACK_OFFICE_ADD_HISTORICAL_NOTES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CLASSES = define("BACK_OFFICE_AED_CLASSES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS = define("BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS = define("BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS = define("BACK_OFFICE_AED_CUSTOM_PATRON_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CUSTOM_REPORTS = define("BACK_OFFICE_AED_CUSTOM_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS = define("BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_LOAN_POLICIES = define("BACK_OFFICE_AED_LOAN_POLICIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_AED_MEDIA_POLICIES = define("BACK_OFFICE_AED_MEDIA_POLICIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION = define("BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_ALLOW_USE_TITLEWAVE = define("BACK_OFFICE_ALLOW_USE_TITLEWAVE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_ASSET_MANAGE_HELP_TICKETS = define("BACK_OFFICE_ASSET_MANAGE_HELP_TICKETS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_BATCH_DELETE_JOBS = define("BACK_OFFICE_BATCH_DELETE_JOBS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_DELETE_PATRONS = define("BACK_OFFICE_DELETE_PATRONS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_DESTINY_HELP = define("BACK_OFFICE_DESTINY_HELP", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_DISTRICT_EBOOK_POLICY = define("BACK_OFFICE_DISTRICT_EBOOK_POLICY", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_EDIT_PASSWORDS_LOGINS = define("BACK_OFFICE_EDIT_PASSWORDS_LOGINS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_EDIT_USER_ACCESS_LEVELS = define("BACK_OFFICE_EDIT_USER_ACCESS_LEVELS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_EXPORT_PATRONS = define("BACK_OFFICE_EXPORT_PATRONS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_FINES_GLOBAL_DELETE = define("BACK_OFFICE_FINES_GLOBAL_DELETE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_GENERATE_REPORTS = define("BACK_OFFICE_GENERATE_REPORTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_GENERATE_REPORTS_ASSET = define("BACK_OFFICE_GENERATE_REPORTS_ASSET", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_GENERATE_REPORTS_PATRON = define("BACK_OFFICE_GENERATE_REPORTS_PATRON", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK = define("BACK_OFFICE_GENERATE_REPORTS_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_REPORTER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_INVENTORY_ASSET_COLLECTION = define("BACK_OFFICE_INVENTORY_ASSET_COLLECTION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_INVENTORY_ASSET_START_FINALIZE_COLLECTION = define("BACK_OFFICE_INVENTORY_ASSET_START_FINALIZE_COLLECTION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_INVENTORY_TEXTBOOK_COLLECTION = define("BACK_OFFICE_INVENTORY_TEXTBOOK_COLLECTION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_INVENTORY_TEXTBOOK_START_FINALIZE_COLLECTION = define("BACK_OFFICE_INVENTORY_TEXTBOOK_START_FINALIZE_COLLECTION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS = define("BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_MONITOR_DELETE_SITES_JOBS = define("BACK_OFFICE_MONITOR_DELETE_SITES_JOBS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_SAVE_AND_EMAIL_LIST = define("BACK_OFFICE_SAVE_AND_EMAIL_LIST", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT = define("BACK_OFFICE_SEARCH_PATRONS_ACROSS_DISTRICT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        null, PRODUCT_ALL, DEFAULT_CONTEXT_DISTRICT_ONLY);
    public static final Permission BACK_OFFICE_SITE_ADMINISTRATION = define("BACK_OFFICE_SITE_ADMINISTRATION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_TEXTBOOK_FORECAST = define("BACK_OFFICE_TEXTBOOK_FORECAST", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_UPDATE_PATRONS = define("BACK_OFFICE_UPDATE_PATRONS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_UPDATE_SITE_INFORMATION = define("BACK_OFFICE_UPDATE_SITE_INFORMATION", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission BACK_OFFICE_VIEW_HISTORICAL_NOTES = define("BACK_OFFICE_VIEW_HISTORICAL_NOTES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ACCESS_BOOKLIST = define("CAT_ACCESS_BOOKLIST", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ACCESS_BOOKLIST_ASSET = define("CAT_ACCESS_BOOKLIST_ASSET", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ACCESS_BOOKLIST_MEDIA = define("CAT_ACCESS_BOOKLIST_MEDIA", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL, true);
    public static final Permission CAT_ACCESS_BOOKLIST_TEXTBOOK = define("CAT_ACCESS_BOOKLIST_TEXTBOOK", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_COPIES = define("CAT_ADD_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TEXTBOOK = define("CAT_ADD_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TEXTBOOKS_NO_SEARCH = define("CAT_ADD_TEXTBOOKS_NO_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TEXTBOOK_COPIES = define("CAT_ADD_TEXTBOOK_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TITLES = define("CAT_ADD_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TITLES_AFTER_SEARCH = define("CAT_ADD_TITLES_AFTER_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TITLES_NO_SEARCH = define("CAT_ADD_TITLES_NO_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ADD_TO_BIB_WISH_LIST = define("CAT_ADD_TO_BIB_WISH_LIST", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_AED_COPY_NOTES = define("CAT_AED_COPY_NOTES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_AED_COPY_NOTES_TEXTBOOK = define("CAT_AED_COPY_NOTES_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_AED_DIGITAL_RESOURCES = define("CAT_AED_DIGITAL_RESOURCES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_AED_TEXTBOOK_DIGITAL_RESOURCES = define("CAT_AED_TEXTBOOK_DIGITAL_RESOURCES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_AED_ZSOURCES = define("CAT_AED_ZSOURCES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ALLIANCE_RECON = define("CAT_ALLIANCE_RECON", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_APPROVE_ASSET_DISPOSAL = define("CAT_APPROVE_ASSET_DISPOSAL", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_ADD_ASSET = define("CAT_ASSET_ADD_ASSET", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_ADD_ASSET_ITEM = define("CAT_ASSET_ADD_ASSET_ITEM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_ADD_ASSET_WITHOUT_SEARCH = define("CAT_ASSET_ADD_ASSET_WITHOUT_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_CREATE_HELP_TICKET_FOR_SELF = define("CAT_ASSET_CREATE_HELP_TICKET_FOR_SELF", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_DELETE_ASSET = define("CAT_ASSET_DELETE_ASSET", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_DELETE_ASSET_ITEM = define("CAT_ASSET_DELETE_ASSET_ITEM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_EDIT_ASSET = define("CAT_ASSET_EDIT_ASSET", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_EDIT_ASSET_ITEM = define("CAT_ASSET_EDIT_ASSET_ITEM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_SEARCH_ALL_ASSET_SITES = define("CAT_ASSET_SEARCH_ALL_ASSET_SITES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_SEARCH_ASSETS = define("CAT_ASSET_SEARCH_ASSETS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ASSET_SHOW_ALL_ASSETS = define("CAT_ASSET_SHOW_ALL_ASSETS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BARCODE_SEARCH = define("CAT_BARCODE_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BASIC_SEARCH = define("CAT_BASIC_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BRIEF_SEARCH = define("CAT_BRIEF_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BULK_ADD_TO_BOOKLIST = define("CAT_BULK_ADD_TO_BOOKLIST", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BULK_ADD_TO_BOOKLIST_ASSET = define("CAT_BULK_ADD_TO_BOOKLIST_ASSET", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BULK_ADD_TO_BOOKLIST_TEXTBOOK = define("CAT_BULK_ADD_TO_BOOKLIST_TEXTBOOK", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BULK_REMOVE_TEXTBOOK_TITLES = define("CAT_BULK_REMOVE_TEXTBOOK_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_BULK_REMOVE_TITLES = define("CAT_BULK_REMOVE_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_CALLNUMBER_SEARCH = define("CAT_CALLNUMBER_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_CATEGORY_SEARCH = define("CAT_CATEGORY_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_CREATE_ASSIGN_CATEGORIES = define("CAT_CREATE_ASSIGN_CATEGORIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_CREATE_MULTIPLE_MYLISTS = define("CAT_CREATE_MULTIPLE_MYLISTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DEFAULT_QUEST_SEARCH = define("CAT_DEFAULT_QUEST_SEARCH", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DEFAULT_QUEST_VISUAL_SEARCH = define("CAT_DEFAULT_QUEST_VISUAL_SEARCH", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DEFAULT_UD_SEARCH = define("CAT_DEFAULT_UD_SEARCH", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DELETE_COPIES = define("CAT_DELETE_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DELETE_TEXTBOOK = define("CAT_DELETE_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DELETE_TEXTBOOK_COPIES = define("CAT_DELETE_TEXTBOOK_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DELETE_TITLES = define("CAT_DELETE_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DIGITAL_RESOURCES_SEARCH = define("CAT_DIGITAL_RESOURCES_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DIGITAL_RESOURCES_SETUP = define("CAT_DIGITAL_RESOURCES_SETUP", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_DUPLICATE_TITLES = define("CAT_DUPLICATE_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_COPIES = define("CAT_EDIT_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_LIBRARY_REVIEW_COMMENTS = define("CAT_EDIT_LIBRARY_REVIEW_COMMENTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_MARC_TEMPLATE = define("CAT_EDIT_MARC_TEMPLATE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_TEXTBOOK = define("CAT_EDIT_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_TEXTBOOK_COPIES = define("CAT_EDIT_TEXTBOOK_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EDIT_TITLES = define("CAT_EDIT_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EXPORT_ASSET_ITEMS = define("CAT_EXPORT_ASSET_ITEMS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EXPORT_TEXTBOOKS = define("CAT_EXPORT_TEXTBOOKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_EXPORT_TITLES = define("CAT_EXPORT_TITLES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_GLOBALLY_MERGE_TITLES = define("CAT_GLOBALLY_MERGE_TITLES", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_GLOBALLY_REMOVE_ASSETS = define("CAT_GLOBALLY_REMOVE_ASSETS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_GUEST_EXIT_QUEST = define("CAT_GUEST_EXIT_QUEST", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_GUEST_EXIT_UD = define("CAT_GUEST_EXIT_UD", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_IMPORT_ASSET_ITEMS = define("CAT_IMPORT_ASSET_ITEMS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_IMPORT_AUTHORITY = define("CAT_IMPORT_AUTHORITY", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_IMPORT_TEXTBOOKS_COPIES = define("CAT_IMPORT_TEXTBOOKS_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_IMPORT_TITLES_BY_CONTROL_NUMBER = define("CAT_IMPORT_TITLES_BY_CONTROL_NUMBER", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_IMPORT_TITLES_COPIES = define("CAT_IMPORT_TITLES_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_ASSET_TEMPLATES = define("CAT_MANAGE_ASSET_TEMPLATES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_AUTHORITY = define("CAT_MANAGE_AUTHORITY", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_LOCATIONS = define("CAT_MANAGE_LOCATIONS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_MERGE_ITEMS_FROM_DUPLICATED_ASSETS = define("CAT_MANAGE_MERGE_ITEMS_FROM_DUPLICATED_ASSETS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_MERGE_TITLES = define("CAT_MANAGE_MERGE_TITLES", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_MERGE_TITLES_TEXTBOOK = define("CAT_MANAGE_MERGE_TITLES_TEXTBOOK", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_RECEIVE_ASSET_ITEMS_WITHOUT_BARCODES = define("CAT_MANAGE_RECEIVE_ASSET_ITEMS_WITHOUT_BARCODES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_SOFTWARE_ASSIGNMENTS = define("CAT_MANAGE_SOFTWARE_ASSIGNMENTS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MANAGE_SUBJECTS = define("CAT_MANAGE_SUBJECTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_MEDIA_SEARCH = define("CAT_MEDIA_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL, true);
    public static final Permission CAT_NUMBER_SEARCH = define("CAT_NUMBER_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ONE_SEARCH = define("CAT_ONE_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ORDER_ASSET_ITEMS = define("CAT_ORDER_ASSET_ITEMS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ORDER_RESOURCES = define("CAT_ORDER_RESOURCES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_ORDER_TEXTBOOKS = define("CAT_ORDER_TEXTBOOKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_POWER_SEARCH = define("CAT_POWER_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_PREVIEW_EBOOKS = define("CAT_PREVIEW_EBOOKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_PUBLISH_MYLISTS = define("CAT_PUBLISH_MYLISTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_PUBLISH_MYLISTS_DISTRICT = define("CAT_PUBLISH_MYLISTS_DISTRICT", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_ADD_OFFSITE_FRIEND = define("CAT_QUEST_ADD_OFFSITE_FRIEND", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS = define("CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED = define("CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_SEARCH = define("CAT_QUEST_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_USE_BOOK_CLUB = define("CAT_QUEST_USE_BOOK_CLUB", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_QUEST_VISUAL_SEARCH = define("CAT_QUEST_VISUAL_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_RECEIVE_TEXTBOOK_COPIES_WITHOUT_BARCODES = define("CAT_RECEIVE_TEXTBOOK_COPIES_WITHOUT_BARCODES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_RECOMMEND_ALLOW_COMMENT = define("CAT_RECOMMEND_ALLOW_COMMENT", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED = define("CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE = define("CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_RECOMMEND_TITLES_TO_OTHER_USERS = define("CAT_RECOMMEND_TITLES_TO_OTHER_USERS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED = define("CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_REVIEW_DIGITAL_CONTENT_UPLOAD_APPROVAL_NOT_REQUIRED = define("CAT_REVIEW_DIGITAL_CONTENT_UPLOAD_APPROVAL_NOT_REQUIRED", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SEARCH_ALL_SITES_WITH_QUEST = define("CAT_SEARCH_ALL_SITES_WITH_QUEST", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SEARCH_ALL_SITES_WITH_UD = define("CAT_SEARCH_ALL_SITES_WITH_UD", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SEARCH_CURRICULUM_TAGS_UD = define("CAT_SEARCH_CURRICULUM_TAGS_UD", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SEARCH_DISTRICT = define("CAT_SEARCH_DISTRICT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SEARCH_OER = define("CAT_SEARCH_OER", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHARE_BOOKLIST_OWNERSHIP = define("CAT_SHARE_BOOKLIST_OWNERSHIP", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHOW_ALL_TEXTBOOK_INFO = define("CAT_SHOW_ALL_TEXTBOOK_INFO", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHOW_ALL_TITLE_INFO = define("CAT_SHOW_ALL_TITLE_INFO", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHOW_HIDDEN_MATERIALS = define("CAT_SHOW_HIDDEN_MATERIALS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHOW_HIDDEN_MATERIALS_ACROSS_DISTRICT = define("CAT_SHOW_HIDDEN_MATERIALS_ACROSS_DISTRICT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SHOW_OFFSITE_AVAIL = define("CAT_SHOW_OFFSITE_AVAIL", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_STATE_STANDARD_SEARCH = define("CAT_STATE_STANDARD_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SUBMIT_LIBRARY_REVIEWS = define("CAT_SUBMIT_LIBRARY_REVIEWS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS = define("CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_TEXTBOOK_SEARCH = define("CAT_TEXTBOOK_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_TRANSFER_PUBLIC_LISTS = define("CAT_TRANSFER_PUBLIC_LISTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY, PRODUCT_TEXTBOOK, PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_TRANSFER_RECEIVE_ASSET_ITEMS = define("CAT_TRANSFER_RECEIVE_ASSET_ITEMS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_TRANSFER_RECEIVE_TEXTBOOK_COPIES = define("CAT_TRANSFER_RECEIVE_TEXTBOOK_COPIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_UD_SEARCH = define("CAT_UD_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT, ALLOW_DISTRICT_ASSET_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY, PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_UNBUNDLE_TEXTBOOKS = define("CAT_UNBUNDLE_TEXTBOOKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_UPDATE_HEADINGS = define("CAT_UPDATE_HEADINGS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_UPDATE_MATERIAL_TYPE = define("CAT_UPDATE_MATERIAL_TYPE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_UPDATE_READING_PROGRAM = define("CAT_UPDATE_READING_PROGRAM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_USE_BIBLIONASIUM = define("CAT_USE_BIBLIONASIUM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_COPY_NOTES = define("CAT_VIEW_COPY_NOTES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_COPY_NOTES_TEXTBOOK = define("CAT_VIEW_COPY_NOTES_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_TEXT_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_DELETE_BIB_WISH_LIST_ITEMS = define("CAT_VIEW_DELETE_BIB_WISH_LIST_ITEMS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_MARC_FORMAT = define("CAT_VIEW_MARC_FORMAT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_PUBLIC_LISTS = define("CAT_VIEW_PUBLIC_LISTS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VIEW_PUBLIC_LISTS_DISTRICT = define("CAT_VIEW_PUBLIC_LISTS_DISTRICT", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_VISUAL_SEARCH = define("CAT_VISUAL_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_WEB_PATH_EXPRESS_SEARCH = define("CAT_WEB_PATH_EXPRESS_SEARCH", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_LIB_CAT},
        new DefaultRoleParameter[] {ADMIN_ROLE, GUEST_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CAT_WEB_PATH_EXPRESS_SUBMIT_SUGGESTION = define("CAT_WEB_PATH_EXPRESS_SUBMIT_SUGGESTION", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ACCESS_ASSET_CHECKOUT_HISTORY = define("CIRC_ACCESS_ASSET_CHECKOUT_HISTORY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY = define("CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ACCESS_MEDIA_CHECKOUT_HISTORY = define("CIRC_ACCESS_MEDIA_CHECKOUT_HISTORY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_MEDIA}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ACCESS_TEXTBOOK_CHECKOUT_HISTORY = define("CIRC_ACCESS_TEXTBOOK_CHECKOUT_HISTORY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_AED_CIRC_NOTES = define("CIRC_AED_CIRC_NOTES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_AED_HOLDS = define("CIRC_AED_HOLDS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ASSET_CHECKIN = define("CIRC_ASSET_CHECKIN", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ASSET_CHECKOUT = define("CIRC_ASSET_CHECKOUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_ASSET_OVERRIDE_BLOCKS = define("CIRC_ASSET_OVERRIDE_BLOCKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_CHECKIN = define("CIRC_CHECKIN", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_CHECKIN_TEXTBOOK = define("CIRC_CHECKIN_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_CHECKOUT = define("CIRC_CHECKOUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_CHECKOUT_BY_HOMEROOM = define("CIRC_CHECKOUT_BY_HOMEROOM", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_CHECKOUT_TEXTBOOK = define("CIRC_CHECKOUT_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_DELETE_HOLD_FOR_SELF = define("CIRC_DELETE_HOLD_FOR_SELF", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_EDIT_EXTEND_BOOKINGS_FOR_SELF = define("CIRC_EDIT_EXTEND_BOOKINGS_FOR_SELF", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL, true);
    public static final Permission CIRC_FINES_VIEW_LIBRARY = define("CIRC_FINES_VIEW_LIBRARY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF = define("CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_MARK_ASSET_LOST = define("CIRC_MARK_ASSET_LOST", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_MARK_COPIES_LOST = define("CIRC_MARK_COPIES_LOST", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_MARK_COPIES_LOST_TEXTBOOK = define("CIRC_MARK_COPIES_LOST_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_OVERRIDE_BLOCKS = define("CIRC_OVERRIDE_BLOCKS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_OVERRIDE_BLOCKS_TEXTBOOK = define("CIRC_OVERRIDE_BLOCKS_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_OVERRIDE_MEDIA_POLICIES = define("CIRC_OVERRIDE_MEDIA_POLICIES", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, new AllowedProductParameter[] {PRODUCT_MEDIA}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT = define("CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT = define("CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT = define("CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT = define("CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES = define("CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PLACE_HOLD_FOR_SELF = define("CIRC_PLACE_HOLD_FOR_SELF", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_PLACE_MEDIA_BOOKING_FOR_SELF = define("CIRC_PLACE_MEDIA_BOOKING_FOR_SELF", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL, true);
    public static final Permission CIRC_PLACE_RESERVE_FOR_SELF = define("CIRC_PLACE_RESERVE_FOR_SELF", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_RENEW_CHECKED_OUT_MATERIALS = define("CIRC_RENEW_CHECKED_OUT_MATERIALS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_RENEW_OWN_ASSETS = define("CIRC_RENEW_OWN_ASSETS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_ASSET}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_RENEW_OWN_ITEMS = define("CIRC_RENEW_OWN_ITEMS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_RENEW_OWN_TEXTBOOKS = define("CIRC_RENEW_OWN_TEXTBOOKS", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_ONLINE = define("CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_ONLINE", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_TEXTBOOK = define("CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_TEXTBOOK", null,
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_VIEW_COPY_STATUS = define("CIRC_VIEW_COPY_STATUS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_VIEW_COPY_STATUS_TEXTBOOK = define("CIRC_VIEW_COPY_STATUS_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_TEXTBOOK}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_VIEW_ITEM_STATUS = define("CIRC_VIEW_ITEM_STATUS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission CIRC_VIEW_PATRON_STATUS = define("CIRC_VIEW_PATRON_STATUS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN, ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, STAFF_ROLE}, new AllowedProductParameter[] {PRODUCT_LIBRARY}, DEFAULT_CONTEXT_ALL);
    public static final Permission DASHBOARD_SHOW_ASSET = define("DASHBOARD_SHOW_ASSET", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DASHBOARD_SHOW_LIBRARY = define("DASHBOARD_SHOW_LIBRARY", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DASHBOARD_SHOW_TEXTBOOK = define("DASHBOARD_SHOW_TEXTBOOK", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DISTRICT_CREATE_DISTRICT_REPORTS = define("DISTRICT_CREATE_DISTRICT_REPORTS", new DistrictUserParameter[] {ALLOW_DISTRICT_REPORTER},
        null, PRODUCT_ALL, DEFAULT_CONTEXT_DISTRICT_ONLY);
    public static final Permission DISTRICT_VIEW_ACCESS_ONLINE_STORE = define("DISTRICT_VIEW_ACCESS_ONLINE_STORE", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DISTRICT_VIEW_NEW_LEAF_COMMUNITY = define("DISTRICT_VIEW_NEW_LEAF_COMMUNITY", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DISTRICT_VIEW_PUSH_NOTICES_INFO = define("DISTRICT_VIEW_PUSH_NOTICES_INFO", null,
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission DISTRICT_VIEW_PUSH_NOTICES_NEWS = define("DISTRICT_VIEW_PUSH_NOTICES_NEWS", new DistrictUserParameter[] {ALLOW_DESTINY_ADMIN},
        new DefaultRoleParameter[] {ADMIN_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission MANAGE_PATRONS_AED_OWN_CLASSES = define("MANAGE_PATRONS_AED_OWN_CLASSES", new DistrictUserParameter[] {ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, TEACHER_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission MANAGE_PATRONS_VIEW_OWN_STATUS = define("MANAGE_PATRONS_VIEW_OWN_STATUS", new DistrictUserParameter[] {ALLOW_DISTRICT_PATRONIZER},
        new DefaultRoleParameter[] {ADMIN_ROLE, PATRON_ROLE, TEACHER_ROLE, STAFF_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);
    public static final Permission PAT_CREATE_OWN_LOGIN = define("PAT_CREATE_OWN_LOGIN", null,
        new DefaultRoleParameter[] {GUEST_ROLE}, PRODUCT_ALL, DEFAULT_CONTEXT_ALL);

    /** Every permission. */
    public static final Permission[] ALLOW_ALL = ALL.values().toArray(new Permission[0]);

    /** What the product administrators do not get of the Admin permissions of their product. */
    private static final List<Permission> NOT_FOR_LIBRARY_ADMIN = Arrays.asList(
        BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
        BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
        BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
        BACK_OFFICE_UPDATE_SITE_INFORMATION,
        BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
        BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
        CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT,
        CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT,
        CIRC_CHECKOUT_BY_HOMEROOM,
        CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS,
        CAT_EDIT_LIBRARY_REVIEW_COMMENTS,
        CAT_RECOMMEND_TITLES_TO_OTHER_USERS,
        CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED,
        CAT_RECOMMEND_ALLOW_COMMENT,
        CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE,
        CAT_SEARCH_ALL_SITES_WITH_QUEST,
        DISTRICT_VIEW_ACCESS_ONLINE_STORE,
        CAT_QUEST_VISUAL_SEARCH,
        CAT_QUEST_USE_BOOK_CLUB,
        CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS,
        CAT_QUEST_ADD_OFFSITE_FRIEND,
        CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED,
        BACK_OFFICE_FINES_GLOBAL_DELETE,
        CAT_DIGITAL_RESOURCES_SETUP,
        CAT_TRANSFER_PUBLIC_LISTS,
        CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED,
        CAT_GUEST_EXIT_UD);
    private static final List<Permission> NOT_FOR_TEXTBOOK_ADMIN = Arrays.asList(
        BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
        BACK_OFFICE_AED_CUSTOM_REPORTS,
        BACK_OFFICE_AED_CUSTOM_ASSET_REPORTS,
        BACK_OFFICE_UPDATE_SITE_INFORMATION,
        BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
        BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
        CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT,
        CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT,
        CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT,
        DISTRICT_VIEW_ACCESS_ONLINE_STORE,
        BACK_OFFICE_FINES_GLOBAL_DELETE,
        DASHBOARD_SHOW_ASSET,
        DASHBOARD_SHOW_LIBRARY,
        DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
        CAT_TRANSFER_PUBLIC_LISTS);
    private static final List<Permission> NOT_FOR_ASSET_ADMIN = Arrays.asList(
        BACK_OFFICE_EDIT_USER_ACCESS_LEVELS,
        BACK_OFFICE_AED_CUSTOM_REPORTS,
        BACK_OFFICE_AED_CUSTOM_TEXTBOOK_REPORTS,
        BACK_OFFICE_UPDATE_SITE_INFORMATION,
        BACK_OFFICE_MERGE_DUPLICATE_PATRON_RECORDS,
        BACK_OFFICE_AED_CUSTOM_GENERAL_REPORTS,
        CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT,
        CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT,
        CIRC_PATRON_STATUS_VIEW_MEDIA_ITEMS_OUT,
        DISTRICT_VIEW_ACCESS_ONLINE_STORE,
        DASHBOARD_SHOW_TEXTBOOK,
        DASHBOARD_SHOW_LIBRARY,
        DISTRICT_VIEW_NEW_LEAF_COMMUNITY,
        CAT_TRANSFER_PUBLIC_LISTS,
        CAT_UD_SEARCH);

    /** A permission of no catalogue (tests). */
    public static Permission buildTestPermission(String description, DistrictUserParameter[] districtUsers,
                                                 DefaultRoleParameter[] defaultRoles, AllowedProductParameter[] products,
                                                 DefaultContextParameter context) {
        return new Permission(description, districtUsers, defaultRoles, products, context, false);
    }

    public static Collection<Permission> getAllPermissions() {
        return Collections.unmodifiableCollection(ALL.values());
    }

    /** @return the permission a Permissions row names, null for none. */
    public static Permission getPermissionByDescription(String description) {
        return ALL.get(description);
    }

    public static boolean isMediaSiteRequiredForPermission(Permission permission) {
        return permission.mediaSiteRequired;
    }

    /**
     * @param roleName Admin, Staff, Teacher, Patron, Guest, LibraryAdmin, TextbookAdmin or AssetAdmin
     * @param mediaSite the role is a district media site's: it also gets the permissions for media alone
     * @return the permissions a new role of that name gets (none for another name)
     */
    public static Permission[] getPermissionsByRole(String roleName, boolean mediaSite) {
        List<Permission> result = new ArrayList<Permission>();
        if ("LibraryAdmin".equals(roleName) || "TextbookAdmin".equals(roleName) || "AssetAdmin".equals(roleName)) {
            AllowedProductParameter product = "LibraryAdmin".equals(roleName) ? PRODUCT_LIBRARY
                : "TextbookAdmin".equals(roleName) ? PRODUCT_TEXTBOOK : PRODUCT_ASSET;
            List<Permission> notHere = "LibraryAdmin".equals(roleName) ? NOT_FOR_LIBRARY_ADMIN
                : "TextbookAdmin".equals(roleName) ? NOT_FOR_TEXTBOOK_ADMIN : NOT_FOR_ASSET_ADMIN;
            for (Permission p : getPermissionsByRole("Admin", mediaSite)) {
                if (p.isFor(product) && !notHere.contains(p)) {
                    result.add(p);
                }
            }
            return result.toArray(new Permission[result.size()]);
        }
        DefaultRoleParameter role = new DefaultRoleParameter(roleName == null ? "" : roleName);
        for (Permission p : ALL.values()) {
            boolean mediaOnly = p.allowedProductParameters.length == 1 && p.allowedProductParameters[0].equals(PRODUCT_MEDIA);
            if (Arrays.asList(p.defaultRoleParameters).contains(role) && (mediaSite || !mediaOnly)) {
                result.add(p);
            }
        }
        return result.toArray(new Permission[result.size()]);
    }

    /** @return the permissions for textbooks of those given. */
    public static Permission[] getTextbookOnlyPermissions(Permission[] permissions) {
        return forProducts(permissions, PRODUCT_TEXTBOOK, null);
    }

    /** @return the permissions for assets of those given. */
    public static Permission[] getAssetOnlyPermissions(Permission[] permissions) {
        return forProducts(permissions, PRODUCT_ASSET, null);
    }

    /** @return the permissions for textbooks or assets of those given. */
    public static Permission[] getTextbookAndAssetOnlyPermissions(Permission[] permissions) {
        return forProducts(permissions, PRODUCT_TEXTBOOK, PRODUCT_ASSET);
    }

    private static Permission[] forProducts(Permission[] permissions, AllowedProductParameter a, AllowedProductParameter b) {
        List<Permission> result = new ArrayList<Permission>();
        for (Permission p : permissions) {
            if (p.isFor(a) || (b != null && p.isFor(b))) {
                result.add(p);
            }
        }
        return result.toArray(new Permission[result.size()]);
    }

    public static Permission[] getPermissionsExcludingThisPermission(Permission[] permissions, Permission excluded) {
        return getPermissionsExcludingThesePermissions(permissions, new Permission[] { excluded });
    }

    public static Permission[] getPermissionsExcludingThesePermissions(Permission[] permissions, Permission[] excluded) {
        List<Permission> result = new ArrayList<Permission>(Arrays.asList(permissions));
        result.removeAll(Arrays.asList(excluded));
        return result.toArray(new Permission[result.size()]);
    }

    /** @return what patrons do for themselves (holds, renewals, lists, reviews): no warehouse user's default. */
    public static Permission[] getPermissionsToExcludeForDistrictWarehouseDefaultUsers() {
        List<Permission> result = new ArrayList<Permission>();
        for (Permission p : ALL.values()) {
            List<DefaultRoleParameter> roles = Arrays.asList(p.defaultRoleParameters);
            if (roles.contains(PATRON_ROLE) && !roles.contains(GUEST_ROLE)) {
                result.add(p);
            }
        }
        return result.toArray(new Permission[result.size()]);
    }

    private boolean isFor(AllowedProductParameter product) {
        return Arrays.asList(allowedProductParameters).contains(product);
    }

    /** @return whether the permission can be used where the store is (its site, its district role). */
    public boolean canDo(PermissionStore store) {
        return canDo(store, allowedProductParameters);
    }

    /** @return whether the permission can be used there for material of the collection type (0, 1, 2, 4). */
    public boolean canDo(PermissionStore store, int collectionType) {
        AllowedProductParameter product = collectionType == 0 ? PRODUCT_LIBRARY : collectionType == 1 ? PRODUCT_TEXTBOOK
            : collectionType == 2 ? PRODUCT_MEDIA : PRODUCT_ASSET;
        return isFor(product) && canDo(store, new AllowedProductParameter[] { product });
    }

    private boolean canDo(PermissionStore store, AllowedProductParameter[] products) {
        if (mediaSiteRequired && !(store.isMediaSite() || store.isMediaSitesPresent() || store.isMediaSiteInDistrict())) {
            return false;
        }
        List<DistrictUserParameter> districtUsers = Arrays.asList(districtUserParameters);
        if (store.isDestinyAdmin()) {
            return districtUsers.contains(ALLOW_DESTINY_ADMIN) && isOnSite(store, products);
        }
        return isAllowedByDistrictRole(store, products) || isOnSite(store, products);
    }

    /**
     * @return whether a district user (who holds no role at the site) can use the permission: one
     *         of their district roles allows it, and the district has sites of its products
     */
    public boolean canDoAsDistrictUser(PermissionStore store) {
        if (mediaSiteRequired && !(store.isMediaSite() || store.isMediaSitesPresent() || store.isMediaSiteInDistrict())) {
            return false;
        }
        return isAllowedByDistrictRole(store, allowedProductParameters);
    }

    private boolean isAllowedByDistrictRole(PermissionStore store, AllowedProductParameter[] products) {
        List<DistrictUserParameter> districtUsers = Arrays.asList(districtUserParameters);
        for (DistrictUserParameter role : DISTRICT_ROLES) {
            if (role.isHeldBy(store) && districtUsers.contains(role)) {
                for (AllowedProductParameter product : products) {
                    if (product.isInDistrict(store)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** @return true for what a patron does for themselves (their own items, status, holds): a patron uses it for themselves only */
    public boolean isPatronEmpowered() {
        return description.contains("_OWN_") || description.endsWith("_FOR_SELF");
    }

    private static boolean isOnSite(PermissionStore store, AllowedProductParameter[] products) {
        for (AllowedProductParameter product : products) {
            if (product.isSite(store)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public DistrictUserParameter[] getDistrictUserParameters() {
        return districtUserParameters.clone();
    }

    public DefaultRoleParameter[] getDefaultRoleParameters() {
        return defaultRoleParameters.clone();
    }

    public AllowedProductParameter[] getAllowedProductParameters() {
        return allowedProductParameters.clone();
    }

    public DefaultContextParameter getDefaultContext() {
        return defaultContext;
    }

    public int compareTo(Permission other) {
        return description.compareTo(other.description);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Permission && ((Permission) other).description.equals(description);
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }

    /** @return the description, as the Permissions table holds it. */
    @Override
    public String toString() {
        return description;
    }
}
