/*
 * Test helpers that run each call in a container transaction (REQUIRED). Two methods read a
 * ConfigSite; one then sleeps, which holds the transaction open so concurrent readers can be
 * tested against it. testOptimisticLocking loads an entity and changes a property in memory. It
 * then overwrites the row's VersionID directly over JDBC before saving the entity, so the save
 * meets a row that was changed behind it.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.beanutils.BeanUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class EntityTestFacadeBean extends SessionBase
   implements EntityTestFacade, EntitytestFacadeLocal
{
   public void tieUpConfigSiteROInTransaction(Long siteID, int millis)
      throws RemoteException
   {
      try
      {
         // Under REQUIRED the transaction stays open through the sleep, so whatever this read
         // acquires is held for millis milliseconds.
         ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
         ro.getSiteName();
         MiscHelper.sleep(millis);
      }
      catch (Exception ex)
      {
         // Any failure, including a missing row, is wrapped in a RemoteException.
         throw new RemoteException("Something not right", ex);
      }
   }
   public void readFromConfigSiteRO(Long siteID)
      throws RemoteException
   {
      try
      {
         ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
         ro.getSiteName();
      }
      catch (Exception ex)
      {
         throw new RemoteException("Something not right", ex);
      }
   }
   
   public void testOptimisticLocking(Class<? extends ConsortiumEntity> entityClass, Serializable pk,
      String tableName, String columnName,
      String modifyMethodName, Object modifyValue)
      throws Exception
   {
      Connection conn = null;
      PreparedStatement stmt = null;
      try
      {
         // This JDBC connection is used only for the direct UPDATE below.
         conn = new PooledConnection();
         ConsortiumEntity entity = EJBHelper.findByPK(entityClass, pk);
         // BeanUtils takes a property name here. For example, "siteName" would call setSiteName
         // with modifyValue.
         BeanUtils.setProperty(entity, modifyMethodName, modifyValue);
         // The key is a parameter; the table and column are names and can't be, so they must be
         // plain SQL identifiers.
         if (!tableName.matches("\\w+") || !columnName.matches("\\w+"))
         {
            throw new IllegalArgumentException("Not a table and column name: " + tableName + ", " + columnName);
         }
         // For example, tableName "ConfigSite" and columnName "SiteID" give UPDATE ConfigSite SET
         // VersionID = 1000 WHERE SiteID = ?, bound to pk.
         stmt = conn.prepareStatement(
            "UPDATE "+tableName+" "+
            "SET VersionID = 1000 "+ // Update with something different
            "WHERE "+columnName+" = ?");
         stmt.setObject(1, pk);
         stmt.executeUpdate();
         // The entity changed at the setProperty step is saved only after the row's VersionID was
         // overwritten.
         EJBHelper.update(entity);
      }
      finally
      {
         // The statement is closed before its connection. Neither close throws, so cleanup cannot
         // hide an exception from the try block.
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }
   }
}
