package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object for a consortium group. The class is abstract, so instances come only from
 * getInstance.
 */
public abstract class ConsortiumGroupVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract void initialize(ConsortiumGroup bean) throws BaseException;
	
    public abstract void merge(ConsortiumGroup bean) throws BaseException;
	
	public static ConsortiumGroupVO getInstance()
	{
		// EJBHelper.getVO supplies the concrete class. If it returns some other type, the cast
		// throws ClassCastException here.
		return (ConsortiumGroupVO) EJBHelper.getVO(ConsortiumGroupVO.class);
	}

    /**
     * A key for the group.
     */
    public abstract
    Long
    getGroupID();

    public abstract
    void
    setGroupID(Long groupID);


    /**
     * A unique name for the group.
     */
    public abstract
    String
    getGroupName();

    public abstract
    void
    setGroupName(String groupName);


    /**
     * The sort order assigned to the group.
     */
    public abstract
    Long
    getSortOrder();

    public abstract
    void
    setSortOrder(Long sortOrder);


    /**
     * A sort key computed from the group name.
     */
    public abstract
    String
    getGroupNameSortKey();
}
