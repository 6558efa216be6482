package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.commons.cache.DestinyLRUCacheProvider;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Entity access for the server: creating, updating, removing and finding the EJB3 entities
 * through the container's transaction-scoped EntityManager, building value objects and keeping
 * the second-level entity cache in step with SQL that bypasses Hibernate.
 */
@SuppressWarnings("unchecked")
public class EJBHelper extends EJBHelperBase {

    private static final Logger logger = Logger.getLogger(EJBHelper.class);

    /** System property naming where the container binds the persistence unit's EntityManager. */
    public static final String PROPERTY_ENTITY_MANAGER_JNDI = "DESTINY_ENTITY_MANAGER_JNDI";
    public static final String DEFAULT_ENTITY_MANAGER_JNDI = "java:/DestinyEntityManager";

    private static final Map<String, String> selectColumnsCache = new ConcurrentHashMap<String, String>();

    private static volatile boolean destinyStatus = true;

    /**
     * Turns a row of a table into the primary key of its entity, for cache invalidation by SQL.
     */
    public interface ResultSetToPrimaryKeyBuilder {
        Object buildPrimaryKey(ResultSet rs) throws SQLException;

        String getPrimaryKeyColumnNamesCommaDelimited();

        String getTableName();
    }

    protected EJBHelper() {
        super();
    }

    /**
     * @return the EntityManager of the current transaction.
     */
    public static EntityManager getEntityManager() throws BaseException {
        String name = System.getProperty(PROPERTY_ENTITY_MANAGER_JNDI, DEFAULT_ENTITY_MANAGER_JNDI);
        try {
            return (EntityManager) new InitialContext().lookup(name);
        } catch (NamingException ex) {
            throw new BaseException("No EntityManager bound at " + name, ex);
        }
    }

    private static Session getSession(EntityManager em) {
        Object delegate = em.getDelegate();
        return (delegate instanceof Session) ? (Session) delegate : null;
    }

    private static SessionFactory getSessionFactoryNoThrow() {
        try {
            Session session = getSession(getEntityManager());
            return session == null ? null : session.getSessionFactory();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    // ---------------------------------------------------------------- writing

    /** Persist a new entity and return it. */
    public static <T> T create(T entity) throws BaseException {
        try {
            getEntityManager().persist(entity);
            return entity;
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to create " + describe(entity), ex);
        }
    }

    /** Write the changes of an entity and return the managed instance. */
    public static <T> T update(T entity) throws BaseException {
        try {
            EntityManager em = getEntityManager();
            return em.contains(entity) ? entity : em.merge(entity);
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to update " + describe(entity), ex);
        }
    }

    /** Update and write to the database at once (tests read the row back by JDBC). */
    public static <T> T updateAndForceWriteTestOnly(T entity) throws BaseException {
        T result = update(entity);
        forceWrite();
        return result;
    }

    /** Remove an entity. */
    public static void delete(Object entity) throws BaseException, RemoveException {
        try {
            EntityManager em = getEntityManager();
            em.remove(em.contains(entity) ? entity : em.merge(entity));
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to delete " + describe(entity), ex);
        }
    }

    /** Remove the entity of the given class with the given key. */
    public static void delete(Class<?> entityClass, Object primaryKey) throws BaseException, RemoveException {
        Object entity = getEntityManager().find(entityClass, primaryKey);
        if (entity == null) {
            throw new BaseException("Failed to delete " + entityClass.getName() + " (" + primaryKey + "): not found");
        }
        delete(entity);
    }

    public static void deleteNoThrow(Object entity) {
        if (entity != null) {
            try {
                delete(entity);
            } catch (RuntimeException | RemoveException ex) {
                logger.error("Error deleting " + describe(entity), ex);
            }
        }
    }

    public static void deleteNoThrow(Class<?> entityClass, Object primaryKey) {
        try {
            delete(entityClass, primaryKey);
        } catch (RuntimeException | RemoveException ex) {
            logger.error("Error deleting " + entityClass.getName() + " (" + primaryKey + ")", ex);
        }
    }

    /** Remove an entity (or an EJB 2 object) and log instead of throwing. */
    public static void removeNoThrow(Object entity) {
        if (entity instanceof javax.ejb.EJBObject) {
            removeNoThrow((javax.ejb.EJBObject) entity);
        } else {
            deleteNoThrow(entity);
        }
    }

    /** Flush the pending changes of this transaction to the database. */
    public static void forceWrite() throws BaseException {
        getEntityManager().flush();
    }

    /** Flush the pending changes; the entity is one of them. */
    public static void forceWrite(Object entity) throws BaseException {
        forceWrite();
    }

    /** Reload an entity from the database and return the managed instance. */
    public static <T> T refresh(T entity) throws BaseException {
        EntityManager em = getEntityManager();
        T managed = em.contains(entity) ? entity : em.merge(entity);
        em.refresh(managed);
        return managed;
    }

    /** Detach an entity from the persistence context, so the next find reads it again. */
    public static void evictFromLevelOneCache(Object entity) throws BaseException {
        Session session = getSession(getEntityManager());
        if (session != null && entity != null) {
            session.evict(entity);
        }
    }

    // ---------------------------------------------------------------- value objects

    /** @return a new instance of the value object type (built at run time for abstract VOs). */
    public static <T> T getVO(Class<?> voClass) {
        if (!voClass.isInterface() && !java.lang.reflect.Modifier.isAbstract(voClass.getModifiers())) {
            try {
                return (T) voClass.getDeclaredConstructor().newInstance();
            } catch (Exception ex) {
                throw new BaseException("Cannot create " + voClass.getName(), ex);
            }
        }
        return (T) MagicVOBuilder.buildVO(voClass);
    }

    // ---------------------------------------------------------------- finding

    /** Find an entity by its primary key; throws when there is none. */
    public static <T> T findByPK(Class<?> entityClass, Object primaryKey) throws EJB3FinderException {
        Object result = null;
        try {
            result = primaryKey == null ? null : getEntityManager().find(entityClass, primaryKey);
        } catch (RuntimeException ex) {
            throw new EJB3FinderException("Unable to find " + entityClass.getName() + " (" + primaryKey + ")", ex);
        }
        if (result == null) {
            throw new EJB3FinderException("Unable to find " + entityClass.getName() + " (" + primaryKey + ")");
        }
        return (T) result;
    }

    /** Find the entity again by the primary key of the given (maybe detached) instance. */
    public static <T> T findByPK(T entity) throws EJB3FinderException {
        return EJBHelper.<T>findByPK(entity.getClass(), ((ConsortiumEntity) entity).getPK());
    }

    /**
     * Find by primary key. For a value object class the entity of the same name without "VO" is
     * found and the value object is initialized from it.
     */
    public static <T> T findByPrimaryKey(Class<?> clazz, Object primaryKey) throws EJB3FinderException {
        String name = clazz.getName();
        if (!EntityVOSupport.isValueClass(clazz)) {
            return EJBHelper.<T>findByPK(clazz, primaryKey);
        }
        try {
            Class<?> entityClass = Class.forName(name.substring(0, name.length() - 2), true, clazz.getClassLoader());
            Object entity = EJBHelper.<Object>findByPK(entityClass, primaryKey);
            Object vo = EJBHelper.<Object>getVO(clazz);
            Method init = clazz.getMethod("initialize", entityClass);
            init.invoke(vo, entity);
            return (T) vo;
        } catch (EJB3FinderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EJB3FinderException("Unable to find " + name + " (" + primaryKey + ")", ex);
        }
    }

    /** Run a named query that must return one entity. */
    public static <T> T find(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        return EJBHelper.<T>single(namedQuery, runNamed(namedQuery, params, true));
    }

    public static <T> T find(String namedQuery, QueryParam[] params) throws EJB3FinderException {
        return EJBHelper.<T>single(namedQuery, runNamed(namedQuery, toMap(params), true));
    }

    public static <T> T find(String namedQuery) throws EJB3FinderException {
        return EJBHelper.<T>find(namedQuery, (Map<String, ?>) null);
    }

    /** Run SQL that must return one row of the entity class. */
    public static <T> T find(String sql, Class<?> entityClass) throws EJB3FinderException {
        return EJBHelper.<T>find(sql, entityClass, new Object[0]);
    }

    public static <T> T find(String sql, Class<?> entityClass, Object... params) throws EJB3FinderException {
        return EJBHelper.<T>single(sql, runNative(sql, entityClass, params, true));
    }

    /** Run a named query. */
    public static List findAll(String namedQuery, Map<String, ?> params) throws BaseException {
        return runNamed(namedQuery, params, true);
    }

    public static List findAll(String namedQuery, QueryParam[] params) throws BaseException {
        return runNamed(namedQuery, toMap(params), true);
    }

    public static List findAll(String namedQuery) throws BaseException {
        return runNamed(namedQuery, null, true);
    }

    /** Run SQL returning rows of the entity class. */
    public static List findAll(String sql, Class<?> entityClass) throws BaseException {
        return runNative(sql, entityClass, new Object[0], true);
    }

    public static List findAll(String sql, Class<?> entityClass, Object... params) throws BaseException {
        return runNative(sql, entityClass, params, true);
    }

    /** As findAll, without writing this transaction's pending changes first. */
    public static List findAll_NoForceWrite(String namedQuery, Map<String, ?> params) throws BaseException {
        return runNamed(namedQuery, params, false);
    }

    /**
     * Reads the keys of the rows the SQL selects by plain JDBC and finds each entity by key, so
     * this transaction's pending changes are not written first. Without a key builder the SQL
     * runs as a native query that does not flush.
     */
    public static List findAll_NoForceWrite(String sql, Class<?> entityClass, ResultSetToPrimaryKeyBuilder keyBuilder,
                                            Object[] params) throws BaseException {
        if (keyBuilder == null) {
            return runNative(sql, entityClass, params, false);
        }
        List<Object> result = new ArrayList<Object>();
        Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            for (int i = 0; params != null && i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            EntityManager em = getEntityManager();
            while (rs.next()) {
                Object entity = em.find(entityClass, keyBuilder.buildPrimaryKey(rs));
                if (entity != null) {
                    result.add(entity);
                }
            }
            return result;
        } catch (SQLException ex) {
            throw new BaseException("Failed to run " + sql, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    public static <T> T find_NoForceWrite(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        return EJBHelper.<T>single(namedQuery, runNamed(namedQuery, params, false));
    }

    /** Runs SQL that must return exactly one row of the entity class, without writing this transaction's pending changes first. */
    public static <T> T find_NoForceWrite(String sql, Class<?> entityClass, Object[] params) throws BaseException, EJB3FinderException {
        List result = runNative(sql, entityClass, params, false);
        if (result.size() > 1) {
            throw new BaseException("More than one result for " + sql);
        }
        return EJBHelper.<T>single(sql, result);
    }

    /** @return the first entity a named query returns, or null. */
    public static <T> T findFirst(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        List result = runNamed(namedQuery, params, true);
        return result.isEmpty() ? null : (T) result.get(0);
    }

    public static <T> T findFirst(String namedQuery, QueryParam[] params) throws EJB3FinderException {
        return EJBHelper.<T>findFirst(namedQuery, toMap(params));
    }

    public static <T> T findFirst(String namedQuery) throws EJB3FinderException {
        return EJBHelper.<T>findFirst(namedQuery, (Map<String, ?>) null);
    }

    /** @return the first row of a named query that selects several entities, or null. */
    public static Object[] findFirstWithJoin(String namedQuery, Map<String, ?> params) throws EJB3FinderException {
        Object first = EJBHelper.<Object>findFirst(namedQuery, params);
        return (first == null || first instanceof Object[]) ? (Object[]) first : new Object[] {first};
    }

    /**
     * @return the first column of the first row of the SQL as a Long (null for NULL)
     * @throws ObjectNotFoundException when the SQL returns no row
     */
    public static Long finderHelperFirst(String sql, Object[] params) throws ObjectNotFoundException, BaseException {
        List result;
        try {
            Query query = getEntityManager().createNativeQuery(sql);
            setParams(query, params);
            result = query.getResultList();
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to run " + sql, ex);
        }
        if (result.isEmpty()) {
            throw new ObjectNotFoundException("No row for " + sql);
        }
        Object value = result.get(0);
        if (value instanceof Object[]) {
            value = ((Object[]) value)[0];
        }
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }

    private static List runNamed(String namedQuery, Map<String, ?> params, boolean flush) throws BaseException {
        try {
            Query query = getEntityManager().createNamedQuery(namedQuery);
            if (!flush) {
                query.setFlushMode(FlushModeType.COMMIT);
            }
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    query.setParameter(param.getKey(), param.getValue());
                }
            }
            return query.getResultList();
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to run " + namedQuery + " " + params, ex);
        }
    }

    private static List runNative(String sql, Class<?> entityClass, Object[] params, boolean flush) throws BaseException {
        try {
            Query query = getEntityManager().createNativeQuery(sql, entityClass);
            if (!flush) {
                query.setFlushMode(FlushModeType.COMMIT);
            }
            setParams(query, params);
            return query.getResultList();
        } catch (BaseException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new BaseException("Failed to run " + sql, ex);
        }
    }

    private static void setParams(Query query, Object[] params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                query.setParameter(i + 1, params[i]);
            }
        }
    }

    private static <T> T single(String query, List result) throws EJB3FinderException {
        if (result.isEmpty()) {
            throw new EJB3FinderException("Unable to find result for " + query);
        }
        return (T) result.get(0);
    }

    private static Map<String, Object> toMap(QueryParam[] params) {
        Map<String, Object> map = new java.util.HashMap<String, Object>();
        if (params != null) {
            for (QueryParam param : params) {
                map.put(param.getName(), param.getValue());
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- caches

    /** Drop every cached entity of the class. */
    public static void invalidateEntityCache(Class<?> entityClass) {
        invalidateEntityCache(entityClass.getName());
    }

    /** Drop every cached entity of the named class (the cache region). */
    public static void invalidateEntityCache(String entityName) {
        SessionFactory factory = getSessionFactoryNoThrow();
        if (factory != null) {
            factory.evictEntity(entityName);
        }
        DestinyLRUCacheProvider.invalidateCache(entityName);
    }

    /** Drop one cached entity. */
    public static void invalidateEntityCache(Class<?> entityClass, Serializable primaryKey) {
        if (primaryKey == null) {
            return;
        }
        SessionFactory factory = getSessionFactoryNoThrow();
        if (factory != null) {
            factory.evict(entityClass, primaryKey);
        }
        DestinyLRUCacheProvider.invalidateCache(entityClass, primaryKey);
    }

    /** Drop one cached entity of the named class. */
    public static void invalidateEntityCache(String entityName, Serializable primaryKey) {
        if (primaryKey == null) {
            return;
        }
        SessionFactory factory = getSessionFactoryNoThrow();
        if (factory != null) {
            factory.evictEntity(entityName, primaryKey);
        }
        DestinyLRUCacheProvider.invalidateCache(entityName, primaryKey);
    }

    /** Drop the cached entities with the given keys. */
    public static void invalidateEntityCache(Class<?> entityClass, Collection<?> primaryKeys) {
        if (primaryKeys != null) {
            for (Object key : primaryKeys) {
                invalidateEntityCache(entityClass, (Serializable) key);
            }
        }
    }

    /** Drop the cached entities whose keys the SQL selects (first column). */
    public static void invalidateEntityCache(Class<?> entityClass, String sql) throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            invalidateEntityCache(conn, entityClass, sql);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** Drop the cached entities whose keys the SQL selects (first column), on the given connection. */
    public static void invalidateEntityCache(Connection conn, Class<?> entityClass, String sql) throws BaseException {
        invalidateEntityCache(conn, entityClass, sql, null);
    }

    /** As invalidateEntityCache(Connection, Class, String) for the entity class of the given name. */
    public static void invalidateEntityCache(Connection conn, String entityClassName, String sql) throws BaseException {
        invalidateEntityCache(conn, entityClassName, sql, null);
    }

    /** As invalidateEntityCache(Connection, Class, String, ResultSetToPrimaryKeyBuilder) for a class name. */
    public static void invalidateEntityCache(Connection conn, String entityClassName, String sql,
                                             ResultSetToPrimaryKeyBuilder builder) throws BaseException {
        try {
            invalidateEntityCache(conn, Class.forName(entityClassName, true, Thread.currentThread().getContextClassLoader()),
                                  sql, builder);
        } catch (ClassNotFoundException ex) {
            throw new BaseException("No entity class " + entityClassName, ex);
        }
    }

    /** Drop the cached entities whose keys the builder makes from the rows the SQL selects. */
    public static void invalidateEntityCache(Connection conn, Class<?> entityClass, String sql,
                                             ResultSetToPrimaryKeyBuilder builder) throws BaseException {
        List<Object> keys = new ArrayList<Object>();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                Object key = builder != null ? builder.buildPrimaryKey(rs) : rs.getObject(1);
                if (key instanceof Number && !(key instanceof Long) && builder == null) {
                    key = Long.valueOf(((Number) key).longValue());
                }
                keys.add(key);
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to invalidate " + entityClass.getName() + " by " + sql, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        invalidateEntityCache(entityClass, keys);
    }

    /** Drop every cached entity of every class. */
    public static void invalidateEntireEntityCacheForExtremePurposesOnly() {
        SessionFactory factory = getSessionFactoryNoThrow();
        if (factory != null) {
            for (Iterator<?> names = factory.getAllClassMetadata().keySet().iterator(); names.hasNext();) {
                factory.evictEntity((String) names.next());
            }
        }
        DestinyLRUCacheProvider.clearAllCaches();
    }

    /** @return whether the second-level cache holds the entity. */
    public static boolean isEntityCached(Class<?> entityClass, Serializable primaryKey) {
        SessionFactory factory = getSessionFactoryNoThrow();
        if (factory == null || primaryKey == null) {
            return false;
        }
        org.hibernate.stat.SecondLevelCacheStatistics stats =
            factory.getStatistics().getSecondLevelCacheStatistics(entityClass.getName());
        return stats != null && stats.getEntries().containsKey(primaryKey);
    }

    /** Drop the cached results of a @Cached method (its region). */
    public static void invalidateMethodCache(String regionName) {
        DestinyLRUCacheProvider.invalidateCache(regionName);
    }

    /** Drop one cached result of a @Cached method. */
    public static void invalidateMethodCache(String regionName, Object key) {
        DestinyLRUCacheProvider.invalidateCache(regionName, key);
    }

    /** Drop every cached result of the class's @Cached method (region "class.method"). */
    public static void invalidateMethodCache(Class<?> methodClass, String methodName) {
        DestinyLRUCacheProvider.invalidateCache(methodClass, methodName);
    }

    /** Drop one cached result of the class's @Cached method. */
    public static void invalidateMethodCache(Class<?> methodClass, String methodName, Object key) {
        DestinyLRUCacheProvider.invalidateCache(methodClass, methodName, key);
    }

    // ---------------------------------------------------------------- SQL helpers

    /** @return "alias.col1, alias.col2, ..." for every column of the table. */
    public static String getSelectColumnsString(String tableName, String alias) throws BaseException {
        return getSelectColumnsString(tableName, alias, null);
    }

    /** @return "alias.col1, alias.col2, ..." for the columns of the table not in skipColumns. */
    public static String getSelectColumnsString(String tableName, String alias, String[] skipColumns) throws BaseException {
        String cacheKey = tableName.toLowerCase() + "|" + alias + "|" + (skipColumns == null ? "" : String.join(",", skipColumns));
        String result = selectColumnsCache.get(cacheKey);
        if (result != null) {
            return result;
        }
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            // the catalog keeps an unquoted name in the case its database folds names to (H2: upper or lower)
            DatabaseMetaData meta = conn.getMetaData();
            rs = meta.getColumns(null, null, meta.storesUpperCaseIdentifiers() ? tableName.toUpperCase()
                : meta.storesLowerCaseIdentifiers() ? tableName.toLowerCase() : tableName, null);
            StringBuilder columns = new StringBuilder();
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                if (isSkipped(column, skipColumns)) {
                    continue;
                }
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(alias).append('.').append(column);
            }
            if (columns.length() == 0) {
                throw new BaseException("No columns found for table " + tableName);
            }
            result = columns.toString();
            selectColumnsCache.put(cacheKey, result);
            return result;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the columns of " + tableName, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    private static boolean isSkipped(String column, String[] skipColumns) {
        if (skipColumns != null) {
            for (String skip : skipColumns) {
                if (skip != null && skip.trim().equalsIgnoreCase(column)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Forget the table column lists read so far. */
    public static void clearLookupCaches() {
        selectColumnsCache.clear();
    }

    /** @return true while Destiny is on (the default) */
    public static boolean getDestinyStatus() {
        return destinyStatus;
    }

    public static void setDestinyStatus(boolean status) {
        destinyStatus = status;
    }

    private static String describe(Object entity) {
        return entity == null ? "null" : entity.getClass().getName();
    }

    /** Tells value object classes from entity classes. */
    private static final class EntityVOSupport {
        static boolean isValueClass(Class<?> clazz) {
            return com.lanvalix.fsc.destiny.util.ejb3.EntityVO.class.isAssignableFrom(clazz) && clazz.getName().endsWith("VO");
        }
    }

    /** @return the object bound at the JNDI name, narrowed to the interface. */
    public static Object getHome(String jndiName, Class<?> narrowTo) throws BaseException {
        try {
            return javax.rmi.PortableRemoteObject.narrow(getInitialContext().lookup(jndiName), narrowTo);
        } catch (NamingException ex) {
            throw new BaseException("Failed to lookup " + jndiName, ex);
        } catch (java.rmi.RemoteException ex) {
            throw new BaseException("Failed to lookup " + jndiName, ex);
        }
    }
}
