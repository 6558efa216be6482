package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The notes kept on copies. See also {@link CopyNoteFacadeLocal}.
 */
@Remote
public interface CopyNoteFacade extends EJB3SessionInterface
{
    /**
     * @param forCheckin true gives only the urgent notes, which the desk shows when the copy comes
     *            back
     * @return the copy's notes, newest first
     */
    public List<CopyNoteVO> getNotes(Long copyID, boolean forCheckin) throws BaseException;
}
