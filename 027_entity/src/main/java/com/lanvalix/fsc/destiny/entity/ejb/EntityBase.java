/*
 * Abstract base for EJB 2.x entity beans. It keeps the EntityContext the container supplies and
 * returns it through getEJBContext, and it gives subclasses a shared performance logger and a
 * read-only error message.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.DestinyEJBInterface;

import javax.ejb.EntityBean;

import org.apache.log4j.Logger;

public abstract class EntityBase implements EntityBean, DestinyEJBInterface
   {
   // ****************************************************************
   // Protected class constants
   // ****************************************************************
   protected static final Logger perfEJB = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.performance.ejb");
   /**
    * Subclasses can use this when a setter is called on an instance meant to be read-only.
    */
   protected static final String READONLY_EXCEPTION_MESSAGE =
         "Unable to set data on readonly object";

   // ****************************************************************
   // Protected instance variables
   // ****************************************************************
   protected javax.ejb.EntityContext entityContext; 

   //**************************************************************
   // BEGIN...EJB specific method implementation
   //**************************************************************
   public void setEntityContext(javax.ejb.EntityContext ctx)
      {
      // The container supplies the context before the bean is used. After unsetEntityContext
      // clears it, getEJBContext returns null.
      entityContext = ctx;
      }
   public void unsetEntityContext()
      {
      entityContext = null;
      }
   @Override
   public javax.ejb.EJBContext getEJBContext()
      {
      return entityContext;
      }
   }
