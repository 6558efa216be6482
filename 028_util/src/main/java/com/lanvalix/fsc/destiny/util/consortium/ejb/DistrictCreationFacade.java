package com.lanvalix.fsc.destiny.util.consortium.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;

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
}
