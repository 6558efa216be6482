/*
 * Declares an abstract, serializable value object for an OAuth consumer, leaving to subclasses how
 * state is loaded from or merged with an OAuthConsumer bean and how its key, secret, naming and
 * timestamp properties are stored.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * OAuth consumer.
 * 
 */

public abstract class OAuthConsumerVO implements EntityVO, Serializable {

  /**
   * Fixed so serialized instances stay readable while the class changes compatibly.
   */
  private static final long serialVersionUID = 1L;

  public abstract void initialize(OAuthConsumer ejb);

  public abstract void merge(OAuthConsumer ejb);

  public abstract Long getConsumerID();

  public abstract void setConsumerID(Long consumerID);

  public abstract String getName();

  public abstract void setName(String name);

  public abstract String getNameSortKey();

  public abstract String getConsumerKey();

  public abstract void setConsumerKey(String consumerKey);

  public abstract String getSecret();

  public abstract void setSecret(String secret);

  public abstract Timestamp getCreated();

  public abstract void setCreated(Timestamp created);

  public abstract Timestamp getUpdated();

  public abstract void setUpdated(Timestamp updated);
}
