/*
 * Holds one patron account as a plain serializable bean that JAXB can marshal as a root element:
 * identity and profile fields, login data, self-service permission flags, two hold counters, and
 * three lists of checkouts, fines and holds. Every setter stores the reference it receives and
 * every getter returns the stored reference, so lists and dates are shared with whoever passed
 * them in. No field is checked or derived from another; the only logic is toString, which builds a
 * multi-line report of every field and then lists each checkout, fine and hold under a count.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.enums.Gender;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB maps this class through its public getter and setter pairs by default, so a new field
 * becomes an XML element only once it has both accessors.
 */
@XmlRootElement
public class Account implements Serializable {
	/**
	 * Java serialization compares this value when reading, and a stream written under a different
	 * value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String accountToken;
	private String siteId;
	private String accountId;
	private String districtId;
	private String barcode;
	/**
	 * Primitive flags start as false and the two counters below start at 0 until a setter runs, so
	 * an unset flag reads the same as an explicit false.
	 */
	private boolean instructing;
	private String accountRole;
	private String accountType;
	private String firstName;
	private String lastName;
	/**
	 * Gender may stay null, and toString tests for that case before calling name().
	 */
	private Gender gender;
	private String email1;
	private String email2;
	private String homeroom;
	private String language;
	private Date birthDate;
	private Date cardExpirationDate;
	private String userName;
	private String password;
	private boolean passwordExpired;
	private boolean acceptableUsePolicyOnFile;
	private boolean changePassword;
	private boolean removeOwnHolds;
	private boolean placeOwnHolds;
	private boolean placeOwnReserves;
	private boolean renewOwnItems;
	/**
	 * No rule ties freeHoldRequests to remainingFreeHolds; each holds whatever its setter was
	 * given, including negative numbers.
	 */
	private int freeHoldRequests;
	private int remainingFreeHolds;
	/**
	 * These three lists may be null; toString prints a count of 0 for null instead of failing.
	 */
	private List<Item> checkouts;
	private List<Fine> fines;
	private List<Hold> holds;

	public String getAccountToken() {
		return accountToken;
	}
	
	public void setAccountToken(String token) {
		this.accountToken = token;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String id) {
		this.accountId = id;
	}
	
	public String getSiteId() {
		return siteId;
	}
	
	public void setSiteId(String siteid) {
		this.siteId = siteid;
	}
	
	public String getDistrictId() {
		return districtId;
	}
	
	public void setDistrictId(String districtid) {
		this.districtId = districtid;
	}
	
	public String getBarcode() {
		return barcode;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public boolean isInstructing() {
		return instructing;
	}

	public void setInstructing(boolean instructing) {
		this.instructing = instructing;
	}

	public String getAccountRole() {
		return accountRole;
	}

	public void setAccountRole(String accountRole) {
		this.accountRole = accountRole;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getEmail1() {
		return email1;
	}

	public void setEmail1(String email) {
		this.email1 = email;
	}

	public String getEmail2() {
		return email2;
	}

	public void setEmail2(String email) {
		this.email2 = email;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getHomeroom() {
		return homeroom;
	}
	
	public void setHomeroom(String homeroom) {
		this.homeroom = homeroom;
	}

	public Date getCardExpirationDate() {
		return cardExpirationDate;
	}

	public void setCardExpirationDate(Date cardExpirationDate) {
		this.cardExpirationDate = cardExpirationDate;
	}

	public int getFreeHoldRequests() {
		return freeHoldRequests;
	}

	public void setFreeHoldRequests(int freeHoldRequests) {
		this.freeHoldRequests = freeHoldRequests;
	}

	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}

	public int getRemainingFreeHolds() {
		return remainingFreeHolds;
	}

	public void setRemainingFreeHolds(int remainingFreeHolds) {
		this.remainingFreeHolds = remainingFreeHolds;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String username) {
		this.userName = username;
	}

	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public boolean isAcceptableUsePolicyOnFile() {
		return acceptableUsePolicyOnFile;
	}

	public void setAcceptableUsePolicyOnFile(boolean acceptableUsePolicyOnFile) {
		this.acceptableUsePolicyOnFile = acceptableUsePolicyOnFile;
	}

	public boolean isChangePassword() {
		return changePassword;
	}

	public void setChangePassword(boolean changePassword) {
		this.changePassword = changePassword;
	}

	public boolean isRemoveOwnHolds() {
		return removeOwnHolds;
	}

	public void setRemoveOwnHolds(boolean removeOwnHolds) {
		this.removeOwnHolds = removeOwnHolds;
	}

	public boolean isPlaceOwnHolds() {
		return placeOwnHolds;
	}

	public void setPlaceOwnHolds(boolean placeOwnHolds) {
		this.placeOwnHolds = placeOwnHolds;
	}

	public boolean isPlaceOwnReserves() {
		return placeOwnReserves;
	}

	public void setPlaceOwnReserves(boolean placeOwnReserves) {
		this.placeOwnReserves = placeOwnReserves;
	}

	public boolean isRenewOwnItems() {
		return renewOwnItems;
	}

	public void setRenewOwnItems(boolean renewOwnItems) {
		this.renewOwnItems = renewOwnItems;
	}

	public List<Item> getCheckouts() {
		return checkouts;
	}

	/**
	 * The list is kept by reference, so later changes the caller makes to it show up here and in
	 * toString.
	 */
	public void setCheckouts(List<Item> checkouts) {
		this.checkouts = checkouts;
	}

	public List<Fine> getFines() {
		return fines;
	}

	public void setFines(List<Fine> fines) {
		this.fines = fines;
	}

	public List<Hold> getHolds() {
		return holds;
	}

	public void setHolds(List<Hold> holds) {
		this.holds = holds;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		// Each line is a two-space indent, a label padded with dots to a fixed width, the value
		// and a newline; a null String, Date or list field appends the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append("Account (token ")
		  .append(accountToken)
		  .append(")\n");
		sb.append("  id.......................... ")
		  .append(accountId)
		  .append("\n");
		sb.append("  districtid.................. ")
		  .append(districtId)
		  .append("\n");
		sb.append("  barcode..................... ")
		  .append(barcode)
		  .append("\n");
		sb.append("  siteid...................... ")
		  .append(siteId)
		  .append("\n");
		sb.append("  firstName................... ")
		  .append(firstName)
		  .append("\n");
		sb.append("  lastName.................... ")
		  .append(lastName)
		  .append("\n");
		sb.append("  email-1..................... ")
		  .append(email1)
		  .append("\n");
		sb.append("  email-2..................... ")
		  .append(email2)
		  .append("\n");
		sb.append("  homeroom.................... ")
		  .append(homeroom)
		  .append("\n");
		sb.append("  birthdate................... ")
		  .append(birthDate)
		  .append("\n");
		// Calling gender.name() on null would throw, so the ternary writes "null" itself; the same
		// chain then goes on to append the card expiry line.
		sb.append("  gender...................... ")
		  .append(gender==null?"null\n":gender.name() + "\n")
		  .append("  cardExpires................. ")
		  .append(cardExpirationDate)
		  .append("\n");
		// Booleans append as true or false and ints as decimal digits, so these lines always have
		// a value.
		sb.append("  instructing................. ")
		  .append(instructing)
		  .append("\n");
		sb.append("  accountRole................. ")
		  .append(accountRole)
		  .append("\n");
		sb.append("  accountType................. ")
		  .append(accountType)
		  .append("\n");
		sb.append("  language.................... ")
		  .append(language)
		  .append("\n");
		sb.append("  userName.................... ")
		  .append(userName)
		  .append("\n");
		sb.append("  password.................... ")
		  .append(password)
		  .append("\n");
		sb.append("  passwordExpired............. ")
		  .append(passwordExpired)
		  .append("\n");
		sb.append("  acceptableUsePolicyOnFile... ")
		  .append(acceptableUsePolicyOnFile)
		  .append("\n");
		sb.append("  canChangeOwnPassword........ ")
		  .append(changePassword)
		  .append("\n");
		sb.append("  canRemoveOwnHolds........... ")
		  .append(removeOwnHolds)
		  .append("\n");
		sb.append("  canPlaceOwnHolds............ ")
		  .append(placeOwnHolds)
		  .append("\n");
		sb.append("  canPlaceOwnReserves......... ")
		  .append(placeOwnReserves)
		  .append("\n");
		sb.append("  canRenewOwnItems............ ")
		  .append(renewOwnItems)
		  .append("\n");
		sb.append("  freeHoldRequests............ ")
		  .append(freeHoldRequests)
		  .append("\n");
		sb.append("  remainingFreeHolds.......... ")
		  .append(remainingFreeHolds)
		  .append("\n");
		// The count goes on the label line and each entry follows it; a list of 2 items prints "2"
		// and then two blocks, while null and empty both print "0" with nothing after.
		sb.append("  checkouts................... ");
		
		if (checkouts != null) {
			sb.append(checkouts.size())
			  .append("\n");
			for (Item checkout : checkouts) {
				// Each entry renders itself with the argument 6, and a null element in the list
				// would throw a NullPointerException here.
				sb.append(checkout.toString(6));
			}
		}
		else {
			sb.append("0\n");
		}
		
		// Fines use the same count then entries layout, with "0" for a null list.
		sb.append("  fines....................... ");
		if (fines != null) {
			sb.append(fines.size())
			  .append("\n");
			for (Fine fine : fines) {
				sb.append(fine.toString(6));
			}
		}
		else {
			sb.append("0\n");
		}
		
		// Holds come last, in the same layout, so the report always ends with the holds section.
		sb.append("  holds....................... ");
		if (holds != null) {
			sb.append(holds.size())
			  .append("\n");
			for (Hold hold : holds) {
				sb.append(hold.toString(6));
			}
		}
		else {
			sb.append("0\n");
		}
		
		// The result always ends with a newline, because every branch above appends one.
		return sb.toString();
		
	}
	
}
