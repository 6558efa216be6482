package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Database work of the upgrade steps, done through the caller's connection (and so in its transaction).
 */
public final class DbUpgradeHelper {

    /** The catalog's stop words that every district's marcstopwords.txt holds, in this order after its own terms. */
    public static final String[] ENGLISH_STOP_WORDS = {
        "a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not",
        "of", "on", "or", "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was",
        "will", "with"
    };

    /** The district's catalog stop-word file, in its resources folder. */
    public static final String CATALOG_STOP_WORDS_FILE = "marcstopwords.txt";

    private static final Charset STOP_WORDS_CHARSET = Charset.forName("ISO-8859-1");

    private DbUpgradeHelper() {
    }

    /**
     * @param consortium true when the server runs a consortium, whose members each have the folder
     *            of their context name; a single district has the default context's folder
     * @return the district's resources folder
     */
    public static String getDistrictResourcesPath(boolean consortium, String districtName) {
        return consortium ? URLHelper.getDistrictResourcesPath(districtName) : URLHelper.getDistrictResourcesPath();
    }

    /**
     * Adds the default English stop words to the district's catalog stop-word file: its own terms
     * stay first, in their order, then each default it lacks; one term a line (CRLF), ISO-8859-1.
     * A district with no file gets one.
     */
    public static void mergeCatalogStopWords(boolean consortium, String districtName) throws IOException {
        File file = new File(getDistrictResourcesPath(consortium, districtName), CATALOG_STOP_WORDS_FILE);
        Set<String> terms = new LinkedHashSet<String>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), STOP_WORDS_CHARSET)) {
                if (line.trim().length() > 0) {
                    terms.add(line.trim());
                }
            }
        }
        for (String word : ENGLISH_STOP_WORDS) {
            terms.add(word);
        }
        StringBuilder text = new StringBuilder();
        for (String term : terms) {
            text.append(term).append("\r\n");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes(STOP_WORDS_CHARSET));
    }

    /** @return the next number of the named sequence in SeqTable (whose currentValue holds the next number to hand out) */
    public static Long getNextID(Connection conn, String seqName) throws BaseException {
        PreparedStatement update = null;
        PreparedStatement select = null;
        ResultSet rs = null;
        try {
            update = conn.prepareStatement("UPDATE SeqTable SET currentValue = currentValue + 1 WHERE seqName = ?");
            update.setString(1, seqName);
            if (update.executeUpdate() != 1) {
                throw new SQLException("No sequence " + seqName + " in SeqTable");
            }
            select = conn.prepareStatement("SELECT currentValue FROM SeqTable WHERE seqName = ?");
            select.setString(1, seqName);
            rs = select.executeQuery();
            rs.next();
            return Long.valueOf(rs.getLong(1) - 1);
        }
        catch (SQLException ex) {
            throw new BaseException("Could not take the next number of sequence " + seqName, ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, select, null);
            DbUtilCommon.closeNoThrow(update);
        }
    }

    /** Runs the statement with the values as its parameters. */
    private static void update(Connection conn, String sql, Object... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /** Deletes the rows of the table whose column holds the ID (nothing for null). */
    private static void removeWhere(Connection conn, String table, String column, Long id) throws SQLException {
        if (id != null) {
            update(conn, "DELETE FROM " + table + " WHERE " + column + " = ?", id);
        }
    }

    /** @return the ID of a new site of the name (its short name too) */
    public static Long addSite(Connection conn, String siteName) throws SQLException {
        Long siteID = getNextID(conn, "sSiteID");
        update(conn, "INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName) VALUES (?, ?, ?)", siteID, siteName, siteName);
        return siteID;
    }

    public static void removeSite(Connection conn, Long siteID) throws SQLException {
        removeWhere(conn, "ConfigSite", "SiteID", siteID);
    }

    /** @return the ID of a new title (a book) with no MARC record */
    public static Long addBib(Connection conn) throws SQLException {
        Long bibID = getNextID(conn, "sBibID");
        update(conn, "INSERT INTO BibMaster (BibID, BibType, Title) VALUES (?, ?, ?)", bibID, Integer.valueOf(0), "Title " + bibID);
        return bibID;
    }

    /** Removes the title and its rows at the sites. */
    public static void removeBib(Connection conn, Long bibID) throws SQLException {
        removeWhere(conn, "SiteBib", "BibID", bibID);
        removeWhere(conn, "BibMaster", "BibID", bibID);
    }

    /** @return the ID of a new circulation type of the site, in the columns it had before upgrade 1003 */
    public static Long addCircType_DEPRECATED_PRE_DBUPGRADE_1003(Connection conn, Long siteID) throws SQLException {
        Long circTypeID = getNextID(conn, "sCircTypeID");
        String description = "Circ type " + circTypeID;
        update(conn, "INSERT INTO CircType (CircTypeID, SiteID, CircTypeDescription, CircTypeSortKey) VALUES (?, ?, ?, ?)",
               circTypeID, siteID, description, description.toUpperCase());
        return circTypeID;
    }

    public static void removeCircType(Connection conn, Long circTypeID) throws SQLException {
        removeWhere(conn, "CircType", "CircTypeID", circTypeID);
    }

    /** @return the ID of a new available copy of the title at the site, attached to the site */
    public static Long addCopy(Connection conn, Long siteID, Long bibID, Long circTypeID, String callNumber, String deweyNumber,
                               String barcode, Long price) throws SQLException {
        Long copyID = getNextID(conn, "sCopyID");
        update(conn, "INSERT INTO Copy (CopyID, SiteID, BibID, CircTypeID, CallNumber, DeweyNumber, CopyBarcode, SortableCopyBarcode,"
               + " Price, Status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0)", copyID, siteID, bibID, circTypeID, callNumber,
               deweyNumber == null ? null : new java.math.BigDecimal(deweyNumber), barcode,
               sortable(barcode, Barcode.BARCODETYPE_COPY), price);
        return copyID;
    }

    public static void removeCopy(Connection conn, Long copyID) throws SQLException {
        removeWhere(conn, "Copy", "CopyID", copyID);
    }

    /** @return the ID of a new role of the site, with no permissions */
    public static Long addRole(Connection conn, Long siteID, String roleName) throws SQLException {
        Long roleID = getNextID(conn, "sRoleID");
        update(conn, "INSERT INTO Role (SiteID, RoleID, RoleName, SortableRoleName) VALUES (?, ?, ?, ?)", siteID, roleID, roleName,
               StringHelper.makeSortKey(roleName, 60));
        return roleID;
    }

    /** Removes the role with its permissions. */
    public static void removeRole(Connection conn, Long roleID) throws SQLException {
        removeWhere(conn, "Permissions", "RoleID", roleID);
        removeWhere(conn, "Role", "RoleID", roleID);
    }

    /** Gives the role the permission (its description, as the Permissions table holds it). */
    public static void addPermission(Connection conn, Long roleID, String permission) throws SQLException {
        update(conn, "INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)", roleID, permission);
    }

    /**
     * @param preferredSite whether the site is the patron's preferred one
     * @return the ID of a new patron (named after the barcode) with a SitePatron row at the site
     */
    public static Long addPatronWithSitePatron(Connection conn, Long siteID, String barcode, Long patronTypeID, Long roleID,
                                               boolean preferredSite) throws SQLException {
        String sortable = sortable(barcode, Barcode.BARCODETYPE_PATRON);
        Long patronID = getNextID(conn, "sPatronID");
        update(conn, "INSERT INTO Patron (PatronID, LastName, FirstName) VALUES (?, ?, ?)", patronID, barcode, barcode);
        update(conn, "INSERT INTO SitePatron (SiteID, PatronID, PatronBarcode, PatronBarcodeSortable, PatronTypeID, RoleID,"
               + " PreferredSite) VALUES (?, ?, ?, ?, ?, ?, ?)", siteID, patronID, barcode, sortable, patronTypeID, roleID,
               Boolean.valueOf(preferredSite));
        return patronID;
    }

    public static Long addPatronWithSitePatron(Connection conn, Long siteID, Barcode barcode, Long patronTypeID, Long roleID,
                                               boolean preferredSite) throws SQLException {
        return addPatronWithSitePatron(conn, siteID, barcode.getDisplayable(), patronTypeID, roleID, preferredSite);
    }

    /** Removes the patron and its rows at the sites. */
    public static void removePatron(Connection conn, Long patronID) throws SQLException {
        removeWhere(conn, "SitePatron", "PatronID", patronID);
        removeWhere(conn, "Patron", "PatronID", patronID);
    }

    /**
     * @param sifType the SIF type of the patrons of the type
     * @return the ID of a new patron type of the site
     */
    public static Long addPatronType(Connection conn, Long siteID, String description, Long sifType) throws SQLException {
        Long patronTypeID = getNextID(conn, "sPatronTypeID");
        update(conn, "INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey, SIFType)"
               + " VALUES (?, ?, ?, ?, ?)", siteID, patronTypeID, description, StringHelper.makeSortKey(description, 60),
               sifType == null ? null : sifType.toString());
        return patronTypeID;
    }

    public static void removePatronType(Connection conn, Long patronTypeID) throws SQLException {
        removeWhere(conn, "PatronType", "PatronTypeID", patronTypeID);
    }

    /** @return the ID of a new location of the site with the barcode */
    public static Long addLocation(Connection conn, Long siteID, String name, String barcode) throws SQLException {
        String sortable = sortable(barcode, Barcode.BARCODETYPE_LOCATION);
        Long locationID = getNextID(conn, "sLocationID");
        update(conn, "INSERT INTO Location (LocationID, SiteID, Name, NameSortKey, Barcode, SortableBarcode) VALUES (?, ?, ?, ?, ?, ?)",
               locationID, siteID, name, StringHelper.makeSortKey(name, 60), barcode, sortable);
        return locationID;
    }

    /** @return the barcode's sortable form (as typed when it is no barcode of the type; null for none) */
    private static String sortable(String barcode, int type) {
        if (barcode == null || barcode.length() == 0) {
            return barcode;
        }
        try {
            return new Barcode(barcode, type, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable();
        }
        catch (BarcodeValidationException ex) {
            return barcode;
        }
    }

    /** Runs the statement of an upgrade step that may fail (a failure is logged, not thrown). */
    public static void executeSQLNoThrow(Connection conn, String sql) {
        try {
            DbUtilCommon.executeUpdate(conn, sql);
        }
        catch (SQLException ex) {
            org.apache.log4j.Logger.getLogger(DbUpgradeHelper.class).warn("Upgrade statement failed: " + sql, ex);
        }
    }
}
