/*
 * Carries one user's capability flags to the client as a flat JAXB element of booleans, one per
 * feature, with getter and setter pairs that JAXB maps by their bean property names. Every flag
 * starts false, so a feature is reported as allowed only if a caller explicitly sets it. Nothing
 * here derives one flag from another or enforces combinations, and the circulation flags come in
 * asset, library and textbook triples that are set and read independently.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no name given, JAXB's default rule lowercases the first letter of the class name, so the
 * root element is permissionsResult.
 */
@XmlRootElement
public class PermissionsResult {
	
 /**
  * Each flag is a primitive boolean, so it is always written as true or false and never omitted
  * from the output.
  */
 private boolean canUseDestinyQuest;
 private boolean canSubmitLibraryReviews;
 private boolean canSubmitLibraryReviewComments;
 private boolean canSearchDigitalResources;
 private boolean canSearchWPE;
 private boolean canSearchOneSearch;
 private boolean canDoBasicSearch;
 private boolean canViewPublicLists;
 private boolean canViewMyList; 	
 /**
  * canPlaceHold is independent of the two copy-level hold flags declared further down; granting it
  * sets neither of them.
  */
 private boolean canPlaceHold;
 private boolean canDeleteHold;
 private boolean canUseBookclub;
 private boolean canViewMyInfo;
 private boolean canViewTop10;
 private boolean canViewNewArrivals;
 private boolean canViewOffsiteInfo;
 private boolean canViewCheckoutHistory;
 private boolean canRenew;
 private boolean canSeeSearchSuggestions;
 private boolean canPostToSocialMediaSites;

	/**
	 * Checkout flags are split by collection type, and no getter falls back from one type to
	 * another, so each of the three must be set on its own.
	 */
	private boolean canCheckoutAsset;
	private boolean canCheckoutLibrary;
	private boolean canCheckoutTextbook;
	private boolean canCheckinAsset;
	private boolean canCheckinLibrary;
	private boolean canCheckinTextbook;
	/**
	 * The copy status, blocks override and items-out flags follow the same asset, library and
	 * textbook split.
	 */
	private boolean canViewCopyStatusAsset;
	private boolean canViewCopyStatusLibrary;
	private boolean canViewCopyStatusTextbook;
	/**
	 * Patron status is a single flag and is not split by collection type.
	 */
	private boolean canViewPatronStatus;
	private boolean canOverrideBlocksAsset;
	private boolean canOverrideBlocksLibrary;
	private boolean canOverrideBlocksTextbook;
	private boolean canViewItemsOutAsset;
	private boolean canViewItemsOutLibrary;
	private boolean canViewItemsOutTextbook;
	/**
	 * Copy-level hold options are separate booleans that stay false even when canPlaceHold is
	 * true.
	 */
	private boolean canPlaceHoldOnMultipleCopies;
	private boolean canPlaceHoldOnAvailableCopies;

	private boolean canLinkToLanvalixShelf;
 
 /**
  * JAXB needs this public no-argument constructor; it leaves every flag false.
  */
 public PermissionsResult(){}
 
 /**
  * JAXB takes the property name from the is-prefixed getter, so this flag appears as
  * canPostToSocialMediaSites whatever the setter's parameter is called.
  */
 public boolean isCanPostToSocialMediaSites(){ return canPostToSocialMediaSites; }
 public void setCanPostToSocialMediaSites(boolean b){ this.canPostToSocialMediaSites = b; }

 public boolean isCanUseBookclub(){ return canUseBookclub; }
 public void setCanUseBookclub(boolean canUseBookclub){ this.canUseBookclub = canUseBookclub; }

 public boolean isCanSubmitLibraryReviews(){ return canSubmitLibraryReviews; }
 public void setCanSubmitLibraryReviews(boolean canSubmitLibraryReviews){ this.canSubmitLibraryReviews = canSubmitLibraryReviews; }
 
 public boolean isCanSubmitLibraryReviewComments(){ return canSubmitLibraryReviewComments; }
 public void setCanSubmitLibraryReviewComments(boolean canSubmitLibraryReviewComments){ this.canSubmitLibraryReviewComments = canSubmitLibraryReviewComments; }

 public boolean isCanSearchDigitalResources(){ return canSearchDigitalResources; }
 public void setCanSearchDigitalResources(boolean canSearchDigitalResources){ this.canSearchDigitalResources = canSearchDigitalResources; }
 
 public boolean isCanDoBasicSearch(){ return canDoBasicSearch; }
 public void setCanDoBasicSearch(boolean canDoBasicSearch){ this.canDoBasicSearch = canDoBasicSearch; }
 
 public boolean isCanViewPublicLists(){ return canViewPublicLists; }
 public void setCanViewPublicLists(boolean canViewPublicLists){ this.canViewPublicLists = canViewPublicLists; }
 
 public boolean isCanViewMyList(){ return canViewMyList; }
 public void setCanViewMyList(boolean canViewMyList){ this.canViewMyList = canViewMyList; }

public boolean isCanPlaceHold(){ return canPlaceHold; }
public void setCanPlaceHold(boolean canPlaceHold){ this.canPlaceHold = canPlaceHold; }
   
public boolean isCanViewMyInfo(){ return canViewMyInfo; }
public void setCanViewMyInfo(boolean canViewMyInfo){ this.canViewMyInfo = canViewMyInfo; }

/**
 * The digits stay in the bean property name, giving canViewTop10.
 */
public boolean isCanViewTop10(){ return canViewTop10; }
public void setCanViewTop10(boolean canViewTop10){ this.canViewTop10 = canViewTop10; }

public boolean isCanViewNewArrivals(){ return canViewNewArrivals; }
public void setCanViewNewArrivals(boolean canViewNewArrivals){ this.canViewNewArrivals = canViewNewArrivals; }

/**
 * Bean introspection lowercases only the leading letter and keeps the acronym, so the property is
 * canSearchWPE.
 */
public boolean isCanSearchWPE(){ return canSearchWPE; }
public void setCanSearchWPE(boolean canSearchWPE){ this.canSearchWPE = canSearchWPE; }

public boolean isCanSearchOneSearch(){ return canSearchOneSearch; }
public void setCanSearchOneSearch(boolean b){ this.canSearchOneSearch = b; }

/**
 * Deleting a hold is granted separately from placing one, so either can be true without the other.
 */
public boolean isCanDeleteHold(){return canDeleteHold;}
public void setCanDeleteHold(boolean canDeleteHold){ this.canDeleteHold = canDeleteHold; }

public boolean isCanViewOffsiteInfo(){ return canViewOffsiteInfo; }
public void setCanViewOffsiteInfo(boolean canViewOffsiteInfo){ this.canViewOffsiteInfo = canViewOffsiteInfo; }

public boolean isCanViewCheckoutHistory(){ return canViewCheckoutHistory; }
public void setCanViewCheckoutHistory(boolean canViewCheckoutHistory){ this.canViewCheckoutHistory = canViewCheckoutHistory; }	

public boolean isCanRenew(){ return canRenew; }
public void setCanRenew(boolean canRenew){ this.canRenew = canRenew; }

/**
 * Declaration order does not control output order: with no propOrder declared, JAXB leaves the
 * element order of these flags undefined.
 */
public boolean isCanUseDestinyQuest(){ return canUseDestinyQuest; }
public void setCanUseDestinyQuest(boolean canUseDestinyQuest){ this.canUseDestinyQuest = canUseDestinyQuest; }

public boolean isCanSeeSearchSuggestions(){ return canSeeSearchSuggestions; }
public void setCanSeeSearchSuggestions(boolean canSeeSearchSuggestions){ this.canSeeSearchSuggestions = canSeeSearchSuggestions; }

	/**
	 * For checkout, checkin, copy status, blocks override and items out, the asset, library and
	 * textbook variants appear in the same order.
	 */
	public boolean isCanCheckoutAsset() { return canCheckoutAsset; }
	public void setCanCheckoutAsset(boolean canCheckoutAsset) { this.canCheckoutAsset = canCheckoutAsset; }
	public boolean isCanCheckoutLibrary() { return canCheckoutLibrary; }
	public void setCanCheckoutLibrary(boolean canCheckoutLibrary) { this.canCheckoutLibrary = canCheckoutLibrary; }
	public boolean isCanCheckoutTextbook() { return canCheckoutTextbook; }
	public void setCanCheckoutTextbook(boolean canCheckoutTextbook) { this.canCheckoutTextbook = canCheckoutTextbook; }

	public boolean isCanCheckinAsset() { return canCheckinAsset; }
	public void setCanCheckinAsset(boolean canCheckinAsset) { this.canCheckinAsset = canCheckinAsset; }
	public boolean isCanCheckinLibrary() { return canCheckinLibrary; }
	public void setCanCheckinLibrary(boolean canCheckinLibrary) { this.canCheckinLibrary = canCheckinLibrary; }
	public boolean isCanCheckinTextbook() { return canCheckinTextbook; }
	public void setCanCheckinTextbook(boolean canCheckinTextbook) { this.canCheckinTextbook = canCheckinTextbook; }

	/**
	 * All three copy-status setters name their parameter canViewStatus, but each writes only its
	 * own field.
	 */
	public boolean isCanViewCopyStatusAsset() { return canViewCopyStatusAsset; }
	public void setCanViewCopyStatusAsset(boolean canViewStatus) { this.canViewCopyStatusAsset = canViewStatus; }
	public boolean isCanViewCopyStatusLibrary() { return canViewCopyStatusLibrary; }
	public void setCanViewCopyStatusLibrary(boolean canViewStatus) { this.canViewCopyStatusLibrary = canViewStatus; }
	public boolean isCanViewCopyStatusTextbook() { return canViewCopyStatusTextbook; }
	public void setCanViewCopyStatusTextbook(boolean canViewStatus) { this.canViewCopyStatusTextbook = canViewStatus; }

	/**
	 * Setting this flag leaves the per-type copy status and items-out flags unchanged.
	 */
	public boolean isCanViewPatronStatus() { return canViewPatronStatus; }
	public void setCanViewPatronStatus(boolean b) { this.canViewPatronStatus = b; }

	/**
	 * Override flags are separate from the checkout flags of the same type, so overriding a block
	 * for assets does not by itself grant asset checkout.
	 */
	public boolean isCanOverrideBlocksAsset() { return canOverrideBlocksAsset; }
	public void setCanOverrideBlocksAsset(boolean canOverrideBlocksAsset) { this.canOverrideBlocksAsset = canOverrideBlocksAsset; }
	public boolean isCanOverrideBlocksLibrary() { return canOverrideBlocksLibrary; }
	public void setCanOverrideBlocksLibrary(boolean canOverrideBlocksLibrary) { this.canOverrideBlocksLibrary = canOverrideBlocksLibrary; }
	public boolean isCanOverrideBlocksTextbook() { return canOverrideBlocksTextbook; }
	public void setCanOverrideBlocksTextbook(boolean canOverrideBlocksTextbook) { this.canOverrideBlocksTextbook = canOverrideBlocksTextbook; }

	public boolean isCanViewItemsOutAsset() { return canViewItemsOutAsset; }
	public void setCanViewItemsOutAsset(boolean canViewItemsOut) { this.canViewItemsOutAsset = canViewItemsOut; }
	public boolean isCanViewItemsOutLibrary() { return canViewItemsOutLibrary; }
	public void setCanViewItemsOutLibrary(boolean canViewItemsOut) { this.canViewItemsOutLibrary = canViewItemsOut; }
	public boolean isCanViewItemsOutTextbook() { return canViewItemsOutTextbook; }
	public void setCanViewItemsOutTextbook(boolean canViewItemsOut) { this.canViewItemsOutTextbook = canViewItemsOut; }

	/**
	 * Both copy-level hold flags stay false unless set here, whatever canPlaceHold holds.
	 */
	public boolean isCanPlaceHoldOnMultipleCopies() { return canPlaceHoldOnMultipleCopies; }
	public void setCanPlaceHoldOnMultipleCopies(boolean canPlaceHoldOnMultipleCopies) { this.canPlaceHoldOnMultipleCopies = canPlaceHoldOnMultipleCopies; }
	public boolean isCanPlaceHoldOnAvailableCopies() { return canPlaceHoldOnAvailableCopies; }
	public void setCanPlaceHoldOnAvailableCopies(boolean canPlaceHoldOnAvailableCopies) { this.canPlaceHoldOnAvailableCopies = canPlaceHoldOnAvailableCopies; }

	/**
	 * This flag is serialized like the others, as "canLinkToLanvalixShelf", and defaults to false.
	 */
	public boolean isCanLinkToLanvalixShelf(){ return canLinkToLanvalixShelf; }
	public void setCanLinkToLanvalixShelf(boolean canLinkToLanvalixShelf){ this.canLinkToLanvalixShelf = canLinkToLanvalixShelf; }
}
