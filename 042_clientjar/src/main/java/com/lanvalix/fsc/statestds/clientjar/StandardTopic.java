package com.lanvalix.fsc.statestds.clientjar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Topic node, with type code 4. Topics nest, so children are topics too, and the parent is either
 * a grade or another topic depending on level.
 */
public class StandardTopic extends CoreStandard {
	
	private static final long serialVersionUID = 1L;
	protected String openingStatement;
	protected String organizer;
	protected String stateNumber;
	protected boolean show_find_it;
	protected String legacyLabel;
	protected String extended_topic;
	protected ArrayList<FrameworkEntryVO> frameworkList;
	protected ArrayList<String> deweyList;
	protected String keywords;
	protected String subjectKeyworded;
	protected ArrayList<String> examples;
	protected ArrayList<MatchbookListVO> matchBooks;

	StandardTopic(OidURLVO urlVO, OidURLVO parent, StandardsManager ssm, String customerNumber) {
		super(urlVO, parent, ssm, customerNumber);
	}

	/**
	 * The list fields stay null when the document has no wrapper for them. matchBooks is taken as
	 * is and may also be null.
	 */
	protected SSDocVO loadData() {
		SSDocVO vo = super.loadData();

		//load our specific fields too;
		this.openingStatement = vo.getOpeningStatement();
		this.stateNumber = vo.getStateNumber();
		this.extended_topic = vo.getExtendedTopic();
		// These checks are needed because SSDocVO leaves the list wrappers null until something is
		// added or set.
		if (vo.getFrameworks() != null){
			this.frameworkList = vo.getFrameworks().getChildrenList();
		}
		if (vo.getDeweys() != null){
			this.deweyList = vo.getDeweys().getChildrenList();
		}
		this.keywords = vo.getKeywords();
		this.subjectKeyworded = vo.getSubjectKeyworded();
		this.organizer = vo.getOrganizer();
		if (vo.getExamples() != null){
			this.examples = vo.getExamples().getChildrenList();
		}
		this.matchBooks = vo.getMatchbooksList();
		this.show_find_it = vo.isShow_Find_It();
		this.legacyLabel = vo.getLegacyLabel();
		return vo;
	}
	
	/**
	 * Traverse up hierarchy and get the grade for this topic. 
	 */
	public StandardGrade getParentGrade(){
		StandardGrade sg;
		// At level 3 the parent is the grade. Deeper topics walk up one topic at a time, and each
		// step fetches the parent's document through create.
		if (this.getLevel() == Constants.LEVEL_TOPIC_BASE){
			sg = StandardGrade.create(this.getParentUrl().getOid(), this.getStandardsManager(), customerNumber);
		} else {
			StandardTopic parentTopic = getParentTopic();
			sg = parentTopic.getParentGrade();
		}
		
		return sg;
	}
	
	/**
	 * Get the immediate parent topic of this topic, or null if none, such as grade
	 */
	public StandardTopic getParentTopic(){
		//check my level. I am a topic with level of 4 or more
		if (this.getLevel() > 3){
			return StandardTopic.create(this.getParentUrl().getOid(), this.getStandardsManager(), getCustomerNumber());// my parent could be a topic, or a grade. hopefully grades are at 3
		}
		return null;
	}
	
	static StandardTopic create(Long oid, StandardsManager ssm, String customerNumber){
		SSDocVO vo = ssm.getStandard(oid, customerNumber);
		return new StandardTopic(vo.getSelfOid(), vo.getParent(), ssm, customerNumber);
	}

	/**
	 * @return the openingStatement
	 */
	public String getOpeningStatement() {
		if (!isLoaded()){
			loadData();
		}
		return openingStatement;
	}

	/**
	 * @param openingStatement the openingStatement to set
	 */
	protected void setOpeningStatement(String openingStatement) {
		this.openingStatement = openingStatement;
	}

	/**
	 * @return the stateNumber
	 */
	public String getStateNumber() {
		if (!isLoaded()){
			loadData();
		}
		return stateNumber;
	}

	/**
	 * @param stateNumber the stateNumber to set
	 */
	protected void setStateNumber(String stateNumber) {
		this.stateNumber = stateNumber;
	}

	/**
	 * @return the extended_topic
	 */
	public String getExtended_topic() {
		if (!isLoaded()){
			loadData();
		}
		return extended_topic;
	}

	/**
	 * @param extendedTopic the extended_topic to set
	 */
	protected void setExtended_topic(String extendedTopic) {
		extended_topic = extendedTopic;
	}

	/**
	 * @return the frameworkList
	 */
	public ArrayList<FrameworkEntryVO> getFrameworkList() {
		if (!isLoaded()){
			loadData();
		}
		return frameworkList;
	}

	/**
	 * @param frameworkList the frameworkList to set
	 */
	protected void setFrameworkList(ArrayList<FrameworkEntryVO> frameworkList) {
		this.frameworkList = frameworkList;
	}

	public List<StandardTopic> getChildren(){
		// Fetches the document again on every call instead of using loaded fields. Returns an
		// empty list when there are no children.
		SSDocVO vo = standardsManager.getStandard(selfUrl.getOid(), getCustomerNumber());
		ArrayList<StandardTopic> result = new ArrayList<StandardTopic>();
		if (vo.getChildren() != null){
			Iterator<OidURLVO> children = vo.getChildren().getChildrenList().iterator();
			while (children.hasNext()){
				StandardTopic sr = new StandardTopic(children.next(), this.getSelfUrl(), standardsManager, getCustomerNumber());
				result.add(sr);
			}
		}
			
		return result;
	}

	/**
	 * @return the deweyList
	 */
	public ArrayList<String> getDeweyList() {
		if (!isLoaded()){
			loadData();
		}
		return deweyList;
	}

	/**
	 * @param deweyList the deweyList to set
	 */
	protected void setDeweyList(ArrayList<String> deweyList) {
		this.deweyList = deweyList;
	}

	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		if (!isLoaded()){
			loadData();
		}
		return keywords;
	}

	/**
	 * @param keywords the keywords to set
	 */
	protected void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getType() {
		
		return Constants.STANDARDS_TYPE_TOPIC;
	}

	/**
	 * @return the organizer
	 */
	public String getOrganizer() {
		if (!isLoaded()){
			loadData();
		}
		return organizer;
	}

	/**
	 * @param organizer the organizer to set
	 */
	protected void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	/**
	 * @return the examples
	 */
	public ArrayList<String> getExamples() {
		if (!isLoaded()){
			loadData();
		}
		return examples;
	}

	/**
	 * @param examples the examples to set
	 */
	protected void setExamples(ArrayList<String> examples) {
		this.examples = examples;
	}

	/**
	 * @return the subjectKeyworded
	 */
	public String getSubjectKeyworded() {
		if (!isLoaded()){
			loadData();
		}
		return subjectKeyworded;
	}

	/**
	 * @param subjectKeyworded the subjectKeyworded to set
	 */
	protected void setSubjectKeyworded(String subjectKeyworded) {
		// Loading first keeps a later lazy load from overwriting the value set here.
		if (!isLoaded()){
			loadData();
		}
		this.subjectKeyworded = subjectKeyworded;
		
	}

	/**
	 * @return the matchBooks
	 */
	public ArrayList<MatchbookListVO> getMatchBooks() {
		if (!isLoaded()){
			loadData();
		}
		return matchBooks;
	}

	/**
	 * @param matchBooks the matchBooks to set
	 */
	protected void setMatchBooks(ArrayList<MatchbookListVO> matchBooks) {
		this.matchBooks = matchBooks;
	}

	/**
	 * @return the show_find_it
	 */
	public boolean isShow_Find_It() {
		if (!isLoaded()){
			loadData();
		}
		return show_find_it;
	}

	/**
	 * @param show_find_it the show_find_it to set
	 */
	protected void setShow_Find_It(boolean show_find_it) {
		this.show_find_it = show_find_it;
	}

	/**
	 * @return the legacyLabel
	 */
	public String getLegacyLabel() {
		if (!isLoaded()){
			loadData();
		}
		return legacyLabel;
	}

	/**
	 * @param legacyLabel the legacyLabel to set
	 */
	protected void setLegacyLabel(String legacyLabel) {
		this.legacyLabel = legacyLabel;
	}
	
	

}
