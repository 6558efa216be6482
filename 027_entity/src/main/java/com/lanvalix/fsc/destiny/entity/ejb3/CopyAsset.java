/*
 * Stores one asset record per copy, keyed by copyID, holding purchase, serial, salvage, licence
 * and billing details plus a serialized XML string of template field values. Callers change the
 * XML through updateXMLData, which raises a transient modified flag only when the text actually
 * differs. Before every insert or update, prePersistPreUpdate sets or clears the currency unit to
 * match the salvage value. When the flag is up, it also deletes this copy's rows in
 * ASSETHEADINGSTEXT and ASSETHEADINGSNUMERIC and rebuilds them from the parsed template fields.
 * Static finders look records up by key, by barcode, by copyID or by site department, and
 * mergeMyTransients carries the flag onto the persistent instance.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateBaseSpecs;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * These named queries back findByCopyID and findBySiteDeptID, so their parameter names must match
 * the map keys those methods put in.
 */
@NamedQueries( {
		@NamedQuery(name = "CopyAsset.findByCopyID", query = "FROM CopyAsset WHERE copyID = :copyID"),
		@NamedQuery(name = "CopyAsset.findBySiteDeptID", query = "FROM CopyAsset WHERE siteDeptID = :siteDeptID")})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@Table(name="CopyAsset")
public class CopyAsset extends ConsortiumEntity implements MergeTransients<CopyAsset> {

	private static final long serialVersionUID = 1L;
	private static DestinyLogger logger = new DestinyLogger( "CopyAsset", CopyAsset.class);

	// The primary key is the copy's own ID. getPK returns it, and the heading rows written by
	// buildAssetHeadings use it as their COPYID value.
	@Id
	private Long copyID;

	private int condition;
	private Long custodian;
	private Long checkoutLocationID;
	private Long siteDeptID;
	private Long checkoutSiteDeptID;
	private String purchaseOrderNumber;
	// Derived in setPurchaseOrderNumber, so it stays in step with purchaseOrderNumber; both are
	// capped at 80 characters.
	private String normalizedPurchaseOrderNumber;
	private String districtID;
	private Long salvageValue;
	private Integer projectedLife;
	private Long fundingSourceID;
	private Long licensesCount;
	private boolean licensesTransferable;
	private String serialNumber;
	// Refreshed on every call to setSerialNumber; only the direct setter can make it differ from
	// the normalized serial number.
	private String normalizedSerialNumber;
	private Timestamp lastMaintenanceNotificationDate;
	// prePersistPreUpdate keeps this non-null exactly when salvageValue is non-null.
	private Long currencyUnitID;
	private boolean textbookAsset;
	private int circSinceLastConditionChange;
	private Long classSectionID;
	private boolean unknownBarcode;
	private Timestamp billedDate;
	private Long billedAmount;
	private Long budgetCategoryID;
	private boolean deleteOnCheckin;
	
	// Not stored in the database. It is raised by setXMLDataString when the text changes and
	// lowered once headings are rebuilt.
	@Transient
	private boolean xmlModified; //Is the xmlData modified
	
	// Written only through updateXMLData and setXMLDataString, so any change to it also raises
	// xmlModified.
	@Column(name="xmlData")
	private String xmlDataString;
	
	// Builds a new record with salvage value 0 and the given timestamp as its last maintenance
	// notification. It then persists it through EJBHelper and returns the instance EJBHelper hands
	// back. A BaseException during creation is rethrown as CreateException, with the stack trace
	// text in the message.
	public static CopyAsset create(Long copyID, Timestamp created) throws CreateException {
		
		CopyAsset temp = new CopyAsset();
		
		temp.setCopyID(copyID);
		// A non-null salvage value means the persist callback will assign the default currency
		// unit to the new record.
		temp.setSalvageValue(0L);        
		temp.setLastMaintenanceNotificationDate(created);
		
		try {
			temp = EJBHelper.create(temp);
			// Drops any cached CopyAsset entry under this key once the insert has succeeded.
			EJBHelper.invalidateEntityCache(CopyAsset.class, temp.getCopyID());
			return temp;
		} catch (BaseException ex) {
			throw new CreateException("Unable to create CopyAsset with copyID: "
					+ copyID + " -- \n" + StringHelper.stackTraceToString(ex));
		}
	}
	
	// Keeps the currency unit and the asset headings in sync during inserts and updates.
	@PreUpdate
	@PrePersist
	private void prePersistPreUpdate() {
		logger.logEnter("prePersistPreUpdate");
		// Keeps the currency unit present exactly when a salvage value exists. For example,
		// salvage 0 with no unit gets the default region currency unit, and salvage null with a
		// unit set has the unit cleared. If the default unit cannot be found, a CallbackException
		// propagates out of the callback.
		if (getSalvageValue() != null && getCurrencyUnitID() == null) {
			try {
				Long currencyUnitID = CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID();
				setCurrencyUnitID(currencyUnitID);
			} catch (BaseException ex) {
				throw new CallbackException("Error finding currency unit id ");
			}
		} else if (getSalvageValue() == null && getCurrencyUnitID() != null) {
			setCurrencyUnitID(null);
		}

		try {
			// Headings are rebuilt only when the XML changed and the key is assigned. The rebuild
			// runs on its own pooled connection, not on the session's connection.
			if (isXmlModified() && (getCopyID() != null)) {
				rebuildAssetHeadings(false);
				// rebuildAssetHeadings leaves the flag set when no asset template exists for the
				// copy, so clearing it here keeps the next flush from retrying.
				setXmlModified(false);
			}
		} catch (BaseException ex) {
			logger.error("Failed with prePersist on primary key: " + getCopyID(), ex);
			throw new CallbackException("Failed with prePersist on primary key: " + getCopyID(), ex);
		}
		logger.logExit("prePersistPreUpdate");
	}
	
	/**
	 * Finds the asset whose copy has the given barcode.
	 * @param copyBarcode Barcode of copy
	 * @return the requested asset
	 * @throws FinderException
	 */
	public static CopyAsset findByBarcode(String copyBarcode)
	throws FinderException {
		try {
			
			// Converts the input to its sortable form so it can be matched against
			// Copy.sortableCopyBarcode. A barcode that fails validation surfaces as a
			// FinderException that names the input.
			Barcode barcode = new Barcode(copyBarcode, 4,
					Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
			
			
			// No bind parameters are used because the sortable barcode is embedded as an escaped
			// N'' Unicode string literal inside the query text.
			Object[] params = new Object[0];
			String sql =			
			" SELECT " + EJBHelper.getSelectColumnsString( "CopyAsset", "ca" )
			+ " \r\n FROM CopyAsset ca \r\n"
			+ " JOIN Copy c ON c.copyID = ca.copyID \r\n"
			+ " WHERE c.sortableCopyBarcode = N'"
			+ QueryBuffer.makeSafeSQLString( barcode.getSortable() )
			+ "'"
			;

			// The query joins CopyAsset to Copy on copyID and selects only CopyAsset's columns, so
			// the result maps straight onto this entity.
			return (CopyAsset) EJBHelper.find( 
					sql,
					CopyAsset.class,
					params);
		}catch (BarcodeValidationException e){
			throw new FinderException("Problem getting sortable barcode (copyBarcode: "+copyBarcode+")");
		}
	}
	
	/**
	 * Rebuild headings tables for Asset for the current copy for this entity.
	 * Boolean parameter indicates whether to force rebuild when entity may not
	 * have been updated. Convenience method that provides connection for use by
	 * {@link #rebuildAssetHeadings(Connection, boolean)} for external callers.
	 * @param forceHeadingsBuild rebuild even if the XML data has not been modified
	 * @throws BaseException
	 */
	public void rebuildAssetHeadings(boolean forceHeadingsBuild) throws BaseException {
		Connection conn = null;
		try {
			// A fresh pooled connection is opened for each call and closed in the finally block,
			// whether or not the rebuild throws.
			conn = new PooledConnection();
			rebuildAssetHeadings(conn, forceHeadingsBuild);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
	}

	/**
	 * Rebuild headings tables for Asset for the current copy for this entity.
	 * Boolean parameter indicates whether to force rebuild when entity may not
	 * have been updated. A missing asset template for the copy is ignored.
	 * The database work is done on the given Connection.
	 * @param conn
	 *            JDBC Connection for database work
	 * @param forceHeadingsBuild rebuild even if the XML data has not been modified
	 * @throws BaseException
	 */
	public void rebuildAssetHeadings(Connection conn, boolean forceHeadingsBuild) throws BaseException {

		try {
			// With forceHeadingsBuild false and no XML change, nothing runs, so callers that need
			// headings regenerated after outside changes must pass true.
			if (xmlModified || forceHeadingsBuild) {
				// Get xml template information
				AssetTemplate at = AssetTemplate.findByCopyID(getCopyID());

				// Get xml field information from the copy object
				CopyAssetXML xmlData = new CopyAssetXML(at.getAssetTemplateHierarchyValue(),
						getXMLDataString());

				// Rebuild headings for this asset
				deleteAssetHeadings(conn, getCopyID());
				buildAssetHeadings(conn, xmlData, getCopyID());
				setXmlModified(false);
			}
		} catch (FinderException ex) {
			if (logger.isDebugEnabled()) {
				// this is ok, AssetTemplate does not exist for this copy
				logger.debug("Error finding copy in rebuildAssetHeadings", ex);
			}
		}
	}

	/**
	 * Deletes all rows in ASSETHEADINGSTEXT and ASSETHEADINGSNUMERIC for the
	 * copyID provided (i.e., where BIBID IS NULL and CopyID = <param>theCopyID</param>).
	 * @param conn
	 *            JDBC Connection for database activity
	 * @param theCopyID
	 *            copyID to be deleted
	 * @throws BaseException
	 */
	private static void deleteAssetHeadings(Connection conn, Long theCopyID) throws BaseException {
		// Both deletes share one Statement, and the finally block closes it even when the second
		// delete fails after the first succeeded.
		Statement stmt = null;

		try {
			// Only a failure to create the statement reaches the outer catch; each delete wraps
			// its own SQLException with a message naming the table.
			stmt = conn.createStatement();
			try {
				// Only rows with a null BibID are removed, so heading rows tied to a bib record
				// are left alone. A null copy ID throws NullPointerException at longValue before
				// any SQL runs.
				stmt.executeUpdate("DELETE FROM ASSETHEADINGSTEXT WHERE BibID IS NULL"
						+ " AND CopyID = " + theCopyID.longValue());
			} catch (SQLException ex) {
				throw new BaseException("Failed to delete asset text headings (copyID "
						+ theCopyID + ")", ex);
			}
			try {
				stmt.executeUpdate("DELETE FROM ASSETHEADINGSNUMERIC WHERE BibID IS NULL"
						+ " AND CopyID = " + theCopyID.longValue());
			} catch (SQLException ex) {
				throw new BaseException("Failed to delete asset numeric headings (copyID "
						+ theCopyID + ")", ex);
			}
		} catch (SQLException ex) {
			throw new BaseException("Failed to create a sql statement", ex);
		} finally {
			DbUtilCommon.closeNoThrow(stmt);
		}
	}

	/**
	 * Build the ASSETHEADINGSTEXT and ASSETHEADINGSNUMERIC rows from the
	 * fields of the given CopyAssetXML.
	 * @param conn
	 *            JDBC Connection (required)
	 * @param xmlData
	 *            CopyAssetXML for use in making heading rows
	 * @param theCopyID
	 *            copyID to be put in AssetHeadings rows
	 * @throws BaseException
	 */
	private void buildAssetHeadings(Connection conn, CopyAssetXML xmlData, Long theCopyID)
			throws BaseException {
		// Each prepared statement collects rows in a batch, and the matching needsExecute flag
		// records whether anything was added, so empty batches are never executed.
		PreparedStatement insertStmtText = null;
		boolean needsExecuteText = false;
		PreparedStatement insertStmtNumeric = null;
		boolean needsExecuteNumeric = false;

		// The cast requires getAllFields to return an ArrayList; any other collection type fails
		// here with ClassCastException.
		ArrayList fieldList = (ArrayList) xmlData.getAllFields();
		Iterator fieldIterator = fieldList.iterator();

		// The NOT EXISTS guard skips the insert when a row already exists for the same copy and
		// template field with a null BibID.
		String insertQuery = "INSERT INTO ASSETHEADINGSTEXT (BIBID, COPYID, AssetTemplateFieldID, Data, SortableData ) SELECT ?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSTEXT  WHERE BIBID IS NULL AND COPYID=? AND AssetTemplateFieldID=? )";
		String insertQueryNumeric = "INSERT INTO ASSETHEADINGSNUMERIC (BIBID, COPYID, AssetTemplateFieldID, Data ) SELECT ?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSNUMERIC  WHERE BIBID IS NULL AND COPYID=? AND AssetTemplateFieldID=? )";
		//Bind vars used to make tracing easier
		int bibIDCol = 1;
		int copyIDCol = 2;
		int atftIDCol1 = 3;
		int dataCol = 4;
		int sortKeyCol = 5;
		// Positions 6 and 7 feed the NOT EXISTS subquery, so the copy ID and field ID are each
		// bound twice per text row.
		int copyIDCol2 = 6;
		int atftIDCol2 = 7;
		// the numeric insert has no sort key column
		int numericCopyIDCol2 = 5;
		int numericAtftIDCol2 = 6;

		// Build the prepared statements
		try {
			// Both statements are prepared before the loop even if only one kind of heading ends
			// up being written; the finally block closes both.
			insertStmtText = conn.prepareStatement(insertQuery);
			insertStmtNumeric = conn.prepareStatement(insertQueryNumeric);

			while (fieldIterator.hasNext()) {
				AssetXML.FieldItem fi = (AssetXML.FieldItem) fieldIterator.next();

				// will simply skip fields that are not usable for headings
				if (fi.getFieldType() != 0
						|| fi.getTemplateType() != 1
						|| StringHelper.isEmptyOrWhitespace(fi.getNormalizedData())
						|| fi.getAssetTemplateFieldID() == null) {
					if (logger.isDebugEnabled()) {
						logger.debug("We will skip field with " + fi.getFieldName());
					}
				} else {

					// Data types 0, 2, 7 and 13 go to the text table and 1, 3 and 16 go to the
					// numeric table; any other type is only logged.
					switch (fi.getDataType()) {
					case 0:
					case 2:
					case 7:
					case 13:
						// The BibID column is always bound to SQL NULL, which is what
						// deleteAssetHeadings matches on when it clears this copy's rows.
						insertStmtText.setNull(bibIDCol, Types.INTEGER);
						insertStmtText.setLong(copyIDCol, theCopyID.longValue());
						insertStmtText.setLong(atftIDCol1, fi.getAssetTemplateFieldID()
								.longValue());
						// headings data and sortable keys are capped at 150 characters
						insertStmtText.setString(dataCol, StringHelper.leftMost(fi
								.getNormalizedData(), 150));
						// the sortable key is the data itself for type 2, 1/0 for a
						// "Yes"/other value for type 7, and a sort key otherwise
						if( fi.getDataType() == 2) {
						insertStmtText.setString(sortKeyCol, StringHelper.leftMost(fi
								.getNormalizedData(), 150));
						} else if(fi.getDataType() == 7){
							// For type 7, a value of "yes" in any letter case gets sort key "1",
							// and "No" or any other value gets "0".
							if("Yes".equalsIgnoreCase( fi.getNormalizedData())){
								insertStmtText.setString(sortKeyCol,"1");
							}else{
								insertStmtText.setString(sortKeyCol, "0");
							}
						}else {
						// Types 0 and 13 use StringHelper.makeSortKey, also limited to 150
						// characters, while the data column keeps the normalized text.
						insertStmtText.setString(sortKeyCol, StringHelper.makeSortKey(fi
								.getNormalizedData(), 150));
						}
						insertStmtText.setLong(copyIDCol2, theCopyID.longValue());
						insertStmtText.setLong(atftIDCol2, fi.getAssetTemplateFieldID()
								.longValue());
						insertStmtText.addBatch();
						needsExecuteText = true;
						break;
					case 1:
					case 3:
					case 16:
						try {
							// A value must parse as a whole long number. For example, "42" is
							// inserted as 42, while "4.5" or "1,000" throws NumberFormatException
							// and the field is skipped with a warning.
							long number = Long.parseLong(fi.getNormalizedData());
							insertStmtNumeric.setNull(bibIDCol, Types.INTEGER);
							insertStmtNumeric.setLong(copyIDCol, theCopyID.longValue());
							insertStmtNumeric.setLong(atftIDCol1, fi
									.getAssetTemplateFieldID().longValue());
							// The numeric statement reuses bind positions 1 to 4 from the text
							// layout and then places its subquery parameters at 5 and 6.
							insertStmtNumeric.setLong(dataCol, number);
							insertStmtNumeric.setLong(numericCopyIDCol2, theCopyID.longValue());
							insertStmtNumeric.setLong(numericAtftIDCol2, fi
									.getAssetTemplateFieldID().longValue());
							insertStmtNumeric.addBatch();
							needsExecuteNumeric = true;
						} catch (NumberFormatException ex2) {
							logger.warn("Unable to convert string: " + fi.getNormalizedData()
									+ " to numeric for ASSETHEADINGNUMERIC insert. ", ex2);
						}
						break;
						
						// The data type is used as an index into FIELD_DATA_TYPE_DISPLAYABLE only
						// to build this log message.
						default:
							logger.debug("Looking at unimplemented field with " + fi.getFieldName() +
									" name and data " + fi.getNormalizedData() + " for type " +
									AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DISPLAYABLE[fi.getDataType()]);
					}
				}
			}
			
			// The numeric batch runs before the text batch, and each runs only if at least one row
			// was added to it.
			if(needsExecuteNumeric) {
				insertStmtNumeric.executeBatch();
			}
			
			if(needsExecuteText) {
				insertStmtText.executeBatch();
			}
		} catch (SQLException ex3) {
			logger.error("Failed to build asset headings for (copyID: "
					+ theCopyID + ") with error code: "
					+ ex3.getErrorCode(), ex3);
			throw new BaseException("Failed to build headings for (copyID: " + theCopyID
					+ ")", ex3);
		} finally {
			// This is always created by this method, so close it
			DbUtilCommon.closeNoThrow(insertStmtNumeric);
			DbUtilCommon.closeNoThrow(insertStmtText);
		}
	}
	
	public Long getCopyID() {
		return copyID;
	}

	public void setCopyID(Long copyID) {
		this.copyID = copyID;
	}
	
	public int getCondition() {
		return this.condition;
	}
	public void setCondition(int cond) {
		this.condition = cond;
	}
	
	public Long getCustodian() {
		return this.custodian;
	}
	public void setCustodian(Long custodian) {
		this.custodian = custodian;
	}
	
	public Long getCheckoutLocationID() {
		return this.checkoutLocationID;
	}
	public void setCheckoutLocationID(Long checkoutLocID) {
		this.checkoutLocationID = checkoutLocID;
	}
	
	public Long getSiteDeptID() {
		return this.siteDeptID;
	}
	public void setSiteDeptID(Long destSiteID) {
		this.siteDeptID = destSiteID;
	}
	
	public Long getCheckoutSiteDeptID() {
		return this.checkoutSiteDeptID;
	}
	public void setCheckoutSiteDeptID(Long checkoutSiteDeptID) {
		this.checkoutSiteDeptID = checkoutSiteDeptID;
	}	
	
	public String getPurchaseOrderNumber() {
		return this.purchaseOrderNumber;
	}
	public void setPurchaseOrderNumber(String poNum) {
		// An empty value clears both fields. Otherwise the normalized form is stored, and the raw
		// value is trimmed and cut to 80 characters, so " PO-77 " is stored as "PO-77".
		if (StringHelper.isEmpty(poNum)) {
			setNormalizedPurchaseOrderNumber(null);		
			this.purchaseOrderNumber = null;
		} else {
			setNormalizedPurchaseOrderNumber(StringHelper.normalize(poNum));
	        this.purchaseOrderNumber = StringHelper.leftMost(poNum.trim(), 80);
	    }
    }	
	
	public String getNormalizedPurchaseOrderNumber() {
		return this.normalizedPurchaseOrderNumber;
	}
	public void setNormalizedPurchaseOrderNumber(String normalizedPONum) {
		// Applies the same empty-to-null rule and 80-character cap, trimming again even though the
		// value passed in is already normalized.
		if (StringHelper.isEmpty(normalizedPONum)) {
	        this.normalizedPurchaseOrderNumber = null;
	    } else {
	        this.normalizedPurchaseOrderNumber = StringHelper.leftMost(normalizedPONum.trim(),
	                80);
	    }
	}

	public String getDistrictID() {
		return this.districtID;
	}
	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	
	public Long getSalvageValue() {
		return this.salvageValue;
	}
	public void setSalvageValue(Long salVal) {
		this.salvageValue = salVal;
	}

	public Integer getProjectedLife() {
		return this.projectedLife;
	}
	public void setProjectedLife(Integer projectedLife) {
		this.projectedLife = projectedLife;
	}

	public Long getFundingSourceID() {
		return this.fundingSourceID;
	}
	public void setFundingSourceID(Long fsID) {
		this.fundingSourceID = fsID;
	}

	// Passing null clears the stored XML. Either way the value goes through setXMLDataString, so
	// xmlModified is raised only when the text really changes.
	public void updateXMLData(CopyAssetXML xmlData) {
		String dataString = (xmlData == null) ? null : xmlData.toString();
		setXMLDataString(dataString);
	}

	/**
	 * @return A CopyAssetXML containing the xml from the CopyAsset
	 */
	public CopyAssetXML retrieveXMLData() {
		CopyAssetXML result = null;
		try {
			// Parses the stored string against the copy's template hierarchy. Unlike
			// rebuildAssetHeadings, a missing template is not tolerated here: every exception
			// becomes a CallbackException.
			AssetTemplate at = AssetTemplate.findByCopyID_NoForceWrite(getCopyID());
			result = new CopyAssetXML(at.getAssetTemplateHierarchyValue(), getXMLDataString());
		} catch (Exception ex) {
			final String ERRMSG = "Failed with postLoad on primary key: " + getCopyID();
			logger.error(ERRMSG, ex);
			throw new CallbackException(ERRMSG, ex);
		}		
		return result;
	}
	
	/**
	 * In order to allow the CopyAssetXML object to use/parse the xml data from the database, 
	 * we need a method to transfer the string from this bean to our CopyAssetXML object.
	 * 
	 * @return String xml data string
	 */
	private String getXMLDataString() {
		return this.xmlDataString;
	}
	
	/**
	 * This is called underneath updateXMLData method which use a CopyAssetXML instance to convert
	 * to a string and send in. 
	 * 
	 * @param xmlData String version of a CopyAssetXML
	 */
	private void setXMLDataString(String xmlData) {
		// Setting the same text again leaves the flag untouched. This setter never lowers the
		// flag; only a headings rebuild or prePersistPreUpdate does that.
		String dataString = (xmlData == null) ? null : xmlData.toString();
    // If the new copy asset xml data does not match the current value,
    // mark this bean modified.
    if( !ObjectHelper.equals(dataString, this.xmlDataString) ){
        setXmlModified(true);
    }
    this.xmlDataString = xmlData;
	}
	
	
	public Long getLicensesCount() {
		return this.licensesCount;
	}
	public void setLicensesCount(Long licCount) {
		this.licensesCount = licCount;
	}

	public boolean getLicensesTransferable() {
		return this.licensesTransferable;
	}
	public void setLicensesTransferable(boolean licTransfer) {
		this.licensesTransferable = licTransfer;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}
	public void setSerialNumber(String serialNum) {
		// The raw serial is stored exactly as given, while its normalized form is recomputed each
		// time, and a null serial clears both.
		this.serialNumber = serialNum;
		if (serialNum == null) {
			setNormalizedSerialNumber(null);
		} else {
			setNormalizedSerialNumber(StringHelper.normalize(serialNum));
		}
	}

	public String getNormalizedSerialNumber() {
		return this.normalizedSerialNumber;
	}
	public void setNormalizedSerialNumber(String serialNum) {
		this.normalizedSerialNumber = serialNum;
	}

	public Timestamp getLastMaintenanceNotificationDate() {
		return this.lastMaintenanceNotificationDate;
	}
	public void setLastMaintenanceNotificationDate(Timestamp mainDate) {
		this.lastMaintenanceNotificationDate = mainDate;
	}

	/**
	 * @ejb.facade-method
	 */
	public CopyAssetVO getCopyAssetValue() throws BaseException{
		// The value object comes from EJBHelper and is then filled from this entity's fields.
		CopyAssetVO vo= (CopyAssetVO) EJBHelper.getVO(CopyAssetVO.class);
		vo.initialize(this);

		return vo;
	}

	/**
	 * @ejb.facade-method
	 */
	public void setCopyAssetValue(CopyAssetVO vo) throws BaseException{
		// The direction is from value object into this entity; vo.merge writes onto the bean
		// passed to it.
		vo.merge(this);
	}

	public Copy getCopy() throws FinderException{
		// Loads the Copy that shares this asset's copyID; a FinderException from the lookup
		// reaches the caller.
		return Copy.findByPrimaryKey( this.getCopyID() );		
	}
	
	public static CopyAsset findByPrimaryKey(Long copyID) throws FinderException {
		return (CopyAsset) EJBHelper.findByPK(CopyAsset.class, copyID);
	}
	
	@Override
	public void mergeMyTransients(CopyAsset persistentEntity) {
		// Copies the pending-rebuild flag onto the managed instance, because the transient field
		// would otherwise be lost on merge and the callback would skip the headings rebuild.
		persistentEntity.setXmlModified(this.isXmlModified());
	}
	
	public java.io.Serializable getPK() {
		return getCopyID();
	}

	public void remove() throws RemoveException {
		EJBHelper.delete( this ) ;
	}
	
	public static final Collection<CopyAsset> findByCopyID(Long copyID) {
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("copyID",copyID);
		// The map key must equal the :copyID parameter in the named query declared on this class.
		return EJBHelper.findAll("CopyAsset.findByCopyID",vals);
	}


	public static final Collection<CopyAsset> findBySiteDeptID(Long siteDeptID) {
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("siteDeptID", siteDeptID);
		// Uses the CopyAsset.findBySiteDeptID named query, so every asset whose siteDeptID matches
		// is returned.
		return EJBHelper.findAll("CopyAsset.findBySiteDeptID",vals);
	}
	
	@Override
	public int hashCode() {
		// Combines the context name with each persisted field except copyID, using 1231 and 1237
		// for booleans as Boolean.hashCode does. It must cover the same fields as equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getContextName() == null) ? 0 : getContextName().hashCode());
		result = prime
				* result
				+ ((checkoutLocationID == null) ? 0 : checkoutLocationID
						.hashCode());
		result = prime
				* result
				+ ((checkoutSiteDeptID == null) ? 0 : checkoutSiteDeptID
						.hashCode());
		result = prime * result + condition;
		result = prime * result
				+ ((custodian == null) ? 0 : custodian.hashCode());
		result = prime * result
				+ ((districtID == null) ? 0 : districtID.hashCode());
		result = prime * result
				+ ((fundingSourceID == null) ? 0 : fundingSourceID.hashCode());
		result = prime
				* result
				+ ((lastMaintenanceNotificationDate == null) ? 0
						: lastMaintenanceNotificationDate.hashCode());
		result = prime * result
				+ ((licensesCount == null) ? 0 : licensesCount.hashCode());
		result = prime * result + (licensesTransferable ? 1231 : 1237);
		result = prime
				* result
				+ ((normalizedPurchaseOrderNumber == null) ? 0
						: normalizedPurchaseOrderNumber.hashCode());
		result = prime
				* result
				+ ((normalizedSerialNumber == null) ? 0
						: normalizedSerialNumber.hashCode());
		result = prime * result
				+ ((projectedLife == null) ? 0 : projectedLife.hashCode());
		result = prime
				* result
				+ ((purchaseOrderNumber == null) ? 0 : purchaseOrderNumber
						.hashCode());
		result = prime * result
				+ ((salvageValue == null) ? 0 : salvageValue.hashCode());
		result = prime * result
				+ ((serialNumber == null) ? 0 : serialNumber.hashCode());
		result = prime * result
				+ ((siteDeptID == null) ? 0 : siteDeptID.hashCode());
		result = prime * result
				+ ((xmlDataString == null) ? 0 : xmlDataString.hashCode());
		result = prime
				* result
				+ ((currencyUnitID == null) ? 0 : currencyUnitID.hashCode());
		result = prime * result + (textbookAsset ? 1231 : 1237);
		result = prime
				* result
				+ circSinceLastConditionChange;
		result = prime
				* result
				+ ((classSectionID== null) ? 0 : classSectionID
						.hashCode());
		result = prime*result
				+(unknownBarcode? 1231:1237);
		result = prime 
				* result
				+ ((billedDate== null) ? 0 : billedDate
						.hashCode());
		result = prime 
				* result
				+ ((billedAmount== null) ? 0 : billedAmount
						.hashCode());
		result = prime 
				* result
				+ ((budgetCategoryID== null) ? 0 : budgetCategoryID
						.hashCode());
		result = prime*result
				+(deleteOnCheckin? 1231:1237);
		
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two assets are equal when their context names and every persisted field except copyID
		// match, so assets on different copies with identical data compare equal. The instanceof
		// check also lets subclasses compare equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CopyAsset))
			return false;
		CopyAsset other = (CopyAsset) obj;
		// Each reference field is compared with a null check first: two nulls count as equal, and
		// a null on only one side makes the objects unequal.
		if (getContextName() == null) {
			if (other.getContextName() != null)
				return false;
		} else if (!getContextName().equals(other.getContextName()))
			return false;
		if (checkoutLocationID == null) {
			if (other.checkoutLocationID != null)
				return false;
		} else if (!checkoutLocationID.equals(other.checkoutLocationID))
			return false;
		if (checkoutSiteDeptID == null) {
			if (other.checkoutSiteDeptID != null)
				return false;
		} else if (!checkoutSiteDeptID.equals(other.checkoutSiteDeptID))
			return false;
		if (condition != other.condition)
			return false;
		if (custodian == null) {
			if (other.custodian != null)
				return false;
		} else if (!custodian.equals(other.custodian))
			return false;
		if (districtID == null) {
			if (other.districtID != null)
				return false;
		} else if (!districtID.equals(other.districtID))
			return false;
		if (fundingSourceID == null) {
			if (other.fundingSourceID != null)
				return false;
		} else if (!fundingSourceID.equals(other.fundingSourceID))
			return false;
		if (lastMaintenanceNotificationDate == null) {
			if (other.lastMaintenanceNotificationDate != null)
				return false;
		} else if (!lastMaintenanceNotificationDate
				.equals(other.lastMaintenanceNotificationDate))
			return false;
		if (licensesCount == null) {
			if (other.licensesCount != null)
				return false;
		} else if (!licensesCount.equals(other.licensesCount))
			return false;
		if (licensesTransferable != other.licensesTransferable)
			return false;
		if (normalizedPurchaseOrderNumber == null) {
			if (other.normalizedPurchaseOrderNumber != null)
				return false;
		} else if (!normalizedPurchaseOrderNumber
				.equals(other.normalizedPurchaseOrderNumber))
			return false;
		if (normalizedSerialNumber == null) {
			if (other.normalizedSerialNumber != null)
				return false;
		} else if (!normalizedSerialNumber.equals(other.normalizedSerialNumber))
			return false;
		if (projectedLife == null) {
			if (other.projectedLife != null)
				return false;
		} else if (!projectedLife.equals(other.projectedLife))
			return false;
		if (purchaseOrderNumber == null) {
			if (other.purchaseOrderNumber != null)
				return false;
		} else if (!purchaseOrderNumber.equals(other.purchaseOrderNumber))
			return false;
		if (salvageValue == null) {
			if (other.salvageValue != null)
				return false;
		} else if (!salvageValue.equals(other.salvageValue))
			return false;
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		} else if (!serialNumber.equals(other.serialNumber))
			return false;
		if (siteDeptID == null) {
			if (other.siteDeptID != null)
				return false;
		} else if (!siteDeptID.equals(other.siteDeptID))
			return false;
		if (xmlDataString == null) {
			if (other.xmlDataString != null)
				return false;
		} else if (!xmlDataString.equals(other.xmlDataString))
			return false;
		if (currencyUnitID == null) {
			if (other.currencyUnitID != null)
				return false;
		} else if (!currencyUnitID.equals(other.currencyUnitID))
			return false;
		if (textbookAsset != other.textbookAsset)
			return false;
		if( circSinceLastConditionChange != other.circSinceLastConditionChange)
			return false;
		if( classSectionID == null ){
			if( other.classSectionID != null)
				return false;
		} else if( !classSectionID.equals(other.classSectionID))
			return false;
		if( unknownBarcode != other.unknownBarcode)
			return false;
		if( billedDate == null){
			if( other.billedDate != null)
				return false;
			
		} else if(!billedDate.equals(other.billedDate))
			return false;
		if( billedAmount == null){
			if( other.billedAmount != null)
				return false;
			
		} else if(!billedAmount.equals(other.billedAmount))
			return false;
		if( budgetCategoryID == null ){
			if( other.budgetCategoryID != null)
				return false;
		} else if( !budgetCategoryID.equals(other.budgetCategoryID))
			return false;
		if( deleteOnCheckin != other.deleteOnCheckin)
			return false;
		
		return true;
	}

	
	public Long getCurrencyUnitID() {
		return currencyUnitID;
	}

	public void setCurrencyUnitID(Long currencyID) {
		this.currencyUnitID = currencyID;
	}

	public CurrencyValue getSalvageValueCurrencyValue() {
		// TODO implement
		return null;
	}

	public void setSalvageValueCurrencyValue(CurrencyValue currencyValue) {
		// TODO implement
	}

	
	public boolean isTextbookAsset() {
		return textbookAsset;
	}

	public void setTextbookAsset(boolean textbookAsset) {
		this.textbookAsset = textbookAsset;
	}

	
	public int getCircSinceLastConditionChange() {
		return circSinceLastConditionChange;
	}

	public void setCircSinceLastConditionChange(int circSinceLastConditionChange) {
		this.circSinceLastConditionChange = circSinceLastConditionChange;
	}

	
	public Long getClassSectionID() {
		return classSectionID;
	}

	public void setClassSectionID(Long classSectionID) {
		this.classSectionID = classSectionID;
	}

	/**
	 * @return the unknownBarcode
	 */
	public boolean isUnknownBarcode() {
		return unknownBarcode;
	}

	/**
	 * @param unknownBarcode the unknownBarcode to set
	 */
	public void setUnknownBarcode(boolean unknownBarcode) {
		this.unknownBarcode = unknownBarcode;
	}

	
	public Timestamp getBilledDate() {
		return billedDate;
	}

	public void setBilledDate(Timestamp billedDate) {
		this.billedDate = billedDate;
	}

	public Long getBilledAmount() {
		return billedAmount;
	}

	public void setBilledAmount(Long billedAmount) {
		this.billedAmount = billedAmount;
	}

	public Long getBudgetCategoryID() {
		return budgetCategoryID;
	}

	public void setBudgetCategoryID(Long budgetCategoryID) {
		this.budgetCategoryID = budgetCategoryID;
	}

	public boolean isDeleteOnCheckin() {
		return deleteOnCheckin;
	}

	public void setDeleteOnCheckin(boolean deleteOnCheckin) {
		this.deleteOnCheckin = deleteOnCheckin;
	}
	
	// These accessors are private so that only setXMLDataString, the rebuild methods, the persist
	// callback and mergeMyTransients can change the flag.
	private boolean isXmlModified() {
		return xmlModified;
	}
	
	private void setXmlModified(boolean xmlModified) {
		this.xmlModified = xmlModified;
	}
}
