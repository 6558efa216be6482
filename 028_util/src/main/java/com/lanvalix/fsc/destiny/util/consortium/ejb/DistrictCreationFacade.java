package com.lanvalix.fsc.destiny.util.consortium.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.util.Collection;

import javax.ejb.Remote;

/** Creates and drops district and consortium databases on the database server (DistrictCreationFacadeBean). */
@Remote
public interface DistrictCreationFacade {

    /** Creates an empty district database (test set-up only); its files go in dataFolder and logFolder. */
    void createDistrictDatabase_testOnly(String databaseName, String dataFolder, String logFolder, int districtNumber,
                                         String saPassword) throws BaseException;

    /** Creates an empty consortium database (test set-up only); its files go in dataFolder and logFolder. */
    void createConsortiumDatabase_testOnly(String databaseName, String dataFolder, String logFolder, String saPassword,
                                           String circCatAdminPassword) throws BaseException;

    void removeDistrictDatabase(String saPassword, String databaseName) throws BaseException;

    /**
     * Removes a consortium member: its ConsortiumMember row, its district context, its database
     * and its district resources folder (as far as it can be deleted).
     */
    void removeConsortiumMember(String saPassword, String databaseName) throws BaseException;

    /** @return the database names of the consortium's member districts */
    Collection<String> listConsortiumDatabases();
}
