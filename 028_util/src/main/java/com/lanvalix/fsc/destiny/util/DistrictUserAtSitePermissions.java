package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * A district user working at a site under a role: the role's permissions, less what a patron does
 * for themselves there (holds, renewals, lists, reviews, recommendations, bookings), since the
 * district user is no patron of the site.
 */
public class DistrictUserAtSitePermissions extends RolePermissions {

    private static final long serialVersionUID = 1L;

    private static final List<Permission> NOT_AT_SITE = Arrays.asList(
        Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, Permission.CAT_SUBMIT_LIBRARY_REVIEWS, Permission.CAT_ACCESS_BOOKLIST_MEDIA,
        Permission.CAT_ADD_TO_BIB_WISH_LIST, Permission.CAT_VIEW_DELETE_BIB_WISH_LIST_ITEMS, Permission.CIRC_PLACE_HOLD_FOR_SELF,
        Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF, Permission.CIRC_DELETE_HOLD_FOR_SELF, Permission.CIRC_PLACE_RESERVE_FOR_SELF,
        Permission.CIRC_RENEW_OWN_ITEMS, Permission.CIRC_RENEW_OWN_TEXTBOOKS, Permission.MANAGE_PATRONS_VIEW_OWN_STATUS,
        Permission.MANAGE_PATRONS_AED_OWN_CLASSES, Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_ONLINE,
        Permission.CIRC_SELF_CHECKOUT_LANVALIX_EBOOKS_TEXTBOOK, Permission.CIRC_PLACE_MEDIA_BOOKING_FOR_SELF,
        Permission.CAT_PUBLISH_MYLISTS, Permission.CAT_VIEW_PUBLIC_LISTS, Permission.CAT_PUBLISH_MYLISTS_DISTRICT,
        Permission.CAT_VIEW_PUBLIC_LISTS_DISTRICT, Permission.CAT_TRANSFER_PUBLIC_LISTS, Permission.CAT_EDIT_LIBRARY_REVIEW_COMMENTS,
        Permission.CAT_RECOMMEND_TITLES_TO_OTHER_USERS, Permission.CAT_RECOMMEND_TITLES_APPROVAL_NOT_REQUIRED,
        Permission.CAT_RECOMMEND_TITLES_APPROVE_EDIT_DELETE, Permission.CIRC_OVERRIDE_MEDIA_POLICIES,
        Permission.BACK_OFFICE_AED_MEDIA_POLICIES, Permission.PAT_CREATE_OWN_LOGIN, Permission.CAT_DEFAULT_QUEST_VISUAL_SEARCH,
        Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED, Permission.CAT_QUEST_USE_BOOK_CLUB,
        Permission.CAT_QUEST_ALLOW_COMMENTS_ON_SHELF_MOVES_AND_REVIEWS, Permission.CAT_RECOMMEND_ALLOW_COMMENT,
        Permission.CAT_QUEST_ADD_OFFSITE_FRIEND, Permission.CAT_REVIEW_DIGITAL_CONTENT_UPLOAD_APPROVAL_NOT_REQUIRED,
        Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES, Permission.DISTRICT_VIEW_PUSH_NOTICES_INFO,
        Permission.CAT_QUEST_COMMENTS_APPROVAL_NOT_REQUIRED, Permission.CAT_SHARE_BOOKLIST_OWNERSHIP, Permission.CAT_GUEST_EXIT_UD,
        Permission.CAT_DEFAULT_UD_SEARCH, Permission.CIRC_RENEW_OWN_ASSETS);

    public DistrictUserAtSitePermissions(Long roleID) throws SQLException {
        this(new PooledConnection(), roleID);
    }

    private DistrictUserAtSitePermissions(Connection conn, Long roleID) throws SQLException {
        super(conn, roleID);
        DbUtilCommon.closeNoThrow(conn);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return !NOT_AT_SITE.contains(permission) && super.hasPermission(permission);
    }
}
