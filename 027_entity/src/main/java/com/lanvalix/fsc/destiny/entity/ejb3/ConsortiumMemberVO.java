/*
 * Abstract serializable value object for one consortium member: its ID, group ID, database name,
 * context name, and disabled and state-repository flags. getInstance asks EJBHelper for an
 * instance of this class, and initialize and merge exchange data with a ConsortiumMember bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ConsortiumMemberVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract void initialize(ConsortiumMember bean) throws BaseException;
	
    public abstract void merge(ConsortiumMember bean) throws BaseException;
	
	public static ConsortiumMemberVO getInstance()
	{
		// The cast requires EJBHelper to return a subclass of this type; anything else fails with
		// ClassCastException.
		return (ConsortiumMemberVO) EJBHelper.getVO(ConsortiumMemberVO.class);
	}

    public abstract
    Long
    getMemberID();

    public abstract
    void
    setMemberID(Long memberID);


    public abstract
    Long
    getGroupID();

    public abstract
    void
    setGroupID(Long groupID);


    public abstract
    String
    getDatabaseName();

    public abstract
    void
    setDatabaseName(String databaseName);


    public abstract
    String
    getConsortiumContextName();

    public abstract
    void
    setConsortiumContextName(String contextName);


    /**
     * The flag is a primitive boolean, so it can never be null.
     */
    public abstract
    boolean
    isMemberDisabled();

    public abstract
    void
    setMemberDisabled(boolean memberDisabled);


    public abstract
    boolean
    isStateRepository();

    public abstract
    void
    setStateRepository(boolean stateRepository);
    
    /**
     * Each subclass decides how the copy is built.
     */
    public abstract ConsortiumMemberVO copyThisVO();
    
}
