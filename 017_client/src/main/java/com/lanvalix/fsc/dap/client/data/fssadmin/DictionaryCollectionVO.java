/*
 * Wraps a list of dictionaries for XML under a DictionaryCollectionVO root. Each entry is written
 * as its own repeated Dictionary element, with no wrapper element around the group.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="DictionaryCollectionVO")
public class DictionaryCollectionVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    private List<DictionaryVO> dictionaryCollectionVO;

    public DictionaryCollectionVO() {
        // Starting with an empty list means the getter returns a list rather than null and
        // unmarshalling can append to it, until the setter replaces it with another list, which
        // may be null.
        dictionaryCollectionVO = new ArrayList<>();
    }

    @XmlElement(name = "Dictionary")
    public List<DictionaryVO> getDictionaryCollectionVO() {
        return dictionaryCollectionVO;
    }

    public void setDictionaryCollectionVO(List<DictionaryVO> dictionaryCollectionVO) {
        this.dictionaryCollectionVO = dictionaryCollectionVO;
    }
}
