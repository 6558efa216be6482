package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Value object class for the Job entity bean. This class encapsulates an attribute set for
 * the entity and does not contain business logic.
 *
 */
public abstract class JobVO implements Serializable, EntityVO
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the primary key field for this job in case there is a
	 * name collision.
	 */
	public Long getPrimaryKey()
	{
		// Both key accessors delegate to getJobID, so the subclass's job ID storage backs the
		// primary key.
		return getJobID();
	}

	/**
	 * Same value as getPrimaryKey, typed as Serializable for the EntityVO contract.
	 */
	@Override
	public Serializable getPK()
	{
		return getJobID();
	}

	/**
	 * Set the primary key field in the job value object.
	 */
	public abstract void setPrimaryKey(Long newValue);

	/**
	 *  Gets the fully qualified name of the class that implements the job.
	 *
	 */
	public abstract String getJobClassName();

	/**
	 *  Sets the fully qualified name of the class that implements the job.
	 *
	 */
	public abstract void setJobClassName(String newValue);

	/**
	 *  Gets the time the job finished running.
	 *
	 */
	public abstract Timestamp getJobEndTime();

	/**
	 *  Sets the time the job finished running.
	 *
	 */
	public abstract void setJobEndTime(Timestamp newValue);

	/**
	 *  Gets the primary key for this job
	 *
	 */
	public abstract Long getJobID();

	/**
	 *  Sets the primary key for this job
	 *
	 */
	public abstract void setJobID(Long newValue);

	/**
	 *  Gets the properties set for this job.
	 *
	 */
	public abstract Properties getJobParameters();

	/**
	 *  Sets the properties set for this job.
	 *
	 */
	public abstract void setJobParameters(Properties newValue);

	/**
	 *  Gets the time the job started running.
	 *
	 */
	public abstract Timestamp getJobStartTime();

	/**
	 *  Sets the time the job started running.
	 *
	 */
	public abstract void setJobStartTime(Timestamp newValue);

	/**
	 *  Gets the status of the job.
	 *
	 */
	public abstract int getJobStatus();

	/**
	 *  Sets the status of the job.
	 *
	 */
	public abstract void setJobStatus(int newValue);

	/**
	 *  Gets the time the job was submitted.
	 *
	 */
	public abstract Timestamp getJobSubmittedTime();

	/**
	 *  Sets the time the job was submitted.
	 *
	 */
	public abstract void setJobSubmittedTime(Timestamp newValue);

	/**
	 *  Gets the job priority.
	 *
	 */
	public abstract int getPriority();

	/**
	 *  Sets the job priority.
	 *
	 */
	public abstract void setPriority(int newValue);

	/**
	 *  Gets the Site id for job.
	 *
	 */
	public abstract Long getSiteID();

	/**
	 *  Sets the Site id for job.
	 *
	 */
	public abstract void setSiteID(Long newValue);

	/**
	 *  Gets the name of the submitter of job.
	 *
	 */
	public abstract String getSubmitterName();

	/**
	 *  Sets the name of the submitter of job.
	 *
	 */
	public abstract void setSubmitterName(String newValue);

	/**
	 *  Gets the user id for job.
	 *
	 */
	public abstract Long getUserID();

	/**
	 *  Sets the user id for job.
	 *
	 */
	public abstract void setUserID(Long newValue);

	/**
	 *  Gets the stoppable status for job.
	 *
	 */
	public abstract boolean isStoppable();

	/**
	 *  Sets the stoppable status for job.
	 *
	 */
	public abstract void setStoppable(boolean newValue);

	/**
	 *  Gets the display name for job.
	 *
	 */
	public abstract String getJobDisplayName();

	/**
	 *  Sets the display name for job.
	 *
	 */
	public abstract void setJobDisplayName(String newValue);

	/**
	 *  Gets the type for job.
	 *
	 */
	public abstract int getJobType();

	/**
	 *  Sets the type for job.
	 *
	 */
	public abstract void setJobType(int newValue);

	/**
	 *  Gets the parentJobID for job.
	 *
	 */
	public abstract Long getParentJobID();

	/**
	 *  Sets the parentJobID for job.
	 *
	 */
	public abstract void setParentJobID(Long newValue);

	/**
	 * Export an initialized value object from the passed entity bean instance
	 *
	 * @param ent the entity to use as the basis for initialization
	 */
	public abstract void initialize(Job ent);

	/**
	 * Copies the data contained by this value object into the
	 * passed entity.
	 *
	 * @param ent the entity to update from this value object
	 */
	public abstract void merge(Job ent);

	// implementation for job attachments
	private JobFile[] jobOutputFiles;

	/**
	 * Gets the array of JobFile objects containing details for output files for Jobs.
	 *
	 */
	public JobFile[] getJobOutputFiles()
	{
		// Returns the held array itself, not a copy. Editing its elements in place does not set
		// the dirty flag, so preMerge will not copy those edits to the entity.
		return jobOutputFiles;
	}

	/**
	 * Sets the array of JobFile objects containing details for output files for Jobs.
	 *
	 * @param newValue the array of attachment properties to be set
	 */
	public void setJobOutputFiles(JobFile[] newValue)
	{
		// Any call marks the files dirty, even with the same array or null. The next preMerge then
		// overwrites the entity's files with this value.
		jobOutputFiles = newValue;
		jobOutputFilesDirty = true;
	}

	/**
	 * Load the JobFiles from the job Entity
	 *
	 * @param ent the job entity
	 */
	protected Job preInitialize(Job ent)
	{
		// Loading from the entity does not change the dirty flag. On a fresh value object it stays
		// false, so these files are not written back unless the setter is called later.
		jobOutputFiles = ent.getJobOutputFiles();
		return ent;
	}

	/**
	 * Store the JobFiles in the job Entity
	 *
	 * @param ent the job entity
	 */
	protected void preMerge(Job ent)
	{
		// Only files set through setJobOutputFiles are copied. A value object that never set them
		// leaves the entity's files untouched instead of replacing them with null.
		if (this.jobOutputFilesDirty)
		{
			ent.setJobOutputFiles(this.getJobOutputFiles());
		}
	}

	// we need to maintain a "dirty" flag
	protected boolean jobOutputFilesDirty = false;

	/**
	 * @see #jobOutputFilesDirty
	 * @return true if the property was set since it was read from the entity
	 */
	public boolean isJobOutputFilesDirty()
	{
		// The flag is never reset here, so it stays true after a merge.
		return jobOutputFilesDirty;
	}
}
