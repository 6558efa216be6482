/*
 * Persistent entity that ties a site and a bibliographic record ID to an electronic resource URL
 * and its display text, with a generated numeric ID. The entity is declared for Hibernate's
 * transactional second-level cache and for a small EntityCache. Both create methods fill the
 * fields, persist through EJBHelper and then invalidate the entity cache entry for the new ID. The
 * finders fetch by ID, fetch the first match on site, bib and URL, or list rows by site and bib or
 * by bib alone. The URL and description setters cap their lengths, and conversion to and from the
 * value object uses its initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries (
{
    @NamedQuery (
        name = "SiteSpecificWebInfo.findBySiteIDBibIDAndURL",
        query = "FROM SiteSpecificWebInfo WHERE siteID = :siteID AND bibID = :bibID AND electronicResource = :electronicResource"
    ),       
    @NamedQuery (
        name = "SiteSpecificWebInfo.findBySiteIDAndBibID",
        query = "FROM SiteSpecificWebInfo WHERE siteID = :siteID AND bibID = :bibID ORDER BY WebInfoID"
    ),
    @NamedQuery (
        name = "SiteSpecificWebInfo.findByBibID",
        query = "FROM SiteSpecificWebInfo WHERE bibID = :bibID ORDER BY WebInfoID"
    )
})
@Entity
@org.hibernate.annotations.Entity
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@GenericGenerator(
    name = "HibernateSequenceCache",
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = {
        @Parameter(
            name = "seqName",
            value = "sSiteSPecificWebInfo"
        )
    }
)
public class SiteSpecificWebInfo extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    
    // Filled by the HibernateSequenceCache generator declared above when the entity is persisted,
    // so it is null on a new instance until EJBHelper.create runs.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long webInfoID;
    private Long siteID;
    private Long bibID;
    private String electronicResource;
    private String electronicResourceDisplayable;

    public void setSiteSpecificWebInfoValue(SiteSpecificWebInfoVO vo) throws BaseException
    {
        if (vo != null)
        {
            // A value object without an ID takes the entity's ID before merge runs; an ID the
            // value object already holds is left alone.
            if (getWebInfoID() != null && vo.getWebInfoID() == null)
            {
                vo.setWebInfoID(getWebInfoID());
            }
            vo.merge(this);
        }
    }

    public SiteSpecificWebInfoVO getSiteSpecificWebInfoValue() throws BaseException
    {
        SiteSpecificWebInfoVO val = (SiteSpecificWebInfoVO)EJBHelper.getVO(SiteSpecificWebInfoVO.class);
        val.initialize(this);

        return val;
    }

    public Serializable getPK()
    {
        return getWebInfoID();
    }

    public static SiteSpecificWebInfo findByPrimaryKey(Long webInfoID) throws FinderException
    {
        return (SiteSpecificWebInfo)EJBHelper.findByPK(SiteSpecificWebInfo.class, webInfoID);
    }

    // Returns only the first row whose site, bib and stored URL all match, as picked by
    // EJBHelper.findFirst.
    public static SiteSpecificWebInfo findBySiteIDBibIDAndURL(Long siteID, Long bibID, String url) throws EJB3FinderException {

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        vals.put("bibID", bibID);
        vals.put("electronicResource", url);

        return (SiteSpecificWebInfo)EJBHelper.findFirst("SiteSpecificWebInfo.findBySiteIDBibIDAndURL", vals);
    }
    
    // Rows come back ordered by ID; the result is the list that EJBHelper.findAll returns.
    public static List<SiteSpecificWebInfo> findBySiteIDAndBibID(Long siteID, Long bibID) {
        List<SiteSpecificWebInfo> siteSpecificWebInfos = new ArrayList<SiteSpecificWebInfo>();
        
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        vals.put("bibID", bibID);
        
        siteSpecificWebInfos = EJBHelper.findAll("SiteSpecificWebInfo.findBySiteIDAndBibID", vals);

        return siteSpecificWebInfos;
    }
    
    public static List<SiteSpecificWebInfo> findByBibID(Long bibID) {
        List<SiteSpecificWebInfo> siteSpecificWebInfos = new ArrayList<SiteSpecificWebInfo>();
        
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("bibID", bibID);
        
        siteSpecificWebInfos = EJBHelper.findAll("SiteSpecificWebInfo.findByBibID", vals);

        return siteSpecificWebInfos;
    }
    
    // Site and bib IDs are written straight to the fields, while the URL and description go
    // through their setters so the length limits apply. Any failure, including one during
    // persistence, is rethrown as a CreateException that names the site and bib IDs.
    public static SiteSpecificWebInfo create(Long siteID, Long bibID, String url, String description)
    throws CreateException
    {
        SiteSpecificWebInfo siteSpecificWebInfo = new SiteSpecificWebInfo();
        
        try
        {
            siteSpecificWebInfo.siteID = siteID;
            siteSpecificWebInfo.bibID = bibID;
            
            siteSpecificWebInfo.setElectronicResource(url);
            siteSpecificWebInfo.setElectronicResourceDisplayable(description);
            
            siteSpecificWebInfo = EJBHelper.create(siteSpecificWebInfo);
            // Runs after create because the generated ID exists only once the entity is persisted;
            // it drops any cached entry held under that ID.
            EJBHelper.invalidateEntityCache(SiteSpecificWebInfo.class,
                    siteSpecificWebInfo.getWebInfoID());
        }
        catch (Exception ex)
        {
            throw new CreateException(
                "SiteSpecificWebInfo.Create() exception (siteID: " + siteID +
                ", bibID: " + bibID + ") -- " + StringHelper.stackTraceToString(ex));
        }
        
        return siteSpecificWebInfo;
    }
    
    // Copies site, bib, URL and description from the value object through the setters. Any ID the
    // value object holds is not copied, so the new row gets a freshly generated ID.
    public static SiteSpecificWebInfo create(SiteSpecificWebInfoVO value)
    throws CreateException
    {
        SiteSpecificWebInfo siteSpecificWebInfo = new SiteSpecificWebInfo();
        
        try
        {
            siteSpecificWebInfo.setSiteID(value.getSiteID());
            siteSpecificWebInfo.setBibID(value.getBibID());
            siteSpecificWebInfo.setElectronicResource(value.getElectronicResource());
            siteSpecificWebInfo.setElectronicResourceDisplayable(value.getElectronicResourceDisplayable());
            
            siteSpecificWebInfo = EJBHelper.create(siteSpecificWebInfo);
            EJBHelper.invalidateEntityCache(SiteSpecificWebInfo.class,
                    siteSpecificWebInfo.getWebInfoID());
        }
        catch (Exception ex)
        {
            throw new CreateException(
                "SiteSpecificWebInfo.create() exception (siteID: " + value.getSiteID() +
                ", bibID: " + value.getBibID() + ") -- " + StringHelper.stackTraceToString(ex));
        }
        
        return siteSpecificWebInfo;
    }
    
    public Long getWebInfoID()
    {
        return this.webInfoID;
    }
    
    public void setWebInfoID(Long webInfoID)
    {
        this.webInfoID = webInfoID;
    }
    
    public Long getSiteID()
    {
        return this.siteID;
    }
    
    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }
    
    public Long getBibID()
    {
        return this.bibID;
    }
    
    public void setBibID(Long bibID)
    {
        this.bibID = bibID;
    }
    
    public String getElectronicResource()
    {
        return this.electronicResource;
    }
    
    public void setElectronicResource(String url)
    {
        // Keeps at most 2048 characters, so a 3000-character URL is stored as its first 2048.
        this.electronicResource = StringHelper.truncate(url, 2048, false);
    }
    
    public String getElectronicResourceDisplayable()
    {
        return this.electronicResourceDisplayable;
    }
    
    public void setElectronicResourceDisplayable(String description)
    {
        // Keeps at most 512 characters of the description, so a 600-character text is stored as
        // its first 512.
        this.electronicResourceDisplayable = StringHelper.truncate(description, 512, false);
    }
}
