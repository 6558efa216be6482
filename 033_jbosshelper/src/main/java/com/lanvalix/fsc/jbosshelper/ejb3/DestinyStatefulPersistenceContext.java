/*
 * Splits one Hibernate session's persistence context into several StatefulPersistenceContext
 * instances keyed by context name, and forwards each persistence-context call to one of them.
 * Calls that carry an entity route by that entity's ConsortiumEntity context name. Most other
 * calls route by the thread's current context name from UserContext. The lifecycle calls
 * beforeLoad, afterLoad, afterTransactionCompletion and clear go to every stored context. Cascade
 * level and the session stay on the inherited state. Contexts are created lazily on first lookup,
 * so once a name has been used its context remains for the life of this object.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.MappingException;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.engine.BatchFetchQueue;
import org.hibernate.engine.CollectionEntry;
import org.hibernate.engine.CollectionKey;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.EntityKey;
import org.hibernate.engine.EntityUniqueKey;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.engine.StatefulPersistenceContext;
import org.hibernate.engine.Status;
import org.hibernate.engine.loading.LoadContexts;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Wrapper Stateful Persistence Context.
 * 
 */
@SuppressWarnings("unchecked")
public class DestinyStatefulPersistenceContext extends StatefulPersistenceContext {
  /**
   * Maps each context name to its delegate context. It holds the original context from
   * construction plus any created on demand by getPersistentContext(String). No method of this
   * class removes an entry, and clear() empties the delegates but keeps them mapped.
   */
  private Map<String, StatefulPersistenceContext> persistentContexts = new HashMap<String, StatefulPersistenceContext>();

  /**
   * The existing context is registered under the thread's context name at construction time, so
   * later calls made under that same name reach it. super(session) gives this object its own
   * inherited state, of which only the session and cascade level are used.
   */
  public DestinyStatefulPersistenceContext(SessionImplementor session, StatefulPersistenceContext original) {
    super(session);
    persistentContexts.put(UserContext.getMyContextName(), original);
  }

  /**
   * Collection-related calls such as this one have no entity to inspect, so they route by the
   * thread's current context name.
   */
  @Override
  public void addCollectionHolder(PersistentCollection holder) {
    getPersistentContext().addCollectionHolder(holder);
  }

  /**
   * Routed by the entity's own context name. Example: an entity with context name A, added while
   * the thread is on B, is stored in A's context. A later getEntity(key) made while the thread is
   * under B looks in B's context and does not find it.
   */
  @Override
  public void addEntity(EntityKey key, Object entity) {
    getPersistentContext(entity).addEntity(key, entity);
  }

  @Override
  public void addEntity(EntityUniqueKey euk, Object entity) {
    getPersistentContext(entity).addEntity(euk, entity);
  }

  /**
   * Entity entries go to the same per-entity context as addEntity. As long as the entity's context
   * name is non-null and unchanged, getEntry, isEntryFor and removeEntry with that entity find the
   * entry, whatever the thread's current name.
   */
  @Override
  public EntityEntry addEntity(Object entity, Status status, Object[] loadedState, EntityKey entityKey, Object version,
      LockMode lockMode, boolean existsInDatabase, EntityPersister persister, boolean disableVersionIncrement,
      boolean lazyPropertiesAreUnfetched) {
    return getPersistentContext(entity).addEntity(entity, status, loadedState, entityKey, version, lockMode,
        existsInDatabase, persister, disableVersionIncrement, lazyPropertiesAreUnfetched);
  }

  @Override
  public EntityEntry addEntry(Object entity, Status status, Object[] loadedState, Object rowId, Serializable id,
      Object version, LockMode lockMode, boolean existsInDatabase, EntityPersister persister,
      boolean disableVersionIncrement, boolean lazyPropertiesAreUnfetched) {
    return getPersistentContext(entity).addEntry(entity, status, loadedState, rowId, id, version, lockMode,
        existsInDatabase, persister, disableVersionIncrement, lazyPropertiesAreUnfetched);
  }

  @Override
  public CollectionEntry addInitializedCollection(CollectionPersister persister, PersistentCollection collection,
      Serializable id) throws HibernateException {
    return getPersistentContext().addInitializedCollection(persister, collection, id);
  }

  @Override
  public void addInitializedDetachedCollection(CollectionPersister collectionPersister,
      PersistentCollection collection) throws HibernateException {
    getPersistentContext().addInitializedDetachedCollection(collectionPersister, collection);
  }

  @Override
  public void addNewCollection(CollectionPersister persister, PersistentCollection collection)
      throws HibernateException {
    getPersistentContext().addNewCollection(persister, collection);
  }

  @Override
  public void addNonLazyCollection(PersistentCollection collection) {
    getPersistentContext().addNonLazyCollection(collection);
  }

  /**
   * Null-property markers are keyed by owner key but routed by the thread's name, not by the owner
   * entity.
   */
  @Override
  public void addNullProperty(EntityKey ownerKey, String propertyName) {
    getPersistentContext().addNullProperty(ownerKey, propertyName);
  }

  @Override
  public void addProxy(EntityKey key, Object proxy) {
    getPersistentContext().addProxy(key, proxy);
  }

  @Override
  public void addUninitializedCollection(CollectionPersister persister, PersistentCollection collection,
      Serializable id) {
    getPersistentContext().addUninitializedCollection(persister, collection, id);
  }

  @Override
  public void addUninitializedDetachedCollection(CollectionPersister persister, PersistentCollection collection) {
    getPersistentContext().addUninitializedDetachedCollection(persister, collection);
  }

  @Override
  public void addUnownedCollection(CollectionKey key, PersistentCollection collection) {
    getPersistentContext().addUnownedCollection(key, collection);
  }

  /**
   * Sent to every stored context in HashMap iteration order, which gives no fixed order between
   * names.
   */
  @Override
  public void afterLoad() {
    Iterator<StatefulPersistenceContext> itr = persistentContexts.values().iterator();
    while (itr.hasNext()) {
      itr.next().afterLoad();
    }
  }

  /**
   * Every context is notified in turn. If one throws, the contexts not yet reached are skipped.
   */
  @Override
  public void afterTransactionCompletion() {
    Iterator<StatefulPersistenceContext> itr = persistentContexts.values().iterator();
    while (itr.hasNext()) {
      itr.next().afterTransactionCompletion();
    }
  }

  @Override
  public void beforeLoad() {
    Iterator<StatefulPersistenceContext> itr = persistentContexts.values().iterator();
    while (itr.hasNext()) {
      itr.next().beforeLoad();
    }
  }

  @Override
  public void checkUniqueness(EntityKey key, Object object) throws HibernateException {
    getPersistentContext().checkUniqueness(key, object);
  }

  /**
   * Clears each delegate's contents but keeps its map entry, so getContextNames still lists every
   * name seen so far.
   */
  @Override
  public void clear() {
    Iterator<StatefulPersistenceContext> itr = persistentContexts.values().iterator();
    while (itr.hasNext()) {
      itr.next().clear();
    }
  }

  @Override
  public boolean containsCollection(PersistentCollection collection) {
    return getPersistentContext().containsCollection(collection);
  }

  @Override
  public boolean containsEntity(EntityKey key) {
    return getPersistentContext().containsEntity(key);
  }

  @Override
  public boolean containsProxy(Object proxy) {
    return getPersistentContext().containsProxy(proxy);
  }

  /**
   * Cascade depth is tracked once, on the inherited state, and is shared across all context names
   * rather than kept per delegate.
   */
  @Override
  public int decrementCascadeLevel() {
    return super.decrementCascadeLevel();
  }

  @Override
  public BatchFetchQueue getBatchFetchQueue() {
    return getPersistentContext().getBatchFetchQueue();
  }

  @Override
  public Object[] getCachedDatabaseSnapshot(EntityKey key) {
    return getPersistentContext().getCachedDatabaseSnapshot(key);
  }

  @Override
  public int getCascadeLevel() {
    return super.getCascadeLevel();
  }

  @Override
  public PersistentCollection getCollection(CollectionKey collectionKey) {
    return getPersistentContext().getCollection(collectionKey);
  }

  /**
   * Returns only the current thread context's collection entries. Entries held under other names
   * are not included.
   */
  @Override
  public Map getCollectionEntries() {
    return getPersistentContext().getCollectionEntries();
  }

  @Override
  public CollectionEntry getCollectionEntry(PersistentCollection coll) {
    return getPersistentContext().getCollectionEntry(coll);
  }

  @Override
  public CollectionEntry getCollectionEntryOrNull(Object collection) {
    return getPersistentContext().getCollectionEntryOrNull(collection);
  }

  @Override
  public PersistentCollection getCollectionHolder(Object array) {
    return getPersistentContext().getCollectionHolder(array);
  }

  @Override
  public Object getCollectionOwner(Serializable key, CollectionPersister collectionPersister) throws MappingException {
    return getPersistentContext().getCollectionOwner(key, collectionPersister);
  }

  @Override
  public Map getCollectionsByKey() {
    return getPersistentContext().getCollectionsByKey();
  }

  @Override
  public Object[] getDatabaseSnapshot(Serializable id, EntityPersister persister) throws HibernateException {
    return getPersistentContext().getDatabaseSnapshot(id, persister);
  }

  @Override
  public Map getEntitiesByKey() {
    return getPersistentContext().getEntitiesByKey();
  }

  @Override
  public Object getEntity(EntityKey key) {
    return getPersistentContext().getEntity(key);
  }

  @Override
  public Object getEntity(EntityUniqueKey euk) {
    return getPersistentContext().getEntity(euk);
  }

  /**
   * As with the other bulk maps, only the thread's current context is visible. Iterating this map
   * does not cover entities stored under other names.
   */
  @Override
  public Map getEntityEntries() {
    return getPersistentContext().getEntityEntries();
  }

  @Override
  public EntityEntry getEntry(Object entity) {
    return getPersistentContext(entity).getEntry(entity);
  }

  @Override
  public Object getIndexInOwner(String entity, String property, Object childObject, Map mergeMap) {
    return getPersistentContext().getIndexInOwner(entity, property, childObject, mergeMap);
  }

  @Override
  public LoadContexts getLoadContexts() {
    return getPersistentContext().getLoadContexts();
  }

  @Override
  public Object[] getNaturalIdSnapshot(Serializable id, EntityPersister persister) throws HibernateException {
    return getPersistentContext().getNaturalIdSnapshot(id, persister);
  }

  @Override
  public HashSet getNullifiableEntityKeys() {
    return getPersistentContext().getNullifiableEntityKeys();
  }

  @Override
  public Serializable getOwnerId(String entity, String property, Object childObject, Map mergeMap) {
    return getPersistentContext().getOwnerId(entity, property, childObject, mergeMap);
  }

  @Override
  public Object getProxy(EntityKey key) {
    return getPersistentContext().getProxy(key);
  }

  /**
   * The session is read from the inherited state. Every delegate created later is built on this
   * same session.
   */
  @Override
  public SessionImplementor getSession() {
    return super.getSession();
  }

  @Override
  public Serializable getSnapshot(PersistentCollection coll) {
    return getPersistentContext().getSnapshot(coll);
  }

  @Override
  public boolean hasNonReadOnlyEntities() {
    return getPersistentContext().hasNonReadOnlyEntities();
  }

  @Override
  public int incrementCascadeLevel() {
    return super.incrementCascadeLevel();
  }

  @Override
  public void initializeNonLazyCollections() throws HibernateException {
    getPersistentContext().initializeNonLazyCollections();
  }

  @Override
  public boolean isEntryFor(Object entity) {
    return getPersistentContext(entity).isEntryFor(entity);
  }

  /**
   * Flushing state is kept per delegate, so setFlushing and isFlushing agree only when both run
   * under the same thread context name.
   */
  @Override
  public boolean isFlushing() {
    return getPersistentContext().isFlushing();
  }

  @Override
  public boolean isPropertyNull(EntityKey ownerKey, String propertyName) {
    return getPersistentContext().isPropertyNull(ownerKey, propertyName);
  }

  @Override
  public boolean isStateless() {
    return getPersistentContext().isStateless();
  }

  @Override
  public Object narrowProxy(Object proxy, EntityPersister persister, EntityKey key, Object object)
      throws HibernateException {
    return getPersistentContext().narrowProxy(proxy, persister, key, object);
  }

  @Override
  public Object proxyFor(Object impl) throws HibernateException {
    return getPersistentContext().proxyFor(impl);
  }

  @Override
  public Object proxyFor(EntityPersister persister, EntityKey key, Object impl) throws HibernateException {
    return getPersistentContext().proxyFor(persister, key, impl);
  }

  /**
   * Routed by the value's context name when it is a ConsortiumEntity. reassociateProxy below uses
   * the thread's name instead.
   */
  @Override
  public boolean reassociateIfUninitializedProxy(Object value) throws MappingException {
    return getPersistentContext(value).reassociateIfUninitializedProxy(value);
  }

  @Override
  public void reassociateProxy(Object value, Serializable id) throws MappingException {
    getPersistentContext().reassociateProxy(value, id);
  }

  @Override
  public PersistentCollection removeCollectionHolder(Object array) {
    return getPersistentContext().removeCollectionHolder(array);
  }

  /**
   * Routed by the thread's name, not by entity. To remove an entity that was added under another
   * name, the thread must carry that name.
   */
  @Override
  public Object removeEntity(EntityKey key) {
    return getPersistentContext().removeEntity(key);
  }

  @Override
  public EntityEntry removeEntry(Object entity) {
    return getPersistentContext(entity).removeEntry(entity);
  }

  @Override
  public Object removeProxy(EntityKey key) {
    return getPersistentContext().removeProxy(key);
  }

  @Override
  public void replaceDelayedEntityIdentityInsertKeys(EntityKey oldKey, Serializable generatedId) {
    getPersistentContext().replaceDelayedEntityIdentityInsertKeys(oldKey, generatedId);
  }

  /**
   * Status changes go to the thread's current context, even though the entry may have been created
   * in the entity's own context.
   */
  @Override
  public void setEntryStatus(EntityEntry entry, Status status) {
    getPersistentContext().setEntryStatus(entry, status);
  }

  @Override
  public void setFlushing(boolean flushing) {
    getPersistentContext().setFlushing(flushing);
  }

  @Override
  public void setReadOnly(Object entity, boolean readOnly) {
    getPersistentContext().setReadOnly(entity, readOnly);
  }

  @Override
  public Object unproxy(Object maybeProxy) throws HibernateException {
    return getPersistentContext().unproxy(maybeProxy);
  }

  @Override
  public Object unproxyAndReassociate(Object maybeProxy) throws HibernateException {
    return getPersistentContext().unproxyAndReassociate(maybeProxy);
  }

  @Override
  public PersistentCollection useUnownedCollection(CollectionKey key) {
    return getPersistentContext().useUnownedCollection(key);
  }

  /**
   * Returns a live key-set view of the map. Names added later appear in it, and removing a name
   * from it drops the matching delegate.
   */
  public Collection<String> getContextNames() {
    return persistentContexts.keySet();
  }

  /**
   * Shortcut that routes by the thread's current context name.
   */
  private StatefulPersistenceContext getPersistentContext() {
    return getPersistentContext((String)null);
  }

  /**
   * Non-ConsortiumEntity objects, null, and entities whose context name is null all fall back to
   * the thread's name.
   */
  private StatefulPersistenceContext getPersistentContext(Object entity) {
    String contextName = null;
    if (entity != null && entity instanceof ConsortiumEntity) {
      contextName = ((ConsortiumEntity)entity).getContextName();
    }
    return getPersistentContext(contextName);
  }

  /**
   * Central lookup. A null name is replaced by UserContext.getMyContextName(), and an unknown name
   * gets a fresh StatefulPersistenceContext on this session, stored for reuse. Example: the first
   * call with X creates and stores X's context, and a second call with X returns that same
   * instance.
   */
  private StatefulPersistenceContext getPersistentContext(String contextName) {
    if (contextName == null) {
      contextName = UserContext.getMyContextName();
    }
    StatefulPersistenceContext context = persistentContexts.get(contextName);
    if (context == null) {
      context = new StatefulPersistenceContext(super.getSession());
      persistentContexts.put(contextName, context);
    }
    return context;
  }
}
