/*
 * Builds random SearchHistory test records, saves them through the SearchHistory entity and
 * deletes them again. getInstance fills a value object with a random search group, a search type
 * drawn from that group's range and, unless told not to, random limiters. add requires a user ID,
 * creates the entity and stores a composite key made of the user, the group and the generated
 * history ID; remove and reloadFromEntity later look the record up by that key. The
 * addFixedLimiter family ORs single bits into the fixedLimiters mask, so a caller can build the
 * mask one flag at a time.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.SearchHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.SearchHistoryPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SearchHistoryVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

abstract public class TestSearchHistory
	extends SearchHistoryVO
	implements ITestWrapper {

	public static TestSearchHistory getInstance() {
		return getInstance(false);
	}

	/**
	 * When clearLimiters is true, neither fixed nor additional limiters are set. Group 3 never
	 * sets limiters, whatever the flag.
	 */
	public static TestSearchHistory getInstance(boolean clearLimiters) {
		TestSearchHistory tsh = (TestSearchHistory) EJBHelper.getVO(TestSearchHistory.class);
		tsh.setSearchGroup(new Integer(RandomHelper.getInteger(1, 4)));
		tsh
			.setSearchDescription(RandomHelper.getFunnyWord());
		tsh.setSearchDetail(RandomHelper.getChars(5));
		// Each group draws its type from its own range as passed to RandomHelper.getInteger: group
		// 1 from 1–5, group 2 from 6–9, group 3 from 10–12 and group 4 from 13–14. Groups 1 and 2
		// get a random fixed-limiter mask, and group 4 gets 17 random characters as additional
		// limiters.
		switch (tsh.getSearchGroup()) {
			case 1 :
				tsh.setSearchType(new Integer(RandomHelper.getInteger(1, 5)));
				if (!clearLimiters)
					tsh.setFixedLimiters(tsh.getRandomFixedLimiters());
				break;
			case 2 :
				tsh.setSearchType(new Integer(RandomHelper.getInteger(6, 9)));
				if (!clearLimiters)
					tsh.setFixedLimiters(tsh.getRandomFixedLimiters());
				break;
			case 3 :
				tsh.setSearchType(new Integer(RandomHelper.getInteger(10, 12)));
				break;
			case 4 :
				tsh.setSearchType(new Integer(RandomHelper.getInteger(13, 14)));
				if (!clearLimiters)
					tsh.setAdditionalLimiters(
						RandomHelper.getChars(17));
		}
		return tsh;
	}

	public void add(Long siteID, Connection conn) throws Exception {
		// The user ID is part of SearchHistoryPK, so without it the record could not be found
		// again by remove or reloadFromEntity.
		if (getUserID() == null) {
			throw new BaseException("UserID must be defined.");
		}
		SearchHistory sh =
			SearchHistory.create(
				getUserID(),
				getSearchGroup(),
				getSearchType(),
				getSearchDetail(),
				getSearchDescription(),
				getFixedLimiters(),
				getAdditionalLimiters());
		initialize(sh);
		// The key is built from values read back from the new entity, including its generated
		// searchHistoryID; remove and reloadFromEntity depend on it.
		setPrimaryKey(new SearchHistoryPK(sh.getUserID(), sh.getSearchGroup(), sh.getSearchHistoryID()));
		// short pause before the next record gets created
		Thread.sleep(20);
	}

	public static void removeAllSearchHistory(Connection conn) throws Exception {
		// The DELETE goes straight to the table, so the SearchHistory entity cache is invalidated
		// next, which keeps it from serving rows that were just deleted.
		EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM SearchHistory");
		EJBHelper.invalidateEntityCache(SearchHistory.class);
	}
	public void remove() {
		try {
			// Any failure is swallowed, including a missing record or an unset key, so remove can
			// be called on records that were never added.
			SearchHistory.findByPrimaryKey((SearchHistoryPK) getPK()).remove();
		} catch (Exception ex) {
		}
	}

	public void setUserID(TestPatron patron) {
		setUserID(patron.getUserID());
	}

	public void setSearchGroup(int searchHistorySpecsSearchGroup) {
		setSearchGroup(new Integer(searchHistorySpecsSearchGroup));
	}

	public void setSearchType(int searchHistorySpecsSearchType) {
		setSearchType(new Integer(searchHistorySpecsSearchType));
	}

	public void addFixedLimiter(long searchHistorySpecsLimiter) {
		// A null mask counts as 0, and OR makes a repeated flag harmless: an existing 5 with flag
		// 2 gives 7, and adding 2 again still gives 7.
		long existing =
			getFixedLimiters() == null ? 0 : getFixedLimiters().longValue();
		setFixedLimiters(new Long(existing | searchHistorySpecsLimiter));
	}

	public void setLimiterReadingLevel(boolean isSet) {
		// Passing false to any of these limiter setters only skips adding the bit; it never clears
		// a bit that is already set.
		if (isSet) {
			addFixedLimiter(1L);
		}
	}

	public void setLimiterPointValue(boolean isSet) {
		if (isSet) {
			addFixedLimiter(2L);
		}
	}

	public void setLimiterMaterialType(boolean isSet) {
		if (isSet) {
			addFixedLimiter(4L);
		}
	}

	public void setLimiterOnlineResources(boolean isSet) {
		if (isSet) {
			addFixedLimiter(8L);
		}
	}

	public void setLimiterPublicationYear(boolean isSet) {
		if (isSet) {
			addFixedLimiter(16L);
		}
	}

	public static TestSearchHistory[] createArray(int numberOfSearchHistories)
		throws Exception {
		TestSearchHistory[] result =
			new TestSearchHistory[numberOfSearchHistories];
		for (int index = 0; index < numberOfSearchHistories; index++) {
			// Each element is an unsaved random instance, limiters included; nothing is saved
			// here.
			result[index] = getInstance();
		}
		return result;
	}

	public void reloadFromEntity() throws Exception {
		SearchHistory sh = SearchHistory
				.findByPrimaryKey(
					(SearchHistoryPK) getPK());
		initialize(sh);
	}

	public String getCleanupName() {
		return "TestSearchHistory";
	}

	public boolean isDistrictObject() {
		return true;
	}

	private Long getRandomFixedLimiters() {
		int result = 0;
		// i walks through 1, 2, 4, 8 and 16, and a bit is kept when the 0/1 draw comes out 0, so
		// the mask runs from 0 to 31. For example, keeping the first, third and fifth bits gives
		// 1|4|16 = 21.
		for (long i = 1; i <= 16; i = i * 2) {
			if (RandomHelper.getInteger(0, 1) == 0) {
				result = (int) (result | i);
			}
		}
		return new Long(result);
	}
}
