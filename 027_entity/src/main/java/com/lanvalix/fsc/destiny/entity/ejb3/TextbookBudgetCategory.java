/*
 * Budget category entity with a sequence-generated ID, an optional link to a state category and a
 * 50-character name with a derived sort key. A null StateTextbookBudgetCategoryID marks a local
 * category, and the two SQL finders use that to choose local or state categories. Names are
 * matched and ordered by the sort key. Before a category is deleted, preRemove evicts every cached
 * textbook and asset bib and copy that refers to it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * One of a set of Budget Categories in which a textbook's cost falls.
 */
@Entity
@NamedQueries({
	@NamedQuery(name="TextbookBudgetCategory.findByPrimaryKey", query="FROM TextbookBudgetCategory WHERE textbookBudgetCategoryID = :primaryKey"),
	@NamedQuery(name="TextbookBudgetCategory.findByStateTextbookBudgetCategoryID", query="FROM TextbookBudgetCategory WHERE StateTextbookBudgetCategoryID = :stateTextbookBudgetCategoryID")
})
@Table(name="TextbookBudgetCategory")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
parameters = { @Parameter(name = "seqName",  value = "sTextbookBudgetCategoryID") })
public class TextbookBudgetCategory extends ConsortiumEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// getPK and getPrimaryKey both return the same ID, under Serializable and Long types.
	public Serializable getPK() {
		return getTextbookBudgetCategoryID();
	}

	public Long getPrimaryKey() {
		return getTextbookBudgetCategoryID();
	}
	
	@Id @GeneratedValue(generator = "HibernateSequenceCache")
	private Long textbookBudgetCategoryID;
	// Null for a local category and set for one tied to a state category; the finders filter on
	// this.
	private Long stateTextbookBudgetCategoryID;
	private String name;
	private String nameSortKey;
	
	
	public TextbookBudgetCategory() {}


	public Long getTextbookBudgetCategoryID() {
		return textbookBudgetCategoryID;
	}

	public void setTextbookBudgetCategoryID(Long textbookBudgetCategoryID) {
		this.textbookBudgetCategoryID = textbookBudgetCategoryID;
	}

	public Long getStateTextbookBudgetCategoryID() {
		return stateTextbookBudgetCategoryID;
	}

	public void setStateTextbookBudgetCategoryID(Long stateTextbookBudgetCategoryID) {
		this.stateTextbookBudgetCategoryID = stateTextbookBudgetCategoryID;
	}

	public String getName() {
		return name;
	}
	
	// Keeps at most 50 characters of the name. The key is built from the raw argument, but
	// buildNameSortKey applies the same 50-character cut, so the key always matches the stored
	// name.
	public void setName(String name) {
		this.name = StringHelper.leftMost(name, 50);
		this.setNameSortKey(TextbookBudgetCategory.buildNameSortKey(name));
	}


	public String getNameSortKey() {
		return nameSortKey;
	}


	private void setNameSortKey(String name) {
		this.nameSortKey = name;
	}

	// Shared by setName and findByName, so a search key is built exactly as a stored key is. It
	// passes a key length limit of 255.
	private static String buildNameSortKey(String name) {
		name = StringHelper.leftMost(name, 50);
		return StringHelper.makeSortKey(name, 255);
	}

	// Merges the value object into a new entity, then persists it. Callers must use the instance
	// that is returned.
	public static TextbookBudgetCategory create(TextbookBudgetCategoryVO vo) throws BaseException {
		TextbookBudgetCategory bc = new TextbookBudgetCategory();
		vo.merge(bc);
		bc = EJBHelper.create(bc);
		return bc;
	}
	
	public static TextbookBudgetCategory findByPrimaryKey(Long textbookBudgetCategoryID) throws FinderException {
		return (TextbookBudgetCategory)EJBHelper.findByPK(TextbookBudgetCategory.class, textbookBudgetCategoryID);
	}
	
	@SuppressWarnings("unchecked")
	public static TextbookBudgetCategory findByName(String name, boolean localBudgetCategories) throws FinderException {
		StringBuilder sqlBuffer = new StringBuilder();
		String sortKey = TextbookBudgetCategory.buildNameSortKey(name);
		
		sqlBuffer.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookBudgetCategory","tbc"));
		sqlBuffer.append("\nFROM TextbookBudgetCategory tbc");
		// quotes are doubled so the sort key stays inside the SQL string literal
		sqlBuffer.append("\nWHERE tbc.nameSortKey = '").append(sortKey == null ? null : sortKey.replace("'", "''")).append("'");
		// A true flag gives "IS  NULL", which selects local categories. A false flag gives "IS NOT
		// NULL", which selects categories linked to a state category.
		sqlBuffer.append("\nAND StateTextbookBudgetCategoryID IS ").append(localBudgetCategories ? "" : "NOT").append(" NULL\n");

		return ((TextbookBudgetCategory)EJBHelper.find(sqlBuffer.toString(), TextbookBudgetCategory.class));
	}
	
	@SuppressWarnings("unchecked")
	public static Collection<TextbookBudgetCategory> findByAll(boolean localBudgetCategories) {

		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookBudgetCategory","tbc"));
		sql.append("\nFROM TextbookBudgetCategory tbc\n");
		sql.append("\nWHERE StateTextbookBudgetCategoryID IS ").append(localBudgetCategories ? "" : "NOT").append(" NULL\n");
		sql.append("ORDER BY tbc.NameSortKey");
		return (Collection<TextbookBudgetCategory>) EJBHelper.findAll(sql.toString(), TextbookBudgetCategory.class);
	}
	
	@SuppressWarnings("unchecked")
	public static TextbookBudgetCategory findByStateTextbookBudgetCategoryID(Long stateTextbookBudgetCategoryID) throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("stateTextbookBudgetCategoryID", stateTextbookBudgetCategoryID);
		return ((TextbookBudgetCategory)EJBHelper.find("TextbookBudgetCategory.findByStateTextbookBudgetCategoryID", vals));
	}
	
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	/*
	 * Invalidates the cached textbook and asset bibs and copies that reference this budget category.
	 */
	@PreRemove
	private void preRemove() {
	
		Connection conn = null;
		try {
			conn = new PooledConnection();

			String sql = "SELECT bibID, SiteID from BibTextbookUnlimitedCopyInfo WHERE budgetCategoryID = " + this.getPrimaryKey();
			// Rows in the unlimited-copy-info tables are keyed by bibID and SiteID together, so a
			// primary-key builder is passed to make the composite key. The single-key tables need
			// none.
			EJBHelper.invalidateEntityCache(conn, BibTextbookUnlimitedCopyInfo.class, sql, BibTextbookUnlimitedCopyInfoSpecs.primaryKeyBuilder);
					
			sql = "SELECT bibID from BibTextbook WHERE budgetCategoryID = " + this.getPrimaryKey();
			EJBHelper.invalidateEntityCache(conn, BibTextbook.class, sql);
			sql = "SELECT copyID from CopyTextbook WHERE budgetCategoryID = " + this.getPrimaryKey();
			EJBHelper.invalidateEntityCache(conn, CopyTextbook.class, sql);
			
			sql = "SELECT bibID, SiteID from BibAssetUnlimitedCopyInfo WHERE budgetCategoryID = " + this.getPrimaryKey();
			EJBHelper.invalidateEntityCache(conn, BibAssetUnlimitedCopyInfo.class, sql, BibAssetUnlimitedCopyInfoSpecs.primaryKeyBuilder);
			
			sql = "SELECT bibID from BibAsset WHERE budgetCategoryID = " + this.getPrimaryKey();
			EJBHelper.invalidateEntityCache(conn, BibAsset.class, sql);
	
			sql = "SELECT copyID from CopyAsset WHERE budgetCategoryID = " + this.getPrimaryKey();
			EJBHelper.invalidateEntityCache(conn, CopyAsset.class, sql);

		} catch (BaseException ex) {
			// Turns the failure into Hibernate's CallbackException, which propagates out of the
			// removal.
			throw new CallbackException("Unable to invalidate bibTextbook or bibasset entity cache");
		} finally {
			DbUtil.closeNoThrow(conn);
		}

	}
	
	public static TextbookBudgetCategoryVO getBlankVO() {
		return (TextbookBudgetCategoryVO)EJBHelper.getVO(TextbookBudgetCategoryVO.class);
	}
	
	// Gets an empty value object from EJBHelper and fills it from the given category.
	public static TextbookBudgetCategoryVO getVO(TextbookBudgetCategory category) {
		TextbookBudgetCategoryVO vo = TextbookBudgetCategory.getBlankVO();
		vo.initialize(category);
		return vo;
	}
	
	public TextbookBudgetCategoryVO getVO() {
		return TextbookBudgetCategory.getVO(this);
	}
}
