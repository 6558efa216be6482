/*
 * StateProgram is a Hibernate-mapped entity whose id comes from a sequence-backed generator and
 * whose name is stored with a derived sort key. The static create and delete methods act only when
 * the thread's district context is the state repository. The finders and report queries instead
 * switch the thread's UserContext to the state repository context for the duration of the call and
 * restore the caller's context in a finally block. The two report methods build raw SQL over
 * stateprogram, publisher and bibTextbook and turn each row into a ProgramLineVO labelled "program
 * - publisher". Lifecycle callbacks reject any insert, update or delete made outside a state
 * repository context.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.ProgramLineVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.hibernate.HibernateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * With dynamicUpdate, Hibernate writes only the changed columns on update; lazy proxying lets
 * references be loaded on first access.
 */
@Entity
@Proxy(lazy = true)
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries({
// The parameter names in these queries must match the map keys that findByNameAndPublisher and
// findByPublisherID put into their value maps.
@NamedQuery(
		name = "StateProgram.findByNameAndPublisherID",
		query = "FROM StateProgram WHERE name =:name AND publisherID =:publisherID"),
@NamedQuery(
		name = "StateProgram.findByPublisherID",
		query = "FROM StateProgram WHERE publisherID =:publisherID") })
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {
				@Parameter(name = "seqName", value = "sStateProgramID") })
public class StateProgram extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;
	// This is the maximum length passed to StringHelper.makeSortKey, both in create and in
	// setName.
	public static final int MAX_SORT_KEY_LENGTH = 255;
	 
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long stateProgramID;
	private String Name;
	// This sort key is derived from Name and is used by the report queries' ORDER BY
	// s.NameSortKey.
	private String NameSortKey;
	private Long publisherID;
	
	
	public static final LongStringLookup UNDEFINED = new LongStringLookup(new Long(
			-1), "Undefined");


	// Copies the VO into a new entity, recomputes the sort key from the merged name and persists
	// it through EJBHelper; it throws BaseException unless the caller already runs in the state
	// repository context.
	public static StateProgram create(StateProgramVO vo) throws BaseException
	{
		StateProgram program = null;
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		if (!myContext.isStateRepository())
		{
			throw new BaseException("Cannot add a StateProgram outside of a State Textbook Repository");
		}
		program = new StateProgram();
		vo.merge(program);
		program.setNameSortKey(StringHelper.makeSortKey(program.getName(), MAX_SORT_KEY_LENGTH));
		program = EJBHelper.create(program);
		return program;
	}

	// Requires the caller to already be in the state repository context; the @PreRemove check
	// repeats this at flush time.
	public static void delete(Long stateProgramID) throws BaseException, RemoveException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		try
		{
			if (!myContext.isStateRepository())
			{
				throw new BaseException("Cannot delete a StateProgram outside of the State Textbook Repository");
			}
			EJBHelper.delete(StateProgram.class, stateProgramID);
		}
		finally
		{
			// The method never switches context, so this just re-sets the caller's own context.
			userContext.setDistrictContext(myContext);
		}
	}

	// Shows the pattern shared by all finders: fail if no state repository is running, temporarily
	// adopt its context, query, then restore.
	public static StateProgram findByPrimaryKey(Long primaryKey) throws FinderException, BaseException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		StateProgram program = null;
		try
		{
			if (!(ContextManager.isRunningWithStateRepository()))
			{
				throw new BaseException("Cannot find a StateProgram without a State Textbook Repository");
			}
			if (!myContext.isStateRepository())
			{
				// Lookups must run against the state repository's data, so a district caller is
				// redirected for the duration of the query only.
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			program = (StateProgram) EJBHelper.findByPK(StateProgram.class, primaryKey);
		}
		finally
		{
			// Restoring in finally leaves the caller's context unchanged even when the lookup
			// throws.
			userContext.setDistrictContext(myContext);
		}
		return program;
	}

	public static StateProgram findByNameAndPublisher(String name, Long publisherID) throws FinderException, BaseException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();	
		StateProgram program = null;
		try
		{
			if (!(ContextManager.isRunningWithStateRepository()))
			{
				throw new BaseException("Cannot find a StateProgram without a State Textbook Repository");
			}
			if (!myContext.isStateRepository())
			{
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			HashMap<String, Object> vals = new HashMap<String, Object>(1);
			vals.put("name", name);
			vals.put("publisherID", publisherID);
			program = (StateProgram) EJBHelper.find("StateProgram.findByNameAndPublisherID", vals);
		}
		finally
		{
			userContext.setDistrictContext(myContext);
		}
		return program;
	}

	public static Collection<StateProgram> findByPublisherID(Long publisherID) throws BaseException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		Collection<StateProgram> program = null;
		try
		{
			if (!(ContextManager.isRunningWithStateRepository()))
			{
				throw new BaseException("Cannot find a StateProgram without a State Textbook Repository");
			}
			if (!myContext.isStateRepository())
			{
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			HashMap<String, Object> vals = new HashMap<String, Object>(1);
			vals.put("publisherID", publisherID);
			program = EJBHelper.findAll("StateProgram.findByPublisherID", vals);
		}
		finally
		{
			userContext.setDistrictContext(myContext);
		}
		return program;
	}

	// Lists programs configured for the caller's member that have titles matching the optional
	// adoption filter and grade levels, each labelled with its title count.
	public static Collection<ProgramLineVO> findAllAvailableProgramsAtMember(String adoptionYear, boolean [] gradeLevels) throws BaseException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		// The member id is read from the caller's own context before any switch to the state
		// repository context.
		Long memberID = myContext.getMemberID();
		Collection<ProgramLineVO> programs = new ArrayList<ProgramLineVO>();
		// A null array or one with no true entry returns the empty list without touching the
		// database; for example {false, false} yields no programs.
		boolean keepProcessing = false;
		if (gradeLevels != null) {
			for(int i=0;i<gradeLevels.length;i++) {
				if (gradeLevels[i]) {
					keepProcessing = true;
					break;
				}
			}
		}
		if (keepProcessing)
		{
			try
			{
				if (!(ContextManager.isRunningWithStateRepository()))
				{
					throw new BaseException("Cannot find a StateProgram without a State Textbook Repository");
				}
				if (!myContext.isStateRepository())
				{
					userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
				}
		
				// The clause is built once with a placeholder prefix, then specialized per table alias
				String gradeLevelWhereClause = null;
				if (gradeLevels != null) {
					gradeLevelWhereClause = buildGradeLevelsWhereClause(gradeLevels,"FSC_REPLACE_PREFIX");
				}
				String btWhereClause = "";
				String tbWhereClause = "";
				// The "bt" clause filters the EXISTS subquery and the "tb" clause filters the
				// counting join, so the same grade conditions apply in both places.
				if (!StringHelper.isEmpty(gradeLevelWhereClause)) {
					btWhereClause = StringHelper.replaceAll(gradeLevelWhereClause, "FSC_REPLACE_PREFIX", "bt");
					tbWhereClause = StringHelper.replaceAll(gradeLevelWhereClause, "FSC_REPLACE_PREFIX", "tb");
				}
				List<String> sqlParams = new ArrayList<String>();
				StringBuilder sql = new StringBuilder("SELECT s.Name AS sName, s.stateProgramID, p.name AS pName, titleCount\r\n");
				sql.append(" FROM stateprogram s \r\n");
				// This inner join keeps only programs that have a PreorderProgramConfig row for
				// this member.
				sql.append(" INNER JOIN PreorderProgramConfig ppc on s.stateProgramID = ppc.stateProgramID AND ppc.memberID = ").append(memberID).append("\r\n");
				sql.append(" JOIN publisher p on s.publisherid = p.publisherid\r\n");
				// The filters sit in the LEFT JOIN's ON clause, so a program with no matching
				// titles still appears with titleCount 0, because count ignores the null tb
				// columns.
				sql.append("JOIN (SELECT sp.stateprogramID as ProgramID, count(tb.stateprogramID) As titleCount \r\n");
				sql.append("    FROM stateprogram sp\r\n");
				sql.append("    Left Join bibTextbook tb ON tb.stateprogramID = sp.stateprogramID\r\n");
				// Each appended "?" has its value added to sqlParams right away, so list order
				// matches placeholder order.
				if (!StringHelper.isEmptyOrWhitespace(adoptionYear)) {
					sql.append("    AND tb.adoptionstate = ?\r\n");
					sqlParams.add(adoptionYear);
				}
				if (!StringHelper.isEmptyOrWhitespace(tbWhereClause)) {
					sql.append("    AND ").append(tbWhereClause).append(" \r\n");		
				}
				sql.append("    GROUP BY sp.stateprogramID) tbl ON tbl.ProgramID = s.stateprogramID\r\n");
				// With no adoption or grade filter, the count alone decides which programs show;
				// otherwise the EXISTS subquery applies the same filters to bibTextbook as alias
				// bt.
				if (StringHelper.isEmptyOrWhitespace(adoptionYear) && StringHelper.isEmptyOrWhitespace(btWhereClause)) {
					sql.append("WHERE titleCount > 0 \r\n");
				} else {
					sql.append(" WHERE exists (\r\n");
					sql.append(" Select * from bibTextbook bt where bt.stateprogramID = s.stateprogramID \r\n");
					if (!StringHelper.isEmptyOrWhitespace(adoptionYear)) {
						sql.append(" AND bt.adoptionstate = ? ");
						sqlParams.add(adoptionYear);
					}
					if (!StringHelper.isEmptyOrWhitespace(btWhereClause)) {
						sql.append(" AND ").append(btWhereClause).append("\r\n");
					}
					sql.append(") AND titleCount > 0 \r\n");					
				}
				sql.append("ORDER BY s.NameSortKey, p.NameSortKey \r\n");
		
				Connection conn = null;
				PreparedStatement stmt = null;
				ResultSet rs = null;
				try
				{
					conn = new PooledConnection();
					stmt = conn.prepareStatement(sql.toString());
					// JDBC parameters are 1-based; when an adoption value is given it is bound
					// twice, once for the count join and once for the EXISTS subquery.
					for (int i = 0; i < sqlParams.size(); i++) {
						stmt.setString(i + 1, sqlParams.get(i));
					}
					rs = stmt.executeQuery();
					while (rs.next())
					{
						Long id = new Long(rs.getLong("stateProgramID"));
						String pubName = rs.getString("pName");
						String progName = rs.getString("sName");
						long count = 0;
						// For a program "Reading" from publisher "North" with 4 titles, the label
						// is "Reading - North (titles: 4)".
						String descString = progName + " - " + pubName;
						count = rs.getLong("titleCount");
						descString += " (titles: " + count + ")";
						programs.add(new ProgramLineVO(id, descString, count));
					}
				}
				catch (SQLException ex)
				{
					// The message carries the SQL text, but not the bound values.
					throw new BaseException("Error finding all programs with: " + sql, ex);
				}
				finally
				{
					DbUtil.closeNoThrow(rs, stmt, conn);
				}
			}
			finally
			{
				userContext.setDistrictContext(myContext);
			}
		}
		return programs;
	}

	// Returns null for a null array or one with no true entry; otherwise it ORs one range test per
	// selected grade and ANDs the result with a test that the row has at least one grade bound.
	public static String buildGradeLevelsWhereClause(boolean[] gradeLevels, String prefix) {
		String whereClause = null;
		if (gradeLevels != null) {
			for(int x=0;x<gradeLevels.length;x++) {
				if (gradeLevels[x]) {
					// The first term starts from an empty string and each later term is joined
					// with " OR ".
					if (whereClause != null) {
						whereClause = whereClause+" OR ";
					} else {
						whereClause = "";
					}
					// Index 0 stands for kindergarten, the others for their grade number
					String currentGradeLevel = "";
					if (x ==0) {
						currentGradeLevel = "K";
					} else {
						currentGradeLevel = ""+x;
					}
					String sortableCurrentGradeLevel = BibMasterSpecs.makeSortableGradeLevel(currentGradeLevel);
					// A null gradeFromSortable defaults to the sortable form of "K" and a null
					// gradeToSortable to that of "12", so a row with one missing bound covers
					// everything up to or from the other.
					whereClause = whereClause+" ('"+sortableCurrentGradeLevel+"' BETWEEN ISNULL("+prefix+".gradeFromSortable, '"+BibMasterSpecs.makeSortableGradeLevel("K")+"') "
								+ " AND ISNULL("+prefix+".gradeToSortable, '"+BibMasterSpecs.makeSortableGradeLevel("12")+"')) ";
																
				}
			}
		}
		if (!StringHelper.isEmpty(whereClause)) {
			// For {true, false, true} with prefix "bt", the result reads "( (K test) OR (2 test) )
			// AND ((bt.gradeFromSortable IS NOT NULL OR bt.gradeToSortable IS NOT NULL)) ".
			whereClause = "(" + whereClause;
			whereClause = whereClause + ") AND ((" + prefix + ".gradeFromSortable IS NOT NULL OR " + prefix + ".gradeToSortable IS NOT NULL)) ";
		}
		return whereClause;
	}

	// Lists every state program with its publisher; includeTitleCount adds the per-program count
	// join, and includeTitleCountText also appends the count to the label.
	public static Collection<ProgramLineVO> findAllPrograms(boolean includeTitleCount, String adoptionYear, boolean includeTitleCountText) throws BaseException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		Collection<ProgramLineVO> programs = new ArrayList<ProgramLineVO>();
		try
		{
			if (!(ContextManager.isRunningWithStateRepository()))
			{
				throw new BaseException("Cannot find a StateProgram without a State Textbook Repository");
			}
			if (!myContext.isStateRepository())
			{
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			List<String> sqlParams = new ArrayList<String>();
			// The titleCount column is selected only when the counting join below is added,
			// because without that join the column does not exist.
			StringBuilder sql = new StringBuilder("SELECT s.Name AS sName, s.stateProgramID, p.name AS pName" + (includeTitleCount ? ", titleCount" : "") + " FROM stateprogram s \r\n");
			sql.append(" JOIN publisher p on s.publisherid = p.publisherid\r\n");
			if (includeTitleCount)
			{
				sql.append("JOIN (SELECT sp.stateprogramID as ProgramID, count(tb.stateprogramID) As titleCount \r\n    FROM stateprogram sp\r\n    Left Join bibTextbook tb ON tb.stateprogramID = sp.stateprogramID\r\n");
				if (!StringHelper.isEmptyOrWhitespace(adoptionYear))
				{
					sql.append("    AND tb.adoptionstate = ?\r\n");
					sqlParams.add(adoptionYear);
				}
				sql.append("    GROUP BY sp.stateprogramID) tbl ON tbl.ProgramID = s.stateprogramID\r\n");
			}
			// The EXISTS filter applies whether or not counts are requested; with
			// includeTitleCount and an adoption value, two parameters are bound.
			if (!StringHelper.isEmptyOrWhitespace(adoptionYear))
			{
				sql.append(" WHERE exists (\r\n Select * from bibTextbook bt where bt.stateprogramID = s.stateprogramID \r\n AND bt.adoptionstate = ?)");
				sqlParams.add(adoptionYear);
			}
			sql.append("ORDER BY s.NameSortKey, p.NameSortKey \r\n");

			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try
			{
				conn = new PooledConnection();
				stmt = conn.prepareStatement(sql.toString());
				for (int i = 0; i < sqlParams.size(); i++)
				{
					stmt.setString(i + 1, sqlParams.get(i));
				}
				rs = stmt.executeQuery();
				
				while (rs.next())
				{
					Long id = new Long(rs.getLong("stateProgramID"));
					String pubName = rs.getString("pName");
					String progName = rs.getString("sName");
					// Without includeTitleCount the count stays 0 in every returned ProgramLineVO.
					long count = 0;
					String descString = progName + " - " + pubName;
					if (includeTitleCount)
					{
						count = rs.getLong("titleCount");
						if (includeTitleCountText)
						{
							descString += " (titles: " + count + ")";
						}
					}
					programs.add(new ProgramLineVO(id, descString, count));
				}
			}
			catch (SQLException ex)
			{
				throw new BaseException("Error finding all programs with: " + sql, ex);
			}
			finally
			{
				DbUtil.closeNoThrow(rs, stmt, conn);
			}
		}
		finally
		{
			userContext.setDistrictContext(myContext);
		}
		return programs;
	}

	// Obtains a VO instance through EJBHelper and fills it from this entity's fields.
	public StateProgramVO getProgramValue()
	{
		StateProgramVO vo = (StateProgramVO) EJBHelper.getVO(StateProgramVO.class);
		vo.initialize(this);
		return vo;
	}

	// A null VO leaves the entity untouched.
	public void setProgramValue(StateProgramVO vo)
	{
		if (vo != null)
		{
			vo.merge(this);
		}
	}

	// Runs before every insert, update and delete and reads the thread's current context at that
	// moment; the unchecked HibernateException aborts the persistence action.
	@PreRemove
	@PrePersist
	@PreUpdate
	public void validateStateRepository()
	{
		DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
		if (!context.isStateRepository())
		{
			throw new HibernateException("Cannot invoke persistence action on a non state context.  Context was " + context.getContextName());
		}
	}
	
	/**
	 * @return Returns the stateProgramID.
	 */
	public Long getStateProgramID() {
		return stateProgramID;
	}
	/**
	 * @param stateProgramID The stateProgramID to set.
	 */
	public void setStateProgramID(Long stateProgramID) {
		this.stateProgramID = stateProgramID;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @param name The name to set; the name sort key is updated as well.
	 */
	public void setName(String name) {
		this.Name = name;
		this.NameSortKey = StringHelper.makeSortKey(name, MAX_SORT_KEY_LENGTH);
	}

	/**
	 * @return Returns the publisherID.
	 */
	public Long getPublisherID() {
		return publisherID;
	}
	/**
	 * @param publisherID The publisherID to set.
	 */
	public void setPublisherID(Long publisherID) {
		this.publisherID = publisherID;
	}

	/**
	 * @return Returns the nameSortKey.
	 */
	public String getNameSortKey() {
		return NameSortKey;
	}

	/**
	 * @param nameSortKey The nameSortKey to set.
	 */
	public void setNameSortKey(String nameSortKey) {
		this.NameSortKey = nameSortKey;
	}

	// Supplies the generated id as the primary key expected by ConsortiumEntity.
	public Serializable getPK() {
		return getStateProgramID();
	}
}
