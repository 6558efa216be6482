/*
 * Carries one standards node between client and service as a JAXB root element named ssdoc, and
 * can also be Java-serialized. It holds the node's own and parent references, its display text,
 * grade range and flags, and optional collections of child references, frameworks, Dewey entries,
 * examples and matchbooks. The four add methods create their wrapper object only on first use, so
 * each of those getters returns null until something is added or set. StandardGrade,
 * StandardSubject and StandardRegion obtain it through StandardsManager.getStandard and copy
 * fields out of it.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ssdoc")
public class SSDocVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Reference to the enclosing node; StandardGrade.create and StandardSubject.create pass it on
	 * as the new object's parent URL.
	 */
	private OidURLVO parent;
	private OidURLVO selfOid;
	/**
	 * The list wrappers start null, not empty; the getChildren methods in the standard classes
	 * test for null before iterating.
	 */
	private ChildrenListVO children=null;
	private FrameworkListVO frameworks=null;
	private DeweyListVO deweys=null;
	private String type;
	private String label;
	private String legacyLabel;
	private String description;
	private String stateNumber;
	private String extendedTopic;
	private String currentGradeMap;
	private String openingStatement;
	private String keywords;
	private String subjectKeyworded;
	private String subject;
	private int level;
	private boolean show_find_it;
	private boolean show_as_current;
	private String organizer;
	/**
	 * Boxed, so a missing grade stays null here; StandardGrade unboxes these into int fields when
	 * it loads.
	 */
	private Integer lo_grade;
	private Integer hi_grade;
	private ExampleListVO examples=null;
	/**
	 * StandardSubject reads this as its year, and buildLegacySubjectDescription always appends it,
	 * so an unset value shows as 0.
	 */
	private int subjectYear;
	/**
	 * Unlike the other collections this one has no add method and stays null until
	 * setMatchbooksList is called.
	 */
	private ArrayList<MatchbookListVO> matchbooksList;
	

	public OidURLVO getParent() {
		return parent;
	}
	public void setParent(OidURLVO parent) {
		this.parent = parent;
	}
	/**
	 * Maps this property to the XML element self instead of the default name taken from the
	 * getter.
	 */
	@XmlElement(name="self")
	public OidURLVO getSelfOid() {
		return selfOid;
	}
	public void setSelfOid(OidURLVO selfOid) {
		this.selfOid = selfOid;
	}
	public ChildrenListVO getChildren() {
		return children;
	}
	/**
	 * Replaces the wrapper; later addChild calls append to the one given here, or create a new one
	 * if null was passed.
	 */
	public void setChildren(ChildrenListVO children) {
		this.children = children;
	}
	/**
	 * Creates the children wrapper on the first call, then appends vo; duplicates are kept, and
	 * the list follows the order of the calls.
	 */
	public void addChild(OidURLVO vo){
		if (children == null){
			children = new ChildrenListVO();
		}
		children.getChildrenList().add(vo);
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStateNumber() {
		return stateNumber;
	}
	public void setStateNumber(String stateNumber) {
		this.stateNumber = stateNumber;
	}
	public String getExtendedTopic() {
		return extendedTopic;
	}
	public void setExtendedTopic(String extendedTopic) {
		this.extendedTopic = extendedTopic;
	}
	/**
	 * Wraps term and oid in a new FrameworkEntryVO and appends it, creating the frameworks wrapper
	 * on first use.
	 */
	public void addFramework(String term, Long oid){
		if (frameworks == null){
			frameworks = new FrameworkListVO();
		}
		FrameworkEntryVO vo = new FrameworkEntryVO();
		vo.setFramework_data(term);
		vo.setFramework_oid(oid);
		frameworks.getChildrenList().add(vo);
	}
	public FrameworkListVO getFrameworks() {
		return frameworks;
	}
	/**
	 * Replaces the whole wrapper, so entries added earlier through addFramework are dropped.
	 */
	public void setFrameworks(FrameworkListVO framework) {
		this.frameworks = framework;
	}
	public String getOpeningStatement() {
		return openingStatement;
	}
	public void setOpeningStatement(String openingStatement) {
		this.openingStatement = openingStatement;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isShow_Find_It() {
		return show_find_it;
	}
	public void setShow_Find_It(boolean show_find_it) {
		this.show_find_it = show_find_it;
	}
	public String getOrganizer() {
		return organizer;
	}
	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}
	/**
	 * Same lazy create-then-append pattern as addChild, for a plain Dewey string.
	 */
	public void addDewey(String dewey){
		if (deweys == null){
			deweys = new DeweyListVO();
		}
		deweys.getChildrenList().add(dewey);
	}
	/**
	 * Same pattern for example strings; StandardTopic later exposes this list directly as its
	 * examples.
	 */
	public void addExample(String example){
		if (examples == null){
			examples = new ExampleListVO();
		}
		examples.getChildrenList().add(example);
	}
	public DeweyListVO getDeweys() {
		return deweys;
	}
	public void setDeweys(DeweyListVO deweys) {
		this.deweys = deweys;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public Integer getLo_grade() {
		return lo_grade;
	}
	public void setLo_grade(Integer loGrade) {
		lo_grade = loGrade;
	}
	public Integer getHi_grade() {
		return hi_grade;
	}
	public void setHi_grade(Integer hiGrade) {
		hi_grade = hiGrade;
	}
	public ExampleListVO getExamples() {
		return examples;
	}
	public void setExamples(ExampleListVO examples) {
		this.examples = examples;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSubjectKeyworded() {
		return subjectKeyworded;
	}
	public void setSubjectKeyworded(String subjectKeyworded) {
		this.subjectKeyworded = subjectKeyworded;
	}
	public int getSubjectYear() {
		return subjectYear;
	}
	public void setSubjectYear(int subjectYear) {
		this.subjectYear = subjectYear;
	}
	public ArrayList<MatchbookListVO> getMatchbooksList() {
		return matchbooksList;
	}
	public void setMatchbooksList(ArrayList<MatchbookListVO> matchbooksList) {
		this.matchbooksList = matchbooksList;
	}
	public boolean isShow_as_current() {
		return show_as_current;
	}
	public void setShow_as_current(boolean showAsCurrent) {
		show_as_current = showAsCurrent;
	}
	public String getLegacyLabel() {
		return legacyLabel;
	}
	public void setLegacyLabel(String legacyLabel) {
		this.legacyLabel = legacyLabel;
	}
	public String getCurrentGradeMap() {
		return currentGradeMap;
	}
	public void setCurrentGradeMap(String currentGradeMap) {
		this.currentGradeMap = currentGradeMap;
	}
	
	
	
}
