/*
 * Stateless session bean that reads, queries, persists, merges, removes, locks and evicts
 * PatronType rows through a JPA EntityManager and a Hibernate Session, switching the UserContext
 * context name partway through many operations and reporting what the persistence layer then sees
 * (contains, isDirty, the reloaded row, a raw JDBC read). Some methods save the caller's context
 * name and restore it in a finally block, others leave the new context set on return, and
 * performScript and modifyAndFlush reset it to the default district context, so callers must know
 * which kind they invoke. performScript replays a list of Event commands, each in its own context,
 * and returns the IDs of the rows it added.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.ejb.HibernateUtilFacadeBean;
import com.lanvalix.fsc.destiny.util.ejb.HibernateUtilFacadeLocal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import junit.framework.Assert;

import org.hibernate.ReplicationMode;
import org.hibernate.Session;

/**
 * Both injected persistence handles are shared by every method; a method works through one or the
 * other, and the session-only operations (replicate, update, evict, isDirty, save, saveOrUpdate,
 * disconnect) go through session.
 */
@Stateless
public class HibernateConsortiumValidatorBean extends SessionBase implements
  HibernateConsortiumValidatorLocal, HibernateConsortiumValidator {

  /**
   * JPA entity manager bound to the unit named "default"; used for find, getReference, persist,
   * merge, remove, lock, refresh, contains and queries.
   */
  @PersistenceContext(unitName="default")
  private EntityManager manager;

  /**
   * Hibernate Session injected from a separately named unit, used where an operation has no
   * EntityManager equivalent.
   */
  @PersistenceContext(unitName="XXXentity-ejb3.jar#default")
  private Session session;

  @Override
  public PatronType lookupPatronType(Long patronTypeID) {
    // Under JPA, find returns null when no row has this ID.
    return manager.find(PatronType.class, patronTypeID);
  }

  @Override
  public void replicatePatronType(PatronType patronType,
    ReplicationMode replicationMode) {
    // Hibernate replicate copies the given object's state into the database, and the
    // ReplicationMode decides what happens when a row with that ID already exists.
    session.replicate(patronType, replicationMode);
  }

  @Override
  public PatronType lookupPatronTypeProxyAtDifferentContext(Long patronTypeID,
    String contextName) {
    // The caller's context name is saved so the finally block can put it back even if the lookup
    // throws.
    String oldContext = UserContext.getMyContextName();
    PatronType pt = null;
    try {
      UserContext.setMyContextName(contextName);
      pt = lookupPatronTypeProxy(patronTypeID);
    }
    finally {
      UserContext.setMyContextName(oldContext);
    }
    // The proxy is touched only after the original context is back in place.
    pt.getPatronTypeID();
    return pt;
  }

  @Override
  public PatronType queryPatronTypeSingleResult(String sql) {
    Query query = manager.createQuery(sql);
    // Under JPA, getSingleResult throws NoResultException for zero rows and
    // NonUniqueResultException for more than one.
    return (PatronType) query.getSingleResult();
  }

  @Override
  public PatronType queryPatronTypeNamedQuerySingleResult(String name,
    String[] names, Object[] values) {
    Query query  = manager.createNamedQuery(name);
    // names and values are parallel arrays: names {"id"} with values {5L} binds :id to 5; extra
    // values are ignored, and a shorter values array throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < names.length; ++i) {
      query.setParameter(names[i], values[i]);
    }
    return (PatronType) query.getSingleResult();
  }

  @Override
  public Collection<PatronType> queryPatronTypeNamedQuery(String name,
    String[] names, Object[] values) {
    Query query  = manager.createNamedQuery(name);
    for (int i = 0; i < names.length; ++i) {
      query.setParameter(names[i], values[i]);
    }
    // The untyped result list is returned as a PatronType collection without any element check.
    return query.getResultList();
  }

  @Override
  public Collection<PatronType> queryPatronTypes(String sql) {
    Query query = manager.createQuery(sql);
    return query.getResultList();
  }

  @Override
  public PatronType queryPatronTypeNativeQuerySingleResult(String sql) {
    // Native SQL whose columns are mapped onto PatronType entities.
    Query query = manager.createNativeQuery(sql, PatronType.class);
    return (PatronType) query.getSingleResult();
  }

  @Override
  public Collection<PatronType> queryPatronTypeNativeQuery(String sql) {
    Query query = manager.createNativeQuery(sql, PatronType.class);
    return query.getResultList();
  }

  @Override
  public PatronType lookupPatronTypeProxy(Long patronTypeID) {
    // getReference may return an uninitialized proxy, so a missing row can surface as
    // EntityNotFoundException only when the proxy is first used.
    return manager.getReference(PatronType.class, patronTypeID);
  }

  @Override
  public PatronType lookupPatronTypeAtDifferentContext(Long patronTypeID,
    String contextName) {
    String oldContext = UserContext.getMyContextName();
    PatronType pt = null;
    try {
      UserContext.setMyContextName(contextName);
      pt = lookupPatronType(patronTypeID);

    }
    finally {
      UserContext.setMyContextName(oldContext);
    }
    return pt;
  }
  
  /**
   * Returns the container-managed instance registered for this bean class, not this object.
   */
  public HibernateConsortiumValidator lookup() {
    return (HibernateConsortiumValidator)EJBFactory.lookup
      (HibernateConsortiumValidatorBean.class);
  }

  @Override
  public List<String> getPatronTypeNamesInEveryDatabase(Long patronTypeID) {
    
    // Holds one description per district context, in the order of the context array.
    List<String> patronTypes = new ArrayList<String>();
    ContextManager contextManager = ContextManager.getContextManager();
    DistrictContext [] contexts = contextManager.getDistrictContextArray();
    
    for (int i = 0; i < contexts.length; ++i) {
      // The district context is set on the thread's UserContext and is not restored, so the last
      // district stays active after return; a district whose find returns null makes the next line
      // throw NullPointerException.
      UserContext.getMyThreadUserContext().setDistrictContext(contexts[i]);
      PatronType patronType = manager.find(PatronType.class, patronTypeID);
      patronTypes.add(patronType.getPatronTypeDescription());
    }
    
    return patronTypes;
  }
  
  @Override
  public PatronType addPatronType(PatronType patronType) {
    manager.persist(patronType);
    return patronType;
  }

  @Override
  public PatronType [] addOrUpdatePatronTypes
  (PatronType [] patronTypes, String ... contextNames) {
    
    // Mismatched lengths fail with a JUnit assertion error before anything is persisted.
    Assert.assertEquals("wrong number of patron types and context names",
      patronTypes.length, contextNames.length);
    
    // Entity i is persisted under context name i, and the last context name stays set; empty
    // arrays persist nothing.
    for (int i = 0; i < contextNames.length; ++i) {
      UserContext.setMyContextName(contextNames[i]);
      addPatronType(patronTypes[i]);
    }
    
    return patronTypes;
  }
  
  @Override
  public PatronType addPatronTypeAndChangeContext
  (PatronType patronType, String contextName) {
    PatronType pt = addPatronType(patronType);
    // The context switch happens after persist and is left in effect for the caller.
    UserContext.setMyContextName(contextName);
    return pt;
  }
  
  @Override
  public PatronType updatePatronType
  (PatronType patronType) {
    // merge's managed copy is discarded and the argument is returned, so a detached argument stays
    // detached.
    manager.merge(patronType);
    return patronType;
  }
  
  @Override
  public PatronType updatePatronTypeSession
  (PatronType patronType) {
    session.update(patronType);
    return patronType;
  }
  
  @Override
  public void updatePatronTypes
  (PatronType ... patronTypes) {
    for (int i = 0; i < patronTypes.length; ++i) {
      updatePatronType(patronTypes[i]);
    }
  }
  
  @Override
  public void deletePatronType(Long patronTypeID) {
    PatronType patronType = lookupPatronType(patronTypeID);
    manager.remove(patronType);
  }
  
  @Override
  public void deletePatronType(PatronType patronType) {
    manager.remove(patronType);
  }
  
  @Override
  public Long persistPatronTypeChangeContextAndModify
  (PatronType pt, String contextName, String newDescription) {
    // Persisting first makes pt managed, so the description change made after the context switch
    // is tracked by the same persistence context.
    addPatronType(pt);
    UserContext.setMyContextName(contextName);
    pt.setPatronTypeDescription(newDescription);
    return pt.getPatronTypeID();
  }

  @Override
  public void loadPatronTypeChangeContextAndModify
  (Long patronTypeID, String contextName, String newDescription) {
    PatronType pt = lookupPatronType(patronTypeID);
    UserContext.setMyContextName(contextName);
    pt.setPatronTypeDescription(newDescription);
  }

  @Override
  public String getContextName() {
    return UserContext.getMyContextName();
  }

  @Override
  public String testAutoFlushActions(
    String modifyContextName,
    Long modifyPatronTypeID,
    String modifyDescription,
    String queryContextName,
    Long queryPatronTypeID) throws BaseException {
    
    Connection conn = null;
    String result = null;
    
    try {
      conn = new PooledConnection();
      UserContext.setMyContextName(modifyContextName);
      // The entity is changed but not flushed, leaving a pending update.
      PatronType pt = manager.find(PatronType.class, modifyPatronTypeID);
      pt.setPatronTypeDescription(modifyDescription);
      UserContext.setMyContextName(queryContextName);
      // Running a query, here under a different context, may make the persistence layer flush the
      // pending change first.
      Query query = manager.createQuery
        ("FROM PatronType AS pt WHERE pt.patronTypeID = " + queryPatronTypeID);
      query.getResultList();
      UserContext.setMyContextName(modifyContextName);
      // The description is read back through a separate pooled connection in the modify context,
      // so the result shows what that connection sees of the pending change.
      result = DbUtil.getQueryString(
        conn, 
        "SELECT PatronTypeDescription FROM PatronType " +
        "WHERE PatronTypeID = " + modifyPatronTypeID);
    }
    catch (SQLException ex) {
      // JDBC failures are wrapped in BaseException; the connection is closed in finally either
      // way.
      throw new BaseException("Failed to test auto-flush actions", ex);
    }
    finally {
      DbUtil.closeNoThrow(conn);
    }
    
    return result;
  }

  @Override
  public boolean makePersistentAndValidateDifferentContext
  (PatronType pt, String contextName) {
    // The managed copy returned by merge replaces pt so contains checks the instance actually held
    // by the manager.
    pt = manager.merge(pt);
    UserContext.setMyContextName(contextName);
    return manager.contains(pt);
  }
  
  @Override
  public boolean findPatronTypeAndValidateDifferentContext
  (Long patronTypeID, String contextName) {
    PatronType pt = manager.find(PatronType.class, patronTypeID);
    UserContext.setMyContextName(contextName);
    return manager.contains(pt);
  }

  @Override
  public boolean createPatronTypeAndValidateDifferentContext
  (PatronType patronType, String contextName) {
    manager.persist(patronType);
    UserContext.setMyContextName(contextName);
    return manager.contains(patronType);
  }

  @Override
  public PatronType modifyEvictAndUpdate(
    Long patronTypeID, String description, String evictContext)
    throws Exception {

    Connection conn = null;
    String prevContext = UserContext.getMyContextName();

    try {

      conn = new PooledConnection();
      PatronType patronType = manager.find(PatronType.class, patronTypeID);
      // The managed entity gets a fixed in-memory description while the JDBC update below writes
      // the caller's description straight to the row, so entity and row differ.
      patronType.setPatronTypeDescription("boo");

      // quotes are doubled so the description stays a single SQL literal
      DbUtil.executeUpdate(
        conn, 
        "UPDATE PatronType SET PatronTypeDescription = N'" 
          + String.valueOf(description).replace("'", "''") + "' "
          + "WHERE PatronTypeID = " + patronTypeID);

      HibernateUtilFacadeLocal facade =
        (HibernateUtilFacadeLocal)
        EJBFactory.lookup(HibernateUtilFacadeBean.class);
      
      // The cache entry for this class and ID is dropped so a later load cannot be served from it.
      facade.invalidateEntityCache(
        PatronType.class.getName(), patronType.getPatronTypeID());

      UserContext.setMyContextName(evictContext);
      // Eviction happens under evictContext; after it, the find outside the finally block cannot
      // reuse this instance from the session and loads the entity again.
      session.evict(patronType);

    }
    finally {
      DbUtil.closeNoThrow(conn);
      UserContext.setMyContextName(prevContext);
    }
    return manager.find(PatronType.class, patronTypeID);
  }

  @Override
  public PatronType modifyAndRefresh
  (Long patronTypeID, String description, String replicateContext) {
    
    String prevContext = UserContext.getMyContextName();
    PatronType patronType = null;

    try {
      patronType = manager.find(PatronType.class, patronTypeID);
      patronType.setPatronTypeDescription(description);
      UserContext.setMyContextName(replicateContext);
      // refresh overwrites the in-memory description with the database state under
      // replicateContext, discarding the change just made.
      manager.refresh(patronType);
    }
    finally {
      UserContext.setMyContextName(prevContext);
    }
    
    // The context is restored before return, but the returned entity reflects the refresh.
    return patronType;
  }

  @Override
  public PatronType saveOrUpdatePatronType(PatronType patronType) {
    session.saveOrUpdate(patronType);
    return patronType;
  }

  @Override
  public PatronType savePatronType(PatronType patronType) {
    session.save(patronType);
    return patronType;
  }
  
  @Override
  public void lockpatronType
  (Long patronTypeID, LockModeType lockModeType, long lockHoldMillis) {
    PatronType patronType = lookupPatronType(patronTypeID);
    manager.lock(patronType, lockModeType);
    // The lock is held by sleeping; an interrupt is swallowed and only ends the wait early.
    try { Thread.sleep(lockHoldMillis); } catch (InterruptedException ex) {}
  }

  @Override
  public void lockpatronTypeInContext
  (Long patronTypeID, LockModeType lockModeType,
   long lockHoldMillis, String contextName) {
    PatronType patronType = lookupPatronType(patronTypeID);
    // The entity is loaded in the current context but locked after switching to contextName.
    UserContext.setMyContextName(contextName);
    manager.lock(patronType, lockModeType);
    try { Thread.sleep(lockHoldMillis); } catch (InterruptedException ex) {}
  }

  @Override
  public boolean checkIsDirty(Long patronTypeID, String description,
    String contextName) {
    PatronType patronType = manager.find(PatronType.class, patronTypeID);
    UserContext.setMyContextName(contextName);
    patronType.setPatronTypeDescription(description);
    // isDirty reports whether the session holds changes not yet flushed, checked after the context
    // switch.
    return session.isDirty();
  }

  @Override
  public void modifyAndFlush
  (String context1, Long patronTypeID1, String description1,
   String context2, Long patronTypeID2, String description2) {

    UserContext.setMyContextName(context1);
    PatronType patronType = manager.find(PatronType.class, patronTypeID1);
    patronType.setPatronTypeDescription(description1);
    // Both modified entities stay managed by the same persistence context, so the single flush
    // below writes both changes.
    UserContext.setMyContextName(context2);
    patronType = manager.find(PatronType.class, patronTypeID2);
    patronType.setPatronTypeDescription(description2);
    // The flush runs under the default district context, whatever context was active on entry.
    UserContext.setMyContextName(
      ContextManager.getContextManager().
      getDefaultDistrictContext().getContextName());
    manager.flush();
    
  }

  @Override
  public void serializeHibernateSession
  (String contextName,
   Long patronTypeID,
   String newDescription) throws Exception {
    
    //modify lived session
    String oldContext = UserContext.getMyContextName();
    try {
      UserContext.setMyContextName(contextName);
      PatronType pt = lookupPatronType(patronTypeID);
      pt.setPatronTypeDescription(newDescription);
      // The context is restored before serializing; the finally block restores it again in case of
      // failure.
      UserContext.setMyContextName(oldContext);
  
      //serialize session
      Connection conn = session.disconnect();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(session);
      oos.close();
  
      ByteArrayInputStream bis = new
        ByteArrayInputStream(bos.toByteArray());
      ObjectInputStream ois = new
        ObjectInputStream(bis);
      // Deserializing yields a new Session object that carries the pending description change.
      Session foundSession = (Session) ois.readObject();
  
      //open the session to check for modified objects
      session.clear();
      foundSession.reconnect(conn);
      foundSession.flush();
    }

    finally {
      UserContext.setMyContextName(oldContext);
    }
  }

  @Override
  public List<Long> performScript(Event ... events) {

    List<Long> added = new ArrayList<Long>();
    
    // Events run in array order, each under its own context name; for example, Add("a","x")
    // followed by Update("b",7L,"y") inserts one row in context a, changes row 7 in context b, and
    // returns a one-element list.
    for (int i = 0; i < events.length; ++i) {
      
      Event event = events[i];
      UserContext.setMyContextName(event.contextName);

      PatronType pt = null;
      
      switch (event.type) {
        case Event.REMOVE:
          pt = manager.find(PatronType.class, event.patronTypeID);
          manager.remove(pt);
          break;
        case Event.UPDATE:
          pt = manager.find(PatronType.class, event.patronTypeID);
          pt.setPatronTypeDescription(event.description);
          // pt is already managed after find, so persist adds nothing beyond the tracked change.
          manager.persist(pt);
          break;
        case Event.ADD:
          pt = new PatronType();
          pt.setPatronTypeDescription(event.description);
          manager.persist(pt);
          // Only ADD events contribute IDs, in event order; the ID is read right after persist.
          added.add(pt.getPatronTypeID());
          break;
        default:
          // An unknown event type is skipped without error.
          break;
      }

    }

    // The default district context is set on return, not the context active before the call.
    UserContext.setMyContextName(
      ContextManager.getContextManager().
      getDefaultDistrictContext().getContextName());
    
    return added;
  }
  
  /**
   * Serializable command consumed by performScript; the private constructor forces use of the
   * factory methods, and fields a given type does not use stay null.
   */
  public static final class Event implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized events readable as long as the field layout is
     * unchanged.
     */
    public static final long serialVersionUID = 1L;
    
    /**
     * These values select the branch of performScript's switch.
     */
    public static final int ADD = 0;
    public static final int UPDATE = 1;
    public static final int REMOVE = 2;
    public String contextName;
    public int type;
    public Long patronTypeID;
    public String description;
    
    private Event(){}
    
    public static Event Add(String contextName, String description) {
      Event event = new Event();
      event.type = ADD;
      event.contextName = contextName;
      event.description = description;
      return event;
    }
    
    public static Event Remove(String contextName, Long patronTypeID) {
      Event event = new Event();
      event.type = REMOVE;
      event.contextName = contextName;
      event.patronTypeID = patronTypeID;
      return event;
    }
    
    public static Event Update
    (String contextName, Long patronTypeID, String description) {
      Event event = new Event();
      event.type = UPDATE;
      event.contextName = contextName;
      event.patronTypeID = patronTypeID;
      event.description = description;
      return event;
    }
  }
  
}
