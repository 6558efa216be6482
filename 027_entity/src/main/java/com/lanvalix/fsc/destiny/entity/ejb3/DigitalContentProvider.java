/*
 * A persisted digital content provider with a generated id, display data, a version number, and
 * flags for custom and needs-updating. It is cached at two levels: Hibernate's transactional
 * second-level cache and an EntityCache of type MEDIUM. setName always re-derives a 300-character
 * sort key, and findByName builds its parameter with the same limit so they match. Providers are
 * created, updated and removed through VOs or ids via EJBHelper. Equality and hashing use content
 * fields, not the id.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.QueryParam;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * With dynamicUpdate, Hibernate's UPDATE statements include only the columns that changed.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache",
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = {
  @Parameter(name = "seqName", value = "sDigitalContentProviderID") })
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.MEDIUM)
@Table(name = "DigitalContentProvider")
@NamedQueries({
  // This lists either custom or non-custom providers, depending on the flag, ordered by sort key.
  @NamedQuery (
      name = "DigitalContentProvider.findAllProviders",
      query = "FROM DigitalContentProvider WHERE custom = :custom ORDER BY NameSortKey"
  ),
  @NamedQuery (
      name = "DigitalContentProvider.findByName",
      query = "FROM DigitalContentProvider WHERE nameSortKey = :nameSortKey "
  )
})
public class DigitalContentProvider extends ConsortiumEntity 
{
  private static final long serialVersionUID = 1L;
  
  @Id
  @GeneratedValue(generator ="HibernateSequenceCache") 
  private Long digitalContentProviderID;
  
  private String name;
  private String nameSortKey;
  private String iconPathSmall;
  private String iconPathLarge;
  private int versionID;
  private boolean custom;
  private String description;
  private String url;
  private boolean needsUpdating;
  
  // Any exception from merging or persisting is rethrown as CreateException carrying the full
  // stack trace text.
  public static DigitalContentProvider create(DigitalContentProviderVO vo) throws CreateException {
    DigitalContentProvider provider = new DigitalContentProvider();
    try {
        vo.merge(provider);
        provider = EJBHelper.create(provider);
        return provider;
    } catch (Exception ex) {
      throw new CreateException("Unable to create DigitalContentProvider.\r\n" + 
          StringHelper.stackTraceToString(ex));
    }
  }
  
  // The FinderException is swallowed, so removing an id that has no row returns normally without
  // deleting anything.
  public static void remove(Long digitalContentProviderID) throws RemoveException {
    try {
      DigitalContentProvider dcp = findByPrimaryKey(digitalContentProviderID);
      EJBHelper.delete(dcp);
    } catch(FinderException ex) {
      //ignore
    }
  }
  
  public static DigitalContentProvider findByPrimaryKey(Long digitalContentProviderID) throws FinderException {
    return (DigitalContentProvider)EJBHelper.findByPK(DigitalContentProvider.class, digitalContentProviderID);
  }
  
  // EJBHelper.findAll returns a raw collection, and the unchecked warning covers its use as a
  // typed one.
  @SuppressWarnings({"unchecked"})
  public static Collection<DigitalContentProvider> findAllProviders(boolean custom) {
    return EJBHelper.findAll("DigitalContentProvider.findAllProviders", 
        new QueryParam[] { new QueryParam("custom", Boolean.valueOf(custom)) });
  }
  
  // Uses the same 300-character limit as setNameSortKey so the generated key equals the stored
  // one.
  public static DigitalContentProvider findByName(String name)
    throws FinderException 
  {
    String sortKey = StringHelper.makeSortKey(name, 300);
    return (DigitalContentProvider) EJBHelper.find("DigitalContentProvider.findByName", 
        new QueryParam[] { new QueryParam("nameSortKey", sortKey)} );
  }

  public DigitalContentProviderVO getDigitalContentProviderVO() throws BaseException 
  {
    DigitalContentProviderVO vo = 
      (DigitalContentProviderVO) EJBHelper.getVO(DigitalContentProviderVO.class);
    vo.initialize(this);
    return vo;
  }

  // The hash covers name, both icon paths, description and url; the id, version and flags are left
  // out. For example, with all five fields null, result goes 1, 32, 1024, 32768, 1048576,
  // 33554432.
  @Override
  public int hashCode() {
    final int prime = 32;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((iconPathSmall == null) ? 0 : iconPathSmall.hashCode());
    result = prime * result + ((iconPathLarge == null) ? 0 : iconPathLarge.hashCode());
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    return result;
  }

  // Compares name, both icon paths, context name, description, url and needsUpdating. The id,
  // versionID and custom are not compared. The instanceof check lets a subclass instance be equal.
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof DigitalContentProvider))
      return false;
    DigitalContentProvider bst = (DigitalContentProvider)obj;
    if(!ObjectHelper.equals(this.name, bst.name))
      return false;
    if(!ObjectHelper.equals(this.iconPathSmall, bst.iconPathSmall))
      return false;
    if(!ObjectHelper.equals(this.iconPathLarge, bst.iconPathLarge))
      return false;
    if(!ObjectHelper.equals(this.getContextName(), bst.getContextName())) {
      return false;
    }
    if(!ObjectHelper.equals(this.getDescription(), bst.getDescription())) {
      return false;
    }
    if(!ObjectHelper.equals(this.getUrl(), bst.getUrl())) {
      return false;
    }
    if(this.isNeedsUpdating() != bst.isNeedsUpdating()) {
      return false;
    }
    
    return true;
  }
  
  public Long getDigitalContentProviderID() {
    return digitalContentProviderID;
  }

  public String getName() {
    return name;
  }

  // Every name change recomputes the sort key, which keeps the two in step.
  public void setName(String name) {
    this.name = name;
    setNameSortKey(name);
  }

  public String getIconPathSmall() {
    return iconPathSmall;
  }

  public void setIconPathSmall(String iconPathSmall) {
    this.iconPathSmall = iconPathSmall;
  }

  public String getIconPathLarge() {
    return iconPathLarge;
  }

  public void setIconPathLarge(String iconpathlarge) {
    this.iconPathLarge = iconpathlarge;
  }

  public int getVersionID() {
    return versionID;
  }

  public void setVersionID(int versionID) {
    this.versionID = versionID;
  }
  
  // Delegates to getPrimaryKey, so both return the same generated id, which is null before
  // persistence.
  public Serializable getPK() {
    return getPrimaryKey();
  }

  public Long getPrimaryKey() {
    return getDigitalContentProviderID();
  }

  public boolean isCustom() {
    return custom;
  }

  public void setCustom(boolean custom) {
    this.custom = custom;
  }

  public String getNameSortKey() {
    return nameSortKey;
  }

  // Private, so the sort key can only be derived from a name passed to setName.
  private void setNameSortKey(String name) {
    //Sort up to 300
    nameSortKey = StringHelper.makeSortKey(name, 300);
  }
  
  // Unlike the create path, this merges into an existing entity and then writes it back with
  // EJBHelper.update.
  public void setDigitalContentVO( DigitalContentProviderVO vo ) throws BaseException
  {
    vo.merge(this);
    EJBHelper.update(this);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isNeedsUpdating() {
    return needsUpdating;
  }

  // needsUpdating is part of equals, so two providers that differ only in this flag are not equal.
  public void setNeedsUpdating(boolean needsUpdating) {
    this.needsUpdating = needsUpdating;
  }
}
