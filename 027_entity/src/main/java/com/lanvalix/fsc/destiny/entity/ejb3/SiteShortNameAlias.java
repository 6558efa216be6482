/*
 * Persistent entity that maps a short alias name to a site ID, keyed by a sort key derived from
 * the alias. create checks the name and sets it, which cuts it to 10 characters and derives the
 * sort key. It then reuses that sort key as the manually assigned primary key, sets the site and
 * persists through EJBHelper. The finders look up one alias by key or by name, or list aliases for
 * all sites or for one site, ordered by sort key. Conversion to and from SiteShortNameAliasVO goes
 * through the value object's initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries(
{
@NamedQuery(name = "SiteShortNameAlias.findAll",
            query = "FROM SiteShortNameAlias ORDER BY aliasNameSortKey"),
@NamedQuery(name = "SiteShortNameAlias.findByAliasName",
            query = "FROM SiteShortNameAlias WHERE aliasNameSortKey = :aliasNameSortKey"),
@NamedQuery(name = "SiteShortNameAlias.findAllBySiteID",
            query = "FROM SiteShortNameAlias WHERE siteID = :siteID ORDER BY aliasNameSortKey")
})
public class SiteShortNameAlias extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("SiteShortNameAlias", SiteShortNameAlias.class);
        
    // Primary key; in this class it is written only by setAliasName, so it stays derived from the
    // stored alias name.
    @Id
    private String aliasNameSortKey;
    private String aliasName;
    private Long siteID;

    // An empty alias name is rejected before any entity is built. Any failure while filling or
    // persisting the entity is rethrown as a CreateException that carries the stack trace text.
    public static SiteShortNameAlias create(SiteShortNameAliasVO vo) throws CreateException
    {
        logger.logEnter("ejbCreate");
        
        if (StringHelper.isEmpty(vo.getAliasName()))
        {
            throw new CreateException("Alias Name must be supplied");
        }

        SiteShortNameAlias sa = new SiteShortNameAlias();
        
        try
        {
            sa.setAliasName(vo.getAliasName());
            // Must follow setAliasName, because that call is what fills the sort key read here; in
            // the other order the key would be read while still unset.
            sa.setManuallyAssignedPrimaryKey(sa.getAliasNameSortKey());
            sa.setSiteID(vo.getSiteID());
            // The entity returned by EJBHelper.create replaces the local one, and that returned
            // entity is what the caller receives.
            sa = EJBHelper.create(sa);
        }
        catch (Exception ex)
        {
            throw new CreateException("Error creating " + sa + " -- " + 
                    StringHelper.stackTraceToString(ex));
        }

        logger.logExit("ejbCreate");
        
        return sa;
    }

    public static SiteShortNameAlias findByPrimaryKey(String aliasNameSortKey) throws FinderException
    {
        return (SiteShortNameAlias)EJBHelper.findByPK(SiteShortNameAlias.class, aliasNameSortKey);
    }

    // Applies the same sort-key normalization that setAliasName uses. Like setAliasName, it first
    // cuts the name to 10 characters.
    public static SiteShortNameAlias findByAliasName(String aliasName) throws FinderException 
    {
        String normalized = StringHelper.makeSiteShortNameSortKey(StringHelper.truncate(aliasName, 10, false));
        return findByPrimaryKey(normalized);
    }
    
    public static Collection<SiteShortNameAlias> findAll()
    {
        // The query takes no parameters, so a null map is passed.
        return EJBHelper.findAll("SiteShortNameAlias.findAll", (HashMap) null);
    }
    
    public static Collection<SiteShortNameAlias> findAllBySiteID(Long siteID)
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        
        return EJBHelper.findAll("SiteShortNameAlias.findAllBySiteID", vals);
    }

    public static Collection<SiteShortNameAlias> findAllBySiteIDExcludingSiteShortName(Long siteID)
    {
        // Lists a site's aliases except the one whose sort key matches that site's own short-name
        // sort key in ConfigSite. The site ID is written into the query text itself, so an empty
        // bind array is passed.
        String sql = " SELECT "+EJBHelper.getSelectColumnsString("SiteShortNameAlias", "sa")
        + " FROM SiteShortNameAlias sa "
        + " WHERE sa.siteID = " + siteID
        + " AND sa.aliasNameSortKey NOT IN "
        + "      (SELECT siteShortNameSortKey FROM ConfigSite WHERE siteID = " + siteID + ")"
        + " ORDER BY sa.aliasNameSortKey";        
        
        return EJBHelper.findAll(sql, SiteShortNameAlias.class, new Object[0]);
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public String getAliasName()
    {
        return this.aliasName;
    }

    private void setAliasName(String val)
    {
        // Cuts the name to at most 10 characters and derives the sort key from the cut name, so
        // the stored name and key agree; a 12-character name keeps only its first 10 characters in
        // both.
        this.aliasName = StringHelper.truncate(val, 10, false);
        setAliasNameSortKey(StringHelper.makeSiteShortNameSortKey(getAliasName()));
    }

    public String getAliasNameSortKey()
    {
        return this.aliasNameSortKey;
    }

    private void setAliasNameSortKey(String val)
    {
        this.aliasNameSortKey = val;
    }

    /**
     * A site ID (for the site's short name).  
     */
    public Long getSiteID()
    {
        return this.siteID;
    }

    public void setSiteID(Long val)
    {
        this.siteID = val;
    }

    // Value generation and setting ===========
    
    public SiteShortNameAliasVO getSiteShortNameAliasValue() throws BaseException
    {
        SiteShortNameAliasVO val = (SiteShortNameAliasVO)EJBHelper.getVO(SiteShortNameAliasVO.class);
        val.initialize(this);

        return val;
    }

    public void setSiteShortNameAliasValue(SiteShortNameAliasVO vo) throws BaseException
    {
        // A null value object is ignored, leaving the entity unchanged.
        if (vo != null)
        {
            vo.merge(this);
        }
    }

    // The sort key is the identity, so two alias names that normalize to the same key map to the
    // same primary key.
    public Serializable getPK()
    {
        return getAliasNameSortKey();
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(100);
        
        sb.append("SiteShortNameAlias = {");
        sb.append(" aliasNameSortKey: ").append(aliasNameSortKey);
        sb.append(", aliasName: ").append(aliasName);
        sb.append(", siteID: ").append(siteID);
        sb.append(" }");
        
        return sb.toString();
    }
}
