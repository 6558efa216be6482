/*
 * Pairs a group name with an array of database names; the array is stored and returned as is, so
 * callers share it.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public class OLSDataSourceList {
    private String[] databaseList;
    private String groupName;

    public String[] getDatabaseList() {
        return databaseList;
    }

    public void setDatabaseList(String[] databaseList) {
        this.databaseList = databaseList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
