/*
 * Wraps a list of attachment VOs for transfer and can look up entries by reference GUID and extra
 * info. Equality compares the lists element by element in order, relying on each element's
 * GUID-based equals. The list starts empty, and the one-argument constructor and the setter
 * replace it with the caller's list reference.
 */
package com.lanvalix.fsc.dcpi.api.data;

import com.lanvalix.fsc.ws.servlet.TestInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TestInterface(name = "Large Object", populatedByMethod = "getAttachmentReferences")
public class LargeObjectClientVOs implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<LargeObjectClientVO> largeObjectList = new ArrayList<LargeObjectClientVO>();

	public LargeObjectClientVOs() {

	}

	public LargeObjectClientVOs(List<LargeObjectClientVO> largeObjectList) {
		this();
		this.largeObjectList = largeObjectList;
	}

	@Override
	public boolean equals(Object obj) {
		boolean matches = true;
		if (obj instanceof LargeObjectClientVOs) {
			LargeObjectClientVOs other = (LargeObjectClientVOs) obj;
			if (largeObjectList == null) {
				matches = other.largeObjectList == null;
			} else {
				matches = largeObjectList.equals(other.largeObjectList);
			}
		} else {
			matches = false;
		}
		return matches;
	}

	@Override
	public String toString() {
		StringBuilder lobs = new StringBuilder();
		lobs.append("LargeObjectsClientVO: ");
		// Appends each element's toString with no separator. A null list stored through the setter
		// makes this loop throw NullPointerException.
		for (LargeObjectClientVO vo : largeObjectList) {
			lobs.append(vo.toString());
		}
		return lobs.toString();
	}

	/**
	 * Returns a new list of the entries whose reference GUID and extra info both match, or an
	 * empty list if none do. equals is called on the arguments, so referenceGUID must be non-null,
	 * and extraInfo must be non-null whenever some entry's reference GUID matches.
	 */
	public List<LargeObjectClientVO> getLargeObject(String referenceGUID, String extraInfo) {
		List<LargeObjectClientVO> lobList = new ArrayList<LargeObjectClientVO>();
		for (LargeObjectClientVO tempLob : getLargeObjectList()) {
			if ((referenceGUID.equals(tempLob.getReferenceGUID()) && extraInfo.equals(tempLob.getExtraInfo()))) {
				lobList.add(tempLob);
			}
		}
		return lobList;
	}

	public List<LargeObjectClientVO> getLargeObjectList() {
		return largeObjectList;
	}

	public void setLargeObjectList(List<LargeObjectClientVO> largeObjectList) {
		this.largeObjectList = largeObjectList;
	}

	public void addLargeObjectClientVOToList(LargeObjectClientVO largeObjectClientVO) {
		largeObjectList.add(largeObjectClientVO);
	}

}
