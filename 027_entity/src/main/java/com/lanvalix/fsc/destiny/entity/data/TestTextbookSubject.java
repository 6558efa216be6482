package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookSubject;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookSubjectVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.database.DbInit;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Test object for ITestWrapper interface
 */

public abstract class TestTextbookSubject extends TextbookSubjectVO implements ITestWrapper {

	/**
	 * Returns a new instance with a random name
	 */

	public static TestTextbookSubject getInstance() {
		// The ID is cleared so add creates a new row. The name is 10 random characters.
		TestTextbookSubject tts = (TestTextbookSubject) EJBHelper.getVO(TestTextbookSubject.class);
		tts.setTextbookSubjectID(null);
		tts.setName(RandomHelper.getChars(10));
		return tts;
	}

	/**
	 * Creates the test object in the database.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// The generated ID is set first, then the remaining properties are copied back from the
		// stored value.
		TextbookSubject subject = TextbookSubject.create(this);
		setTextbookSubjectID(subject.getTextbookSubjectID());
		EntityHelper.copyPropertiesForTestingOnly(this, subject.getTextbookSubjectValue());

	}

	/**
	 * Removes the test object in the database.
	 */
	public void remove() {
		// Any failure, including a row that no longer exists, is ignored; remove never throws.
		try {
			TextbookSubject.findByPrimaryKey(getTextbookSubjectID()).remove();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reloads the test object from the database.
	 */
	public void reloadFromEntity() throws Exception {
		TextbookSubject subject = TextbookSubject.findByPrimaryKey(getTextbookSubjectID());
		EntityHelper.copyPropertiesForTestingOnly(this, subject.getTextbookSubjectValue());
	}

	/**
	 * Return the primary key
	 */
	public Long getPrimaryKey() {
		return getTextbookSubjectID();
	}

	/**
	 * Returns the name for this test object that can be used in the cleanup
	 * framework
	 */
	public String getCleanupName() {
		return "Textbook Subject";
	}

	/**
	 * Returns array of test objects with given names
	 */
	static public TestTextbookSubject[] createArray(String names[]) {
		// Random instances are built first and then each name is overwritten. The result always
		// has names.length elements.
		TestTextbookSubject[] subjects = createArray(names.length);

		for (int i = 0; i < subjects.length; i++) {
			subjects[i].setName(names[i]);
		}

		return subjects;

	}

	/**
	 * Returns array of random test objects with given size
	 */
	static public TestTextbookSubject[] createArray(int numberOfItems) {
		TestTextbookSubject[] subjects = new TestTextbookSubject[numberOfItems];

		for (int i = 0; i < subjects.length; i++) {
			subjects[i] = getInstance();
		}

		return subjects;

	}

	public boolean isDistrictObject() {
		return true;
	}

	/**
	 * To delete all textbook subjects in the database.
	 * 
	 * Ignores any dependencies on TitleSupportSubject.
	 */
	public static void removeAllSubjects() throws Exception {
		Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
		try {
			// Every row is deleted with raw SQL, bypassing entity removal. The entity cache is
			// therefore invalidated afterwards so no removed subject is still served from it.
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM TextbookSubject");
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookSubject");
		} finally {
			// The test connection is closed even when the delete or the invalidation throws.
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * @return The ID of the added TextbookSubject.
	 */
	public static Long addTextbookSubject(String name) throws Exception {
		TextbookSubjectVO textbookSubjectVO = TextbookSubjectVO.getInstance();

		textbookSubjectVO.setName(name);

		TextbookSubject textbookSubject = TextbookSubject.create(textbookSubjectVO);
		return textbookSubject.getTextbookSubjectID();
	}

	/**
	 * Delete a TextbookSubject.
	 * 
	 * Ignores any dependencies on TitleSupportSubject.
	 */
	public static void removeTextbookSubject(Long textbookSubjectID) throws Exception {
		// A null ID does nothing. A missing row surfaces as FinderException and is ignored; other
		// exceptions propagate.
		if (textbookSubjectID != null) {
			try {
				TextbookSubject.findByPrimaryKey(textbookSubjectID).remove();
			} catch (FinderException fex) {
				// TextbookSubject was already deleted.
			}
		}
	}

	/**
	 * Delete a TextbookSubject.
	 * 
	 * Ignores any dependencies on TitleSupportSubject.
	 */
	public static void removeSubjectByName(String subjectName) throws Exception {
		if (subjectName != null) {
			try {
				TextbookSubject.findByNameAndStateSubjectIDIsNull(subjectName).remove();
			} catch (FinderException fex) {
				// TextbookSubject was already deleted.
			}
		}
	}

	/**
	 * Make sure that DbInit.DEFAULT_SUBJECT_DATA (the default textbook
	 * subjects) exist, and only those subjects.
	 */
	public static void resetDefaultTextbookSubjects() throws Exception {
		// Delete all TextbookSubjects
		removeAllSubjects();

		// Add the default ones
		for (int i = 0; i < DbInit.DEFAULT_SUBJECT_DATA.length; i++) {
			// After the table is emptied, each default name is added once, in array order.
			addTextbookSubject(DbInit.DEFAULT_SUBJECT_DATA[i]);
		}
	}
}
