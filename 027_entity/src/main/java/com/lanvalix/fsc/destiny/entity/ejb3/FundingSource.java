/*
 * Persists a named funding source whose name is cut to 50 characters and paired with a normalized
 * sort key. setName always recomputes the key. findByName applies the same derivation to its
 * argument before running the named query, so a lookup matches a stored row whenever both names
 * normalize alike. Creation goes through EJBHelper, with the ID taken from the sFundingSourceID
 * sequence.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Compares against nameSortKey, not name, so the parameter must be produced by makeNameSortKey.
 */
@NamedQueries( { @NamedQuery(name = "FundingSource.findByName", query = "FROM FundingSource WHERE nameSortKey = :name") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sFundingSourceID"), })
public class FundingSource extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long fundingSourceID;

	private String name;
	private String nameSortKey;

	public Serializable getPK() {
        return getFundingSourceID();
    }

    // Same value as getPK, typed as Long.
    public Long getPrimaryKey() {
        return getFundingSourceID();
    }

    public boolean equals (Object obj) {
		boolean retval = false;
		if (obj instanceof FundingSource) {
			FundingSource rhs = (FundingSource)obj;
			retval = ObjectHelper.equals(getPK(), rhs.getPK());
		}
		return retval;
	}

	public int hashCode() {
		return (fundingSourceID != null) ? fundingSourceID.hashCode() : 0;
	}

	static public FundingSource create (FundingSourceVO vo) throws CreateException {
		return FundingSource.create(vo.getName());
	}
	
	// A BaseException from persisting is rethrown as CreateException carrying only the name; the
	// cause is not attached.
	static public FundingSource create (String name) throws CreateException {
		FundingSource f = new FundingSource();
		f.setName(name);
		try {
            f = EJBHelper.create(f);
        } catch (BaseException ex) {
            throw new CreateException("Couldn't create the FundingSource from name (VALUE: " + name + ")");
        }
        return f;
    }

	public void remove () throws RemoveException {
		EJBHelper.delete(this);
	}
	
	static public FundingSource findByPrimaryKey (Long key) throws FinderException {
    	return (FundingSource)EJBHelper.findByPrimaryKey(FundingSource.class, key);
    }
    
	// Normalizes the argument exactly as setName does. A 60-character name therefore finds a
	// record saved from its first 50 characters.
	static public FundingSource findByName (String name) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
    	vals.put("name", FundingSource.makeNameSortKey(name));
    	return (FundingSource)EJBHelper.find("FundingSource.findByName", vals);
    }
	  
	static public FundingSourceVO getBlankVO () {
        return (FundingSourceVO)EJBHelper.getVO(FundingSourceVO.class);
    }

	static public FundingSourceVO getVO(FundingSource fs) {
		FundingSourceVO vo = FundingSource.getBlankVO();
		vo.initialize(fs);
		return vo;
	}

	public FundingSourceVO getVO() {
		return getVO(this);		
	}

	public Long getFundingSourceID() {
		return fundingSourceID;
	}
	
	public void setFundingSourceID(Long fundingSourceID) {
		this.fundingSourceID = fundingSourceID;
	}

	public String getName() {
		return name;
	}
	
	// Keeps name and nameSortKey in step; the sort key is derived from the already-truncated name.
	public void setName(String name) {
		this.name = StringHelper.leftMost(name, 50);
		setNameSortKey(FundingSource.makeNameSortKey(this.name));
	}

	// Truncates to 50 characters first, matching setName, then builds a sort key of at most 255
	// characters.
	static private String makeNameSortKey(String name) {
		String truncated = StringHelper.leftMost(name, 50);
		return StringHelper.makeSortKey(truncated, 255);
	}
	
	public String getNameSortKey() {
		return nameSortKey;
	}
	
	// A direct call can leave the key out of step with name, which findByName relies on.
	public void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}
}
