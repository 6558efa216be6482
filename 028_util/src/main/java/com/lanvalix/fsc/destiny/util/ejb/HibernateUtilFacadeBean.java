package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.Serializable;

import javax.ejb.Stateless;

/**
 * Session bean that drops entities from the second-level cache of the caller's context
 * (EJBHelper.invalidateEntityCache).
 */
@Stateless
public class HibernateUtilFacadeBean implements HibernateUtilFacade, HibernateUtilFacadeLocal {

    public void invalidateEntityCache(Class<?> entityClass) {
        EJBHelper.invalidateEntityCache(entityClass);
    }

    public void invalidateEntityCache(String entityClassName, Serializable primaryKey) {
        try {
            EJBHelper.invalidateEntityCache(Class.forName(entityClassName), primaryKey);
        } catch (ClassNotFoundException ex) {
            throw new BaseException("No entity class " + entityClassName, ex);
        }
    }
}
