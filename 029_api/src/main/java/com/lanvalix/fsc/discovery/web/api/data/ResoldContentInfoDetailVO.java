/*
 * Carries one item's identifier, its material type code and the list of material type codes it
 * supports, for XML binding and Java serialization. The constants give the codes and a fixed
 * supported list for each type.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResoldContentInfoDetailVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public final static int RESOLD_MATERIALTYPE_LIGHTBOX = 2;
	public final static int RESOLD_MATERIALTYPE_INTERACTIVE_BOOK = 1;
	public final static int RESOLD_MATERIALTYPE_AUDIO_BOOK = 0;

	/**
	 * Lightbox supports codes 2 and 1, itself and the interactive book; Arrays.asList lists are
	 * fixed-size, so adding to a shared constant throws.
	 */
	public final static List<Integer> LIGHTBOX_SUPPORTED_TYPES = Arrays.asList(2, 1);
	public final static List<Integer> AUDIO_BOOK_SUPPORTED_TYPES = Arrays.asList(0);
	public final static List<Integer> INTERACTIVE_BOOK_SUPPORTED_TYPES = Arrays.asList(1);

	String lanvalixID;
	Integer materialType;
	List<Integer> supportedMaterialTypes;

	public ResoldContentInfoDetailVO() {
	}

	public String getLanvalixID() {
		return lanvalixID;
	}

	public void setLanvalixID(String lanvalixID) {
		this.lanvalixID = lanvalixID;
	}

	public Integer getMaterialType() {
		return materialType;
	}

	public void setMaterialType(Integer materialType) {
		this.materialType = materialType;
	}

	public List<Integer> getSupportedMaterialTypes() {
		return supportedMaterialTypes;
	}

	/**
	 * Stores the caller's list itself, so setting one of the constants shares that list.
	 */
	public void setSupportedMaterialTypes(List<Integer> supportedMaterialTypes) {
		this.supportedMaterialTypes = supportedMaterialTypes;
	}

}
