package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The <code>ZSource</code> class encapsulates the information about a Z39.50
 * server.
 */
@Entity
@Table(name = "ZSource")
@GenericGenerator(name = "HibernateSequenceCache", 
		strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters = @Parameter(name = "seqName", value = "sZSourceID"))
@NamedQueries({
// Names are compared by sort key, so names differing only in characters that makeSortKey drops
// count as duplicates. Excluding ignoreID lets an edited source skip itself. A null ignoreID
// excludes no source.
@NamedQuery(name = "ZSource.findByZSourceName", query = "FROM ZSource WHERE (:ignoreID IS NULL OR SourceID <> :ignoreID) AND SortableSourceName= :sourcename")
,
@NamedQuery(name = "ZSource.findAll", query = "FROM ZSource ORDER BY SortableSourceName")
})
public class ZSource extends ConsortiumEntity
{
	private static final long	serialVersionUID	= 1L;
	// Assigned from the sZSourceID sequence when the entity is persisted, so it is null until
	// create has run.
	private @Id @GeneratedValue(generator = "HibernateSequenceCache") Long sourceID;
	private String sourceName;
	private String sortableSourceName;
	private String host;
	private int port;
	private String databaseName;
	private String userName;
	private String password;

	public Serializable getPK()
	{
		return sourceID;
	}

	/**
	 * Gets the SourceID attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's SourceID
	 */
	
	public Long getSourceID()
	{
		return sourceID;
	}


	/**
	 *  Sets DB ID of this source.
	 *
	 *  @param sourceID  The new SourceID value
	 */
	public void setSourceID(Long sourceID)
	{
		this.sourceID = sourceID;
	}

	/**
	 * Gets the SourceName attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's SourceName
	 */
	
	public String getSourceName()
	{
		return sourceName;
	}


	/**
	 *  Sets the SourceName attribute of the Z39.50 Source bean.
	 *
	 * @param newSourceName    The new SourceName value
	 */
	public void setSourceName(String newSourceName)
	{
		// The name is cut to 10 characters, and the sort key is rebuilt from that cut name with a
		// cap of 20. The sort key has no setter, so this is the only place it changes.
		sourceName = StringHelper.leftMost(newSourceName,10);
		sortableSourceName = StringHelper.makeSortKey(sourceName,20);
	}


	/**
	 * Gets the SortableSourceName attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's SortableSourceName
	 */ 
	public String getSortableSourceName()
	{
		return sortableSourceName;
	}


	/**
	 * Gets the Host attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's Host
	 */ 
	
	public String getHost()
	{
		return host;
	}


	/**
	 * Sets the Host attribute of the Z39.50 Source bean.
	 *
	 * @param newHost    New Host
	 */ 
	public void setHost(String newHost)
	{
		// Host, database name, user name and password are each cut to 150 characters. Longer input
		// is truncated without error.
		host = StringHelper.leftMost(newHost,150);
	}


	/**
	 * Gets the Port attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's Port
	 */ 
	public int getPort()
	{
		return port;
	}


	/**
	 * Sets the Port of this Z39.50 Source bean.
	 */

	public void setPort(int port)
	{
		this.port = port;
	}


	/**
	 * Gets the DatabaseName of the Z39.50 Source bean.
	 *
	 * @return Z39.50's DatabaseName
	 */
	
	public String getDatabaseName()
	{
		return databaseName;
	}


	/**
	 * Sets the DatabaseName of the Z39.50 Source bean.
	 *
	 * @param newDatabaseName    New DatabaseName
	 */

	public void setDatabaseName(String newDatabaseName)
	{
		databaseName = StringHelper.leftMost(newDatabaseName,150);
	}


	/**
	 * Gets the UserName attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's UserName
	 */
	
	public String getUserName()
	{
		return userName;
	}


	/**
	 * Sets the UserName of the Z39.50 Source bean.
	 *
	 * @param newUserName    New UserName
	 */

	public void setUserName(String newUserName)
	{
		userName = StringHelper.leftMost(newUserName,150);
	}

	/**
	 * Gets the Password attribute of the Z39.50 Source bean.
	 *
	 * @return Z39.50's Password
	 */
	
	public String getPassword()
	{
		return password;
	}


	/**
	 * Sets the Password of the Z39.50 Source bean.
	 *
	 * @param newPassword    New Password
	 */

	public void setPassword(String newPassword)
	{
		password = StringHelper.leftMost(newPassword, 150);
	}

	// Only name, host and port are set before persisting. The other fields stay unset until set
	// and saved later.
	public static ZSource create(String sourceName, String host, int port)  throws BaseException
	{
		ZSource zs = new ZSource();
		zs.setSourceName(sourceName);
		zs.setHost(host);
		zs.setPort(port);
		zs = EJBHelper.create(zs);
		return zs;
	}
	
	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);		
	}
	
	public static ZSourceVO getBlankVO()
	{
		return (ZSourceVO)EJBHelper.getVO(ZSourceVO.class);
	}
	
	public static ZSourceVO getVO(Long zSourceID) throws FinderException
	{
		// Loads the value object straight by key, whereas getVO(ZSource) copies an already loaded
		// entity.
		return ((ZSourceVO) EJBHelper.findByPK(ZSourceVO.class, zSourceID));
	}
	
	public static ZSourceVO getVO(ZSource address)
	{
		ZSourceVO vo = getBlankVO();
		vo.initialize(address);
		return vo;		
	}
	
	public ZSourceVO getVO()
	{
		return getVO(this);
	}
	

	public static ZSource findByPrimaryKey(Long key) throws FinderException
	{
		return ((ZSource)EJBHelper.findByPK(ZSource.class, key));		
	}
	
	/**
	 * Finds a Z source by name. The name is taken in its native format and is
	 * turned into a sort key (special characters and spaces removed) here.
	 * The source with ID zSourceIDToIgnore is left out of the search.
	 */
	public static ZSource findByZSourceName(String zSourceName, Long zSourceIDToIgnore) throws FinderException
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);		
		vals.put("ignoreID",zSourceIDToIgnore);
		// Uses the same cap of 20 as setSourceName, and like that setter first cuts the name
		// to 10 characters, so the key matches the stored one.
		String sortableName = StringHelper.makeSortKey(StringHelper.leftMost(zSourceName,10),20);
		vals.put("sourcename", sortableName);
		return ( (ZSource) EJBHelper.find("ZSource.findByZSourceName", vals) );
		
	}
	
	public static Collection<ZSource> findAll()
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(0);	
		return (EJBHelper.findAll("ZSource.findAll", vals));
	}

}
