/*
 * Persistent servicing team with a name capped at 50 characters and a derived sort key. Its ID
 * comes from the sServicingTeamID sequence through the HibernateSequenceCache generator. Setting
 * the name recomputes the sort key, and findByName converts its argument through the same
 * makeNameSortKey routine so lookups compare like with like. Static factories build a new entity,
 * fill it from a name or a VO and persist it through EJBHelper.create. getVO and
 * getServicingTeamVO go the other way and produce a ServicingTeamVO.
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
@Table(name = "ServicingTeam")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sServicingTeamID"), })
@NamedQueries({
        // findByName matches the stored sort key, not the display name; findAll returns teams
        // ordered by that key.
        @NamedQuery(name = "ServicingTeam.findByName", query = "FROM ServicingTeam WHERE namesortkey = :namesortkey"),
        @NamedQuery(name = "ServicingTeam.findAll", query = "FROM ServicingTeam ORDER BY NameSortKey") })
public class ServicingTeam extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    // Used only to mark entry and exit of the two create factories.
    private static final DestinyLogger logger = new DestinyLogger("servicingteam", ServicingTeam.class);

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long servicingTeamID;
    private String name;
    private String nameSortKey;

    public Serializable getPK()
    {
        return servicingTeamID;
    }

    public Long getPrimaryKey()
    {
        return servicingTeamID;
    }

    public void setName(String name)
    {
        // The name is cut to its leftmost 50 characters before storage, and the sort key is taken
        // from the already cut value so both fields agree; a 60-character name yields a stored
        // name and a sort key both based on its first 50 characters.
        this.name = StringHelper.leftMost(name, 50);
        setNameSortKey(getName());
    }

    public String getName()
    {
        return name;
    }

    private static String makeNameSortKey(String name)
    {
        // Truncating again keeps a direct caller of setNameSortKey, and findByName, on the same
        // 50-character basis as setName; the resulting sort key is limited to 255 characters.
        String truncatedName = StringHelper.leftMost(name, 50);
        return StringHelper.makeSortKey(truncatedName, 255);
    }

    // Whatever is passed is rewritten through makeNameSortKey, so a raw value is never stored as
    // the sort key.
    public void setNameSortKey(String key)
    {
        this.nameSortKey = makeNameSortKey(key);
    }

    public String getNameSortKey()
    {
        return nameSortKey;
    }

    public Long getServicingTeamID()
    {
        return servicingTeamID;
    }

    public static ServicingTeam findByPrimaryKey(Long key) throws FinderException
    {
        return (ServicingTeam) EJBHelper.findByPK(ServicingTeam.class, key);
    }

    public static ServicingTeam findByName(String name) throws FinderException
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        // The search name goes through the same truncation and sort-key conversion as setName, so
        // it lines up with the stored NameSortKey column; FinderException from EJBHelper.find is
        // passed on to the caller.
        vals.put("namesortkey", makeNameSortKey(name));
        return (ServicingTeam) EJBHelper.find("ServicingTeam.findByName", vals);
    }

    public static Collection<ServicingTeam> findAll()
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        return EJBHelper.findAll("ServicingTeam.findAll", vals);
    }
    
    public static ServicingTeam create(ServicingTeamVO value) throws BaseException
    {
        logger.logEnter("ejbCreate");

        ServicingTeam servicingTeam = new ServicingTeam();
        // merge copies the VO's values onto the fresh entity before it is persisted; the local
        // variable is then replaced by what EJBHelper.create returns, and that is what the caller
        // gets.
        value.merge(servicingTeam);

        servicingTeam = EJBHelper.create(servicingTeam);
        
        logger.logExit("ejbCreate");

        return servicingTeam;
    }
    
    public static ServicingTeam create(String name) throws BaseException
    {
        logger.logEnter("ejbCreate");

        ServicingTeam servicingTeam = new ServicingTeam();
        // Going through setName applies the 50-character cap and fills the sort key before the
        // entity is persisted.
        servicingTeam.setName(name);

        servicingTeam = EJBHelper.create(servicingTeam);
        
        logger.logExit("ejbCreate");
        return servicingTeam;
        
    }

    public static ServicingTeamVO getBlankVO()
    {
        return (ServicingTeamVO) EJBHelper.getVO(ServicingTeamVO.class);
    }

    public static ServicingTeamVO getVO(ServicingTeam servicingTeam)
    {
        ServicingTeamVO vo = getBlankVO();
        vo.initialize(servicingTeam);
        return vo;
    }
    
    public ServicingTeamVO getVO()
    {
        return getVO(this);
    }

    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }
    
    public static ServicingTeamVO getServicingTeamVO(String name, String sortKey, Long servicingTeamID) 
    {
        // Builds a VO straight from loose values with no entity lookup; unlike setName on the
        // entity, this passes the sort key through unchanged instead of deriving it from name.
        ServicingTeamVO value = (ServicingTeamVO)EJBHelper.getVO(ServicingTeamVO.class);
        value.setName(name);
        value.setNameSortKey(sortKey);
        value.setServicingTeamID(servicingTeamID);
        return value;
    }

}
