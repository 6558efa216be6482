/*
 * Test helper that inserts one row into the VopacSubject table, made of a generated ID, the
 * subject text and a sort key derived from that text, and later deletes that row by ID. Call add
 * before remove, because remove reuses the connection that add stored and the ID that add
 * assigned.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestVopacSubject implements ITestWrapper {

    private Long vopacSubjectID;

    public TestVopacSubject() {
        // With no subject given, the data is 15 random characters from RandomHelper.
        setData(RandomHelper.getChars(15));
    }

    public TestVopacSubject(String subject) {
        setData(subject);
    }

    /**
     * Builds one unsaved wrapper per input string, in the same order; an empty input array gives
     * an empty result, and nothing is written until add is called on each element.
     */
    public static TestVopacSubject[] createArray(String[] subjects) {
        TestVopacSubject[] results = new TestVopacSubject[subjects.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = new TestVopacSubject(subjects[i]);
        }
        return results;
    }

    /**
     * Set by add and used by remove; it is only kept here, and the caller still owns and closes
     * the connection.
     */
    private Connection cachedConn;


    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        cachedConn = conn;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The sort key is computed from the current data with a limit argument of 400 before the
        // insert, so getSortableData stays null until add has run.
        sortableData = StringHelper.makeSortKey(data, 400);
        try {
            String insertSQL = "INSERT INTO VopacSubject (VopacSubjectID, Data, SortableData) VALUES (?, ?, ?)";
            stmt = conn.prepareStatement(insertSQL);
            // The ID is taken from the sVopacSubjectID sequence and stored in the field before
            // executeUpdate, so the field holds that value even if the insert then fails.
            vopacSubjectID = DbUtil.getNextSEQ("sVopacSubjectID");
            stmt.setObject(1, vopacSubjectID);
            stmt.setString(2, data);
            stmt.setString(3, sortableData);
            stmt.executeUpdate();
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }

    @Override
    public void remove() {
        try {
            // Deletes by the ID assigned in add, on the connection cached by add.
            DbUtil.executeUpdate(cachedConn, "DELETE FROM VopacSubject WHERE VopacSubjectID = " + getVopacSubjectID());
        } catch (Exception ex) {
            // Failures are only printed to stderr and never rethrown, so a cleanup pass keeps
            // going past a row it cannot delete.
            System.err.println("Error removing VopacSubject " + getVopacSubjectID());
        }
    }

    @Override
    public String getCleanupName() {
        return "VopacSubject";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    public Long getVopacSubjectID() {
        return this.vopacSubjectID;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String sortableData;

    public String getSortableData() {
        return sortableData;
    }

    public void reloadFromEntity() throws Exception {
    }
}
