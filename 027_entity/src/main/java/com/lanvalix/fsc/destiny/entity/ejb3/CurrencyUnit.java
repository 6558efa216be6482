/*
 * Persistent currency record holding a character code, numeric code, description and minor-unit
 * count, with static factory and finder methods that hand persistence to EJBHelper. Creation
 * builds a transient instance, fills it through the setters and passes it to EJBHelper.create,
 * whose returned instance replaces the local one. Lookups go by generated ID, by character code
 * through a named query, or list every row sorted by description. Value objects come from a blank
 * CurrencyUnitVO obtained from EJBHelper and initialized from this entity.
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate makes Hibernate write only changed columns on update, lazy proxying lets
 * references load on first access, and IDs come from the HibernateSequenceCache generator with the
 * given sequence name.
 */
@Entity()
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache",strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",parameters={@Parameter(name="seqName",value="sCurrencyUnitID")})
@NamedQueries({
	// findAll takes no parameters; findByCharacterCode binds the single :characterCode parameter
	// filled in by findByCharacterCode below.
	@NamedQuery(name="CurrencyUnit.findAll",  query="FROM CurrencyUnit ORDER BY Description"),
	@NamedQuery(name="CurrencyUnit.findByCharacterCode",  query="FROM CurrencyUnit WHERE characterCode = :characterCode")
})
@Proxy(lazy=true)
public class CurrencyUnit extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	// Null until EJBHelper.create persists the entity and the generator assigns it.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long currencyUnitID;
	
	private String characterCode;
	private String numericCode;
	private String description;
	// Primitive, so an unset value is 0 rather than null.
	private int minorUnit;
	
	private static final DestinyLogger logger = new DestinyLogger("CurrencyUnit", CurrencyUnit.class);
	
	// Creates and persists a Department with the given name
	public static Department create(String name) throws BaseException {
		logger.logEnter("ejbCreate");
		Department dept = new Department();
		dept.setName(name);
		dept = EJBHelper.create(dept);
		logger.logExit("ejbCreate");
		return dept;
	}
	
	// Reads all four values from vo before anything is persisted, so a null vo throws
	// NullPointerException outside the try block.
	public static CurrencyUnit create(CurrencyUnitVO vo) throws BaseException {
		return create(vo.getCharacterCode(), vo.getNumericCode(), vo.getDescription(), vo.getMinorUnit());
	}
	
	// Any failure from the setters or from persisting is logged and rethrown as BaseException
	// whose message lists the four inputs, e.g. "(currencyCode: X, numericCode: N, description: D,
	// minorUnit: 2)".
	public static CurrencyUnit create(String characterCode, String numericCode, String description, int minorUnit) throws BaseException {
		CurrencyUnit cu = new CurrencyUnit();
		try {
			cu.setCharacterCode(characterCode);
			cu.setNumericCode(numericCode);
			cu.setDescription(description);
			cu.setMinorUnit(minorUnit);
			// The instance returned by EJBHelper.create is the one returned to the caller, not the
			// local object built above.
			cu = EJBHelper.create(cu);
			
			return cu;
		} catch (Exception ex) {
			String tmp = "(currencyCode: " + characterCode + ", numericCode: " + numericCode + ", description: " 
			+ description + ", minorUnit: " + minorUnit + ")";
			logger.error("Error creating CurrencyUnit entity: " + tmp, ex);
			throw new BaseException("Error creating CurrencyUnit " + tmp, ex);
		}
	}
	
	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);
	}
	
	// A FinderException from EJBHelper passes straight through to the caller.
	public static CurrencyUnit findByPrimaryKey(Long currencyUnitID) throws FinderException {
		return (CurrencyUnit)EJBHelper.findByPK(CurrencyUnit.class, currencyUnitID);
	}
	
	public static Collection<CurrencyUnit> findAll() {
		// Empty parameter map because the findAll query has no named parameters.
		HashMap<String,Object> vals = new HashMap<String,Object>(0);
		return EJBHelper.findAll("CurrencyUnit.findAll", vals);
	}
	
	public static CurrencyUnit findByCharacterCode(String characterCode) throws FinderException {
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("characterCode", characterCode);
		return (CurrencyUnit) EJBHelper.find("CurrencyUnit.findByCharacterCode", vals);
	}
	
	// Builds the VO from EJBHelper's blank instance and copies this entity's state into it; getVO
	// does the same.
	public CurrencyUnitVO getCurrencyUnitValue() {
		CurrencyUnitVO vo = (CurrencyUnitVO)EJBHelper.getVO(CurrencyUnitVO.class);
		vo.initialize(this);
		return vo;
	}
	
	// A null vo is ignored, leaving this entity unchanged.
	public void setCurrencyUnitValue(CurrencyUnitVO vo){
		if (vo != null) {
			vo.merge(this);
		}
	}

	@Override
	public Serializable getPK() {
		return getCurrencyUnitID();
	}

	public Long getCurrencyUnitID() {
		return currencyUnitID;
	}
	public void setCurrencyUnitID(Long currencyUnitID) {
		this.currencyUnitID = currencyUnitID;
	}

	public String getCharacterCode() {
		return characterCode;
	}
	public void setCharacterCode(String characterCode) {
		this.characterCode = characterCode;
	}

	public String getNumericCode() {
		return numericCode;
	}
	public void setNumericCode(String numericCode) {
		this.numericCode = numericCode;
	}

	public int getMinorUnit() {
		return minorUnit;
	}
	public void setMinorUnit(int minorUnit) {
		this.minorUnit = minorUnit;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public CurrencyUnitVO getVO() {
		CurrencyUnitVO vo = (CurrencyUnitVO)EJBHelper.getVO(CurrencyUnitVO.class);
		vo.initialize(this);
		return vo;
	}

}
