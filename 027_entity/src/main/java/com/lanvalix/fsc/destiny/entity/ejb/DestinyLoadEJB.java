/*
 * Remote session contract for loading stock data: bib copies, circulation types, circulation
 * policy, patron types, system date, fine types, year, policies, roles and permissions, plus
 * default textbook classes. Most methods take a consortium id. The product-specific permission and
 * role loads take a product id and three flags, while their warehouse variants take no product id
 * and only two flags. Each method declares its own checked exceptions, so callers must handle SQL,
 * finder, create or base failures as listed.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.Remote;

@Remote
public interface DestinyLoadEJB extends EJB3SessionInterface
{
    public void destinyLoadStockBibCopy(Long consortiumId) throws Exception;
    public void destinyLoadStockCircTypes(Long consortiumId) throws FinderException, CreateException;
    public void destinyLoadStockMediaBibTypeCircPolicy(Long consortiumId) throws FinderException, CreateException;
    public void destinyLoadStockSystemDate(Long consortiumId) throws BaseException, FinderException;
    public void destinyLoadDefaultTextbookClasses() throws BaseException;
    /**
     * This is the only stock load that returns a value, a Long whose meaning the signature alone
     * does not fix.
     */
    public Long destinyLoadStockPatronTypes(Long consortiumId) throws FinderException, CreateException;
    public void destinyLoadProductSpecificStockPermissions(Long productId, boolean catalogingStation,boolean waCat,boolean waSkipCatForFormdata) throws BaseException, SQLException;
    public void destinyLoadProductSpecificStockPermissionsForWarehouse(boolean catalogingStation,boolean waCat) throws BaseException, SQLException;
    public void destinyLoadStockYear(Long consortiumID, int yearCreated) throws SQLException, BaseException;
    void destinyLoadStockRolesAndPermissionsFromDistrict(Long consortiumId) throws BaseException, SQLException, FinderException;
    public void destinyLoadProductSpecificStockRoles(Long productId, boolean catalogingStation,boolean waCat,boolean waSkipCatForFormdata) throws BaseException, SQLException, FinderException;
    public void destinyLoadProductSpecificStockRolesForWarehouse(boolean catalogingStation,boolean waCat) throws BaseException, SQLException, FinderException;
    public void destinyLoadStockFineTypes(Long consortiumId) throws CreateException;

    public void destinyLoadStockPolicies(Long consortiumId) throws BaseException, CreateException, SQLException;
}
