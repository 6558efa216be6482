/*
 * Serializable patron archive value contract exposing a key and a patron ID plus name parts, with
 * the combined last-first-middle name held as its own settable property.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface PatronArchiveVO extends EntityVO, Serializable {

	Serializable getPK();

	Long getPatronID();

	void setPatronID(Long patronID);

	String getLastName();

	void setLastName(String lastName);

	String getFirstName();

	void setFirstName(String firstName);

	String getMiddleName();

	void setMiddleName(String middleName);

	String getLastFirstMiddleName();

	void setLastFirstMiddleName(String lastFirstMiddleName);

}
