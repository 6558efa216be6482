package com.lanvalix.fsc.jbosshelper.ejb3;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Filter;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.LockMode;
import org.hibernate.MappingException;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.engine.ActionQueue;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.EntityKey;
import org.hibernate.engine.PersistenceContext;
import org.hibernate.engine.QueryParameters;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.StatefulPersistenceContext;
import org.hibernate.engine.query.sql.NativeSQLQuerySpecification;
import org.hibernate.event.EventListeners;
import org.hibernate.event.EventSource;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.jdbc.Batcher;
import org.hibernate.jdbc.JDBCContext;
import org.hibernate.loader.custom.CustomQuery;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.stat.SessionStatistics;
import org.hibernate.type.Type;

/**
 * The session of a DestinyEntityManagerImpl: a Hibernate session whose persistence context is a
 * DestinyStatefulPersistenceContext, which keeps the entities of each district context apart.
 * Hibernate's SessionImpl is final, so this class holds one and hands every call on to it; the
 * session's own persistence context is replaced when it is wrapped, so the session, its event
 * listeners and its queries all see the context-aware one. Like the session it holds, it is the
 * context of its JDBC work, which a JTA transaction flushes and closes through it.
 */
public class DestinySessionImpl implements EventSource, org.hibernate.classic.Session, JDBCContext.Context {

    private static final long serialVersionUID = 1L;

    private final SessionImpl session;

    public DestinySessionImpl(SessionImpl session) {
        this.session = session;
        try {
            Field field = SessionImpl.class.getDeclaredField("persistenceContext");
            field.setAccessible(true);
            StatefulPersistenceContext original = (StatefulPersistenceContext) field.get(session);
            field.set(session, new DestinyStatefulPersistenceContext(session, original));
        }
        catch (ReflectiveOperationException ex) {
            throw new HibernateException("Unable to install the Destiny persistence context", ex);
        }
    }

    public void afterTransactionBegin(Transaction transaction) {
        session.afterTransactionBegin(transaction);
    }

    public org.hibernate.ConnectionReleaseMode getConnectionReleaseMode() {
        return session.getConnectionReleaseMode();
    }

    public boolean isAutoCloseSessionEnabled() {
        return session.isAutoCloseSessionEnabled();
    }

    public boolean isFlushModeNever() {
        return session.isFlushModeNever();
    }

    public boolean isFlushBeforeCompletionEnabled() {
        return session.isFlushBeforeCompletionEnabled();
    }

    public void managedFlush() {
        session.managedFlush();
    }

    public boolean shouldAutoClose() {
        return session.shouldAutoClose();
    }

    public void managedClose() {
        session.managedClose();
    }

    public void afterScrollOperation() {
        session.afterScrollOperation();
    }

    public void afterTransactionCompletion(boolean success, Transaction transaction) {
        session.afterTransactionCompletion(success, transaction);
    }

    public void beforeTransactionCompletion(Transaction transaction) {
        session.beforeTransactionCompletion(transaction);
    }

    public Transaction beginTransaction() throws HibernateException {
        return session.beginTransaction();
    }

    public String bestGuessEntityName(Object object) {
        return session.bestGuessEntityName(object);
    }

    public void cancelQuery() throws HibernateException {
        session.cancelQuery();
    }

    public void clear() {
        session.clear();
    }

    public Connection close() throws HibernateException {
        return session.close();
    }

    public Connection connection() throws HibernateException {
        return session.connection();
    }

    public boolean contains(Object object) {
        return session.contains(object);
    }

    public Criteria createCriteria(Class persistentClass, String alias) {
        return session.createCriteria(persistentClass, alias);
    }

    public Criteria createCriteria(Class persistentClass) {
        return session.createCriteria(persistentClass);
    }

    public Criteria createCriteria(String entityName, String alias) {
        return session.createCriteria(entityName, alias);
    }

    public Criteria createCriteria(String entityName) {
        return session.createCriteria(entityName);
    }

    public Query createFilter(Object collection, String queryString) {
        return session.createFilter(collection, queryString);
    }

    public Query createQuery(String queryString) {
        return session.createQuery(queryString);
    }

    public Query createSQLQuery(String sql, String[] returnAliases, Class[] returnClasses) {
        return session.createSQLQuery(sql, returnAliases, returnClasses);
    }

    public Query createSQLQuery(String sql, String returnAlias, Class returnClass) {
        return session.createSQLQuery(sql, returnAlias, returnClass);
    }

    public SQLQuery createSQLQuery(String sql) {
        return session.createSQLQuery(sql);
    }

    public void delete(Object object) throws HibernateException {
        session.delete(object);
    }

    public int delete(String query, Object[] values, Type[] types) throws HibernateException {
        return session.delete(query, values, types);
    }

    public void delete(String entityName, Object object, boolean isCascadeDeleteEnabled, Set transientEntities) throws HibernateException {
        session.delete(entityName, object, isCascadeDeleteEnabled, transientEntities);
    }

    public int delete(String query, Object value, Type type) throws HibernateException {
        return session.delete(query, value, type);
    }

    public void delete(String entityName, Object object) throws HibernateException {
        session.delete(entityName, object);
    }

    public int delete(String query) throws HibernateException {
        return session.delete(query);
    }

    public void disableFilter(String filterName) {
        session.disableFilter(filterName);
    }

    public Connection disconnect() throws HibernateException {
        return session.disconnect();
    }

    public Filter enableFilter(String filterName) {
        return session.enableFilter(filterName);
    }

    public void evict(Object object) throws HibernateException {
        session.evict(object);
    }

    public int executeNativeUpdate(NativeSQLQuerySpecification nativeQuerySpecification, QueryParameters queryParameters) throws HibernateException {
        return session.executeNativeUpdate(nativeQuerySpecification, queryParameters);
    }

    public int executeUpdate(String query, QueryParameters queryParameters) throws HibernateException {
        return session.executeUpdate(query, queryParameters);
    }

    public Collection filter(Object collection, String filter, Object[] values, Type[] types) throws HibernateException {
        return session.filter(collection, filter, values, types);
    }

    public Collection filter(Object collection, String filter, Object value, Type type) throws HibernateException {
        return session.filter(collection, filter, value, type);
    }

    public Collection filter(Object collection, String filter) throws HibernateException {
        return session.filter(collection, filter);
    }

    public List find(String query, Object[] values, Type[] types) throws HibernateException {
        return session.find(query, values, types);
    }

    public List find(String query, Object value, Type type) throws HibernateException {
        return session.find(query, value, type);
    }

    public List find(String query) throws HibernateException {
        return session.find(query);
    }

    public void flush() throws HibernateException {
        session.flush();
    }

    public void forceFlush(EntityEntry entityEntry) throws HibernateException {
        session.forceFlush(entityEntry);
    }

    public ActionQueue getActionQueue() {
        return session.getActionQueue();
    }

    public Batcher getBatcher() {
        return session.getBatcher();
    }

    public CacheMode getCacheMode() {
        return session.getCacheMode();
    }

    public Serializable getContextEntityIdentifier(Object object) {
        return session.getContextEntityIdentifier(object);
    }

    public LockMode getCurrentLockMode(Object object) throws HibernateException {
        return session.getCurrentLockMode(object);
    }

    public int getDontFlushFromFind() {
        return session.getDontFlushFromFind();
    }

    public Filter getEnabledFilter(String filterName) {
        return session.getEnabledFilter(filterName);
    }

    public Map getEnabledFilters() {
        return session.getEnabledFilters();
    }

    public EntityMode getEntityMode() {
        return session.getEntityMode();
    }

    public String getEntityName(Object object) {
        return session.getEntityName(object);
    }

    public EntityPersister getEntityPersister(String entityName, Object object) {
        return session.getEntityPersister(entityName, object);
    }

    public Object getEntityUsingInterceptor(EntityKey key) throws HibernateException {
        return session.getEntityUsingInterceptor(key);
    }

    public SessionFactoryImplementor getFactory() {
        return session.getFactory();
    }

    public String getFetchProfile() {
        return session.getFetchProfile();
    }

    public Type getFilterParameterType(String filterParameterName) {
        return session.getFilterParameterType(filterParameterName);
    }

    public Object getFilterParameterValue(String filterParameterName) {
        return session.getFilterParameterValue(filterParameterName);
    }

    public FlushMode getFlushMode() {
        return session.getFlushMode();
    }

    public Serializable getIdentifier(Object object) throws HibernateException {
        return session.getIdentifier(object);
    }

    public Interceptor getInterceptor() {
        return session.getInterceptor();
    }

    public JDBCContext getJDBCContext() {
        return session.getJDBCContext();
    }

    public EventListeners getListeners() {
        return session.getListeners();
    }

    public Query getNamedQuery(String queryName) throws MappingException {
        return session.getNamedQuery(queryName);
    }

    public Query getNamedSQLQuery(String queryName) throws MappingException {
        return session.getNamedSQLQuery(queryName);
    }

    public PersistenceContext getPersistenceContext() {
        return session.getPersistenceContext();
    }

    public SessionFactory getSessionFactory() {
        return session.getSessionFactory();
    }

    public Session getSession(EntityMode entityMode) {
        return session.getSession(entityMode);
    }

    public SessionStatistics getStatistics() {
        return session.getStatistics();
    }

    public long getTimestamp() {
        return session.getTimestamp();
    }

    public Transaction getTransaction() throws HibernateException {
        return session.getTransaction();
    }

    public Object get(Class entityClass, Serializable id, LockMode lockMode) throws HibernateException {
        return session.get(entityClass, id, lockMode);
    }

    public Object get(Class entityClass, Serializable id) throws HibernateException {
        return session.get(entityClass, id);
    }

    public Object get(String entityName, Serializable id, LockMode lockMode) throws HibernateException {
        return session.get(entityName, id, lockMode);
    }

    public Object get(String entityName, Serializable id) throws HibernateException {
        return session.get(entityName, id);
    }

    public String guessEntityName(Object object) throws HibernateException {
        return session.guessEntityName(object);
    }

    public Object immediateLoad(String entityName, Serializable id) throws HibernateException {
        return session.immediateLoad(entityName, id);
    }

    public void initializeCollection(PersistentCollection collection, boolean writing) throws HibernateException {
        session.initializeCollection(collection, writing);
    }

    public Object instantiate(String entityName, Serializable id) throws HibernateException {
        return session.instantiate(entityName, id);
    }

    public Object instantiate(EntityPersister persister, Serializable id) throws HibernateException {
        return session.instantiate(persister, id);
    }

    public Object internalLoad(String entityName, Serializable id, boolean eager, boolean nullable) throws HibernateException {
        return session.internalLoad(entityName, id, eager, nullable);
    }

    public boolean isClosed() {
        return session.isClosed();
    }

    public boolean isConnected() {
        return session.isConnected();
    }

    public boolean isDirty() throws HibernateException {
        return session.isDirty();
    }

    public boolean isEventSource() {
        return session.isEventSource();
    }

    public boolean isOpen() {
        return session.isOpen();
    }

    public boolean isTransactionInProgress() {
        return session.isTransactionInProgress();
    }

    public Iterator iterateFilter(Object collection, String filter, QueryParameters queryParameters) throws HibernateException {
        return session.iterateFilter(collection, filter, queryParameters);
    }

    public Iterator iterate(String query, Object[] values, Type[] types) throws HibernateException {
        return session.iterate(query, values, types);
    }

    public Iterator iterate(String query, Object value, Type type) throws HibernateException {
        return session.iterate(query, value, type);
    }

    public Iterator iterate(String query, QueryParameters queryParameters) throws HibernateException {
        return session.iterate(query, queryParameters);
    }

    public Iterator iterate(String query) throws HibernateException {
        return session.iterate(query);
    }

    public List listCustomQuery(CustomQuery customQuery, QueryParameters queryParameters) throws HibernateException {
        return session.listCustomQuery(customQuery, queryParameters);
    }

    public List listFilter(Object collection, String filter, QueryParameters queryParameters) throws HibernateException {
        return session.listFilter(collection, filter, queryParameters);
    }

    public List list(String query, QueryParameters queryParameters) throws HibernateException {
        return session.list(query, queryParameters);
    }

    public List list(NativeSQLQuerySpecification spec, QueryParameters queryParameters) throws HibernateException {
        return session.list(spec, queryParameters);
    }

    public List list(CriteriaImpl criteria) throws HibernateException {
        return session.list(criteria);
    }

    public Object load(Class entityClass, Serializable id, LockMode lockMode) throws HibernateException {
        return session.load(entityClass, id, lockMode);
    }

    public Object load(Class entityClass, Serializable id) throws HibernateException {
        return session.load(entityClass, id);
    }

    public void load(Object object, Serializable id) throws HibernateException {
        session.load(object, id);
    }

    public Object load(String entityName, Serializable id, LockMode lockMode) throws HibernateException {
        return session.load(entityName, id, lockMode);
    }

    public Object load(String entityName, Serializable id) throws HibernateException {
        return session.load(entityName, id);
    }

    public void lock(Object object, LockMode lockMode) throws HibernateException {
        session.lock(object, lockMode);
    }

    public void lock(String entityName, Object object, LockMode lockMode) throws HibernateException {
        session.lock(entityName, object, lockMode);
    }

    public Object merge(Object object) throws HibernateException {
        return session.merge(object);
    }

    public void merge(String entityName, Object object, Map copiedAlready) throws HibernateException {
        session.merge(entityName, object, copiedAlready);
    }

    public Object merge(String entityName, Object object) throws HibernateException {
        return session.merge(entityName, object);
    }

    public void persistOnFlush(String entityName, Object object, Map copiedAlready) throws HibernateException {
        session.persistOnFlush(entityName, object, copiedAlready);
    }

    public void persist(Object object) throws HibernateException {
        session.persist(object);
    }

    public void persist(String entityName, Object object, Map copiedAlready) throws HibernateException {
        session.persist(entityName, object, copiedAlready);
    }

    public void persist(String entityName, Object object) throws HibernateException {
        session.persist(entityName, object);
    }

    public void reconnect() throws HibernateException {
        session.reconnect();
    }

    public void reconnect(Connection connection) throws HibernateException {
        session.reconnect(connection);
    }

    public void refresh(Object object, LockMode lockMode) throws HibernateException {
        session.refresh(object, lockMode);
    }

    public void refresh(Object object, Map refreshedAlready) throws HibernateException {
        session.refresh(object, refreshedAlready);
    }

    public void refresh(Object object) throws HibernateException {
        session.refresh(object);
    }

    public void replicate(Object object, ReplicationMode replicationMode) throws HibernateException {
        session.replicate(object, replicationMode);
    }

    public void replicate(String entityName, Object object, ReplicationMode replicationMode) throws HibernateException {
        session.replicate(entityName, object, replicationMode);
    }

    public Object saveOrUpdateCopy(Object object, Serializable id) throws HibernateException {
        return session.saveOrUpdateCopy(object, id);
    }

    public Object saveOrUpdateCopy(Object object) throws HibernateException {
        return session.saveOrUpdateCopy(object);
    }

    public Object saveOrUpdateCopy(String entityName, Object object, Serializable id) throws HibernateException {
        return session.saveOrUpdateCopy(entityName, object, id);
    }

    public void saveOrUpdateCopy(String entityName, Object object, Map copiedAlready) throws HibernateException {
        session.saveOrUpdateCopy(entityName, object, copiedAlready);
    }

    public Object saveOrUpdateCopy(String entityName, Object object) throws HibernateException {
        return session.saveOrUpdateCopy(entityName, object);
    }

    public void saveOrUpdate(Object object) throws HibernateException {
        session.saveOrUpdate(object);
    }

    public void saveOrUpdate(String entityName, Object object) throws HibernateException {
        session.saveOrUpdate(entityName, object);
    }

    public void save(Object object, Serializable id) throws HibernateException {
        session.save(object, id);
    }

    public Serializable save(Object object) throws HibernateException {
        return session.save(object);
    }

    public void save(String entityName, Object object, Serializable id) throws HibernateException {
        session.save(entityName, object, id);
    }

    public Serializable save(String entityName, Object object) throws HibernateException {
        return session.save(entityName, object);
    }

    public ScrollableResults scrollCustomQuery(CustomQuery customQuery, QueryParameters queryParameters) throws HibernateException {
        return session.scrollCustomQuery(customQuery, queryParameters);
    }

    public ScrollableResults scroll(String query, QueryParameters queryParameters) throws HibernateException {
        return session.scroll(query, queryParameters);
    }

    public ScrollableResults scroll(NativeSQLQuerySpecification spec, QueryParameters queryParameters) throws HibernateException {
        return session.scroll(spec, queryParameters);
    }

    public ScrollableResults scroll(CriteriaImpl criteria, ScrollMode scrollMode) {
        return session.scroll(criteria, scrollMode);
    }

    public void setAutoClear(boolean enabled) {
        session.setAutoClear(enabled);
    }

    public void setCacheMode(CacheMode cacheMode) {
        session.setCacheMode(cacheMode);
    }

    public void setFetchProfile(String fetchProfile) {
        session.setFetchProfile(fetchProfile);
    }

    public void setFlushMode(FlushMode flushMode) {
        session.setFlushMode(flushMode);
    }

    public void setReadOnly(Object entity, boolean readOnly) {
        session.setReadOnly(entity, readOnly);
    }

    public void update(Object object, Serializable id) throws HibernateException {
        session.update(object, id);
    }

    public void update(Object object) throws HibernateException {
        session.update(object);
    }

    public void update(String entityName, Object object, Serializable id) throws HibernateException {
        session.update(entityName, object, id);
    }

    public void update(String entityName, Object object) throws HibernateException {
        session.update(entityName, object);
    }
}
