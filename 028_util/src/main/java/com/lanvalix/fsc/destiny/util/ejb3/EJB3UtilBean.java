package com.lanvalix.fsc.destiny.util.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.SessionImplementor;

/**
 * Session bean that runs EJBHelper's entity work in the caller's transaction, and answers whether
 * an entity is attached or changed there.
 */
@Stateless
public class EJB3UtilBean implements EJB3Util {

    /** @return the bean, as its local interface. */
    public static EJB3Util getUtil() throws BaseException {
        return (EJB3Util) EJBFactory.lookup(EJB3UtilBean.class);
    }

    /** @return the EntityManager of the current transaction. */
    public static EntityManager getEntityManager() throws BaseException {
        return EJBHelper.getEntityManager();
    }

    /** @return the Hibernate session factory behind the EntityManager. */
    public static SessionFactory getSessionFactory() throws BaseException {
        return session().getSessionFactory();
    }

    private static Session session() throws BaseException {
        Object delegate = getEntityManager().getDelegate();
        if (!(delegate instanceof Session)) {
            throw new BaseException("The EntityManager is not backed by a Hibernate session");
        }
        return (Session) delegate;
    }

    public Object create(Object entity) throws BaseException {
        return EJBHelper.create(entity);
    }

    public Object update(Object entity) throws BaseException {
        return EJBHelper.update(entity);
    }

    public void delete(Object entity) throws BaseException {
        try {
            EJBHelper.delete(entity);
        }
        catch (javax.ejb.RemoveException ex) {
            throw new BaseException("Could not delete " + entity, ex);
        }
    }

    public void delete(Class<?> entityClass, Object primaryKey) throws BaseException {
        try {
            EJBHelper.delete(entityClass, primaryKey);
        }
        catch (javax.ejb.RemoveException ex) {
            throw new BaseException("Could not delete " + entityClass.getName() + " " + primaryKey, ex);
        }
    }

    public void forceWrite() throws BaseException {
        EJBHelper.forceWrite();
    }

    public void forceWrite(Object entity) throws BaseException {
        EJBHelper.forceWrite(entity);
    }

    public Object findByPK(Class<?> entityClass, Object primaryKey) throws EJB3FinderException {
        return EJBHelper.findByPK(entityClass, primaryKey);
    }

    public Object find(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        return EJBHelper.find(namedQuery, params);
    }

    public Object find(String sql, Class<?> entityClass) throws EJB3FinderException {
        return EJBHelper.find(sql, entityClass);
    }

    public Object findFirst(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        return EJBHelper.findFirst(namedQuery, params);
    }

    public List findAll(String namedQuery, Map<String, ?> params) throws BaseException {
        return EJBHelper.findAll(namedQuery, params);
    }

    public List findAll(String sql, Class<?> entityClass) throws BaseException {
        return EJBHelper.findAll(sql, entityClass);
    }

    public boolean isEntityAttached(Object entity) throws BaseException {
        return entity != null && getEntityManager().contains(entity);
    }

    public boolean isEntityDirty(Object entity) throws BaseException {
        if (entity == null) {
            return false;
        }
        SessionImplementor session = (SessionImplementor) session();
        EntityEntry entry = session.getPersistenceContext().getEntry(entity);
        if (entry == null || entry.getLoadedState() == null) {
            return false;
        }
        Object[] current = entry.getPersister().getPropertyValues(entity, EntityMode.POJO);
        int[] dirty = entry.getPersister().findDirty(current, entry.getLoadedState(), entity, session);
        return dirty != null && dirty.length > 0;
    }
}
