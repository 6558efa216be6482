/*
 * Persists one Fountas reading-level record and links it to library bibliographic records through
 * its match headings. create() fills a new bean from a FountasDataHeadingsVO and persists it.
 * postCreateFountasDataBean then does the linking: it writes each usable match field into
 * FountasHeadings, looks up LibraryHeadings rows with the same tag and search key, and inserts one
 * FountasBibMasterJoin row per matched BibID, clearing that bib's cached MARC version.
 * updateFountasData repopulates and flushes the bean, deletes its headings and join rows, then
 * reruns the same linking step. Setters truncate text to fixed lengths and keep
 * fountasLevelSortable derived from fountasLevel.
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
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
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

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Entity bean containing Fountas data.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sFountasID"), })
public class FountasData extends ConsortiumEntity {
	
	private static DestinyLogger logger = new DestinyLogger("FountasData", FountasData.class);

	private static final long serialVersionUID = 1L;

	// Assigned at persist time from the sFountasID sequence; the linking step reads it, so it must
	// be set before headings are written.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long fountasID;
	
	private String fountasNumber;
	private String fountasLevel;
	// Derived from fountasLevel by MarcHelper.findFountasAndPinnell; findByBibID orders its
	// results by this column.
	private int fountasLevelSortable;
	private String genre;
	private String words;
	private String title;
	private String author;
	private String series;
	private String publisher;
	// Gates whether plain string match fields (title/author keys) are stored as headings; the
	// LIMIT_TITLEAUTHOR_QUIZ_MATCHING system property must also be false.
	private boolean allowTitleAuthor; 

	public Serializable getPK() {
		return fountasID;
	}

	// Identity is the primary key only, so two beans loaded separately for the same fountasID are
	// equal.
	public boolean equals(Object obj) {
		boolean retval = false;
		if (obj instanceof FountasData) {
			FountasData rhs = (FountasData) obj;
			retval = ObjectHelper.equals(getPK(), rhs.getPK());
		}
		return retval;
	}

	// Returns 0 while the ID is unassigned, matching equals, which compares keys only.
	public int hashCode() {
		return (fountasID != null) ? fountasID.hashCode() : 0;
	}

	// Any failure from EJBHelper.create is wrapped in a CreateException whose message carries the
	// full stack trace text.
	private static FountasData createFountasDataBean(FountasDataVO vo) throws CreateException {

		FountasData qd = new FountasData();
		qd = FountasData.populateFountasData(qd, vo);

		try {
			qd = EJBHelper.create(qd);

			return qd;
		} catch (Exception ex) {
			throw new CreateException("Caught exception in createFountasDataBean: " + StringHelper.stackTraceToString(ex));
		}
	}
	
	// The order matters: the bean is persisted first so it has a fountasID, and only then are
	// headings and bib joins written under that ID.
	public static FountasData create(FountasDataHeadingsVO qdhv) throws CreateException {
		FountasData qd = FountasData.createFountasDataBean(qdhv);
		return FountasData.postCreateFountasDataBean(qd, qdhv);
	}

	// Does nothing when matchFields is null; otherwise it runs three phases on one pooled
	// connection (batch heading insert, per-tag LibraryHeadings lookup, join insert) and returns
	// the same bean.
	private static FountasData postCreateFountasDataBean(FountasData qd, FountasDataHeadingsVO qdhv) {
		Connection conn = null;

		Long fountasID = qd.getFountasID();

		Collection matchFields = qdhv.getMatchFields();

		QueryBuffer sql = new QueryBuffer();
		HashMap map = new HashMap();
		
		if (matchFields != null) {
			// Defaults to TRUE, and stays TRUE if the property cannot be read, so title/author
			// strings are skipped unless the property is explicitly false.
			Boolean limitTitleAuthorQuizMatching = Boolean.TRUE;
			try {
				limitTitleAuthorQuizMatching = PropertyHelper.getSystemPropertyAsBoolean("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", Boolean.TRUE);
			} catch (BaseException ex) {
				logger.error("Cannot retrieve system property for LIMIT_TITLEAUTHOR_QUIZ_MATCHING");
			}

			try {
				conn = new PooledConnection();

				PreparedStatement stmt = null;
				try {
					// The NOT EXISTS guard makes the insert skip a (FountasID, TagNumber, TagData)
					// row already in FountasHeadings, so each triple is bound twice per row.
					sql.append("INSERT INTO FountasHeadings " + "SELECT DISTINCT ?, ?, ? WHERE NOT EXISTS (" + "SELECT * FROM FountasHeadings WHERE "
							+ "FountasID=? AND TagNumber=? AND TagData=?" + ")");

					stmt = conn.prepareStatement(sql.toString());

					Iterator itr = matchFields.iterator();
					while (itr.hasNext()) {
						String matchData = null;
                        String errMsg = null;
						long matchTag = 0;
						Object matchField = itr.next();
						String matchDisplayable = null;
						// A StandardNumber with no sortable extended key gets a type-specific
						// error text, but it still reaches the guard below and is skipped because
						// matchData is null.
						if (matchField instanceof StandardNumber) {
							StandardNumber stdNum = (StandardNumber) matchField;
							matchData = stdNum.getSortableExtended();
							if (matchData == null) {
								String className = "Standard Number";
								if (stdNum instanceof ISBN) {
									className = "ISBN";
								} else if (stdNum instanceof LCCN) {
									className = "LCCN";
								} else if (stdNum instanceof ISSN) {
									className = "ISSN";
								}
								errMsg = "Invalid " + className + " (" + stdNum.getRaw() + ")";
							}

							matchTag = stdNum.getTagNumber();
							matchDisplayable = stdNum.getDisplayable();
						} else if (qd.isAllowTitleAuthor() && Boolean.FALSE.equals(limitTitleAuthorQuizMatching)) {
							// title/author sort keys are stored under tag 2000
							matchData = (String) matchField;
							matchDisplayable = matchData;
							matchTag = 2000;
						}

						// Rows are kept only with data and a positive tag. A string field that
						// title/author matching does not allow leaves tag 0 and data null, so it
						// is logged at debug level as "Invalid match data (null)".
						if (matchData != null && matchTag > 0) {
							stmt.setLong(1, fountasID.longValue());
							stmt.setLong(2, matchTag);
							stmt.setString(3, matchData);
							stmt.setLong(4, fountasID.longValue());
							stmt.setLong(5, matchTag);
							stmt.setString(6, matchData);
							stmt.addBatch();

							// Groups accepted keys by tag so each tag needs one LibraryHeadings
							// query; for example, two keys under tag 20 and one under 2000 give
							// {20:[k1,k2], 2000:[t]}.
							ArrayList mapList = (ArrayList) map.get(new Long(matchTag));
							if (mapList == null) {
								mapList = new ArrayList();
								mapList.add(matchData);
								map.put(new Long(matchTag), mapList);
							} else {
								mapList.add(matchData);
							}
						} else {
							if (errMsg == null) {
								errMsg = "Invalid match data (" + matchDisplayable + ")";
							}

							logger.debug(errMsg + " for fountasNumber: " + qdhv.getFountasNumber());
						}
					}

					stmt.executeBatch();
				} finally {
					DbUtil.closeNoThrow(stmt);
				}

				// Maps each matched BibID to the lowest tag number that matched it.
				HashMap bibs = new HashMap();
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext()) {
					Long tagNumber = (Long) iter.next();
					ArrayList searchValues = (ArrayList) map.get(tagNumber);

					Statement libHeadStmt = null;
					ResultSet rs = null;
					try {
						sql.clear();
						sql.append("SELECT BibID ")
							.append("  FROM LibraryHeadings bh")
							.append("  WHERE ").appendLimiter("TagNumber", "=", tagNumber);
						sql.makeWhereInClauseWithStrings(true, "SearchKey", searchValues);
						
						libHeadStmt = conn.createStatement();
						rs = libHeadStmt.executeQuery(sql.toString());
						while (rs.next()) {
							Long lhBibID = new Long(rs.getLong("BibID"));

							Long mapTag = (Long) bibs.get(lhBibID);
							// Keeps the smaller tag. If bib 7 is found under 2000 and later under
							// 20, the entry becomes 20; in the reverse order the 20 is kept.
							if (mapTag == null || (mapTag.compareTo(tagNumber) > 0)) {
								bibs.put(lhBibID, tagNumber);
							}
						}
					} finally {
						DbUtil.closeNoThrow(rs, libHeadStmt, null);
					}
				}
				// No join statement is prepared when nothing matched; each BibID in bibs gets
				// exactly one join row.
				if (bibs.size() > 0) {
					String joinSQL = "INSERT INTO FountasBibMasterJoin (FountasID, BibID, TagNumber) " + "VALUES (" + fountasID + ",?,?) ";
					PreparedStatement stmt3 = null;
					try {
						stmt3 = conn.prepareStatement(joinSQL);

						Iterator iter2 = bibs.keySet().iterator();
						while (iter2.hasNext()) {
							Long lhBibID = (Long) iter2.next();
							Long mapTag = (Long) bibs.get(lhBibID);
							stmt3.setLong(1, lhBibID.longValue());
							stmt3.setLong(2, mapTag.longValue());
							stmt3.executeUpdate();

							//Clear DI Cache for Bibs 
							try {
								// The BibMaster is loaded only for its sha1, which keys the cached
								// MARC version. A missing bib is logged and the loop continues, so
								// its join row stays inserted.
								BibMaster bm = BibMaster.findByPrimaryKey(lhBibID);
								//Clearing the BibMaster cache version to clear the Marc data
								UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(bm.sha1);
							} catch (FinderException fe) {
								logger.error("Could not find bibmaster for bibID: " + lhBibID + " for Destiny Discover cache version");
							}
						}
					} finally {
						DbUtil.closeNoThrow(stmt3);
					}
				}
			} catch (Exception ex) {
				// Any failure, including SQL errors, becomes a runtime EJBException. The text
				// shows the last query built into sql, which for the join phase is still the
				// LibraryHeadings select.
				throw new EJBException("Error executing " + sql, ex);
			} finally {
				DbUtilCommon.closeNoThrow(conn);
			}
		}
		return qd;
	}
	
	// An existing ID on the bean is never overwritten; the VO's ID is copied only onto a bean that
	// has none.
	private static FountasData populateFountasData(FountasData qd, FountasDataVO vo) {
		if (qd.getFountasID() == null && vo.getFountasID() != null) {
			qd.setFountasID(vo.getFountasID());
		}
		
		qd.setAuthor(vo.getAuthor());
		qd.setSeries(vo.getSeries());
		qd.setFountasLevel(vo.getFountasLevel());
		qd.setGenre(vo.getGenre());
		qd.setFountasNumber(vo.getFountasNumber());
		qd.setAllowTitleAuthor(vo.isAllowTitleAuthor());
		qd.setPublisher(vo.getPublisher());
		qd.setTitle(vo.getTitle());
		qd.setWords(vo.getWords());
		// setFountasLevel already derives this value; it is set again here from the same level.
		qd.setFountasLevelSortable(MarcHelper.findFountasAndPinnell(vo.getFountasLevel()));

		return qd;
	}
	
	// The steps run in order: populate, flush the bean, delete its old headings and joins, rebuild
	// them, then merge the bean. SQL errors from the deletes become BaseException, while an
	// EJBException from the rebuild propagates unwrapped.
	public static FountasData updateFountasData(FountasData qd, FountasDataHeadingsVO fountasDataValue) throws BaseException {
		Connection conn = null;
		Statement stmt = null;
		String sql = null;
		qd = populateFountasData(qd, fountasDataValue);

		// Flush the entity before its headings and bib joins are rebuilt.
		EJBHelper.forceWrite(qd);

		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();

			sql = "DELETE FountasHeadings WHERE FountasID = " + qd.getFountasID();
			stmt.executeUpdate(sql);

			sql = "DELETE FountasBibMasterJoin WHERE FountasID = " + qd.getFountasID();
			stmt.executeUpdate(sql);
			
			qd = postCreateFountasDataBean(qd, fountasDataValue);
			qd = EJBHelper.update(qd);
		} catch (SQLException ex) {
			throw new BaseException("Error cleaning Fountas data for update, sql: " + sql);
		} finally {
			DbUtil.closeNoThrow(null, stmt, conn);
		}

		return qd;
	}
	
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}
	
	public static FountasData findByPrimaryKey(Long key) throws FinderException {
		return (FountasData) EJBHelper.findByPrimaryKey(FountasData.class, key);
	}
	
	// Joins through FountasBibMasterJoin, so only records linked by the heading match show up.
	// Results are ordered by the sortable level, lowest value first.
	@SuppressWarnings("unchecked")
	public static Collection<FountasData> findByBibID(Long bibID) {
		String QUERY = " SELECT DISTINCT " + EJBHelper.getSelectColumnsString("FountasData", "fd")
				+ " FROM FountasBibMasterJoin fbmj JOIN FountasData fd ON fbmj.fountasID = fd.fountasID"
				+ " WHERE fbmj.BibID = " + bibID + " ORDER BY FountasLevelSortable";
		return (Collection<FountasData>) EJBHelper.findAll(QUERY, FountasData.class);
	}

	public static FountasDataVO getBlankVO() {
		return (FountasDataVO) EJBHelper.getVO(FountasDataVO.class);
	}

	public static FountasDataVO getVO(FountasData pn) {
		FountasDataVO vo = FountasData.getBlankVO();
		vo.initialize(pn);
		return vo;
	}

	public FountasDataVO getVO() {
		return getVO(this);
	}

	public Long getFountasID() {
		return fountasID;
	}

	public void setFountasID(Long fountasID) {
		this.fountasID = fountasID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Title, author, publisher and series are limited to 150 characters through
		// StringHelper.truncate; null passes through unchanged.
		if (title != null && title.length() > 150) {
			title = StringHelper.truncate(title, 150, false);
		}
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		if (author != null && author.length() > 150) {
			author = StringHelper.truncate(author, 150, false);
		}
		this.author = author;
	}

	public boolean isAllowTitleAuthor() {
		return allowTitleAuthor;
	}

	public void setAllowTitleAuthor(boolean allowTitleAuthor) {
		this.allowTitleAuthor = allowTitleAuthor;
	}

	public String getFountasLevel() {
		return fountasLevel;
	}

	public void setFountasLevel(String fountasLevel) {
		// The level is truncated to 5 characters before the sortable value is derived, so the sort
		// order follows the stored text.
		if (fountasLevel != null && fountasLevel.length() > 5) {
			fountasLevel = StringHelper.truncate(fountasLevel, 5, false);
		}
		this.fountasLevel = fountasLevel;
		this.fountasLevelSortable = MarcHelper.findFountasAndPinnell(fountasLevel);
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		if (genre != null && genre.length() > 5) {
			genre = StringHelper.truncate(genre, 5, false);
		}
		this.genre = genre;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		// Words is limited to 10 characters and the Fountas number to 50, by the same truncation
		// pattern.
		if (words != null && words.length() > 10) {
			words = StringHelper.truncate(words, 10, false);
		}
		this.words = words;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		if (publisher != null && publisher.length() > 150) {
			publisher = StringHelper.truncate(publisher, 150, false);
		}
		this.publisher = publisher;
	}

	public String getFountasNumber() {
		return fountasNumber;
	}

	public void setFountasNumber(String fountasNumber) {
		if (fountasNumber != null && fountasNumber.length() > 50) {
			fountasNumber = StringHelper.truncate(fountasNumber, 50, false);
		}
		this.fountasNumber = fountasNumber;
	}
	
	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		if (series != null && series.length() > 150) {
			series = StringHelper.truncate(series, 150, false);
		}
		this.series = series;
	}

	public int getFountasLevelSortable() {
		return fountasLevelSortable;
	}

	public void setFountasLevelSortable(int fountasLevelSortable) {
		this.fountasLevelSortable = fountasLevelSortable;
	}
}
