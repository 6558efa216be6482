/*
 * Carries a title record's additional info in a form JAXB can write out as XML. An instance is
 * built either empty, through the no-arg constructor, or from a
 * TitleDetailsVopacValue.AdditionalInfo. The second constructor copies the text fields and most
 * lists straight across, and converts the electronic resources and the publication and 33X string
 * pairs into record objects. Each getter shields the serializer and other callers from nulls: a
 * null string comes back blank through StringHelper.convertNullToBlank, and a null list comes back
 * as a fresh empty list. That empty list is never stored in the field, so anything added to it is
 * lost.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the "Additional Info" data of a title record.
 * 
 */
@XmlRootElement
public class AdditionalInfoRecord {

	/**
	 * These stay null until a constructor or setter fills them; the getters report null as an
	 * empty string.
	 */
	private String titlesBy = null;
	private String publisher = null;
	private String edition = null;
	private String format = null;
	
	/**
	 * The no-arg constructor starts these lists empty, while the other constructor takes whatever
	 * list object each source getter returns, without copying it.
	 */
	private List<String> lccnList;
	private List<String> isbnList;
	private List<String> issnList;
	private List<String> targetAudienceList;
	private List<String> seriesList;
	private List<ElectronicResourceRecord> electronicResourceList;
	private List<String> lexileList;
	private List<String> fountasAndPinnellList;
	private List<AdditionalInfoPromptValue> publicationPromptValueList;
	private List<AdditionalInfoPromptValue> term33XPromptValueList;
	
	
	/**
	 * Constructors.
	 */
	public AdditionalInfoRecord() {
		lccnList = new ArrayList<String>();
		isbnList = new ArrayList<String>();
		issnList = new ArrayList<String>();
		targetAudienceList = new ArrayList<String>();
		seriesList = new ArrayList<String>();
		electronicResourceList = new ArrayList<ElectronicResourceRecord>();
		lexileList = new ArrayList<String>();
		fountasAndPinnellList = new ArrayList<String>();
		// These two are left null on purpose; their getters then hand out a new empty list, so the
		// XML still gets an empty wrapper element.
		publicationPromptValueList = null;
		term33XPromptValueList = null;
	}
	
	public AdditionalInfoRecord(TitleDetailsVopacValue.AdditionalInfo additionalInfo) {
		this.titlesBy = additionalInfo.getTitlesBy();
		this.publisher = additionalInfo.getPublished();
		this.edition = additionalInfo.getEdition();
		this.format = additionalInfo.getFormat();

		// These lists are assigned by reference, so a later change made through either the source
		// object or this record shows up in both.
		this.lccnList = additionalInfo.getDisplayableLCCNList();
		this.isbnList = additionalInfo.getDisplayableISBNList();
		this.issnList = additionalInfo.getDisplayableISSNList();
		
		this.targetAudienceList = additionalInfo.getTargetAudienceTag();
		this.seriesList = additionalInfo.getSeries();
		this.electronicResourceList = buildElectronicResources(additionalInfo);

		// The addAll below changes the list that getFountasAndPinnell returned, placing the
		// service entries after the plain ones; for example, [A] plus [B, C] gives [A, B, C]. If
		// either getter returns null, this throws a NullPointerException.
		this.fountasAndPinnellList = additionalInfo.getFountasAndPinnell();
		this.fountasAndPinnellList.addAll(additionalInfo.getFountasAndPinnellService());
		this.lexileList = additionalInfo.getLexile();

		// Build the publication tag information.
		List<String[]> publicationList = additionalInfo.getPublicationList();
		// Only entries that are exactly two-element arrays with a non-null prompt and a non-null
		// value are kept, in source order. For example, {"Place", "X"} is kept, while {"Place"},
		// {"Place", null} and a three-element array are all skipped without notice.
		List<AdditionalInfoPromptValue> pubList = new ArrayList<AdditionalInfoPromptValue>();
		
		for (String[] promptValueArray : publicationList) {
			if (promptValueArray != null && promptValueArray.length == 2) {
				String prompt = promptValueArray[0];
				String value = promptValueArray[1];
				if (prompt != null && value != null) {
					pubList.add(new AdditionalInfoPromptValue(prompt, value));
				}
			}
		}
		// The stored list is never null here, though it can be empty when every source entry was
		// rejected or none was supplied.
		setPublicationPromptValueList(pubList);
		
		// Build the 33X tag information.
		List<String[]> term33XList = additionalInfo.getTerms33XTagList();
		List<AdditionalInfoPromptValue> finalTerm33XList = new ArrayList<AdditionalInfoPromptValue>();
		
		// This applies the same two-element, both-non-null filter as the publication loop, but to
		// the 33X pairs.
		for (String[] promptValueArray : term33XList) {
			if (promptValueArray != null && promptValueArray.length == 2) {
				String prompt = promptValueArray[0];
				String value = promptValueArray[1];
				if (prompt != null && value != null) {
					finalTerm33XList.add(new AdditionalInfoPromptValue(prompt, value));
				}
			}
		}
		setTerm33XPromptValueList(finalTerm33XList);
	}
	
	/**
	 * Turns each source electronic resource into a URL/description record, keeping the source
	 * order. It always returns a new list, which is empty when there are no resources, and the
	 * source list must not be null.
	 */
	private List<ElectronicResourceRecord> buildElectronicResources(TitleDetailsVopacValue.AdditionalInfo additionalInfo) {
		List<ElectronicResourceRecord> electronicResources = new ArrayList<ElectronicResourceRecord>();
		
		// Convert each electronic resource into a URL/description record.
		List<TitleDetailsVopacValue.AdditionalInfo.ElectronicResourceInfo> rawInfoList = additionalInfo.getElectronicResources();
		for (TitleDetailsVopacValue.AdditionalInfo.ElectronicResourceInfo info : rawInfoList) {			
			electronicResources.add(new ElectronicResourceRecord(info.getUrl(), info.getUrlDescription()));
		}
		return electronicResources;
	}
	
	/**
	 * Getters and setters.
	 */
	public String getTitlesBy() {
		// Null becomes blank, so the XML never carries a missing titlesBy value.
		return StringHelper.convertNullToBlank(titlesBy);
	}
	public void setTitlesBy(String titlesBy) {
		this.titlesBy = titlesBy;
	}
	public String getPublisher() {
		return StringHelper.convertNullToBlank(publisher);
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getEdition() {
		return StringHelper.convertNullToBlank(edition);
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getFormat() {
		return StringHelper.convertNullToBlank(format);
	}
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * The annotations nest each entry as an lccn element inside a single lccnList wrapper. The
	 * other list getters below follow the same pattern with their own names.
	 */
	@XmlElementWrapper(name = "lccnList")
	@XmlElement(name = "lccn")
	public List<String> getLCCNList() {
		// A null field yields a new empty list that is not saved, so adding to the returned list
		// has no lasting effect in that case.
		if (lccnList == null) {
			return new ArrayList<String>();
		}
		return lccnList;
	}
	public void setLCCNList(List<String> lccnList) {
		this.lccnList = lccnList;
	}
	@XmlElementWrapper(name = "isbnList")
	@XmlElement(name = "isbn")
	public List<String> getISBNList() {
		if (isbnList == null) {
			return new ArrayList<String>();
		}
		return isbnList;
	}
	public void setISBNList(List<String> isbnList) {
		this.isbnList = isbnList;
	}
	@XmlElementWrapper(name = "issnList")
	@XmlElement(name = "issn")
	public List<String> getISSNList() {
		if (issnList == null) {
			return new ArrayList<String>();
		}
		return issnList;
	}
	public void setISSNList(List<String> issnList) {
		this.issnList = issnList;
	}
	@XmlElementWrapper(name = "targetAudienceList")
	@XmlElement(name = "targetAudience")
	public List<String> getTargetAudienceList() {
		if (targetAudienceList == null) {
			return new ArrayList<String>();
		}
		return targetAudienceList;
	}
	public void setTargetAudienceList(List<String> targetAudienceList) {
		this.targetAudienceList = targetAudienceList;
	}
	@XmlElementWrapper(name = "seriesList")
	@XmlElement(name = "series")
	public List<String> getSeriesList() {
		if (seriesList == null) {
			return new ArrayList<String>();
		}
		return seriesList;
	}
	public void setSeriesList(List<String> seriesList) {
		this.seriesList = seriesList;
	}
	@XmlElementWrapper(name = "electronicResourceList")
	@XmlElement(name = "electronicResource")
	public List<ElectronicResourceRecord> getElectronicResourceList() {
		if (electronicResourceList == null) {
			return new ArrayList<ElectronicResourceRecord>();
		}
		return electronicResourceList;
	}
	public void setElectronicResourceList(List<ElectronicResourceRecord> electronicResourceList) {
		this.electronicResourceList = electronicResourceList;
	}
	@XmlElementWrapper(name = "fountasAndPinnellList")
	@XmlElement(name = "fountasAndPinnell")
	public List<String> getFountasAndPinnellList() {
		if (fountasAndPinnellList == null) {
			return new ArrayList<String>();
		}
		return fountasAndPinnellList;
	}
	public void setFountasAndPinnellList(List<String> fountasAndPinnellList) {
		this.fountasAndPinnellList = fountasAndPinnellList;
	}
	@XmlElementWrapper(name = "lexileList")
	@XmlElement(name = "lexile")
	public List<String> getLexileList() {
		if (lexileList == null) {
			return new ArrayList<String>();
		}
		return lexileList;
	}
	public void setLexileList(List<String> lexileList) {
		this.lexileList = lexileList;
	}
	/**
	 * The XML names differ from the property name here: the wrapper is publicationList and each
	 * entry is a publication element.
	 */
	@XmlElementWrapper(name = "publicationList")
	@XmlElement(name = "publication")
	public List<AdditionalInfoPromptValue> getPublicationPromptValueList() {
		if (publicationPromptValueList == null) {
			return new ArrayList<AdditionalInfoPromptValue>();
		}
		return publicationPromptValueList;
	}
	public void setPublicationPromptValueList(
			List<AdditionalInfoPromptValue> publicationPromptValueList) {
		this.publicationPromptValueList = publicationPromptValueList;
	}
	/**
	 * The wrapper is term33XList and each prompt/value pair is a term33X element.
	 */
	@XmlElementWrapper(name = "term33XList")
	@XmlElement(name = "term33X")
	public List<AdditionalInfoPromptValue> getTerm33XPromptValueList() {
		if (term33XPromptValueList == null) {
			return new ArrayList<AdditionalInfoPromptValue>();
		}
		return term33XPromptValueList;
	}
	public void setTerm33XPromptValueList(
			List<AdditionalInfoPromptValue> term33xPromptValueList) {
		term33XPromptValueList = term33xPromptValueList;
	}
	
	
}
