/*
 * Persistent membership row that links a patron to one team-site join row and carries a flag for
 * the team lead. Its ID comes from the sServicingTeamMemberID sequence. Rows are created by
 * merging a ServicingTeamMemberVO into a new instance and persisting it through EJBHelper.create.
 * They are read back through the named queries, each of which filters on ServicingTeamSiteJoinID.
 * getVO copies an entity into a fresh VO, and remove deletes the row through the same helper.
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
@Table (name = "ServicingTeamMember")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sServicingTeamMemberID"), })
@NamedQueries(
        
        {
            // Every query is scoped by the join ID: the first returns all members of one pairing,
            // the second narrows to one patron, and the third to rows whose TeamLead column is 1.
            @NamedQuery(name = "ServicingTeamMember.findByServicingTeamSiteJoinID", query="FROM ServicingTeamMember stm WHERE ServicingTeamSiteJoinID = :servicingTeamSiteJoinID"),
            @NamedQuery(name = "ServicingTeamMember.findByServicingTeamSiteJoinAndPatron", query="FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = :servicingTeamSiteJoinID AND PatronID = :patronID"),
            @NamedQuery(name = "ServicingTeamMember.findByTeamLead", query="FROM ServicingTeamMember WHERE ServicingTeamSiteJoinID = :servicingTeamSiteJoinID AND TeamLead = 1"),
        }
        
        )
public class ServicingTeamMember extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long servicingTeamMemberID;
    // Holds the join row's ID as a plain Long with no mapped relationship, so any related row has
    // to be loaded separately by its ID.
    private Long servicingTeamSiteJoinID;
    private Long patronID;
    // Primitive boolean, so a new member is not a lead until setTeamLead(true) is called or a
    // merged VO sets it.
    private boolean teamLead;
    
    public Serializable getPK()
    {
        return servicingTeamMemberID;
    }

    public Long getPrimaryKey()
    {
        return servicingTeamMemberID;
    }

    public Long getServicingTeamMemberID()
    {
        return servicingTeamMemberID;
    }

    public void setServicingTeamMemberID(Long servicingTeamMemberID)
    {
        this.servicingTeamMemberID = servicingTeamMemberID;
    }

    public Long getServicingTeamSiteJoinID()
    {
        return servicingTeamSiteJoinID;
    }

    public void setServicingTeamSiteJoinID(Long servicingTeamSiteJoinID)
    {
        this.servicingTeamSiteJoinID = servicingTeamSiteJoinID;
    }

    public Long getPatronID()
    {
        return patronID;
    }

    public void setPatronID(Long patronID)
    {
        this.patronID = patronID;
    }

    public boolean isTeamLead()
    {
        return teamLead;
    }

    public void setTeamLead(boolean teamLead)
    {
        this.teamLead = teamLead;
    }
    
    public static ServicingTeamMember create(ServicingTeamMemberVO vo) throws BaseException
    {
        ServicingTeamMember stm = new ServicingTeamMember();
        // merge copies the VO's values onto the new entity; the returned object is the one
        // EJBHelper.create yields, not the local instance.
        vo.merge(stm);
        stm = EJBHelper.create(stm);

        return stm;
    }

    public static ServicingTeamMember findByPrimaryKey(Long pk) throws FinderException
    {
        return (ServicingTeamMember)  EJBHelper.findByPK(ServicingTeamMember.class, pk);
    }

    public static Collection<ServicingTeamMember> findByServicingTeamSiteJoinID(Long servicingTeamSiteJoinID)
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        vals.put("servicingTeamSiteJoinID", servicingTeamSiteJoinID);
        return EJBHelper.findAll("ServicingTeamMember.findByServicingTeamSiteJoinID", vals);
    }
    
    public static ServicingTeamMember findByServicingTeamSiteJoinAndPatron(Long servicingTeamSiteJoinID, Long patronID) throws FinderException
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("servicingTeamSiteJoinID", servicingTeamSiteJoinID);
        vals.put("patronID", patronID);
        // Uses find rather than findAll, so a single row is expected for each join-and-patron
        // pair; the outcome when none or several match is decided by EJBHelper.find, and its
        // FinderException is passed on.
        return (ServicingTeamMember) EJBHelper.find("ServicingTeamMember.findByServicingTeamSiteJoinAndPatron", vals);
    }

    public static ServicingTeamMember findByTeamLead(Long servicingTeamSiteJoinID) throws FinderException
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("servicingTeamSiteJoinID", servicingTeamSiteJoinID);
        // Returns one lead for the join through find; the case of no flagged row, or several, is
        // left to EJBHelper.find.
        return (ServicingTeamMember) EJBHelper.find("ServicingTeamMember.findByTeamLead", vals);
    }

    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public static ServicingTeamMemberVO getBlankVO()
    {
        return (ServicingTeamMemberVO) EJBHelper.getVO(ServicingTeamMemberVO.class);
    }

    public static ServicingTeamMemberVO getVO(ServicingTeamMember join)
    {
        ServicingTeamMemberVO vo = getBlankVO();
        // initialize fills the blank VO from the entity, so callers get a VO rather than the
        // managed entity.
        vo.initialize(join);
        return vo;
    }

    public ServicingTeamMemberVO getVO()
    {
        return getVO(this);
    }

}
