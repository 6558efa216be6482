/*
 * Stores one option of a dropdown list as a persistent entity with a sequence-generated ID, its
 * list ID, its option text and a sort key derived from that text. The option text and its sort key
 * are set together in setOptionValue, so every path that sets the text (create, populate) also
 * refreshes the key. Lookups either run named queries or build SQL by hand, and both order or
 * match on the sort key rather than the raw text. Equality and hashing use the primary key only.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.HibernateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@NamedQueries(value = {
        @NamedQuery(name = "TemplateDropdownOption.findByDropdownListID", query = "FROM TemplateDropdownOption where DropdownListID = :dropdownListID ORDER BY OptionValueSortKey"),
        @NamedQuery(name = "TemplateDropdownOption.findByName", query = "FROM TemplateDropdownOption where DropdownListID = :dropdownListID AND OptionValueSortKey = :optionValueSortKey") })
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sDropdownOptionID") })
public class TemplateDropdownOption extends ConsortiumEntity {
	private static final long serialVersionUID = 1L;
    // Shared by all instances; used only to log failures in create.
    private static DestinyLogger logger = new DestinyLogger("templatedropdownoption", TemplateDropdownOption.class);

	public Serializable getPK() {
		return getDropdownOptionID();
	}

	public Long getPrimaryKey() {
		return getDropdownOptionID();
	}

	// Two options are equal when their primary keys match through ObjectHelper.equals, whatever
	// their list or text.
	@Override
	public boolean equals(Object obj) {
		boolean retval = false;
		if ( obj instanceof TemplateDropdownOption ) {
			TemplateDropdownOption rhs = (TemplateDropdownOption) obj;
			retval = ObjectHelper.equals(getPK(), rhs.getPK());
		}
		return retval;
	}

	@Override
	public int hashCode() {
		// Uses the same ID that equals compares, and falls back to 0 while the ID is still null.
		return (dropdownOptionID != null? dropdownOptionID.hashCode() : 0);
	}

	@Id @GeneratedValue(generator = "HibernateSequenceCache") private Long dropdownOptionID;
	private Long dropdownListID;
	private String optionValue;
	private String optionValueSortKey;

	// Sets the list and text first so the sort key is derived before the entity is persisted
	// through EJBHelper.create. Callers must use the returned instance.
	public static TemplateDropdownOption create(final Long dropdownListID, final String optionValue) throws CreateException {
		TemplateDropdownOption f = new TemplateDropdownOption();
		f.setDropdownListID(dropdownListID);
		f.setOptionValue(optionValue);
		try {
			f = EJBHelper.create(f);
			return f;
		} catch (Exception ex) {
			// Any failure is logged, then rethrown as a CreateException whose message carries the
			// full stack trace as text.
			logger.error("Error adding TemplateDropdownOption (dropdownOptionID: "+f.getDropdownOptionID() +")", ex);
			throw new CreateException("TemplateDropdownOption.ejbCreate() (dropdownOptionID: "+f.getDropdownOptionID() +") -- "+ StringHelper.stackTraceToString(ex));
		}	
	}

	// Copies the list ID and text from the value object, which re-derives the sort key, then
	// writes the change through EJBHelper.update.
	public void populate(final TemplateDropdownOptionVO vo) throws BaseException {
		setDropdownListID(vo.getDropdownListID());
		setOptionValue(vo.getOptionValue());
		EJBHelper.update(this);
	}

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	public static TemplateDropdownOption findByPrimaryKey(final Long key) throws FinderException {
		return (TemplateDropdownOption) EJBHelper.findByPrimaryKey(TemplateDropdownOption.class, key);
	}

	@SuppressWarnings("unchecked")
	public static Collection<TemplateDropdownOption> findByDropdownListID(final Long dropdownListID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("dropdownListID", dropdownListID);
		return EJBHelper.findAll("TemplateDropdownOption.findByDropdownListID", vals);
	}

	// Returns the same rows and order as findByDropdownListID, built as SQL with the list ID added
	// as a bound parameter by QueryBuffer and run through EJBHelper.findAll_NoForceWrite.
	public static Collection<TemplateDropdownOption> findByDropdownListID_NoForceWrite(final Long dropdownListID) {
		Collection<TemplateDropdownOption> col = new ArrayList<>();
		QueryBuffer buffer = new QueryBuffer();
		buffer.append("SELECT "+EJBHelper.getSelectColumnsString("TemplateDropdownOption", "tdo"));
		buffer.append("\r\n FROM TemplateDropdownOption tdo");
		buffer.append(" WHERE DropdownListID = ");
		buffer.addParameter(dropdownListID);
		buffer.append(" ORDER BY OptionValueSortKey");
		try {
			col = EJBHelper.findAll_NoForceWrite(buffer.toPreparedString(), TemplateDropdownOption.class, null, buffer.getParameters());
			return col;
		} catch (BaseException ex) {
			// Turns the checked BaseException into an unchecked HibernateException, so callers
			// need not declare it.
			throw new HibernateException("Error occured in TemplateDropdownOption findByDropdownListID_NoForceWrite", ex);
		}
	}

	// Matches on the sort key made from the given text, not on the stored text. For example " Red
	// " is trimmed to "Red" before its key is built, so it finds the option saved as "Red".
	public static TemplateDropdownOption findByName(final Long dropdownListID, final String optionValue) throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("dropdownListID", dropdownListID);
		vals.put("optionValueSortKey", makeNameSortKey(optionValue));
		return (TemplateDropdownOption) EJBHelper.find("TemplateDropdownOption.findByName", vals);
	}

	public static TemplateDropdownOptionVO getBlankVO() {
		return (TemplateDropdownOptionVO) EJBHelper.getVO(TemplateDropdownOptionVO.class);
	}

	// Gets an empty value object from EJBHelper and fills it from the given entity.
	public static TemplateDropdownOptionVO getVO(final TemplateDropdownOption tdo) {
		final TemplateDropdownOptionVO vo = TemplateDropdownOption.getBlankVO();
		vo.initialize(tdo);
		return vo;
	}

	public TemplateDropdownOptionVO getVO() {
		return TemplateDropdownOption.getVO(this);
	}

	public Long getDropdownOptionID() {
		return dropdownOptionID;
	}

	public void setDropdownOptionID(Long dropdownOptionID) {
		this.dropdownOptionID = dropdownOptionID;
	}

	public Long getDropdownListID() {
		return dropdownListID;
	}

	public void setDropdownListID(Long dropdownListID) {
		this.dropdownListID = dropdownListID;
	}

	public String getOptionValue() {
		return optionValue;
	}

	// Trims the text and keeps at most 50 characters, then builds the sort key from the stored
	// value. A null argument fails at trim with a NullPointerException.
	public void setOptionValue(String optionValue) {
		this.optionValue = StringHelper.leftMost(optionValue.trim(), 50);
        setOptionValueSortKey(makeNameSortKey(this.getOptionValue()));
	}

	// Applies the same trim and 50-character cut as setOptionValue, so a lookup key built here
	// matches a stored key. It passes a key length limit of 50 * 3 = 150 to makeSortKey.
	private static String makeNameSortKey(final String fieldName) {
		final String truncated = StringHelper.leftMost(fieldName.trim(), 50);
		return StringHelper.makeSortKey(truncated, 50 * 3);
	}

	public String getOptionValueSortKey() {
		return optionValueSortKey;
	}

	// Private, so the key can change only through setOptionValue and never drifts from the text.
	private void setOptionValueSortKey(String optionValueSortKey) {
		this.optionValueSortKey = optionValueSortKey;
	}

}
