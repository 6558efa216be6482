/*
 * Remote test contract for holding transactions open and checking optimistic locking on consortium
 * entities.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface EntityTestFacade extends EJB3SessionInterface
{
    void tieUpConfigSiteROInTransaction(Long consortiumId, int sleepSeconds) throws RemoteException;
    void readFromConfigSiteRO(Long consortiumId) throws RemoteException;
    /**
     * Takes an entity class and primary key, a PostgreSQL table and key column, and the entity
     * property to set to newValue; may throw any Exception.
     */
    void testOptimisticLocking(Class<? extends ConsortiumEntity> entityClass, Serializable primaryKey,
                               String psotgreSqlTable, String postgreSqlKey,String entityProperty, Object newValue) throws Exception;
}
