/*
 * Carries one site-user record: identity, customer and division, barcode, login data, role, patron
 * type, origin, five user-defined values, grade and home room, mapped by JAXB under a siteUser
 * root. Callers either start from the no-argument constructor, which sets the origin, and fill the
 * fields through setters, or copy an existing UserVO through the second constructor.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.data.internal.PatronTypeVO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="siteUser")
public class SiteUserRequestVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	private String userGuid;
	private String userName;
	private String customerNumber;
	private Integer divisionID;
	private String patronBarcode;
	/**
	 * A flag separate from patronBarcode; neither constructor sets it, so it stays false unless a
	 * caller sets it.
	 */
	private boolean nextPatronBarcode;
	private boolean temporary;
	private String email;
	private String password;
	private String confirmPassword;
	/**
	 * Primitive, so it reads 0 when never set; the shown code gives no meaning to particular
	 * values.
	 */
	private int userStatus;
	private String passwordUpdated;
	private String lastLoginDate;
	private RoleVO role;
	private PatronTypeVO patronType;
	private boolean teacher;
	/**
	 * JAXB marshals it as the enum constant's name, for example LANVALIX_SHELF.
	 */
	private SiteUserOrigin origin;
	private String ud1Value;
	private String ud2Value;
	private String ud3Value;
	private String ud4Value;
	private String ud5Value;
	private String gradeLevel;
	private String homeRoomName;

	@XmlElement(name="homeRoomName")
	public String getHomeRoomName() {
		return homeRoomName;
	}

	public void setHomeRoomName(String homeRoomName) {
		this.homeRoomName = homeRoomName;
	}

	@XmlElement(name="ud1Value")
	public String getUd1Value() {
		return ud1Value;
	}

	public void setUd1Value(String ud1Value) {
		this.ud1Value = ud1Value;
	}

	@XmlElement(name="ud2Value")
	public String getUd2Value() {
		return ud2Value;
	}

	public void setUd2Value(String ud2Value) {
		this.ud2Value = ud2Value;
	}

	@XmlElement(name="ud3Value")
	public String getUd3Value() {
		return ud3Value;
	}

	public void setUd3Value(String ud3Value) {
		this.ud3Value = ud3Value;
	}

	@XmlElement(name="ud4Value")
	public String getUd4Value() {
		return ud4Value;
	}

	public void setUd4Value(String ud4Value) {
		this.ud4Value = ud4Value;
	}

	@XmlElement(name="ud5Value")
	public String getUd5Value() {
		return ud5Value;
	}

	public void setUd5Value(String ud5Value) {
		this.ud5Value = ud5Value;
	}

	@XmlElement(name="gradeLevel")
	public String getGradeLevel() {
		return gradeLevel;
	}

	public void setGradeLevel(String gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	/**
	 * New requests default to the LANVALIX_SHELF origin. The UserVO constructor does not call
	 * this(), so there the origin comes only from the UserVO and may be null.
	 */
	public SiteUserRequestVO() {
		this.setOrigin(SiteUserOrigin.LANVALIX_SHELF);
	}
	
	/**
	 * vo and vo.getPatronType() must both be non-null, because the customer number and division
	 * are read from the patron type and not from the user itself; the same patron type reference
	 * is then stored in patronType.
	 */
	public SiteUserRequestVO(UserVO vo) {
		setUserGuid(vo.getGuid());
		setUserName(vo.getUserName());
		setCustomerNumber(vo.getPatronType().getCustomerNumber());
		setDivisionID(vo.getPatronType().getDivisionID());
		setPatronBarcode(vo.getBarcode());
		setTemporary(vo.isTemporary());
		setEmail(vo.getEmail());
		setPassword(vo.getPassword());
		// confirmPassword gets the same value as password, so the two match on every request built
		// from a UserVO.
		setConfirmPassword(vo.getPassword());
		setUserStatus(vo.getUserStatus());
		setRole(vo.getRole());
		setPatronType(vo.getPatronType());
		setTeacher(vo.isTeacher());
		setOrigin(vo.getOrigin());
		setUd1Value(vo.getUd1Value());
		setUd2Value(vo.getUd2Value());
		setUd3Value(vo.getUd3Value());
		setUd4Value(vo.getUd4Value());
		setUd5Value(vo.getUd5Value());
		// nextPatronBarcode, passwordUpdated, lastLoginDate and homeRoomName are not copied and
		// keep their defaults of false and null.
		setGradeLevel(vo.getGradeLevel());
	}
	
	@XmlElement(name="userGuid")
	public String getUserGuid() {
		return userGuid;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	
	@XmlElement(name="temporary")
	public boolean isTemporary() {
		return temporary;
	}
	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}
	
	@XmlElement(name="customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	
	/**
	 * Written as divisionID with a capital ID, unlike the divisionId element of ShelfTitleVO.
	 */
	@XmlElement(name="divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}
	
	@XmlElement(name="userName")
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
		
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * confirmPassword is a separate field; this class never compares it with password.
	 */
	@XmlElement(name="password")
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	@XmlElement(name="confirmPassword")
	public String getConfirmPassword() {
		return confirmPassword;
	}
	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}
	
	@XmlElement(name="userStatus")
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	
	@XmlElement(name="passwordUpdated")
	public String getPasswordUpdated() {
		return passwordUpdated;
	}
	public void setPasswordUpdated(String passwordUpdated) {
		this.passwordUpdated = passwordUpdated;
	}
	
	@XmlElement(name="lastLoginDate")
	public String getLastLoginDate() {
		return lastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
	
	@XmlElement(name="patronBarcode")
	public String getPatronBarcode() {
		return patronBarcode;
	}
	
	public void setPatronBarcode(String patronBarcode) {
		this.patronBarcode = patronBarcode;
	}
	
	@XmlElement(name="nextPatronBarcode")
	public boolean isNextPatronBarcode() {
		return nextPatronBarcode;
	}
	
	public void setNextPatronBarcode(boolean nextPatronBarcode) {
		this.nextPatronBarcode = nextPatronBarcode;
	}
	
	@XmlElement(name="role")
	public RoleVO getRole() {
		return role;
	}
	public void setRole(RoleVO role) {
		this.role = role;
	}
	
	@XmlElement(name="patronType")
	public PatronTypeVO getPatronType() {
		return patronType;
	}
	public void setPatronType(PatronTypeVO patronType) {
		this.patronType = patronType;
	}
	
	@XmlElement(name="teacher")
	public boolean isTeacher() {
		return teacher;
	}
	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

	@XmlElement(name="origin")
	public SiteUserOrigin getOrigin() {
		return origin;
	}

	/**
	 * Accepts null, which replaces the default set by the no-argument constructor; JAXB then
	 * leaves origin out of the XML.
	 */
	public void setOrigin(SiteUserOrigin origin) {
		this.origin = origin;
	}
}
