package com.lanvalix.fsc.destiny.util.ejb;

import java.io.Serializable;

import javax.ejb.Remote;

/**
 * Drops entities from the server's second-level caches (HibernateUtilFacadeBean), for callers
 * outside the server.
 */
@Remote
public interface HibernateUtilFacade {

    void invalidateEntityCache(Class<?> entityClass);

    void invalidateEntityCache(String entityClassName, Serializable primaryKey);
}
