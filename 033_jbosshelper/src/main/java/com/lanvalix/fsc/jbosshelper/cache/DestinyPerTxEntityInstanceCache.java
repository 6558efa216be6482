package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.DestinyEntityPrimaryKey;

import org.jboss.ejb.plugins.PerTxEntityInstanceCache;

public class DestinyPerTxEntityInstanceCache extends PerTxEntityInstanceCache
{

  @Override
  public Object createCacheKey(Object id)
  {
    Object result = id;

    // --
    // -- Create a composite primary key from the current
    // -- district db name and the original id of the target entity.
    // --
    if (!(id instanceof DestinyEntityPrimaryKey))
    {
      UserContext ctx = UserContext.getMyThreadUserContext();
      result = new DestinyEntityPrimaryKey(ctx.getDistrictContext().getDbName(), id);
    }

    return result;
  }

}
