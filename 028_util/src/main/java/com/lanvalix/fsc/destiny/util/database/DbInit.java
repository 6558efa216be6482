package com.lanvalix.fsc.destiny.util.database;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The stock rows a new district's database starts with.
 */
public final class DbInit {

    /** The textbook departments a district starts with (beside "Undefined"). */
    public static final String[] DEFAULT_DEPARTMENT_DATA = { "English", "Fine Arts", "Foreign Language", "Mathematics",
                                                            "Physical Education", "Science", "Social Studies" };

    /** The textbook subjects a district starts with. */
    public static final String[] DEFAULT_SUBJECT_DATA = { "English", "Mathematics", "Science", "Social Studies" };

    /** The textbook instructional classifications a district starts with. */
    public static final String[] DEFAULT_INSTRUCTIONAL_CLASSIFICATION = { "Core", "Supplemental" };

    /** The textbook budget categories a district starts with. */
    public static final String[] DEFAULT_BUDGET_CATEGORY = { "General" };

    /** The district's loan policies: the circulation type and the patron type that every site starts with. */
    public static final String DEFAULT_CIRC_TYPE = "Regular";
    public static final String DEFAULT_PATRON_TYPE = "Student";

    /** The fields (ID, name) that the root asset template (ID 1) starts with: text fields, below ID 100. */
    private static final Object[][] DEFAULT_ASSET_TEMPLATE_FIELDS = { { Long.valueOf(1), "Name" }, { Long.valueOf(2), "Description" } };

    /** The district's roles and the default permission set (Permission.getPermissionsByRole) of each. */
    private static final String[][] DISTRICT_ROLES = { { "Administrator", "Admin" }, { "Staff", "Staff" }, { "Guest", "Guest" },
        { "Patron", "Patron" }, { "Teacher", "Teacher" }, { "Resource Administrator", "AssetAdmin" },
        { "Library Administrator", "LibraryAdmin" }, { "Textbook Administrator", "TextbookAdmin" } };

    /**
     * The currency units a district starts with, one row each: CurrencyCode, NumericCode,
     * Description, MinorUnit (Long); the ISO 4217 currencies the JDK knows, by code.
     */
    public static final Object[][] DEFAULT_CURRENCY_UNIT_DATA;
    static {
        List<Object[]> rows = new ArrayList<Object[]>();
        TreeMap<String, Currency> byCode = new TreeMap<String, Currency>();
        for (Currency c : Currency.getAvailableCurrencies()) {
            byCode.put(c.getCurrencyCode(), c);
        }
        for (Currency c : byCode.values()) {
            rows.add(new Object[] { c.getCurrencyCode(), c.getNumericCodeAsString(), c.getDisplayName(Locale.US),
                Long.valueOf(Math.max(0, c.getDefaultFractionDigits())) });
        }
        DEFAULT_CURRENCY_UNIT_DATA = rows.toArray(new Object[0][]);
    }

    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    private DbInit() {
    }

    /**
     * Adds the district's roles (SiteID null) with their default permissions; Patron becomes the
     * district's default role.
     */
    public static void addDefaultDistrictRoles(Connection conn) throws SQLException {
        PreparedStatement role = conn.prepareStatement(
            "INSERT INTO Role (SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis) VALUES (NULL, ?, ?, ?, ?)");
        PreparedStatement permission = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
        try {
            for (String[] names : DISTRICT_ROLES) {
                Long roleID = DbUtil.getNextSEQ("sRoleID");
                role.setLong(1, roleID.longValue());
                role.setString(2, names[0]);
                role.setString(3, StringHelper.makeSortKey(names[0], 60));
                role.setLong(4, SESSION_TIMEOUT_MILLIS);
                role.executeUpdate();
                for (Permission p : Permission.getPermissionsByRole(names[1], false)) {
                    permission.setLong(1, roleID.longValue());
                    permission.setString(2, p.toString());
                    permission.executeUpdate();
                }
                if ("Patron".equals(names[0])) {
                    PreparedStatement district = conn.prepareStatement("UPDATE ConfigDistrict SET DefaultRoleID = ?");
                    try {
                        district.setLong(1, roleID.longValue());
                        district.executeUpdate();
                    } finally {
                        DbUtil.closeNoThrow(district);
                    }
                }
            }
        } finally {
            DbUtil.closeNoThrow(role);
            DbUtil.closeNoThrow(permission);
        }
    }

    /** Gives each district role an "Unlimited" asset template group that holds every asset template. */
    public static void addDefaultDistrictAssetTemplateGroups(Connection conn) throws SQLException {
        List<Long> roleIDs = new ArrayList<Long>();
        PreparedStatement stmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID IS NULL");
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                roleIDs.add(Long.valueOf(rs.getLong(1)));
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        PreparedStatement group = conn.prepareStatement(
            "INSERT INTO AssetTemplateGroup (AssetTemplateGroupID, RoleID, GroupName, SortableGroupName, DefaultGroup) VALUES (?, ?, ?, ?, ?)");
        PreparedStatement join = conn.prepareStatement(
            "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView) SELECT ?, AssetTemplateID, ? FROM AssetTemplate");
        try {
            for (Long roleID : roleIDs) {
                Long groupID = DbUtil.getNextSEQ("sAssetTemplateGroupID");
                group.setLong(1, groupID.longValue());
                group.setLong(2, roleID.longValue());
                group.setString(3, "Unlimited");
                group.setString(4, StringHelper.makeSortKey("Unlimited", 60));
                group.setBoolean(5, true);
                group.executeUpdate();
                join.setLong(1, groupID.longValue());
                join.setBoolean(2, true);
                join.executeUpdate();
            }
        } finally {
            DbUtil.closeNoThrow(group);
            DbUtil.closeNoThrow(join);
        }
    }

    /** Adds the district's (SiteID null) default circulation type and patron type. */
    public static void addDefaultDistrictLoanPolicies(Connection conn) throws SQLException {
        PreparedStatement circType = conn.prepareStatement(
            "INSERT INTO CircType (SiteID, CircTypeID, CircTypeDescription, CircTypeSortKey) VALUES (NULL, ?, ?, ?)");
        PreparedStatement patronType = conn.prepareStatement(
            "INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey) VALUES (NULL, ?, ?, ?)");
        try {
            circType.setLong(1, DbUtil.getNextSEQ("sCircTypeID").longValue());
            circType.setString(2, DEFAULT_CIRC_TYPE);
            circType.setString(3, StringHelper.makeSortKey(DEFAULT_CIRC_TYPE, 60));
            circType.executeUpdate();
            patronType.setLong(1, DbUtil.getNextSEQ("sPatronTypeID").longValue());
            patronType.setString(2, DEFAULT_PATRON_TYPE);
            patronType.setString(3, StringHelper.makeSortKey(DEFAULT_PATRON_TYPE, 60));
            patronType.executeUpdate();
        } finally {
            DbUtil.closeNoThrow(circType);
            DbUtil.closeNoThrow(patronType);
        }
    }

    /** Adds the root asset template's default fields (DEFAULT_ASSET_TEMPLATE_FIELDS). */
    public static void addDefaultAssetTemplateFields(Statement stmt) throws SQLException {
        PreparedStatement insert = stmt.getConnection().prepareStatement(
            "INSERT INTO AssetTemplateField (AssetTemplateFieldID, AssetTemplateID, FieldName, FieldNameSortKey) VALUES (?, 1, ?, ?)");
        try {
            for (Object[] field : DEFAULT_ASSET_TEMPLATE_FIELDS) {
                insert.setLong(1, ((Long) field[0]).longValue());
                insert.setString(2, (String) field[1]);
                insert.setString(3, StringHelper.makeSortKey((String) field[1], 255));
                insert.executeUpdate();
            }
        } finally {
            DbUtil.closeNoThrow(insert);
        }
    }
}
