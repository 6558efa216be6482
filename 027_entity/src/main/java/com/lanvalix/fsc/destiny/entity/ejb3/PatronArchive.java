/*
 * Persists a minimal name record keyed by patron ID and keeps a combined display name next to the
 * three name parts. Each part setter stores its value and then rebuilds lastFirstMiddleName
 * through DisplayFormatter.formatPatronName from the current first, middle and last values.
 * findByPK loads a record by ID through EJBHelper.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.DisplayFormatter;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
public class PatronArchive extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

    @Id
	private Long patronID;
    private String lastName;
    private String firstName;
    private String middleName;
    private String lastFirstMiddleName;

	/**
	 * The ConsortiumEntity key for this record is the patron ID itself.
	 */
	public Serializable getPK() {
		return getPatronID();
	}

    public static PatronArchive findByPK(Long patronID)
            throws FinderException {
        return (PatronArchive) EJBHelper.findByPK(
                PatronArchive.class, patronID);
    }
	
	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Setting parts one at a time recomputes the combined name each time: after only setLastName,
	 * the formatter sees null first and middle names. The combined value covers all three parts
	 * only once all of them are set.
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
		setLastFirstMiddleName(
				DisplayFormatter.formatPatronName(getFirstName(), 
						getMiddleName(), lastName, true));
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		setLastFirstMiddleName(
				DisplayFormatter.formatPatronName(firstName, 
						getMiddleName(), getLastName(), true));
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
		setLastFirstMiddleName(
				DisplayFormatter.formatPatronName(getFirstName(), 
						middleName, getLastName(), true));
	}

	public String getLastFirstMiddleName() {
		return lastFirstMiddleName;
	}

	/**
	 * Overwrites the combined value without touching the parts, and the next part setter replaces
	 * it again.
	 */
	public void setLastFirstMiddleName(String lastFirstMiddleName) {
		this.lastFirstMiddleName = lastFirstMiddleName;
	}
	
}
