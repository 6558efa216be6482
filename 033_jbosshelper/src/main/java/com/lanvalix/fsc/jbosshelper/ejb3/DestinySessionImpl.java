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

    public void afterTransactionBegin(Transaction p0) {
        session.afterTransactionBegin(p0);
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

    public void afterTransactionCompletion(boolean p0, Transaction p1) {
        session.afterTransactionCompletion(p0, p1);
    }

    public void beforeTransactionCompletion(Transaction p0) {
        session.beforeTransactionCompletion(p0);
    }

    public Transaction beginTransaction() throws HibernateException {
        return session.beginTransaction();
    }

    public String bestGuessEntityName(Object p0) {
        return session.bestGuessEntityName(p0);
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

    public boolean contains(Object p0) {
        return session.contains(p0);
    }

    public Criteria createCriteria(Class p0, String p1) {
        return session.createCriteria(p0, p1);
    }

    public Criteria createCriteria(Class p0) {
        return session.createCriteria(p0);
    }

    public Criteria createCriteria(String p0, String p1) {
        return session.createCriteria(p0, p1);
    }

    public Criteria createCriteria(String p0) {
        return session.createCriteria(p0);
    }

    public Query createFilter(Object p0, String p1) {
        return session.createFilter(p0, p1);
    }

    public Query createQuery(String p0) {
        return session.createQuery(p0);
    }

    public Query createSQLQuery(String p0, String[] p1, Class[] p2) {
        return session.createSQLQuery(p0, p1, p2);
    }

    public Query createSQLQuery(String p0, String p1, Class p2) {
        return session.createSQLQuery(p0, p1, p2);
    }

    public SQLQuery createSQLQuery(String p0) {
        return session.createSQLQuery(p0);
    }

    public void delete(Object p0) throws HibernateException {
        session.delete(p0);
    }

    public int delete(String p0, Object[] p1, Type[] p2) throws HibernateException {
        return session.delete(p0, p1, p2);
    }

    public void delete(String p0, Object p1, boolean p2, Set p3) throws HibernateException {
        session.delete(p0, p1, p2, p3);
    }

    public int delete(String p0, Object p1, Type p2) throws HibernateException {
        return session.delete(p0, p1, p2);
    }

    public void delete(String p0, Object p1) throws HibernateException {
        session.delete(p0, p1);
    }

    public int delete(String p0) throws HibernateException {
        return session.delete(p0);
    }

    public void disableFilter(String p0) {
        session.disableFilter(p0);
    }

    public Connection disconnect() throws HibernateException {
        return session.disconnect();
    }

    public Filter enableFilter(String p0) {
        return session.enableFilter(p0);
    }

    public void evict(Object p0) throws HibernateException {
        session.evict(p0);
    }

    public int executeNativeUpdate(NativeSQLQuerySpecification p0, QueryParameters p1) throws HibernateException {
        return session.executeNativeUpdate(p0, p1);
    }

    public int executeUpdate(String p0, QueryParameters p1) throws HibernateException {
        return session.executeUpdate(p0, p1);
    }

    public Collection filter(Object p0, String p1, Object[] p2, Type[] p3) throws HibernateException {
        return session.filter(p0, p1, p2, p3);
    }

    public Collection filter(Object p0, String p1, Object p2, Type p3) throws HibernateException {
        return session.filter(p0, p1, p2, p3);
    }

    public Collection filter(Object p0, String p1) throws HibernateException {
        return session.filter(p0, p1);
    }

    public List find(String p0, Object[] p1, Type[] p2) throws HibernateException {
        return session.find(p0, p1, p2);
    }

    public List find(String p0, Object p1, Type p2) throws HibernateException {
        return session.find(p0, p1, p2);
    }

    public List find(String p0) throws HibernateException {
        return session.find(p0);
    }

    public void flush() throws HibernateException {
        session.flush();
    }

    public void forceFlush(EntityEntry p0) throws HibernateException {
        session.forceFlush(p0);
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

    public Serializable getContextEntityIdentifier(Object p0) {
        return session.getContextEntityIdentifier(p0);
    }

    public LockMode getCurrentLockMode(Object p0) throws HibernateException {
        return session.getCurrentLockMode(p0);
    }

    public int getDontFlushFromFind() {
        return session.getDontFlushFromFind();
    }

    public Filter getEnabledFilter(String p0) {
        return session.getEnabledFilter(p0);
    }

    public Map getEnabledFilters() {
        return session.getEnabledFilters();
    }

    public EntityMode getEntityMode() {
        return session.getEntityMode();
    }

    public String getEntityName(Object p0) {
        return session.getEntityName(p0);
    }

    public EntityPersister getEntityPersister(String p0, Object p1) {
        return session.getEntityPersister(p0, p1);
    }

    public Object getEntityUsingInterceptor(EntityKey p0) throws HibernateException {
        return session.getEntityUsingInterceptor(p0);
    }

    public SessionFactoryImplementor getFactory() {
        return session.getFactory();
    }

    public String getFetchProfile() {
        return session.getFetchProfile();
    }

    public Type getFilterParameterType(String p0) {
        return session.getFilterParameterType(p0);
    }

    public Object getFilterParameterValue(String p0) {
        return session.getFilterParameterValue(p0);
    }

    public FlushMode getFlushMode() {
        return session.getFlushMode();
    }

    public Serializable getIdentifier(Object p0) throws HibernateException {
        return session.getIdentifier(p0);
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

    public Query getNamedQuery(String p0) throws MappingException {
        return session.getNamedQuery(p0);
    }

    public Query getNamedSQLQuery(String p0) throws MappingException {
        return session.getNamedSQLQuery(p0);
    }

    public PersistenceContext getPersistenceContext() {
        return session.getPersistenceContext();
    }

    public SessionFactory getSessionFactory() {
        return session.getSessionFactory();
    }

    public Session getSession(EntityMode p0) {
        return session.getSession(p0);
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

    public Object get(Class p0, Serializable p1, LockMode p2) throws HibernateException {
        return session.get(p0, p1, p2);
    }

    public Object get(Class p0, Serializable p1) throws HibernateException {
        return session.get(p0, p1);
    }

    public Object get(String p0, Serializable p1, LockMode p2) throws HibernateException {
        return session.get(p0, p1, p2);
    }

    public Object get(String p0, Serializable p1) throws HibernateException {
        return session.get(p0, p1);
    }

    public String guessEntityName(Object p0) throws HibernateException {
        return session.guessEntityName(p0);
    }

    public Object immediateLoad(String p0, Serializable p1) throws HibernateException {
        return session.immediateLoad(p0, p1);
    }

    public void initializeCollection(PersistentCollection p0, boolean p1) throws HibernateException {
        session.initializeCollection(p0, p1);
    }

    public Object instantiate(String p0, Serializable p1) throws HibernateException {
        return session.instantiate(p0, p1);
    }

    public Object instantiate(EntityPersister p0, Serializable p1) throws HibernateException {
        return session.instantiate(p0, p1);
    }

    public Object internalLoad(String p0, Serializable p1, boolean p2, boolean p3) throws HibernateException {
        return session.internalLoad(p0, p1, p2, p3);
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

    public Iterator iterateFilter(Object p0, String p1, QueryParameters p2) throws HibernateException {
        return session.iterateFilter(p0, p1, p2);
    }

    public Iterator iterate(String p0, Object[] p1, Type[] p2) throws HibernateException {
        return session.iterate(p0, p1, p2);
    }

    public Iterator iterate(String p0, Object p1, Type p2) throws HibernateException {
        return session.iterate(p0, p1, p2);
    }

    public Iterator iterate(String p0, QueryParameters p1) throws HibernateException {
        return session.iterate(p0, p1);
    }

    public Iterator iterate(String p0) throws HibernateException {
        return session.iterate(p0);
    }

    public List listCustomQuery(CustomQuery p0, QueryParameters p1) throws HibernateException {
        return session.listCustomQuery(p0, p1);
    }

    public List listFilter(Object p0, String p1, QueryParameters p2) throws HibernateException {
        return session.listFilter(p0, p1, p2);
    }

    public List list(String p0, QueryParameters p1) throws HibernateException {
        return session.list(p0, p1);
    }

    public List list(NativeSQLQuerySpecification p0, QueryParameters p1) throws HibernateException {
        return session.list(p0, p1);
    }

    public List list(CriteriaImpl p0) throws HibernateException {
        return session.list(p0);
    }

    public Object load(Class p0, Serializable p1, LockMode p2) throws HibernateException {
        return session.load(p0, p1, p2);
    }

    public Object load(Class p0, Serializable p1) throws HibernateException {
        return session.load(p0, p1);
    }

    public void load(Object p0, Serializable p1) throws HibernateException {
        session.load(p0, p1);
    }

    public Object load(String p0, Serializable p1, LockMode p2) throws HibernateException {
        return session.load(p0, p1, p2);
    }

    public Object load(String p0, Serializable p1) throws HibernateException {
        return session.load(p0, p1);
    }

    public void lock(Object p0, LockMode p1) throws HibernateException {
        session.lock(p0, p1);
    }

    public void lock(String p0, Object p1, LockMode p2) throws HibernateException {
        session.lock(p0, p1, p2);
    }

    public Object merge(Object p0) throws HibernateException {
        return session.merge(p0);
    }

    public void merge(String p0, Object p1, Map p2) throws HibernateException {
        session.merge(p0, p1, p2);
    }

    public Object merge(String p0, Object p1) throws HibernateException {
        return session.merge(p0, p1);
    }

    public void persistOnFlush(String p0, Object p1, Map p2) throws HibernateException {
        session.persistOnFlush(p0, p1, p2);
    }

    public void persist(Object p0) throws HibernateException {
        session.persist(p0);
    }

    public void persist(String p0, Object p1, Map p2) throws HibernateException {
        session.persist(p0, p1, p2);
    }

    public void persist(String p0, Object p1) throws HibernateException {
        session.persist(p0, p1);
    }

    public void reconnect() throws HibernateException {
        session.reconnect();
    }

    public void reconnect(Connection p0) throws HibernateException {
        session.reconnect(p0);
    }

    public void refresh(Object p0, LockMode p1) throws HibernateException {
        session.refresh(p0, p1);
    }

    public void refresh(Object p0, Map p1) throws HibernateException {
        session.refresh(p0, p1);
    }

    public void refresh(Object p0) throws HibernateException {
        session.refresh(p0);
    }

    public void replicate(Object p0, ReplicationMode p1) throws HibernateException {
        session.replicate(p0, p1);
    }

    public void replicate(String p0, Object p1, ReplicationMode p2) throws HibernateException {
        session.replicate(p0, p1, p2);
    }

    public Object saveOrUpdateCopy(Object p0, Serializable p1) throws HibernateException {
        return session.saveOrUpdateCopy(p0, p1);
    }

    public Object saveOrUpdateCopy(Object p0) throws HibernateException {
        return session.saveOrUpdateCopy(p0);
    }

    public Object saveOrUpdateCopy(String p0, Object p1, Serializable p2) throws HibernateException {
        return session.saveOrUpdateCopy(p0, p1, p2);
    }

    public void saveOrUpdateCopy(String p0, Object p1, Map p2) throws HibernateException {
        session.saveOrUpdateCopy(p0, p1, p2);
    }

    public Object saveOrUpdateCopy(String p0, Object p1) throws HibernateException {
        return session.saveOrUpdateCopy(p0, p1);
    }

    public void saveOrUpdate(Object p0) throws HibernateException {
        session.saveOrUpdate(p0);
    }

    public void saveOrUpdate(String p0, Object p1) throws HibernateException {
        session.saveOrUpdate(p0, p1);
    }

    public void save(Object p0, Serializable p1) throws HibernateException {
        session.save(p0, p1);
    }

    public Serializable save(Object p0) throws HibernateException {
        return session.save(p0);
    }

    public void save(String p0, Object p1, Serializable p2) throws HibernateException {
        session.save(p0, p1, p2);
    }

    public Serializable save(String p0, Object p1) throws HibernateException {
        return session.save(p0, p1);
    }

    public ScrollableResults scrollCustomQuery(CustomQuery p0, QueryParameters p1) throws HibernateException {
        return session.scrollCustomQuery(p0, p1);
    }

    public ScrollableResults scroll(String p0, QueryParameters p1) throws HibernateException {
        return session.scroll(p0, p1);
    }

    public ScrollableResults scroll(NativeSQLQuerySpecification p0, QueryParameters p1) throws HibernateException {
        return session.scroll(p0, p1);
    }

    public ScrollableResults scroll(CriteriaImpl p0, ScrollMode p1) {
        return session.scroll(p0, p1);
    }

    public void setAutoClear(boolean p0) {
        session.setAutoClear(p0);
    }

    public void setCacheMode(CacheMode p0) {
        session.setCacheMode(p0);
    }

    public void setFetchProfile(String p0) {
        session.setFetchProfile(p0);
    }

    public void setFlushMode(FlushMode p0) {
        session.setFlushMode(p0);
    }

    public void setReadOnly(Object p0, boolean p1) {
        session.setReadOnly(p0, p1);
    }

    public void update(Object p0, Serializable p1) throws HibernateException {
        session.update(p0, p1);
    }

    public void update(Object p0) throws HibernateException {
        session.update(p0);
    }

    public void update(String p0, Object p1, Serializable p2) throws HibernateException {
        session.update(p0, p1, p2);
    }

    public void update(String p0, Object p1) throws HibernateException {
        session.update(p0, p1);
    }
}
