package com.lanvalix.fsc.destiny.util.ejb;

import java.io.Serializable;

import javax.ejb.Local;

/**
 * HibernateUtilFacade for callers inside the server.
 */
@Local
public interface HibernateUtilFacadeLocal {

    void invalidateEntityCache(Class<?> entityClass);

    void invalidateEntityCache(String entityClassName, Serializable primaryKey);
}
