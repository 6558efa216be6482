/*
 * Persists one exclusion row, identified by excludeID, that ties a site ID and an integer DCPI
 * user type to a collection GUID. The static create method copies a value object's fields onto a
 * fresh entity with vo.merge and hands it to EJBHelper.create, which assigns excludeID from the
 * sExcludedDcpiCollectionID sequence. The finders run the named queries declared on the class with
 * a parameter map, and each returns its rows ordered by ExcludeID. getVO goes the other way,
 * filling a blank VO from the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "ExcludedDcpiCollection")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sExcludedDcpiCollectionID") })
@NamedQueries({
      // Parameter names in these queries (siteID, dcpiUserType) must match the keys that the
      // finder methods put into their maps.
      @NamedQuery(name = "ExcludedDcpiCollection.findByAll", query = "FROM ExcludedDcpiCollection sdj ORDER BY ExcludeID"),
      @NamedQuery(name = "ExcludedDcpiCollection.findBySiteID", query = "FROM ExcludedDcpiCollection WHERE siteID= :siteID ORDER BY ExcludeID"),
      @NamedQuery(name = "ExcludedDcpiCollection.findBySiteAndUserType", query = "FROM ExcludedDcpiCollection WHERE siteID= :siteID and dcpiUserType= :dcpiUserType ORDER BY ExcludeID"), })
public class ExcludedDcpiCollection extends ConsortiumEntity implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final DestinyLogger logger = new DestinyLogger("excludedDcpiCollection", ExcludedDcpiCollection.class);

   @Id
   @GeneratedValue(generator = "HibernateSequenceCache")
   private Long excludeID;

   private Long siteID;

   private int dcpiUserType;

   private String collectionGuid;

   @Override
   public Serializable getPK()
   {
      return excludeID;
   }

   @Override
   public Long getPrimaryKey()
   {
      return excludeID;
   }

   // Returns the instance given back by EJBHelper.create, not the local object, so callers should
   // use the return value when they read the generated excludeID.
   public static ExcludedDcpiCollection create(ExcludedDcpiCollectionVO vo) throws BaseException
   {
      ExcludedDcpiCollection sdj = new ExcludedDcpiCollection();
      vo.merge(sdj);
      sdj = EJBHelper.create(sdj);
      return sdj;
   }

   public static ExcludedDcpiCollection findByPrimaryKey(Long pk) throws FinderException
   {
      return EJBHelper.findByPK(ExcludedDcpiCollection.class, pk);
   }

   public static Collection<ExcludedDcpiCollection> findByAll()
   {
      HashMap<String, Object> vals = new HashMap<String, Object>(0);
      return EJBHelper.findAll("ExcludedDcpiCollection.findByAll", vals);
   }

   // The int user type is boxed to an Integer in the map; rows must match both the site and the
   // user type exactly.
   public static Collection<ExcludedDcpiCollection> findBySiteIDAndUserType(Long siteID, int dcpiUserType)
   {
      HashMap<String, Object> vals = new HashMap<String, Object>(0);
      vals.put("siteID", siteID);
      vals.put("dcpiUserType", dcpiUserType);
      return EJBHelper.findAll("ExcludedDcpiCollection.findBySiteAndUserType", vals);
   }

   // Returns every user type for the site; a null siteID is still bound as a parameter rather than
   // dropped from the query.
   public static Collection<ExcludedDcpiCollection> findBySiteID(Long siteID)
   {
      HashMap<String, Object> vals = new HashMap<String, Object>(0);
      vals.put("siteID", siteID);
      return EJBHelper.findAll("ExcludedDcpiCollection.findBySiteID", vals);
   }

   public void remove() throws RemoveException
   {
      EJBHelper.delete(this);
   }

   // Builds an empty VO through EJBHelper; getVO(join) then fills it with vo.initialize, so both
   // VO getters share this one construction path.
   public static ExcludedDcpiCollectionVO getBlankVO()
   {
      return (ExcludedDcpiCollectionVO) EJBHelper.getVO(ExcludedDcpiCollectionVO.class);
   }

   public static ExcludedDcpiCollectionVO getVO(ExcludedDcpiCollection join)
   {
      ExcludedDcpiCollectionVO vo = getBlankVO();
      vo.initialize(join);
      return vo;
   }

   public ExcludedDcpiCollectionVO getVO()
   {
      return getVO(this);
   }

   public Long getExcludeID()
   {
      return excludeID;
   }

   public void setExcludeID(Long excludeID)
   {
      this.excludeID = excludeID;
   }

   public Long getSiteID()
   {
      return siteID;
   }

   public void setSiteID(Long siteID)
   {
      this.siteID = siteID;
   }

   public int getDcpiUserType()
   {
      return dcpiUserType;
   }

   public void setDcpiUserType(int dcpiUserType)
   {
      this.dcpiUserType = dcpiUserType;
   }

   public String getCollectionGuid()
   {
      return collectionGuid;
   }

   public void setCollectionGuid(String collectionGuid)
   {
      this.collectionGuid = collectionGuid;
   }

}
