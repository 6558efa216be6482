/*
 * Persistent link that assigns a servicing team to an asset template, optionally per site, with an
 * ID from the sServicingTeamTemplateJoinID sequence. As in the site join, a null siteID stands for
 * the district level. The two hand-built finders turn a null siteID, or
 * ConfigSiteSpecs.SITE_ID_MY_DISTRICT, into SiteID IS NULL. Named queries return either all rows
 * or every row for one asset template. create persists a VO-filled instance through
 * EJBHelper.create, and getVO copies a row into a fresh VO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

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
@Table (name = "ServicingTeamTemplateJoin")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sServicingTeamTemplateJoinID"), })
@NamedQueries({
   // findByAll has no WHERE or ORDER BY clause, so it returns every row in whatever order the
   // database gives; the asset-template query returns that template's rows for all sites,
   // including any null-site row.
   @NamedQuery(name = "ServicingTeamTemplateJoin.findByAll", query="FROM ServicingTeamTemplateJoin sttj"),
   @NamedQuery(name = "ServicingTeamTemplateJoin.findByAssetTemplateID", query="FROM ServicingTeamTemplateJoin WHERE assetTemplateID = :assetTemplateID")
 })
public class ServicingTeamTemplateJoin extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long servicingTeamTemplateJoinID;
    // Plain Long IDs with no mapped relationships; a null siteID marks the district-level
    // assignment that the site-aware finders look for.
    private Long assetTemplateID;
    private Long siteID;
    private Long servicingTeamID;

    public Serializable getPK()
    {
        return servicingTeamTemplateJoinID;
    }

    public Long getPrimaryKey()
    {
        return servicingTeamTemplateJoinID;
    }

    public Long getServicingTeamTemplateJoinID()
    {
        return servicingTeamTemplateJoinID;
    }

    public void setServicingTeamTemplateJoinID(Long servicingTeamTemplateJoinID)
    {
        this.servicingTeamTemplateJoinID = servicingTeamTemplateJoinID;
    }

    public Long getAssetTemplateID()
    {
        return assetTemplateID;
    }

    public void setAssetTemplateID(Long assetTemplateID)
    {
        this.assetTemplateID = assetTemplateID;
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public Long getServicingTeamID()
    {
        return servicingTeamID;
    }

    public void setServicingTeamID(Long servicingTeamID)
    {
        this.servicingTeamID = servicingTeamID;
    }

    public static ServicingTeamTemplateJoin create(ServicingTeamTemplateJoinVO vo) throws BaseException
    {
        ServicingTeamTemplateJoin sttj = new ServicingTeamTemplateJoin();
        // merge copies the VO's values onto the new entity before EJBHelper.create persists it;
        // the caller gets the object that create returns.
        vo.merge(sttj);
        sttj = EJBHelper.create(sttj);

        return sttj;
    }

    public static ServicingTeamTemplateJoin findByPrimaryKey(Long pk) throws FinderException
    {
        return (ServicingTeamTemplateJoin)  EJBHelper.findByPK(ServicingTeamTemplateJoin.class, pk);
    }

    public static Collection<ServicingTeamTemplateJoin> findByAll()
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        return EJBHelper.findAll("ServicingTeamTemplateJoin.findByAll", vals);
    }

    public static Collection<ServicingTeamTemplateJoin> findByAssetTemplateID(Long assetTemplateID)
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("assetTemplateID", assetTemplateID);
        return EJBHelper.findAll("ServicingTeamTemplateJoin.findByAssetTemplateID", vals);
    }
    
    public static Collection<ServicingTeamTemplateJoin> findBySiteAndServicingTeam(Long siteID, Long servicingTeamID)
    {
        // Unlike findByAssetTemplateAndSite, this returns a collection through EJBHelper.findAll,
        // because a team may have several template rows at one site. The IDs are appended as text,
        // so the parameter array is empty; siteID 7 and team 3 give WHERE siteID = 7 AND
        // ServicingTeamID = 3.
        StringBuffer sb = new StringBuffer("SELECT ").append(EJBHelper.getSelectColumnsString("ServicingTeamTemplateJoin", "sttj")).append(" \n")
            .append("FROM ServicingTeamTemplateJoin sttj \n");
        // siteID is tested for null before equals is called on it, which also sends a null siteID
        // to the IS NULL branch.
        if (siteID != null &&  !siteID.equals(ConfigSiteSpecs.SITE_ID_MY_DISTRICT)) {
            sb.append("WHERE siteID = ").append(siteID).append("\n");
        }
        else {
            sb.append("WHERE siteID IS NULL\n"); 
        }
        sb.append("AND ServicingTeamID = ").append(servicingTeamID).append("\n");
                
        return (Collection<ServicingTeamTemplateJoin>) EJBHelper.findAll(sb.toString(), ServicingTeamTemplateJoin.class, new Object[] {});
    }
    
    /**
     * find by AssetTemplateID and SiteID
     * 
     * @param siteID or ConfigSiteSpecs.SITE_ID_MY_DISTRICT
     * @throws FinderException
     */
    public static ServicingTeamTemplateJoin findByAssetTemplateAndSite(Long assetTemplateID, Long siteID) throws FinderException
    {
        // Uses the same site rule as findBySiteAndServicingTeam, but filters by asset template and
        // reads the result with find, so one team assignment is expected per template and site.
        // Asset template 40 with the district constant gives WHERE siteID IS NULL AND
        // AssetTemplateID = 40.
        StringBuffer sb = new StringBuffer("SELECT ").append(EJBHelper.getSelectColumnsString("ServicingTeamTemplateJoin", "sttj")).append(" \n")
        .append("FROM ServicingTeamTemplateJoin sttj \n");
        if (siteID != null &&  !siteID.equals(ConfigSiteSpecs.SITE_ID_MY_DISTRICT)) {
            sb.append("WHERE siteID = ").append(siteID).append("\n");
        }
        else {
            sb.append("WHERE siteID IS NULL\n"); 
        }
        sb.append("AND AssetTemplateID = ").append(assetTemplateID).append("\n");

        return (ServicingTeamTemplateJoin) EJBHelper.find(sb.toString(), ServicingTeamTemplateJoin.class, new Object[] {});
    }


    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public static ServicingTeamTemplateJoinVO getBlankVO()
    {
        return (ServicingTeamTemplateJoinVO) EJBHelper.getVO(ServicingTeamTemplateJoinVO.class);
    }

    public static ServicingTeamTemplateJoinVO getVO(ServicingTeamTemplateJoin join)
    {
        ServicingTeamTemplateJoinVO vo = getBlankVO();
        // initialize copies the join's values into the blank VO, so callers get a VO rather than
        // the managed entity.
        vo.initialize(join);
        return vo;
    }

    public ServicingTeamTemplateJoinVO getVO()
    {
        return getVO(this);
    }

}
