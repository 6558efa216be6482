/*
 * Abstract value object for an OAuth user record, with consumer and user IDs, access key, secret,
 * expiry and last-access times. Subclasses supply the field storage and the initialize and merge
 * methods that take an OAuthUser.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class OAuthUserVO implements EntityVO, Serializable
{

   private static final long serialVersionUID = 1L;

   public abstract void initialize(OAuthUser pojo);

   public abstract void merge(OAuthUser pojo);

   @Override
   public OAuthUserPK getPK()
   {
      // A new key is built from the current IDs on each call, so later ID changes show in the next
      // key.
      return new OAuthUserPK(getConsumerID(),getUserID());
   }

   public abstract Long getConsumerID();

   public abstract void setConsumerID(Long consumerID);

   public abstract Long getUserID();

   public abstract void setUserID(Long userID);

   public abstract String getAccessKey();

   public abstract void setAccessKey(String accessKey);

   public abstract String getSecret();

   public abstract void setSecret(String secret);

   public abstract Timestamp getExpires();

   public abstract void setExpires(Timestamp expires);

   public abstract Timestamp getLastAccessed();

   public abstract void setLastAccessed(Timestamp lastAccessed);

}
