/*
 * Persists a textbook publisher whose name is cut to 150 characters and paired with a derived sort
 * key. An optional state publisher id separates district-local publishers (id null) from ones
 * linked to a state record. The static finders run named queries that match on the sort key or the
 * state id, and they build the key with the same helper that setName uses, so stored and searched
 * keys agree. Creation goes through EJBHelper.create, and the persist, update and remove callbacks
 * invalidate cached BibMaster entries that point at this publisher.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.QueryParam;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostRemove;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries( { 
  // Matches only publishers with no state publisher id, and the companion query below matches the
  // same key among publishers that have one.
  @NamedQuery(name = "Publisher.findByNameInDistrict", query = " FROM Publisher WHERE NameSortKey =:nameSortKey AND StatePublisherID IS NULL "),
  @NamedQuery(name = "Publisher.findStatePublisherByNameInDistrict", query = " FROM Publisher WHERE NameSortKey =:nameSortKey AND StatePublisherID IS NOT NULL"),
  @NamedQuery(name = "Publisher.findByStatePublisherID", query = " FROM Publisher WHERE StatePublisherID =:statePublisherID"),
  @NamedQuery(name = "Publisher.findByAll", query = " FROM Publisher ORDER BY NameSortKey")
  } )
@Entity
@org.hibernate.annotations.Entity
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = {@Parameter(name="seqName", value="sPublisherID")}
  )
public class Publisher extends ConsortiumEntity
implements Serializable {
  private static final DestinyLogger logger = new DestinyLogger("publisher", Publisher.class);
  
  @Id
  @GeneratedValue(generator="HibernateSequenceCache")
  private Long publisherID;
  private String name;
  private String nameSortKey;
  private Long statePublisherID;
  
  public Long getPublisherID() {
    return publisherID;
  }
  public void setPublisherID(Long publisherID) {
    this.publisherID = publisherID;
  }
  public String getNameSortKey() {
    return nameSortKey;
  }
  public void setNameSortKey(String nameSortKey) {
    this.nameSortKey = nameSortKey;
  }
  public Long getStatePublisherID() {
    return statePublisherID;
  }
  public void setStatePublisherID(Long statePublisherID) {
    this.statePublisherID = statePublisherID;
  }
  public String getName() {
    return name;
  }
  // Truncates to 150 characters before storing, so the name and its sort key come from the same
  // text, and a sort key that StringHelper.isEmpty reports as empty is stored as null.
  public void setName(String name) {
    final String shortName = StringHelper.leftMost(name, 150);
    this.name = shortName;
    final String sortKey = makeNameSortKey(shortName);
    if(StringHelper.isEmpty(sortKey))
    {
      setNameSortKey(null);
    }
    else
    {
      setNameSortKey(sortKey);
    }
  }
  
  // Truncates before building the key, so a finder given an untruncated name produces the same key
  // that setName stored for it.
  private static String makeNameSortKey(final String name)
  {
    final String truncated = StringHelper.leftMost(name, 150);
    return StringHelper.makeSortKey(truncated, 150);
  }
  
  public PublisherVO getPublisherValue() throws BaseException {
    PublisherVO vo = PublisherVO.getInstance();
    vo.initialize(this);
    return vo;
  }
  
  
  public void setPublisherValue(PublisherVO publisherVO) throws BaseException {
   publisherVO.merge(this);
  }
  
  public static Publisher findByNameInDistrict(final String name)
  throws FinderException
  {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    // The key is built from the raw name the same way setName builds it, so callers pass names as
    // the user typed them.
    vals.put("nameSortKey", makeNameSortKey(name));
    return (Publisher) EJBHelper.find("Publisher.findByNameInDistrict", vals);
  }
  
  public static Publisher findStatePublisherByNameInDistrict(final String name)
  throws FinderException
  {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("nameSortKey", makeNameSortKey(name));
    return (Publisher) EJBHelper.find("Publisher.findStatePublisherByNameInDistrict", vals);
  }
  
  public static Publisher findByStatePublisherID(final Long statePublisherID)
  throws FinderException
  {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("statePublisherID", statePublisherID);
    return (Publisher) EJBHelper.find("Publisher.findByStatePublisherID", vals);
  }
  
  public static Collection<Publisher> findByAll()
  {
    // With an empty parameter array, the query returns every publisher ordered by sort key.
    return (Collection<Publisher>) EJBHelper.findAll("Publisher.findByAll", new QueryParam[] {});
  }

// Any failure in setName or the insert is wrapped in a CreateException that carries only the
// message text, and the exit log is skipped in that case.
public static Publisher create(String name) throws CreateException {
  logger.logEnter("ejbCreate");
  Publisher pub = new Publisher();
  try {
    pub.setName(name);
    pub.setStatePublisherID(null);
    pub = EJBHelper.create(pub);
  }
  catch(Exception ex) {
    throw new CreateException("Failed to create Publisher: " + ex.getMessage());
  }
  logger.logExit("ejbCreate");
  return pub;
}

// Works like the single-argument create but links the new row to the given state publisher id,
// which places it in the results of the state-side finders.
public static Publisher create(String name, Long StatePublisherID) throws CreateException {
  logger.logEnter("ejbCreate");
  Publisher pub = new Publisher();
  try {
    pub.setName(name);
    pub.setStatePublisherID(StatePublisherID);
    pub = EJBHelper.create(pub);
  }
  catch(Exception ex) {
    throw new CreateException("Failed to create Publisher: " + ex.getMessage());
  }
  logger.logExit("ejbCreate");
  return pub;
}

// After removal, drops cached BibMaster entries that referenced this publisher.
@PostRemove
private void postRemove()
{
  logger.logEnter("postRemove");
  invalidateBibMasters();
  logger.logExit("postRemove");
}

// Runs before insert and before update, so cached BibMaster entries that reference this publisher
// are dropped whenever it changes.
@PrePersist
@PreUpdate
private void prePersistPreUpdate()
{
  logger.logEnter("prePersistPreUpdate");
  invalidateBibMasters();
  logger.logExit("prePersistPreUpdate");
}

// Selects the ids of BibMaster rows whose textbookPublisherID equals this id and asks EJBHelper to
// invalidate their cache entries. A BaseException is only logged, so the persist, update or delete
// still goes ahead, and the connection is closed without throwing.
private void invalidateBibMasters()
{
  PooledConnection conn = null;
  try
  {
    conn = new PooledConnection();
    EJBHelper.invalidateEntityCache(conn,
        BibMaster.class,
        "SELECT bibID FROM BibMaster WHERE textbookPublisherID = " +  this.getPublisherID());
  }
  catch(BaseException bex)
  {
    logger.error("Unable to invalidate BibMaster cache.", bex);
  }
  finally
  {
    DbUtilCommon.closeNoThrow(conn);
  }
}

public void remove() throws RemoveException {
  EJBHelper.delete(this);
}

public static Publisher findByPrimaryKey(Long key) throws FinderException {
  return (Publisher)EJBHelper.findByPK(Publisher.class, key);
}

// getPrimaryKey and getPK both expose publisherID, the first typed as Long and the second as
// Serializable.
public Long getPrimaryKey() {
  return getPublisherID();
}

public Serializable getPK() {
  return getPublisherID();
}
}
