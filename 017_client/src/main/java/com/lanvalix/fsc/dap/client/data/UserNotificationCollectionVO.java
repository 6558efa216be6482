/*
 * Carries a list of user notifications for JAXB, each as a userNotification element directly under
 * the userNotifications root, with no wrapper.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="userNotifications")
public class UserNotificationCollectionVO implements Serializable {    
    private static final long serialVersionUID = 1L;
    
    private List<UserNotificationVO> userNotifications = new ArrayList<UserNotificationVO>();
    
    @XmlElement(name = "userNotification")
    public List<UserNotificationVO> getUserNotifications() {
        // The getter and the setter both swap a null list for a new empty one, so callers of the
        // getter never see null and can add to its result.
        if (this.userNotifications == null) {
            this.userNotifications = new ArrayList<UserNotificationVO>();
        }
        return userNotifications;
    }
        
    public void setUserNotifications(List<UserNotificationVO> userNotifications) {
        if (userNotifications == null) {
            userNotifications = new ArrayList<UserNotificationVO>();
        }
        this.userNotifications = userNotifications;
    }    
}
