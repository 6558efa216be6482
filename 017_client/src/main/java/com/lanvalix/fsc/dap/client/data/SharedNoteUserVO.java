/*
 * Ties one group member, as a UserGroupUserVO, to the comments exchanged with that member on a
 * shared note. Neither property is annotated, so JAXB uses default bean-property names under the
 * "SharedNoteUser" root.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedNoteUser")
public class SharedNoteUserVO extends BaseVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    private UserGroupUserVO user;
    /**
     * Starts empty, not null. SharedNoteCommentVO is Comparable by creation date, so this list can
     * be sorted directly.
     */
    private List<SharedNoteCommentVO> sharedNoteComments = new ArrayList<SharedNoteCommentVO>();

    public UserGroupUserVO getUser()
    {
        return user;
    }

    public void setUser(UserGroupUserVO user)
    {
        this.user = user;
    }

    public List<SharedNoteCommentVO> getSharedNoteComments()
    {
        return sharedNoteComments;
    }

    public void setSharedNoteComments(List<SharedNoteCommentVO> sharedNoteComments)
    {
        this.sharedNoteComments = sharedNoteComments;
    }

}
