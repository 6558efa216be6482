/*
 * Read-only accessors for an auto-update schedule (an enabled flag, a time, an AM/PM flag and one
 * flag per weekday) and for SMTP and e-mail reply settings.
 */
package com.lanvalix.fsc.destiny.entity.data;

/**
 * Auto-update schedule and e-mail settings.
 */
public interface AutoUpdateScheduleInterface
{
    /**
     * Returns true if the auto-update schedule is enabled.
     */
    public boolean isAutoUpdateEnabled();
    
    /**
     * Returns the auto-update scheduled time.
     */
    public Long getAutoUpdateScheduledTime();
    
    public boolean isAutoUpdateScheduledAMPM();
    
    /**
     * Each weekday has its own flag, so any mix of days can be selected.
     */
    public boolean isAutoUpdateScheduledSunday();
    
    public boolean isAutoUpdateScheduledMonday();
    
    public boolean isAutoUpdateScheduledTuesday();
    
    public boolean isAutoUpdateScheduledWednesday();
    
    public boolean isAutoUpdateScheduledThursday();
    
    public boolean isAutoUpdateScheduledFriday();
    
    public boolean isAutoUpdateScheduledSaturday();
    
    public String getSmtpServer();
    
    /**
     * The port is a primitive int and cannot be null, unlike the Long schedule time.
     */
    public int getSmtpPort();

    public String getSmtpUsername();
    
    public String getSmtpPassword();
    
    public String getEmailDefaultReplyName();
    
    public String getEmailDefaultReplyAddress();
    
    public String getServerAdministratorEmailAddress();
}
