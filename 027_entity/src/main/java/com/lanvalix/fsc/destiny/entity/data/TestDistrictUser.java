package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictUsers;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictUsersVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.entity.ejb3.UsersVO;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestUser;

import java.sql.Connection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import junit.framework.Assert;

import org.apache.log4j.Logger;

/**
 * A wrapper class around {@link DistrictUsers}. Access to login name and
 * password is provided for testing. Be sure to remove the {@link Users} entity
 * before trying to remove the {@link DistrictUsers} entity using
 * {@link #removeDistrictUser(TestDistrictUser)}.
 * 
 */
public abstract class TestDistrictUser extends DistrictUsersVO implements TestUser, ITestUser {

	private static Logger logger = Logger
			.getLogger(TestDistrictUser.class);
	
	private String userGuid;

	/**
	 * Create a new DistrictUsers Object with random login/password
	 * 
	 * @return
	 */
	public static TestDistrictUser getInstance() {
		// Every factory starts here. getVO supplies the concrete object for this abstract class,
		// with a random login name and a fixed password.
		TestDistrictUser du = (TestDistrictUser) EJBHelper
				.getVO(TestDistrictUser.class);
		du.setLoginName(RandomHelper.getLoginname());
		du.setPassword("password");

		return du;
	}

	/**
	 * Create a new DistrictUsers Object with random login/password.
	 * 
	 * @param patronAdmin
	 *            whether this user can manage patrons
	 * @param copyAdmin
	 *            whether this user can manage library copies
	 * @param createDistrictReports
	 *            whether this user can create district level reports
	 * @param textbookCopyAdmin
	 *            whether this user can manage textbook copies
	 * @param assetAdmin
	 *            whether this user can manage assets
	 * @param roleID
	 *            primary key of the Role object to assign to this user
	 * @param allowSiteAccess
	 *            whether the user can access individual sites
	 * @return
	 */
	public static TestDistrictUser getInstance(boolean patronAdmin,
			boolean copyAdmin, boolean createDistrictReports,
			boolean textbookCopyAdmin, boolean assetAdmin,
			Long roleID, boolean allowSiteAccess) {

		// Delegates with no district warehouse role and with batch requests turned off.
		return getInstance(patronAdmin, copyAdmin,
				createDistrictReports, textbookCopyAdmin, assetAdmin, roleID,
				allowSiteAccess, null, false);
	}

	/**
	 * Create a new DistrictUsers Object with random login/password.
	 * 
	 * @param patronAdmin
	 *            whether this user can manage patrons
	 * @param copyAdmin
	 *            whether this user can manage library copies
	 * @param createDistrictReports
	 *            whether this user can create district level reports
	 * @param textbookCopyAdmin
	 *            whether this user can manage textbook copies
	 * @param assetAdmin
	 *            whether this user can manage assets
	 * @param roleID
	 *            primary key of the Role object to assign to this user
	 * @param allowSiteAccess
	 *            whether the user can access individual sites
	 * @param districtWarehouseRoleID
	 *            primary key of the District Role object to assign to this user
	 * @param allowDistrictBatchRequest
	 *            whether this user is allowed to request bib batches for MARC
	 *            records
	 * @return
	 */
	public static TestDistrictUser getInstance(boolean patronAdmin,
			boolean copyAdmin, boolean createDistrictReports,
			boolean textbookCopyAdmin, boolean assetAdmin,
			Long roleID, boolean allowSiteAccess,
			Long districtWarehouseRoleID, boolean allowDistrictBatchRequest) {

		// Flags set after this call override whatever getInstance() left on the object.
		TestDistrictUser du = getInstance();
		du.setPatronAdmin(patronAdmin);
		du.setLibraryCopyAdmin(copyAdmin);
		du.setAllowCreateDistrictReports(createDistrictReports);
		du.setTextbookCopyAdmin(textbookCopyAdmin);
		du.setAssetAdmin(assetAdmin);
		du.setRoleID(roleID);
		// A null roleID skips the lookup and leaves the asset template group unset. A failed
		// lookup is only logged, and the user is still returned without a group. addDistrictUser()
		// tries the same lookup again, and there a failure is thrown.
		if (roleID != null) {
			try {
				du.setAssetTemplateGroupID(AssetTemplateGroup
						.findDefaultByRoleID(roleID).getAssetTemplateGroupID());
			} catch (EJB3FinderException ex) {
				logger
						.error("Could not find default template group for roleID: "
								+ roleID);
			}
		}
		du.setAllowSiteAccess(allowSiteAccess);
		du.setDistrictWarehouseRoleID(districtWarehouseRoleID);
		du.setDistrictBatchRequestor(allowDistrictBatchRequest);

		return du;
	}

	/**
	 * Create a new DistrictUsers Object with random login/password. The
	 * roleID field will be set to null.
	 * 
	 * @param patronAdmin
	 *            whether this user can manage patrons
	 * @param copyAdmin
	 *            whether this user can manage library copies
	 * @param createDistrictReports
	 *            whether this user can create district level reports
	 * @param textbookCopyAdmin
	 *            whether this user can manage textbook copies
	 * @param assetAdmin
	 *            whether this user can manage assets
	 * @return
	 */
	public static TestDistrictUser getInstance(boolean patronAdmin,
			boolean copyAdmin, boolean createDistrictReports,
			boolean textbookCopyAdmin, boolean assetAdmin) {

		// roleID is null, so no template group lookup happens and site access stays off.
		return getInstance(patronAdmin, copyAdmin, createDistrictReports,
				textbookCopyAdmin, assetAdmin, null, false, null, false);
	}

	/**
	 * Create an array of TestDistrictUsers of the given size.
	 * 
	 * @param numberOfItems
	 * @return
	 */
	public static TestDistrictUser[] createArray(int numberOfItems) {

		// Zero gives an empty array, and a negative size throws NegativeArraySizeException. Each
		// element gets its own random login name.
		TestDistrictUser[] array = new TestDistrictUser[numberOfItems];

		for (int i = 0; i < array.length; i++) {

			array[i] = TestDistrictUser.getInstance();
		}

		return array;
	}

	public Logger getLogger() {
		return TestDistrictUser.logger;
	}

	/**
	 * Creates and returns a District user sufficient to do warehouse stuff.
	 * 
	 * @return
	 */
	public static TestDistrictUser createWarehouseUser() throws Exception {
		// The Administrator role goes into the district warehouse role slot, not roleID, so no
		// asset template group is looked up. If the role is not found, the exception leaves this
		// method.
		Long r = Role.findByRoleName(null,
				"Administrator", true).getRoleID();
		TestDistrictUser du = TestDistrictUser.getInstance(false, false, false,
				false, false, null, false, r, false);
		// Fixed names replace the random ones. addDistrictUser() assigns a random login instead if
		// this name already exists in Users, but add() does not check.
		du.setLoginName("d");
		du.setPassword("d");
		return du;
	}

	/**
	 * Quickly get a District User with Asset abilities.
	 * 
	 * @return a user who can create asset things
	 */
	public static TestDistrictUser createAssetizer() {
		return TestDistrictUser.getInstance(false, false, false,
				false, true, null, false, null, false);
	}

	/**
	 * Quickly get a District User with Asset abilities. Login and password is
	 * "ast", just like the letters. If you want some random login/password,
	 * use createAssetizer().
	 * @return a familiar user who can create asset things
	 */
	public static TestDistrictUser createAst() {
		TestDistrictUser ast = TestDistrictUser.getInstance(false, false, false,
				false, true, null, false, null, false);
		ast.setLoginName("ast");
		ast.setPassword("ast");
		return ast;
	}

	/**
	 * Quickly get a District User with Reporter abilities.
	 * 
	 * @return a user who can create district reports
	 */
	public static TestDistrictUser createReporter() {
		return TestDistrictUser.getInstance(false, false, true,
				false, false, null, false, null, false);
	}

	/**
	 * Quickly get a District User with Reporting abilities. Login and password is
	 * "rep", just like the letters. If you want some random login/password,
	 * use createReporter().
	 * @return a familiar user who can create district reports
	 */
	public static TestDistrictUser createRep() {
		TestDistrictUser rep = TestDistrictUser.getInstance(false, false, true,
				false, false, null, false, null, false);
		rep.setLoginName("rep");
		rep.setPassword("rep");
		return rep;
	}

	/**
	 * Quickly get a District User with Cataloger abilities.
	 * 
	 * @return a user who can catalog
	 */
	public static TestDistrictUser createCataloger() {
		return TestDistrictUser.getInstance(false, true, false,
				false, false, null, false, null, false);
	}

	/**
	 * Quickly get a District User with Cataloging abilities. Login and password is
	 * "cat", just like the letters. If you want some random login/password,
	 * use createCataloger().
	 * @return a familiar user who can catalog
	 */
	public static TestDistrictUser createCat() {
		TestDistrictUser cat = TestDistrictUser.getInstance(false, true, false,
				false, false, null, false, null, false);
		cat.setLoginName("cat");
		cat.setPassword("cat");
		return cat;
	}

	/**
	 * Quickly create and return a DistrictUsers Object that has Cataloging and
	 * Requesting permissions.
	 * 
	 * @return a user who can request batches
	 */
	public static TestDistrictUser createDistrictBatchRequestor() {
		return TestDistrictUser.getInstance(false, true, false,
				false, false, null, false, null, true);
	}
	
	/**
	 * Quickly create and return a DistrictUsers Object that has Cataloging, 
	 * Reporting, and Requesting permissions.
	 * 
	 * @return a user who can request batches
	 */
	public static TestDistrictUser createDistrictBatchReporter() {
		return TestDistrictUser.getInstance(false, true, true,
				false, false, null, false, null, true);
	}

	/**
	 * Quickly create and return a DistrictUsers Object with the following
	 * permissions: patron admin, library copy admin, create district reports,
	 * textbook admin and asset admin. It cannot request batches.
	 * Login and password is "all," just like the letters. 
	 * @return a user with all admin permissions
	 */
	public static TestDistrictUser createAll() {
		TestDistrictUser all = TestDistrictUser.getInstance(true, true, true,
				true, true, null, false, null, false);
		all.setLoginName("all");
		all.setPassword("all");
		return all;
	}
	
    /**
     * Quickly get a District User with textbook abilities.
     * 
     * @return a user who can administrate textbooks
     */
    public static TestDistrictUser createTextbook() {
        return TestDistrictUser.getInstance(false, false, false, true, false, null, false, null, false);
    }

    /**
     * Quickly get a District User with textbook abilities. Login and password is "txt", just like the letters. If you
     * want some random login/password, use createTextbook().
     * 
     * @return a familiar user who can administrate textbooks
     */
    public static TestDistrictUser createTxt() {
        TestDistrictUser user = TestDistrictUser.getInstance(false, false, false, true, false, null, false, null, false);
        user.setLoginName("txt");
        user.setPassword("txt");
        return user;
    }
    
    /**
     * Quickly get a District User with Patron abilities.
     * 
     * @return a user who can manage patrons
     */
    public static TestDistrictUser createPatronizer() {
        return TestDistrictUser.getInstance(true, false, false, false, false, null, false, null, false);
    }
    
    /**
     * Quickly get a District User with Patron abilities. Login and password is "pat", just like the letters. If you
     * want some random login/password, use createPatronizer().
     * 
     * @return a familiar user who can manage patrons
     */
    public static TestDistrictUser createPat() {
        TestDistrictUser user = TestDistrictUser.getInstance(true, false, false, false, false, null, false, null, false);
        user.setLoginName("pat");
        user.setPassword("pat");
        return user;
    }

	/**
	 * These return this so calls can chain after a factory. Set them before add or
	 * addDistrictUser, because the flags are copied into the entity only at creation.
	 */
	public TestDistrictUser andSetDisplayLibraryDashboard(boolean flag) {
		setDisplayLibraryDashboard(flag);
		return this;
	}

	public TestDistrictUser andSetDisplayTextbookDashboard(boolean flag) {
		setDisplayTextbookDashboard(flag);
		return this;
	}

	public TestDistrictUser andSetDisplayAssetDashboard(boolean flag) {
		setDisplayAssetDashboard(flag);
		return this;
	}

	/**
	 * Creates the Users entity and the matching DistrictUsers entity for this
	 * VO.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		// The Users row must exist first, because DistrictUsers.create needs its generated userID.
		// Unlike addDistrictUser(), this path does not check the login, fill in the template
		// group, or mark the object for cleanup.
		UsersVO user = (UsersVO) EJBHelper.getVO(UsersVO.class);
		user.setLoginID(getLoginID());
		user.setPasswordAndEncrypt(getPassword());
		user = EJBHelper.create(user);
		DistrictUsers du = DistrictUsers.create(user.getUserID(),
				isPatronAdmin(), isLibraryCopyAdmin(),
				isAllowCreateDistrictReports(), isTextbookCopyAdmin(),
				isAssetAdmin(), getRoleID(), getAssetTemplateGroupID(),
				isAllowSiteAccess(), getDistrictWarehouseRoleID(),
				isDisplayLibraryDashboard(), isDisplayTextbookDashboard(),
				isDisplayAssetDashboard(), isDistrictBatchRequestor());
		Assert.assertNotNull(du);
		// userID is set only after both creates succeed. If either one throws, this VO has no key
		// for remove() to use.
		setUserID(user.getUserID());
		// The GUID is read back from the stored entity because it only exists after creation.
		userGuid = DistrictUsers.findByPrimaryKey(du.getUserID()).getUserGUID();
	}

	/**
	 * Deletes the Users entity and removes the DistrictUsers entity, ignoring
	 * any failure.
	 */
	@Override
	public void remove() {
		// The Users row is deleted before the DistrictUsers entity is removed. Any exception is
		// swallowed so cleanup of other objects continues.
		try {
			DistrictUsers du = DistrictUsers.findByPrimaryKey(getUserID());
			if (du.getUserID() != null) {
				EJBHelper.delete(Users.class, du.getUserID());
			}
			EJBHelper.removeNoThrow(du);
		} catch (Exception ex) {
		}
	}

	public void reloadFromEntity() throws Exception {
	}

	@Override
	public String getCleanupName() {
		return "DistrictUser";
	}
    
	public abstract String getLoginName();

	public abstract void setLoginName(String loginName);

	public abstract String getPassword();

	public abstract void setPassword(String password);

	@Override
	public abstract Long getUserID();

	public abstract void setUserID(Long userID);

	@Override
	public boolean isDistrictObject() {
		return true;
	}

	/**
	 * If districtUser is not null, removes the DistrictUsers entity
	 * identified by its primary key districtUser.getUserID().
	 * 
	 * @param districtUser VO of the entity to be removed
	 * @throws Exception
	 */
	public static void removeDistrictUser(TestDistrictUser districtUser)
			throws Exception {
		// A null argument does nothing. This removes only the DistrictUsers entity, and the Users
		// row stays.
		if (districtUser != null) {
			removeDistrictUser(districtUser.getUserID());
		}
	}

	/**
	 * If userID is not null, removes the DistrictUsers entity identified by
	 * the primary key userID.
	 * 
	 * @param userID
	 *            primary key of the DistrictUsers object to be removed
	 * @throws Exception
	 */
	public static void removeDistrictUser(Long userID) throws Exception {
		// Entities that are missing or fail to be found are ignored, so calling this twice for the
		// same key does not throw.
		if (userID != null) {
			try {
				DistrictUsers du = DistrictUsers.findByPrimaryKey(userID);
				EJBHelper.removeNoThrow(du);
			} catch (EJBException ex) {
			} catch (FinderException fex) {
			}
		}
	}

	/**
	 * Add a Users and a DistrictUsers entity for the given VO.
	 * 
	 * @param districtUser
	 *            VO object to add.
	 */
	public static void addDistrictUser(TestDistrictUser districtUser)
			throws Exception {
		// if role is set but template group is null, assign template group
		// based on role:
		if (districtUser.getRoleID() != null
				&& districtUser.getAssetTemplateGroupID() == null) {
			// Unlike getInstance(), a failed lookup here propagates and the user is not added.
			AssetTemplateGroup ast = AssetTemplateGroup
					.findDefaultByRoleID(districtUser.getRoleID());
			districtUser.setAssetTemplateGroupID(ast
					.getAssetTemplateGroupID());
		}
		// if login name is already in use, assign a new one
		try {
			// A successful find means the login is taken, so a random one replaces it on the
			// caller's VO. The new name is not checked again.
			Users.findByLoginID(districtUser.getLoginName());
			districtUser.setLoginName(RandomHelper.getLoginname());
		} catch (FinderException ex) {
			// loginID is not in use, keep using it
		}

		UsersVO vo = (UsersVO) EJBHelper.getVO(UsersVO.class);
		vo.setLoginID(districtUser.getLoginName());
		vo.setPasswordAndEncrypt(districtUser.getPassword());
		vo = EJBHelper.create(vo);

		// userID is set before DistrictUsers.create, so it holds the Users key even if that create
		// throws.
		districtUser.setUserID(vo.getUserID());
		DistrictUsers.create(vo.getUserID(), districtUser
				.isPatronAdmin(), districtUser.isLibraryCopyAdmin(),
				districtUser.isAllowCreateDistrictReports(),
				districtUser.isTextbookCopyAdmin(),
				districtUser.isAssetAdmin(), districtUser.getRoleID(),
				districtUser.getAssetTemplateGroupID(), districtUser
						.isAllowSiteAccess(), districtUser
						.getDistrictWarehouseRoleID(),
				districtUser.isDisplayLibraryDashboard(), districtUser
						.isDisplayTextbookDashboard(), districtUser
						.isDisplayAssetDashboard(), districtUser
						.isDistrictBatchRequestor());
		districtUser.userGuid = DistrictUsers.findByPrimaryKey(
				vo.getUserID()).getUserGUID();
		
		// Mark the VO for removal during test cleanup
		EntityTestSetup.markForRemove(districtUser);
	}

	/**
	 * Simply returns the login name.
	 */
	public String getLoginID() {
		// add() stores this value as the Users loginID.
		return this.getLoginName();
	}

	/**
	 * @return the userGuid
	 */
	public String getUserGuid() {
		return userGuid;
	}

}
