/*
 * Persists consortium member rows, each linking a database name and a context name to an optional
 * group ID, through the generic EJBHelper create, find and delete calls. Static factory and finder
 * methods either build the entity or pass a named query and its parameter map to EJBHelper. The
 * instance methods copy state to and from ConsortiumMemberVO and delete the row. The two name
 * setters lower-case their input, so every name written through them, including by create, is
 * stored in lower case. New IDs come from the HibernateSequenceCache generator bound to the
 * sConsortiumMemberID sequence.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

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
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The query names here are the strings the static finders hand to EJBHelper, so renaming one means
 * changing both places; findAll sorts by context name alone, while the other list query sorts by
 * group first.
 */
@NamedQueries( {
    @NamedQuery(
        name="ConsortiumMember.findByContextName",
        query="FROM ConsortiumMember WHERE contextName = :contextName"),
    @NamedQuery(
        name="ConsortiumMember.findByDatabaseName",
        query="FROM ConsortiumMember WHERE databaseName = :databaseName"),
    @NamedQuery(
        name="ConsortiumMember.findAllOrderByGroupIDThenContextName",
        query="FROM ConsortiumMember ORDER BY groupID, contextName"),
    @NamedQuery(
        name="ConsortiumMember.findAll",
        query="FROM ConsortiumMember ORDER BY contextName")
})      
@Entity    
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
	name="HibernateSequenceCache", 
	strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters = {
		@Parameter(name = "seqName", value="sConsortiumMemberID")
	})
@Table(name = "ConsortiumMember")
public class ConsortiumMember
	extends ConsortiumEntity {
    
    private static final long serialVersionUID = 1L;
    
    // Filled by the HibernateSequenceCache generator declared on the class rather than by callers.
    @Id @GeneratedValue(generator="HibernateSequenceCache")
    private Long memberID;
    private Long groupID;
    private String databaseName;
    // Mapped to the contextName column even though the Java property is consortiumContextName.
    @Column(name="contextName")
    private String consortiumContextName;
    private boolean memberDisabled;
    private boolean stateRepository;    

    // Builds and persists a member; a groupID of null or -1 leaves the group unset, so create(db,
    // ctx, -1L) stores no group while create(db, ctx, 7L) stores 7, and both names go through the
    // lower-casing setters first.
    public static ConsortiumMember create(String databaseName, String contextName, Long groupID)
			throws CreateException {
		
    	ConsortiumMember cm = new ConsortiumMember();
		
        if (groupID != null && groupID.intValue() != -1) {
        	cm.setGroupID(groupID);
        }
        
        cm.setDatabaseName(databaseName);
        cm.setConsortiumContextName(contextName);
        
        try {
			// The result of EJBHelper.create replaces cm; if it throws, cm is still the unsaved
			// instance, whose toString goes into the CreateException message together with the
			// cause's stack trace as text, because this constructor takes only a string.
			cm = EJBHelper.create(cm);
		} catch (BaseException ex) {
			throw new CreateException("Unable to create " + cm + " -- "
					+ StringHelper.stackTraceToString(ex));
		}
        return cm;
    }

    public static ConsortiumMember findByPrimaryKey(Long memberID)
		throws FinderException {
		
		return (ConsortiumMember) EJBHelper.findByPK(ConsortiumMember.class, memberID);
	}
    
    // Binds the argument as the contextName parameter of the named query and casts the single
    // result from EJBHelper.find.
    public static ConsortiumMember findByContextName(String contextName) 
    	throws FinderException {
    	
        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        vals.put("contextName", contextName);
        
        return (ConsortiumMember) EJBHelper.find("ConsortiumMember.findByContextName", vals);
    }
    
    // Same pattern as the context-name lookup, binding databaseName instead.
    public static ConsortiumMember findByDatabaseName(String databaseName) 
    	throws FinderException {

        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        vals.put("databaseName", databaseName);
        
        return (ConsortiumMember) EJBHelper.find("ConsortiumMember.findByDatabaseName", vals);
    }
    
    public static Collection<ConsortiumMember> findAllOrderByGroupIDThenContextName() {
        // The query takes no parameters, so a null map is passed; the cast selects the HashMap
        // overload of findAll.
        return EJBHelper.findAll("ConsortiumMember.findAllOrderByGroupIDThenContextName", (HashMap<String, Object>) null);
    }

    public static Collection<ConsortiumMember> findAll() {
        return EJBHelper.findAll("ConsortiumMember.findAll", (HashMap<String, Object>) null);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Stores the database name in lower case.
     */
    public void setDatabaseName(String databaseName) {
        // A null name stays null instead of failing; any other value is lower-cased with the
        // default locale, so "Main_DB" is stored as "main_db".
        databaseName = databaseName == null ? null : databaseName.toLowerCase();
        this.databaseName = databaseName;
    }

    public String getConsortiumContextName() {
        return consortiumContextName;
    }

    /**
     * Stores the context name in lower case.
     */
    public void setConsortiumContextName(String contextName) {
        contextName = contextName == null ? null : contextName.toLowerCase();
        this.consortiumContextName = contextName;
    }
    
    public Long getMemberID() {
		return memberID;
	}

	public void setMemberID(Long memberID) {
		this.memberID = memberID;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public boolean isMemberDisabled() {
		return memberDisabled;
	}

	public void setMemberDisabled(boolean memberDisabled) {
		this.memberDisabled = memberDisabled;
	}

	public boolean isStateRepository() {
		return stateRepository;
	}

	public void setStateRepository(boolean stateRepository) {
		this.stateRepository = stateRepository;
	}

	// Supplies memberID as the key for the overridden ConsortiumEntity accessor.
	@Override
	public Serializable getPK() {
		return getMemberID();
	}

	// Takes a fresh VO from ConsortiumMemberVO.getInstance and has it initialize itself from this
	// entity.
	public ConsortiumMemberVO getConsortiumMemberVO() 
		throws BaseException {
        
        ConsortiumMemberVO vo = ConsortiumMemberVO.getInstance();
        vo.initialize(this);
        return vo;
    }
    
    public void setConsortiumMemberVO(ConsortiumMemberVO vo) 
    
    	throws BaseException {
    	
        // A null VO is ignored and the entity keeps its state; otherwise the VO's merge is handed
        // this entity.
        if (vo != null) {
        	vo.merge(this);
        }
    }
    
    public void remove()
	throws RemoveException {

		EJBHelper.delete(this);
	}
    	
    // Lists every persisted field, printing nulls as "null"; create puts this text into its
    // failure message.
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("ConsortiumMember = {");
        sb.append(" memberID: " + this.memberID);
        sb.append(", groupID: " + this.groupID);
        sb.append(", databaseName: " + this.databaseName);
        sb.append(", consortiumContextName: "
		        + this.consortiumContextName);        
        sb.append(", memberDisabled: " + this.memberDisabled);        
        sb.append(", stateRepository: " + this.stateRepository);
        sb.append(" }");
        return sb.toString();
    }    
    	
}
