/*
 * Is itself a list of SharedNoteVO, bound under the "SharedNotes" root with one "SharedNote"
 * element per item.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedNotes")
public class SharedNoteCollectionVO extends ArrayList<SharedNoteVO>
{
    private static final long serialVersionUID = 1L;

    public SharedNoteCollectionVO()
    {

    }

    /**
     * ArrayList's copy constructor takes the elements of the given list, so later changes to that
     * list do not affect this one, and a null argument fails.
     */
    public SharedNoteCollectionVO(List<SharedNoteVO> sharedNotes)
    {
        super(sharedNotes);
    }

    @XmlElement(name = "SharedNote")
    public List<SharedNoteVO> getSharedNotes()
    {
        // Returns this object itself, so changes made through the returned list change the
        // collection.
        return this;
    }
}
