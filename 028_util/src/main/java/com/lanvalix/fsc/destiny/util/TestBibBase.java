package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Test data for a title (bib): what its MARC record is built from, and what the database gave it
 * when it was added. The entity layer's test setup adds it through the entities; add() here writes
 * the BibMaster and SiteBib rows straight through JDBC for the tests below the entity layer.
 */
public abstract class TestBibBase implements ITestWrapper, ITestBib, Cloneable {
    private static final Logger logger = Logger.getLogger(TestBibBase.class);

    /** A field-by-field copy (the lists stay shared), for test data that stands at two places. */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** The book material type, the default of a new title. */
    public static final int BIB_TYPE_BOOK = 2;

    public Long ID;
    public String title;
    public String author;
    public String isbn;
    public int bibType = BIB_TYPE_BOOK;
    public String titleSortable;
    public String authorSortable;
    public Timestamp dateLastRecon;
    public String imageCaption;
    public String imageFilename;
    public Long mediaCircTypeID;
    public Long stateBibID;

    private String sha1;
    public boolean resoldShelfBib;
    private String resoldShelfID;
    private int resoldMaterialType;
    private String lanvalixEBookURL_TextbookManagerOnly;

    /**
     * Names the i-th title of an array: createOption 1 puts the letters A, B, C ... before the
     * titles, 2 the letters Z, Y, X ...; 3 gives indexed titles and authors ("Title 007 ...",
     * "Author 007 ..."), 4 a title of five ASCII characters, 5 a phrase of 150 characters and 256
     * one of 30. Any other value keeps the random title.
     */
    public static void applyCreateOption(TestBibBase bib, int i, int createOption) {
        switch (createOption) {
            case 1:
                bib.title = (char) ('A' + i) + bib.title;
                break;
            case 2:
                bib.title = (char) ('Z' - i) + bib.title;
                break;
            case 3:
                String index = String.valueOf(1000 + i).substring(1);
                bib.title = "Title " + index + " " + RandomHelper.getChars(6);
                bib.author = "Author " + index + " " + RandomHelper.getChars(6);
                break;
            case 4:
                bib.title = RandomHelper.getASCII7String(5);
                break;
            case 5:
                bib.title = RandomHelper.getPhrase(150);
                break;
            case 256:
                bib.title = RandomHelper.getPhrase(30);
                break;
            default:
                break;
        }
    }

    /** @return the MARC record of this title, built from its fields */
    public abstract BibMarc getBibMarc() throws Exception;

    /** Writes the BibMaster row with a new ID from the bib sequence, and attaches it to the site. */
    public void add(Long siteID, Connection conn) throws Exception {
        Long bibID = DbUtil.getNextSEQ("sBibID");
        PreparedStatement stmt = conn.prepareStatement(
            "INSERT INTO BibMaster (BibID, BibType, Title, Author, MarcData) VALUES (?, ?, ?, ?, ?)");
        try {
            stmt.setLong(1, bibID.longValue());
            stmt.setInt(2, bibType);
            stmt.setString(3, title);
            stmt.setString(4, author);
            stmt.setString(5, getBibMarc().toString());
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
        ID = bibID;
        if (siteID != null) {
            stmt = conn.prepareStatement("INSERT INTO SiteBib (SiteID, BibID) VALUES (?, ?)");
            try {
                stmt.setLong(1, siteID.longValue());
                stmt.setLong(2, bibID.longValue());
                stmt.executeUpdate();
            }
            finally {
                DbUtil.closeNoThrow(stmt);
            }
        }
    }

    /** Deletes the title and its site rows; a failure is logged so that the other cleanups go on. */
    public void remove() {
        if (ID == null) {
            return;
        }
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            deleteWhereID(conn, "DELETE FROM SiteBib WHERE BibID = ?", ID);
            deleteWhereID(conn, "DELETE FROM BibMaster WHERE BibID = ?", ID);
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** Runs the statement with the values as its parameters. */
    static void update(Connection conn, String sql, Object... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    static void deleteWhereID(Connection conn, String sql, Long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setLong(1, id.longValue());
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** Reads the stored title, author and material type back. */
    public void reloadFromEntity() throws Exception {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT Title, Author, BibType FROM BibMaster WHERE BibID = ?");
            stmt.setLong(1, ID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No bib " + ID);
            }
            title = rs.getString(1);
            author = rs.getString(2);
            bibType = rs.getInt(3);
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    public String getCleanupName() {
        return "bib " + title + " (" + ID + ")";
    }

    public boolean isDistrictObject() {
        return false;
    }

    public Long getBibID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public int getBibType() {
        return bibType;
    }

    public void setBibType(int bibType) {
        this.bibType = bibType;
    }

    public String getTitleSortable() {
        return titleSortable;
    }

    public String getAuthorSortable() {
        return authorSortable;
    }

    public Long getStateBibID() {
        return stateBibID;
    }

    public void setStateBibID(Long stateBibID) {
        this.stateBibID = stateBibID;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public boolean isResoldShelfBib() {
        return resoldShelfBib;
    }

    public void setResoldShelfBib(boolean resoldShelfBib) {
        this.resoldShelfBib = resoldShelfBib;
    }

    public String getResoldShelfID() {
        return resoldShelfID;
    }

    public void setResoldShelfID(String resoldShelfID) {
        this.resoldShelfID = resoldShelfID;
    }

    public int getResoldMaterialType() {
        return resoldMaterialType;
    }

    public void setResoldMaterialType(int resoldMaterialType) {
        this.resoldMaterialType = resoldMaterialType;
    }

    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    public String getLanvalixEBookURL_TextbookManagerOnly() {
        return lanvalixEBookURL_TextbookManagerOnly;
    }

    /** The e-book link (856 $u) of the title, which only the textbook manager shows. */
    public void setLanvalixEBookURL_TextbookManagerOnly(String url) {
        this.lanvalixEBookURL_TextbookManagerOnly = url;
    }
}
