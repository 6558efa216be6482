/*
 * Creates order-note value objects stamped with the current time, random note text and a random
 * login name. Direct add always throws, per its message, and persisting goes through addObject.
 * addObject creates the entity and copies it back, so remove can delete by the primary key.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.OrderNote;
import com.lanvalix.fsc.destiny.entity.ejb3.OrderNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestOrderNote extends OrderNoteVO implements ITestWrapper {


	@Deprecated
	protected TestOrderNote() {}

	public static TestOrderNote getInstance() {		
		TestOrderNote vo = (TestOrderNote) EJBHelper.getVO(TestOrderNote.class);
		vo.setCreated(TimestampHelper.getNow());
		vo.setNoteText(RandomHelper.getFunnyWords(5,20));
		vo.setUserName(RandomHelper.getLoginname());
		return vo;
	}
	
	/**
	 * The random defaults from getInstance() are all overwritten, so null arguments leave those
	 * fields null.
	 */
	public static TestOrderNote getInstance(String text, Timestamp created, String userName) {
		TestOrderNote note = getInstance();
		note.setCreated(created);
		note.setNoteText(text);
		note.setUserName(userName);
		return note;
	}
	
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		throw new UnsupportedOperationException("Do not call add directly on this object. You must add it to a TestOrder object.");
		
	}
	
	/**
	 * The second copy brings the generated key back into this wrapper, which remove depends on.
	 */
	protected void addObject() throws Exception {
		OrderNote on = new OrderNote();
		EntityHelper.copyPropertiesForTestingOnly(on , this);
		on = EJBHelper.create(on);
		EntityHelper.copyPropertiesForTestingOnly(this ,  on);
	}

	@Override
	public void remove() {
		EJBHelper.deleteNoThrow(OrderNote.class, getPrimaryKey());
	}

	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	@Override
	public String getCleanupName() {
		return "OrderNote";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}
	
}
