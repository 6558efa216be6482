/*
 * Pairs a user with a count of holds, bound to XML as userVerifyDelete. The user is nested under
 * the lower-case element uservo.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.UserVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="userVerifyDelete")
public class UserVerifyDeleteVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An int, so it is written as 0 when never set.
     */
    private int numHolds;
    private UserVO user;
    
    @XmlElement(name="numHolds")
    public int getNumHolds() {
        return numHolds;
    }
    
    public void setNumHolds(int numHolds) {
        this.numHolds = numHolds;
    }
    
    /**
     * The element name is the lower-case uservo, not user.
     */
    @XmlElement(name="uservo")
    public UserVO getUser() {
        return user;
    }
    
    public void setUser(UserVO user) {
        this.user = user;
    }
}
