/*
 * Extends the delete circ type response with a use count, written as the useCount element under a
 * DeleteCircTypeConfirmResponse root.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeResponseVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Delete circ type confirmation response
 *
 */
@StripInvalidXml
@XmlRootElement(name="DeleteCircTypeConfirmResponse")
public class DeleteCircTypeConfirmResponseVO extends DeleteCircTypeResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless the setter or an unmarshalled useCount element supplies a value, so a
     * response without that element reads as zero uses.
     */
    private int useCount = 0;

    public DeleteCircTypeConfirmResponseVO() {
    }

    @XmlElement(name="useCount")
    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

}
