/*
 * Holds login and password length constants and the cache eviction that runs when a user is
 * deleted. For each entity type that references a user, it runs a query selecting that type's key
 * columns for rows tied to the userID. EJBHelper then invalidates the matching cache entries over
 * the caller's connection.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;

public class UsersSpecs {

    private UsersSpecs() {
    }
    
    public static int LENGTH_LOGINID = 10;
    public static int LENGTH_PASSWORD = 20;
    
    /**
     * The userID is concatenated into each query text, so user 7 gives "... WHERE userID=7". A
     * BaseException from any call propagates and skips the invalidations after it.
     */
    public static void updateCacheWhenDeleteUserOccurs(Connection conn, Long userID) throws BaseException {

        EJBHelper.invalidateEntityCache(conn, PartialInventoryHistory.class, "SELECT partialID FROM PartialInventoryHistory WHERE startedByUserID=" + userID);
        EJBHelper.invalidateEntityCache(conn, QuestUserPreferences.class, "SELECT userID FROM QuestUserPreferences WHERE userID=" + userID);
        EJBHelper.invalidateEntityCache(conn, Forecast.class, "SELECT forecastID FROM Forecast WHERE UserID=" + userID);
        EJBHelper.invalidateEntityCache(conn, DistrictForecast.class, "SELECT districtForecastID FROM DistrictForecast WHERE UserID=" + userID);
        EJBHelper.invalidateEntityCache(conn, DistrictAssetPartialInventoryHistory.class, "SELECT districtPartialID FROM districtAssetPartialInventoryHistory WHERE startedByUserID=" + userID);

        // ------------------
        // TRANSFER Request
        // ------------------
        // requestedByUserID
        EJBHelper.invalidateEntityCache(conn, TransferRequest.class, "SELECT transferRequestID FROM TransferRequest WHERE requestedByUserID = " + userID );
        // userID
        EJBHelper.invalidateEntityCache(conn, TransferRequestNote.class, "SELECT TransferRequestNoteID FROM TransferRequestNote WHERE userID = " + userID );
        // Composite-keyed types pass a primary key builder, so each selected row (here
        // transferRequestID and siteID) can be turned into a key object.
        EJBHelper.invalidateEntityCache(conn, TransferRequestSupplier.class, "SELECT TransferRequestID, siteID FROM TransferRequestSupplier WHERE userID = " + userID,
                TransferRequestSpecs.transferRequestSupplier_primaryKeyBuilder);

        // ------------------
        // MY LISTS
        // ------------------
        EJBHelper.invalidateEntityCache(conn, "com.lanvalix.fsc.destiny.entity.ejb3.MyList", "SELECT ListID FROM MyList WHERE UserID=" + userID);

        // ------------------
        // Digital Assets
        // ------------------
        EJBHelper.invalidateEntityCache(conn, "com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource",
                "SELECT bibID, tagID FROM DigitalResource WHERE userID = " + userID,
                DigitalResourceSpecs.primaryKeyBuilder);

        // -----------------
        // EBook Credentials
        // -----------------
        EJBHelper.invalidateEntityCache(conn, OAuthUser.class,
                "SELECT consumerID, userID FROM OAuthUser WHERE userID = " + userID,
                OAuthUserSpecs.primaryKeyBuilder );

    }
    
}
