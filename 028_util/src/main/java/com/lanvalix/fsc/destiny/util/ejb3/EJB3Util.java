package com.lanvalix.fsc.destiny.util.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Entity access inside one container transaction (EJB3UtilBean).
 */
@Local
public interface EJB3Util {

    Object create(Object entity) throws BaseException;

    Object update(Object entity) throws BaseException;

    void delete(Object entity) throws BaseException;

    void delete(Class<?> entityClass, Object primaryKey) throws BaseException;

    void forceWrite() throws BaseException;

    void forceWrite(Object entity) throws BaseException;

    Object findByPK(Class<?> entityClass, Object primaryKey) throws EJB3FinderException;

    Object find(String namedQuery, Map<String, ?> params) throws EJB3FinderException;

    Object find(String sql, Class<?> entityClass) throws EJB3FinderException;

    Object findFirst(String namedQuery, Map<String, ?> params) throws EJB3FinderException;

    List findAll(String namedQuery, Map<String, ?> params) throws BaseException;

    List findAll(String sql, Class<?> entityClass) throws BaseException;

    /** @return whether the entity belongs to this transaction's persistence context. */
    boolean isEntityAttached(Object entity) throws BaseException;

    /** @return whether an attached entity has changes not yet written. */
    boolean isEntityDirty(Object entity) throws BaseException;
}
