/*
 * Stores quiz records and links each one to bibliographic records. A non-local quiz is created or
 * updated from a headings VO. Its match fields (standard numbers, or title/author strings under
 * tag 2000) are written to QuizHeadings and looked up in LibraryHeadings, and each matching bib is
 * joined through QuizBibMasterJoin with its lowest matching tag. A local quiz is joined directly
 * to one bib and one site. Finders read quizzes back through native SQL, a named query or a view,
 * and populateQuizData copies VO fields through setters that shorten or drop overlong strings.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
		@NamedQuery(name="QuizData.findNonLocalQuizByServiceAndQuizNum",
				query="FROM QuizData WHERE serviceType = :serviceType AND quizNumber = :quizNumber AND localQuiz = 0")
})
@Entity 
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache",strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters= { @Parameter(name = "seqName", value = "sQuizID") })
public class QuizData extends ConsortiumEntity
{
	// One logger is shared by all instances and static helpers; it records property lookup
	// failures, skipped match data and missing bibs.
	private static DestinyLogger logger = new DestinyLogger("QuizData", QuizData.class);

	private static final long serialVersionUID = 1L;

	// The key comes from the HibernateSequenceCache generator, which is configured on the class
	// with the sQuizID sequence.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long quizID;
	private long serviceType; // -1 - unknown or custom quizzes, 1-ATOS, 2-ATOS RL, 3-Lexile, etc.
	private long points; //-1 - none, or points * 100, e.g. 1.25 points = 125; can hold more decimal places to accomodate other services in future 
	private long readingLevel; //contains RL*10, e.g. 5.2 = 52; can hold more decimal places to accomodate other services in future 
	private String interestLevel; //either RL, MG, or appropriate interest level for other services
	// Holds null whenever a value longer than 15 characters was set, because the setter drops it
	// rather than truncating it.
	private String quizNumber;
	private String title;
	private String author;
	private boolean localQuiz; //true - quiz entered by user for specific site, false - FindABook quiz, displayed for all sites
	private Long revisionNumber; //FindABook quiz entries only - indicates the revision number of the last FindABook data ingest
	// When true and LIMIT_TITLEAUTHOR_QUIZ_MATCHING is on, plain string match fields are not used
	// for heading matching.
	private boolean hasSeries;

	public Serializable getPK()
	{
		return this.quizID;
	}

	// Equality rests only on the primary key, so two instances with the same quizID are equal even
	// if their other fields differ; hashCode hashes that same key to stay consistent.
	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;
		if (obj instanceof QuizData)
		{
			QuizData rhs = (QuizData) obj;
			retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
		}
		return retval;
	}

	@Override
	public int hashCode()
	{
		// An entity with no id yet hashes to 0.
		return (this.quizID != null ? this.quizID.hashCode() : 0);
	}

	//creates QuizData entity bean - expects QuizDataVO for parameter vo; is supplemented by static methods with more readable method signatures:
	// public static QuizData create(QuizDataHeadingsVO qdv), public static QuizData create(QuizDataVO qdv, Long bibID, Long siteID)
	private static QuizData createQuizDataBean(QuizDataVO vo) throws CreateException
	{
		// The fields are filled before the create call, so the persisted row carries the VO
		// values. Any exception from the create call becomes a CreateException that carries the
		// stack trace as text.
		QuizData qd = new QuizData();
		qd = populateQuizData(qd, vo);
		try
		{
			qd = EJBHelper.create(qd);
			return qd;
		}
		catch (Exception ex)
		{
			throw new CreateException("Caught exception in createQuizDataBean: " + StringHelper.stackTraceToString(ex));
		}

	}

	//creates FindABook quiz entry
	public static QuizData create(QuizDataHeadingsVO qdhv) throws javax.ejb.CreateException
	{
		// Both public create methods check localQuiz, so each kind of quiz goes through the
		// linking path that matches it.
		if (qdhv.isLocalQuiz()) throw new CreateException("Should use create(QuizDataVO, bibID, siteID) for user quizzes");

		QuizData qd = createQuizDataBean(qdhv);
		// Linking needs the generated quizID, so it runs only after the bean has been created.
		return postCreateQuizDataBeanForFindABookOnline(qd, qdhv);
	}

	//creates user-entered quiz entry
	public static QuizData create(QuizDataVO qdv, Long bibID, Long siteID) throws javax.ejb.CreateException
	{
		if (!qdv.isLocalQuiz()) throw new CreateException("Should use create(QuizDataHeadingsVO) for FAB quizzes");

		QuizData qd = createQuizDataBean(qdv);
		// The local path skips heading matching and writes one bib join and one site join.
		return postCreateQuizDataBeanFor526Tag(qd, bibID, siteID);
	}

	// Returns the same entity it was given. Database work happens only as side effects, on its own
	// pooled connection, so the caller's statement or connection is not involved.
	private static QuizData postCreateQuizDataBeanForFindABookOnline(QuizData qd, QuizDataHeadingsVO qdhv)
	{
		Connection conn = null;
		Long quizID = qd.getQuizID();
		Collection matchFields = qdhv.getMatchFields();
		QueryBuffer sql = new QueryBuffer();
		//first insert into quizheadings the tags from quizheadings VO - always create item-level quiz tags;
		//then find library heading records that match these tags
		//then insert into quizbibmasterjoin the bibs from library heading records
		HashMap map = new HashMap();

		// With null match fields, no headings or joins are written and the quiz is returned
		// unchanged.
		if (matchFields != null)
		{
			// Defaults to limiting; if the property cannot be read, the value stays TRUE and the
			// error is only logged.
			Boolean limitTitleAuthorQuizMatching = Boolean.TRUE;
			try
			{
				limitTitleAuthorQuizMatching = PropertyHelper.getSystemPropertyAsBoolean("LIMIT_TITLEAUTHOR_QUIZ_MATCHING",
						Boolean.TRUE);
			}
			catch (BaseException ex)
			{
				logger.error("Cannot retrieve system property for LIMIT_TITLEAUTHOR_QUIZ_MATCHING");
			}
			try
			{
				conn = new PooledConnection();
				PreparedStatement stmt = null;
				try
				{
					// Parameters 1 to 3 supply the row and 4 to 6 repeat the same values for the
					// NOT EXISTS check, so an identical heading for the quiz is never inserted
					// twice.
					sql
							.append("INSERT INTO QuizHeadings SELECT DISTINCT ?, ?, ? "
									+ "WHERE NOT EXISTS (SELECT * FROM QuizHeadings WHERE QuizID=? AND TagNumber=? AND TagData=?)"); // Move To SystemQueries
					stmt = conn.prepareStatement(sql.toString());

					Iterator itr = matchFields.iterator();
					while (itr.hasNext())
					{
						String matchData = null;
						String errMsg = null;

						long matchTag = 0;
						Object matchField = itr.next();
						String matchDisplayable = null;
						// Standard numbers match on their extended sortable form. A null form
						// marks the number as invalid, and the error message names the type, e.g.
						// "Invalid ISBN (raw)".
						if (matchField instanceof StandardNumber)
						{
							StandardNumber stdNum = (StandardNumber) matchField;

							matchData = stdNum.getSortableExtended();
							if (matchData == null)
							{
								String className = "Standard Number";
								if (stdNum instanceof ISBN)
								{
									className = "ISBN";
								}
								else if (stdNum instanceof LCCN)
								{
									className = "LCCN";
								}
								else if (stdNum instanceof ISSN)
								{
									className = "ISSN";
								}

								errMsg = "Invalid " + className + " (" + stdNum.getRaw() + ")";
							}
							matchTag = stdNum.getTagNumber();
							matchDisplayable = stdNum.getDisplayable();
						}
						else if (!qd.isHasSeries() || Boolean.FALSE.equals(limitTitleAuthorQuizMatching))
						{
							matchData = (String) matchField;
							matchDisplayable = matchData;
							matchTag = 2000;
						}
						
						// Only values with data and a positive tag are batched; a standard number
						// whose tag is 0 or less is skipped even if its data is valid.
						if (matchData != null && matchTag > 0)
						{
							stmt.setLong(1, quizID.longValue());
							stmt.setLong(2, matchTag);
							stmt.setString(3, matchData);
							stmt.setLong(4, quizID.longValue());
							stmt.setLong(5, matchTag);
							stmt.setString(6, matchData);
							stmt.addBatch();

							// Values are grouped by tag so each tag needs one lookup query. For
							// example, two ISBNs under tag 20 and one title under 2000 give two
							// queries.
							ArrayList mapList = (ArrayList) map.get(new Long(matchTag));
							if (mapList == null)
							{
								mapList = new ArrayList();
								mapList.add(matchData);
								map.put(new Long(matchTag), mapList);
							}
							else
								mapList.add(matchData);
						}
						else 
						{
							// Invalid data is logged at debug level with the quiz number and does
							// not stop the loop.
							if (errMsg == null)
							{
								errMsg = "Invalid match data (" + matchDisplayable + ")";
							}
							logger.debug(errMsg + " for quizNumber: " + qdhv.getQuizNumber());
						}

					}				
					// The batch runs once after all fields are read; if no value was valid, it
					// runs empty.
					stmt.executeBatch();
				}
				finally
				{
					DbUtil.closeNoThrow(stmt);
				}

				// Maps each BibID to the lowest tag number under which any of its headings
				// matched.
				HashMap bibs = new HashMap();
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext())
				{
					Long tagNumber = (Long) iter.next();
					ArrayList searchValues = (ArrayList) map.get(tagNumber);

					Statement libHeadStmt = null;
					ResultSet rs = null;
					try
					{
						sql.clear();
						sql.append("SELECT BibID ")
								.append("  FROM LibraryHeadings bh")
								.append("  WHERE ").appendLimiter("TagNumber", "=", tagNumber);
						// Adds an IN clause on SearchKey holding every value gathered for this
						// tag.
						sql.makeWhereInClauseWithStrings(true, "SearchKey", searchValues);

						libHeadStmt = conn.createStatement();
						rs = libHeadStmt.executeQuery(sql.toString());
						while (rs.next())
						{
							Long lhBibID = new Long(rs.getLong("BibID"));
							// For example, a bib found under tag 2000 and then under tag 20 ends
							// with 20, whatever order the map yields the tags in.
							Long mapTag = (Long) bibs.get(lhBibID);
							// keep the lowest matching tag number per bib
							if (mapTag == null || mapTag > tagNumber)
								bibs.put(lhBibID, tagNumber);
						}
					}
					finally
					{
						DbUtil.closeNoThrow(rs, libHeadStmt, null);
					}
				}

				if (bibs.size() > 0)
				{
					// The quiz id is fixed in the SQL text, while the bib and tag are bound for
					// each row. Each row is inserted on its own, not as a batch.
					String joinSQL = "INSERT INTO QuizBibMasterJoin (QuizID, BibID, TagNumber) VALUES (" + quizID + ",?,?) ";

					PreparedStatement stmt3 = null;
					try
					{
						stmt3 = conn.prepareStatement(joinSQL);
						Iterator iter2 = bibs.keySet().iterator();
						while (iter2.hasNext())
						{
							Long lhBibID = (Long) iter2.next();
							Long mapTag = (Long) bibs.get(lhBibID);

							stmt3.setLong(1, lhBibID.longValue());
							stmt3.setLong(2, mapTag.longValue());
							stmt3.executeUpdate();

							// A bib that cannot be found is logged and its join row is kept; only
							// the version clearing is skipped.
							try
							{
								// The quiz version uses the bib's sha1, so clear the sha1 version of the matching bib to force a rebuild.
								BibMaster bm = BibMaster.findByPrimaryKey(lhBibID);
								UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(bm.sha1);
							}
							catch (FinderException fe)
							{
								logger.error("Could not find bibmaster for bibID: " + lhBibID
										+ " for Destiny Discover cache version");
							}
						}
					}
					finally
					{
						DbUtil.closeNoThrow(stmt3);
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure becomes an EJBException that carries the text of the last query
				// built in the shared buffer, which may not be the statement that failed.
				throw new EJBException("Error executing " + sql, ex);
			}
			finally
			{
				// The connection is closed on both success and failure; inner finally blocks have
				// already closed the statements.
				DbUtilCommon.closeNoThrow(conn);
			}
		}
		return qd;
	}

	// Writes one join row without a tag number and one QuizSiteJoin row, both through the same
	// statement, with the ids placed in the SQL text.
	private static QuizData postCreateQuizDataBeanFor526Tag(QuizData qd, Long bibID, Long siteID)
	{
		Connection conn = null;
		Statement stmt = null;
		String sql = null;
		Long quizID = qd.getQuizID();

		try
		{
			conn = new PooledConnection();

			sql = "INSERT INTO QuizBibMasterJoin (QuizID, BibID)" + "VALUES (" + quizID + ", " + bibID + ")";
			stmt = conn.createStatement();
			stmt.execute(sql);

			sql = "INSERT INTO QuizSiteJoin (quizID, SiteID) VALUES (" + qd.getQuizID() + ", " + siteID + ")";
			stmt.executeUpdate(sql);

		}
		catch (BaseException ex)
		{
			// A BaseException here comes from opening the pooled connection.
			throw new EJBException("Error getting connection", ex);
		}
		catch (SQLException ex)
		{
			throw new EJBException("Error executing " + sql, ex);
		}
		finally
		{
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
		return qd;
	}

	// The id is copied only when the entity has none, so an existing key is never overwritten.
	// Every other field is always overwritten, and the setters apply their length rules.
	private static QuizData populateQuizData(QuizData qd, QuizDataVO vo)
	{
		if (qd.getQuizID() == null && vo.getQuizID() != null) qd.setQuizID(vo.getQuizID());

		qd.setServiceType(vo.getServiceType());
		qd.setPoints(vo.getPoints());
		qd.setReadingLevel(vo.getReadingLevel());
		qd.setInterestLevel(vo.getInterestLevel());
		qd.setQuizNumber(vo.getQuizNumber());
		qd.setTitle(vo.getTitle());
		qd.setAuthor(vo.getAuthor());
		qd.setLocalQuiz(vo.isLocalQuiz());
		qd.setRevisionNumber(vo.getRevisionNumber());
		qd.setHasSeries(vo.isHasSeries());

		return qd;
	}
	
	// Compares only id presence, service type, reading level, points, interest level and quiz
	// number. Title, author, local flag, revision and series are ignored. A null interest level or
	// quiz number on the entity counts as unchanged; for example, entity null and VO "MG" gives
	// false.
	public static boolean isQuizDataChanged(QuizData qd, QuizDataVO vo)
	{
		boolean dataChanged = false;
		if ((qd.getQuizID() == null && vo.getQuizID() != null) || qd.getServiceType() != vo.getServiceType() 
				|| qd.getReadingLevel() != vo.getReadingLevel()
				|| qd.getPoints() != vo.getPoints()
				|| (qd.getInterestLevel() != null && !qd.getInterestLevel().equals(vo.getInterestLevel()))
				|| (qd.getQuizNumber() != null && !qd.getQuizNumber().equals(vo.getQuizNumber())))
		{
			dataChanged = true;
		}
		return dataChanged;
	}

	// Rebuilds all headings and bib joins for an existing quiz from the new VO. When the core data
	// is unchanged, rebuilt join rows get back their earlier updated timestamps, matched on quiz,
	// bib and tag; new rows keep whatever the insert gave them.
	public static QuizData updateQuizData(QuizData qd, QuizDataHeadingsVO quizDataValue) throws BaseException
	{
		Connection conn = null;
		Statement stmt = null;
		String sql = null; //needed for error reporting

		// Must run before populateQuizData, because populating overwrites the old values this
		// comparison reads.
		boolean dataChanged = isQuizDataChanged(qd, quizDataValue);
		// update quiz data
		qd = populateQuizData(qd, quizDataValue);
		EJBHelper.forceWrite(qd);

		try
		{
			conn = new PooledConnection();
			stmt = conn.createStatement();
			
			// remember the existing joins' updated timestamps, then clean the headings for our quiz
			List<QuizBibMasterJoinVO> joinVO = null;
			// The old timestamps are captured only when the data is unchanged, since only then are
			// they restored.
			if (!dataChanged) {
				sql = "SELECT QuizId, BibID, TagNumber, updated FROM QuizBibMasterJoin WHERE QuizId = " + qd.getQuizID();  
				stmt.execute(sql);
				joinVO = populateJoinVO(stmt.getResultSet());
			}
			// Deleting first means the rebuild reflects only the new match fields. The joins are
			// removed too, because the rebuild inserts them without checking for existing rows.
			sql = "DELETE QuizHeadings WHERE QuizID = " + qd.getQuizID();
			stmt.executeUpdate(sql);

			// clean old quiz bib joins for our quiz
			sql = "DELETE QuizBibMasterJoin WHERE QuizID = " + qd.getQuizID();
			stmt.executeUpdate(sql);

			// setup new headings and join
			qd = postCreateQuizDataBeanForFindABookOnline(qd, quizDataValue);
			qd = EJBHelper.update(qd);
			
			if (!dataChanged) {
				// A saved row that has no rebuilt counterpart updates zero rows and is otherwise
				// ignored.
				for (QuizBibMasterJoinVO vo : joinVO) {
					String updateSQL = "UPDATE QuizBibMasterJoin SET updated = '" + vo.getUpdated() + "'" +
							" WHERE quizID = " + vo.getQuizID() + " AND bibId = " + vo.getBibID() + " AND tagNumber = " + vo.getTagNumber();
					stmt.executeUpdate(updateSQL);
				}
			}
			
		}
		catch (SQLException ex)
		{
			// Only SQL failures are turned into BaseException, carrying the last SQL text.
			throw new BaseException("Error cleaning quiz data for update, sql: " + sql);
		}
		finally
		{
			DbUtil.closeNoThrow(null, stmt, conn);
		}

		return qd;
	}
	
	// Reads every row into a VO; an empty result set gives an empty list.
	private static List<QuizBibMasterJoinVO> populateJoinVO(ResultSet rs)
	throws SQLException
	{
		List<QuizBibMasterJoinVO> vos = new ArrayList<QuizBibMasterJoinVO>();
		
		while (rs.next()) {
			QuizBibMasterJoinVO vo = new QuizBibMasterJoinVO();
			vo.setQuizID(new Long(rs.getLong("QuizID")));
			vo.setBibID(new Long(rs.getLong("BibID")));
			vo.setTagNumber(rs.getInt("TagNumber"));
			vo.setUpdated(rs.getTimestamp("updated"));
			vos.add(vo);
		}
		
		return vos;
	}

	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);
	}

	// Looks the entity up by its quizID.
	public static QuizData findByPrimaryKey(Long key) throws FinderException
	{
		return EJBHelper.findByPrimaryKey(QuizData.class, key);
	}

	// Returns each quiz linked to the bib through QuizBibBySiteView, with no site filter; DISTINCT
	// removes duplicates that come from several sites.
	public static Collection<QuizData> findByBibID(Long bibID) 
	{
		final String QUERY = " SELECT DISTINCT " + EJBHelper.getSelectColumnsString("QuizData", "qd") +
				" FROM QuizBibBySiteView qbsv JOIN QuizData qd ON qbsv.quizID = qd.quizID" +
				" WHERE qbsv.BibID = " + bibID;
		return EJBHelper.findAll(QUERY, QuizData.class);
	}
	
	// findByBibID ignoring service types with elevation of tag 2000 tag over all others
	public static Collection<QuizData> findByBibIDForAlliance(Long bibID) // no siteID needed
	{
		// A table variable first gathers every quiz joined below tag 2000, plus, for service types
		// 1 and 2, the lowest-QuizID quiz joined at tag 2000. It then removes tag-2000 rows for
		// any service type that also has a lower tag. For example, service 1 quiz A at tag 20 and
		// B at 2000 yields only A; service 2 with only C(5) and D(9) at 2000 yields C.
		final String QUERY = 
				"DECLARE @Quizzes TABLE (QuizID INT, ServiceType INT, TagNumber NVARCHAR(255));\r\n" + 
				"\r\n" + 
				"INSERT INTO @Quizzes \r\n" + 
				"SELECT DISTINCT qd.QuizID, qd.ServiceType, qj.TagNumber\r\n" + 
				"FROM QuizBibMasterJoin qj\r\n" + 
				"JOIN QuizData qd ON qd.QuizID = qj.QuizID\r\n" + 
				"WHERE qj.BibID = " + bibID + "\r\n" +
				// regular tag selection
				"AND TagNumber < " + 2000 + "\r\n" +
				//elevation of tag 2000 for Atos quiz
				"UNION\r\n" +
				"SELECT QuizID, ServiceType, TagNumber FROM (\r\n" +
				"  SELECT TOP 1 qd.QuizID, qd.ServiceType, qj1.TagNumber\r\n" +
				"  FROM QuizBibMasterJoin qj1\r\n" + 
				"  JOIN QuizData qd ON qd.QuizID = qj1.QuizID\r\n" + 
				"  WHERE qj1.BibID = " + bibID + "\r\n" +
				"  AND TagNumber = " + 2000 + "\r\n" + 
				"  AND qd.ServiceType = " + 1 + "\r\n" + 
				"  ORDER BY qd.QuizID\r\n" + 
				") AS tb1 \r\n" +
				//elevation of tag 2000 for Atos Reading Level quiz
				"UNION\r\n" +
				"SELECT QuizID, ServiceType, TagNumber FROM (  \r\n" +
				"  SELECT TOP 1 qd.QuizID, qd.ServiceType, qj1.TagNumber\r\n" +
				"  FROM QuizBibMasterJoin qj1\r\n" + 
				"  JOIN QuizData qd ON qd.QuizID = qj1.QuizID\r\n" + 
				"  WHERE qj1.BibID = " + bibID + "\r\n" +
				"  AND qd.ServiceType = " + 2 + "\r\n" + 
				"  AND TagNumber = " + 2000 + "\r\n" + 
				"  ORDER BY qd.QuizID\r\n" + 
				") AS tb2\r\n" +
				"ORDER BY qd.QuizID\r\n" + 
				"\r\n" +
				// elevate tag 2000 over all others
				"DELETE FROM @Quizzes\r\n" + 
				"FROM @Quizzes q\r\n" + 
				"WHERE TagNumber = " + 2000 + " \r\n" +
				"AND EXISTS (\r\n" + 
				"  SELECT * FROM @Quizzes q1\r\n" + 
				"  WHERE TagNumber < " + 2000 + "\r\n" +
				"  AND q1.ServiceType = q.ServiceType\r\n" +
				")\r\n" +
				"\r\n" +
				// finally return the quiz data
				"SELECT " + EJBHelper.getSelectColumnsString("QuizData", "qd") + 
				" FROM @Quizzes q JOIN QuizData qd ON q.quizID = qd.quizID\r\n" +
				"ORDER BY qd.QuizID\r\n" + 
				"\r\n";
		
		return EJBHelper.findAll(QUERY, QuizData.class);
	}

	// Uses the named query, which matches only rows with localQuiz false; how zero or several
	// matches are handled is left to EJBHelper.find.
	public static QuizData findNonLocalQuizByServiceAndQuizNum(long serviceType, String quizNumber) throws FinderException
	{
		HashMap<String, Object> vals = new HashMap<String,Object>(2);
		vals.put("serviceType", Long.valueOf(serviceType));
		vals.put("quizNumber", quizNumber);
		return EJBHelper.find("QuizData.findNonLocalQuizByServiceAndQuizNum", vals);
	}

	//find local site quizzes by AR, number
	public static Collection<QuizData> findBySiteServiceAndQuizNum(Long siteID, long serviceType, String quizNumber) 
	{
		// The site, service type and quiz number are bound as parameters. Any quiz joined to the
		// site through QuizSiteJoin matches, whatever its local flag.
		QueryBuffer sql = new QueryBuffer();
		sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("QuizData", "qd")).append(" FROM QuizData qd WITH (NOLOCK)")
			.append(" JOIN QuizSiteJoin qsj ON qd.quizID = qsj.quizID")
			.append(" WHERE siteID = ").addParameter(siteID)
			.append(" AND serviceType = ").addParameter(Long.valueOf(serviceType))
			.append(" AND quizNumber = ").addParameter(quizNumber);
		return EJBHelper.findAll(sql.toPreparedString(), QuizData.class, sql.getParameters());
	}

	public static Collection<QuizData> findBySiteAndBib(Long siteID, Long bibID)
	{
		// This view can have multiple quiz for each siteid/bibid/serviceType 
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT " + EJBHelper.getSelectColumnsString("QuizData", "qd") +
				" FROM QuizBibBySiteView qbsv JOIN QuizData qd ON qbsv.quizID = qd.quizID" +
				" WHERE qbsv.bibID = ").append(bibID.toString());

		// A positive siteID limits results to that site, ordered by service, points and reading
		// level. A null or non-positive siteID returns every site, ordered first by SiteSortKey.
		if (siteID != null && siteID > 0)
		{
			sql.append(" AND qbsv.siteID = ").append(siteID.toString()).append(" ORDER BY qbsv.serviceType, qbsv.points, qbsv.readingLevel");
		}
		else
		{
			sql.append(" ORDER BY qbsv.SiteSortKey, qbsv.serviceType, qbsv.points, qbsv.readingLevel");
		}
		return EJBHelper.findAll(sql.toString(), QuizData.class);
	}
	
	/**
	 * Gets owned quizzes for site and service type
	 * siteID cannot be null
	 */
	public static Collection<QuizData> findOwnedQuizzesBySite(Long siteID, long serviceType)
	{
		// Only service types 1 and 2 are accepted; anything else raises IllegalArgumentException
		// before any query runs.
		if (siteID == null)
			throw new IllegalArgumentException("siteID cannot be null");
		
		if (serviceType != 1L && serviceType != 2L)
			throw new IllegalArgumentException("service Type invalid");
		
		StringBuilder sql = new StringBuilder("SELECT " + EJBHelper.getSelectColumnsString("QuizData", "qd") +
				" FROM QuizData qd");
		// A siteID of 0 skips the site join, so all non-local quizzes of the service type are
		// returned.
		if (siteID != null && siteID != 0)
			sql.append(" JOIN QuizSiteJoin qsj ON qd.quizID = qsj.quizID AND siteID = ").append(siteID);
		sql.append(" WHERE serviceType = ").append(serviceType);  
		sql.append(" AND LocalQuiz = 0 ORDER BY qd.QuizID");
		
		return EJBHelper.findAll(sql.toString(), QuizData.class);
	}

	//
	// Value Object - VersionTest not needed, no child VOs
	//
	public static QuizDataVO getBlankVO()
	{
		// Builds an empty VO through EJBHelper; the overloads below fill it from an entity or from
		// separate values.
		return (QuizDataVO)EJBHelper.getVO(QuizDataVO.class);
	}

	public static QuizDataVO getVO(QuizData pn)
	{
		QuizDataVO vo = getBlankVO();
		vo.initialize(pn);
		return vo;
	}

	// Builds a VO from raw values without needing an entity; each argument is copied to the VO
	// setter of the same name.
	public static QuizDataVO getVO(Long quizID, 
								   long serviceType, 
								   long points,
								   long readingLevel,
								   String interestLevel,
								   String quizNumber,
								   String title,
								   String author,
								   boolean localQuiz,
								   Long revisionNumber,
								   boolean hasSeries)
	{
		QuizDataVO vo = getBlankVO();
		vo.setQuizID(quizID);
		vo.setServiceType(serviceType);
		vo.setPoints(points);
		vo.setReadingLevel(readingLevel);
		vo.setInterestLevel(interestLevel);
		vo.setQuizNumber(quizNumber);
		vo.setTitle(title);
		vo.setAuthor(author);
		vo.setLocalQuiz(localQuiz);
		vo.setRevisionNumber(revisionNumber);
		vo.setHasSeries(hasSeries);

		return vo;
	}

	public QuizDataVO getVO()
	{
		return getVO(this);
	}

	public Long getQuizID()
	{
		return quizID;
	}

	public void setQuizID(Long quizID)
	{
		this.quizID = quizID;
	}

	public long getServiceType()
	{
		return serviceType;
	}

	public void setServiceType(long serviceType)
	{
		this.serviceType = serviceType;
	}

	public long getPoints()
	{
		return points;
	}

	public void setPoints(long points)
	{
		this.points = points;
	}

	public long getReadingLevel()
	{
		return readingLevel;
	}

	public void setReadingLevel(long readingLevel)
	{
		this.readingLevel = readingLevel;
	}

	public String getInterestLevel()
	{
		return interestLevel;
	}

	public void setInterestLevel(String interestLevel)
	{
		// Longer values are cut to 150 characters instead of rejected; title and author follow the
		// same rule.
		if (interestLevel != null && interestLevel.length() > 150)
		{
			interestLevel = StringHelper.truncate(interestLevel, 150, false);
		}
		this.interestLevel = interestLevel;
	}

	public String getQuizNumber()
	{
		return quizNumber;
	}

	public void setQuizNumber(String quizNumber)
	{
		// <xs:maxLength value="15"/>... so truncating the quizNumber will cause a mismatch (collections matching)
		if (quizNumber != null && quizNumber.length() > 15)
		{
			// For example, a 16-character number becomes null, while a 15-character one is kept as
			// given.
			quizNumber = null;
		}
		this.quizNumber = quizNumber;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		if (title != null && title.length() > 150)
		{
			title = StringHelper.truncate(title, 150, false);
		}
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		if (author != null && author.length() > 150)
		{
			author = StringHelper.truncate(author, 150, false);
		}
		this.author = author;
	}

	public boolean isLocalQuiz()
	{
		return localQuiz;
	}

	public void setLocalQuiz(boolean localQuiz)
	{
		this.localQuiz = localQuiz;
	}

	public Long getRevisionNumber()
	{
		return revisionNumber;
	}

	public void setRevisionNumber(Long revisionNumber)
	{
		this.revisionNumber = revisionNumber;
	}

	public boolean isHasSeries()
	{
		return hasSeries;
	}

	public void setHasSeries(boolean hasSeries)
	{
		this.hasSeries = hasSeries;
	}

}
