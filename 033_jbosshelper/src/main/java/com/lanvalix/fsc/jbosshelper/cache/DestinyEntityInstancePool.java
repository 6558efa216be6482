/*
 * Pool that builds each entity context as a DestinyEntityEnterpriseContext, so pooled instances
 * unwrap district primary keys.
 */
package com.lanvalix.fsc.jbosshelper.cache;

import org.jboss.ejb.EnterpriseContext;
import org.jboss.ejb.plugins.EntityInstancePool;

public class DestinyEntityInstancePool extends EntityInstancePool
{
  protected EnterpriseContext create(Object instance) throws Exception
      {
        return new DestinyEntityEnterpriseContext(instance, getContainer());
      }
}
