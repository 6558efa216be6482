/*
 * Persistent pairing of a servicing team with a site, with its own ID taken from the
 * sServicingTeamSiteJoinID sequence. ServicingTeamMember rows refer to these rows through their
 * servicingTeamSiteJoinID field. Rows with a null SiteID are reached through
 * findByServicingTeamAndSite, which builds its SQL text by hand instead of using a named query.
 * The remaining finders use named queries. create persists an instance filled from a VO through
 * EJBHelper, and getVO copies a row into a new VO.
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
@Table (name = "ServicingTeamSiteJoin")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sServicingTeamSiteJoinID"), })
@NamedQueries(
        
        {
           // The by-team query orders its results by SiteID; findAll orders all rows by their own
           // ID.
           @NamedQuery(name = "ServicingTeamSiteJoin.findByServicingTeamID", query="FROM ServicingTeamSiteJoin WHERE servicingTeamID = :servicingTeamID ORDER BY SiteID"),
           @NamedQuery(name = "ServicingTeamSiteJoin.findAll", query = "FROM ServicingTeamSiteJoin ORDER BY ServicingTeamSiteJoinID"),
        }
        
        )
public class ServicingTeamSiteJoin extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long servicingTeamSiteJoinID;
    // Plain Long IDs with no mapped relationships; the site and team rows are not loaded with this
    // entity.
    private Long servicingTeamID;
    private Long siteID;

    public Serializable getPK()
    {
        return servicingTeamSiteJoinID;
    }

    public Long getPrimaryKey()
    {
        return servicingTeamSiteJoinID;
    }
    
    
    
    public Long getServicingTeamSiteJoinID()
    {
        return servicingTeamSiteJoinID;
    }

    public void setServicingTeamSiteJoinID(Long servicingTeamSiteJoinID)
    {
        this.servicingTeamSiteJoinID = servicingTeamSiteJoinID;
    }

    public Long getServicingTeamID()
    {
        return servicingTeamID;
    }

    public void setServicingTeamID(Long servicingTeamID)
    {
        this.servicingTeamID = servicingTeamID;
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public static ServicingTeamSiteJoin create(ServicingTeamSiteJoinVO vo) throws BaseException
    {
        ServicingTeamSiteJoin stsj = new ServicingTeamSiteJoin();
        vo.merge(stsj);
        stsj = EJBHelper.create(stsj);

        return stsj;
    }

    public static ServicingTeamSiteJoin findByPrimaryKey(Long pk) throws FinderException
    {
        return (ServicingTeamSiteJoin)  EJBHelper.findByPK(ServicingTeamSiteJoin.class, pk);
    }
    
    public static Collection<ServicingTeamSiteJoin> findAll()
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        return EJBHelper.findAll("ServicingTeamSiteJoin.findAll", vals);
    }
    
    // a null siteID or the district site matches the row stored with a null SiteID
    public static ServicingTeamSiteJoin findByServicingTeamAndSite(Long servicingTeamID, Long siteID) throws FinderException
    {
        // Builds a SQL string: the column list comes from EJBHelper.getSelectColumnsString under
        // alias stsj, and the WHERE clause is chosen by site. For team 5 and site 12, the tail
        // reads WHERE SiteID = 12 AND ServicingTeamID = 5.
        StringBuffer sb = new StringBuffer("SELECT ").append(EJBHelper.getSelectColumnsString("ServicingTeamSiteJoin", "stsj")).append(" \n")
        .append("FROM ServicingTeamSiteJoin stsj \n");
        // The null test runs before the comparison with the district constant, so only a real site
        // ID is ever written into the SQL text.
        if (siteID != null && !ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) {
            sb.append("WHERE SiteID = ").append(siteID).append("\n");
        } else {
            sb.append("WHERE SiteID IS NULL\n");
        }
        sb.append("AND ServicingTeamID = ").append(servicingTeamID).append("\n");

        // The ID values are already inside the SQL text, so the parameter array is empty; find
        // returns one entity, so one join row is expected per team and site.
        return (ServicingTeamSiteJoin) EJBHelper.find(sb.toString(), ServicingTeamSiteJoin.class, 
                new Object[]{});
    }
    
    public static Collection<ServicingTeamSiteJoin> findByServicingTeamID(Long servicingTeamID)
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("servicingTeamID", servicingTeamID);
        return EJBHelper.findAll("ServicingTeamSiteJoin.findByServicingTeamID", vals);
    }

    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public static ServicingTeamSiteJoinVO getBlankVO()
    {
        return (ServicingTeamSiteJoinVO) EJBHelper.getVO(ServicingTeamSiteJoinVO.class);
    }

    public static ServicingTeamSiteJoinVO getVO(ServicingTeamSiteJoin stsj)
    {
        ServicingTeamSiteJoinVO vo = getBlankVO();
        // initialize copies the row's values into the blank VO.
        vo.initialize(stsj);
        return vo;
    }

    public ServicingTeamSiteJoinVO getVO()
    {
        return getVO(this);
    }

}
