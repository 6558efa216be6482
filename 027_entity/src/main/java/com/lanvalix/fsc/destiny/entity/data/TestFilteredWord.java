/*
 * Test fixture that records filtered search words for one site in the
 * SearchStatistics_FilteredWords table and deletes them again after a test. An instance holds a
 * site ID and a list of terms, and the static create methods fill that list with random or given
 * words. Each create method passes every term through the same three StringHelper calls that add
 * applies before querying and inserting. add inserts the whole list only when none of its terms is
 * already stored for the site, then clears the cached auto-suggest word list for that site; remove
 * deletes every filtered word the site has.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class TestFilteredWord implements ITestWrapper
	{
	/**
	 * Stays null until a constructor or setSiteID supplies it; remove builds its DELETE from this
	 * field, not from the site passed to add.
	 */
	private Long siteID = null;
	/**
	 * Starts as an empty mutable list so the single-term constructor can add to it; the list
	 * constructor and setSearchTerm replace it with the caller's own list.
	 */
	private List<String> searchTerm = new ArrayList<String>();

	public TestFilteredWord()
		{
		}

	public TestFilteredWord(Long siteID, List<String> term)
		{
		this.siteID = siteID;
		// Keeps a reference to the caller's list, so later changes the caller makes to it show up
		// here.
		this.searchTerm = term;
		}
	
	public TestFilteredWord(Long siteID, String term)
		{
		this.siteID = siteID;
		this.searchTerm.add(term);
		}

	/**
	 * Uses the siteID argument rather than the field for both the lookup and the inserts, so the
	 * field need not be set before this call.
	 */
	public void add(Long siteID, Connection conn) throws Exception
		{
		long count = 0;
		String sql = null;
		// The loop stops at the first term that already exists. For terms [a, b, c] with only b
		// stored, it queries a (0) and then b (1), stops with count 1, and inserts nothing.
		for (int i = 0; (i < this.getSearchTerm().size()) && (count == 0); i++)
			{
			String term = this.getSearchTerm().get(i);
			term = StringHelper.removePunctuation(term, new char[]
				{ '-' });
			term = StringHelper.removeChars(term, '.');
			term = StringHelper.trimEnds(term);
			sql = "SELECT COUNT(*) FROM SearchStatistics_FilteredWords WHERE SiteID = " + siteID
					+ " AND SearchTerm = N'" + term + "'";
			count = DbUtil.getQueryCount(conn, sql);
			}

		// If none of the terms is filtered yet, add them all
		if (count <= 0)
			{
			for (int i = 0; i < this.getSearchTerm().size(); i++)
				{
				String term = this.getSearchTerm().get(i);
				term = StringHelper.removePunctuation(term, new char[]
					{ '-' });
				term = StringHelper.removeChars(term, '.');
				term = StringHelper.trimEnds(term);
				sql = "INSERT INTO SearchStatistics_FilteredWords(SiteID, SearchTerm) VALUES(" + siteID + ", N'"
						+ term + "')";
				DbUtil.executeUpdate(conn, sql);
				}
			// Runs only after rows were inserted; the cache entry is cleared for this site alone.
			EJBHelper.invalidateMethodCache("SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest",
					siteID);
			}
		}

	/**
	 * Deletes every filtered word of the site, including rows this instance did not add. A
	 * BaseException ends the method quietly; the connection is closed in both cases.
	 */
	public void remove()
		{
		PooledConnection conn = null;
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM SearchStatistics_FilteredWords WHERE SiteID = " + this.getSiteID());
		try
			{
			conn = new PooledConnection();
			DbUtil.executeUpdateNoThrow(conn, sql.toString());
			EJBHelper.invalidateMethodCache("SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest",
					this.getSiteID());
			}
		catch (BaseException ex)
			{
			return;
			}
		finally
			{
			DbUtil.closeNoThrow(conn);
			}
		}

	/**
	 * Keeps no entity state, so there is nothing to reload.
	 */
	public void reloadFromEntity() throws Exception
		{
		}

	public String getCleanupName()
		{
		return "TestFilteredWord";
		}

	public boolean isDistrictObject()
		{
		return true;
		}

	/**
	 * The random terms are normalized here the same way add normalizes them, so the list holds
	 * exactly the values that get stored.
	 */
	public static TestFilteredWord create(Long siteID, int numberOfFilteredWords)
		{
		TestFilteredWord result = new TestFilteredWord();
		result.setSiteID(siteID);
		String[] terms = RandomHelper.getCharsArray(10, numberOfFilteredWords);
		List<String> termsList = new ArrayList<String>();
		for (int j = 0; j < terms.length; j++)
			{
			terms[j] = StringHelper.removePunctuation(terms[j], new char[]
				{ '-' });
			terms[j] = StringHelper.removeChars(terms[j], '.');
			terms[j] = StringHelper.trimEnds(terms[j]);
			termsList.add(terms[j]);
			}
		result.setSearchTerm(termsList);
		return result;
		}

	/**
	 * Throws before building anything when the counts differ. Each prefix is joined unchanged to a
	 * normalized random term, so prefix "ab" yields "ab" followed by the random characters.
	 */
	public static TestFilteredWord create(Long siteID, int numberOfFilteredWords, String[] termPrefixes)
			throws Exception
		{
		if (numberOfFilteredWords != termPrefixes.length)
			{
			throw new Exception("Should specify the same number of filtered terms and prefixes.");
			}
		TestFilteredWord result = new TestFilteredWord();
		result.setSiteID(siteID);
		String[] terms = RandomHelper.getCharsArray(10, numberOfFilteredWords);
		List<String> termsList = new ArrayList<String>();
		for (int j = 0; j < terms.length; j++)
			{
			terms[j] = StringHelper.removePunctuation(terms[j], new char[]
				{ '-' });
			terms[j] = StringHelper.removeChars(terms[j], '.');
			terms[j] = StringHelper.trimEnds(terms[j]);
			termsList.add(termPrefixes[j] + terms[j]);
			}
		result.setSearchTerm(termsList);
		return result;
		}
	
	/**
	 * Writes the normalized words back into the caller's array as well as into the new list.
	 */
	public static TestFilteredWord create(Long siteID, String[] filteredWords) throws Exception
		{
		TestFilteredWord result = new TestFilteredWord();
		result.setSiteID(siteID);
		List<String> termsList = new ArrayList<String>();
		for (int j = 0; j < filteredWords.length; j++)
			{
			filteredWords[j] = StringHelper.removePunctuation(filteredWords[j], new char[]
					{ '-' });
			filteredWords[j] = StringHelper.removeChars(filteredWords[j], '.');
			filteredWords[j] = StringHelper.trimEnds(filteredWords[j]);
			termsList.add(filteredWords[j]);
			}
		result.setSearchTerm(termsList);
		return result;
		}
	
	public Long getSiteID()
		{
		return this.siteID;
		}

	public void setSiteID(Long siteID)
		{
		this.siteID = siteID;
		}

	public List<String> getSearchTerm()
		{
		return this.searchTerm;
		}

	public void setSearchTerm(List<String> searchTerm)
		{
		this.searchTerm = searchTerm;
		}
	}
