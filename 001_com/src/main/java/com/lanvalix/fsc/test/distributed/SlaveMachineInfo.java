/*
 * Serializable description of one slave machine (configuration mode, name, OS, browser, 64-bit
 * flag, SQL version and a machine ID), kept on a Slave under the "slave_machine_info" attribute.
 * updateSlaveMachineInfo writes it to the database through DBConnection and then attaches it to
 * the slave; getSlaveMachineInfo reads it back. loggerInfo and RemoteTestResult's Slave
 * constructor read that attribute, so it has to be set before they are called.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.xptool.DBConnection;

import java.io.Serializable;

/**
 * Contains the basic attributes of the current slave which are sent off to XPtool
 */
@SuppressWarnings("serial")
public class SlaveMachineInfo implements Serializable {

    /**
     * Zero until setMachineID assigns a value; it is not a constructor argument.
     */
    private Long machineID = new Long(0L);
    private boolean userLoggedIn=false;
    /**
     * Defaults to DISTRICT but is always replaced by the constructor argument.
     */
    private DestinyTestProperties.TestConfiguration testConfiguration=DestinyTestProperties.TestConfiguration.DISTRICT; 

    private String slaveID="UNKNOWN";
    private int slavePort=0;
    private String machineName = "UNKNOWN";
    private String machineOS = "UNKNOWN";
    private String browserInfo = "UNKNOWN";
    private boolean isOS64Bit=false;
    public boolean isOS64Bit() {
        return isOS64Bit;
    }

    public void setOS64Bit(boolean isOS64Bit) {
        this.isOS64Bit = isOS64Bit;
    }

    private String sqlVersion="UNKNOWN";

    /**
     * @param userLoggedIn - is the user logged in to a desktop, or is the computer at the log in screen
     * @param machineName
     * @param machineOS
     * @param browserInfo
     * @param isOS64Bit
     * @param sqlVersion
     */
    public SlaveMachineInfo(DestinyTestProperties.TestConfiguration testConfiguration,boolean userLoggedIn, String machineName, String machineOS, String browserInfo, boolean isOS64Bit, String sqlVersion) {
        // Every field except machineID, slaveID and slavePort comes from the arguments, so null
        // arguments replace the "UNKNOWN" defaults.
        this.userLoggedIn=userLoggedIn;
        this.machineName=machineName;
        this.machineOS=machineOS;
        this.browserInfo=browserInfo;
        this.isOS64Bit=isOS64Bit;
        this.sqlVersion=sqlVersion;
        this.testConfiguration=testConfiguration;
    }

    public DestinyTestProperties.TestConfiguration getTestConfiguration() {
        return testConfiguration;
    }

    public void setTestConfiguration(DestinyTestProperties.TestConfiguration testConfiguration) {
        this.testConfiguration = testConfiguration;
    }

    /**
     * Delegates to the configuration's isConsortiumOnly; RemoteTestResult uses this to pick
     * CONSORTIUM or DISTRICT.
     */
    public boolean isConsortium() {
        return testConfiguration.isConsortiumOnly();
    }
    

    public Long getMachineID() {
        return machineID;
    }

    public void setMachineID(Long machineID) {
        this.machineID = machineID;
    }
    
    public static SlaveMachineInfo getSlaveMachineInfo(Slave slave) {
       // Cast from the slave attribute written by updateSlaveMachineInfo.
       return (SlaveMachineInfo)slave.getAttribute("slave_machine_info");
    }
    
    public static void updateSlaveMachineInfo(Slave slave,SlaveMachineInfo slaveMachineInfo) {
        // The database is updated before the slave attribute, so the attribute is not replaced if
        // that update throws.
        DBConnection.updateMachineInfo(slaveMachineInfo);
        slave.setAttribute("slave_machine_info", slaveMachineInfo);
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineOS() {
        return machineOS;
    }

    public void setMachineOS(String machineOS) {
        this.machineOS = machineOS;
    }

    public String getBrowserInfo() {
        return browserInfo;
    }

    public void setBrowserInfo(String browserInfo) {
        this.browserInfo = browserInfo;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public String getSqlVersion() {
        return sqlVersion;
    }

    public String toString() {
        return "machineID:"+machineID
        +" testConfiguration:"+testConfiguration
        +" userLoggedIn:"+userLoggedIn
        +" machineName:"+machineName
        +" machineOS:"+machineOS
        +" browserInfo:"+browserInfo
        +" sqlVersion:"+sqlVersion;
    }
    
    static public String loggerInfo(Slave slave) {
        // Reads the attribute without a null check, so it relies on updateSlaveMachineInfo having
        // run for this slave.
        SlaveMachineInfo slaveMachineInfo=SlaveMachineInfo.getSlaveMachineInfo(slave);
        return slaveMachineInfo.machineName+JDCUtils.getAdditionalHostInfo(slaveMachineInfo.machineName)+":"+slave.getHostPort()
        +" machineID:"+slaveMachineInfo.machineID
        +"slaveID:"+slave.getSlaveID()
        +" mode:"+slaveMachineInfo.getTestConfiguration().toString();
    }
    
    public boolean isInstaller() {
        // Case-insensitive prefix match on the machine name.
        return StringHelper.startsWithIgnoresCase(machineName,"DestinyB");
    }

}
