/*
 * Runs the job subsystem's lifecycle and exposes its settings through JMX, acting either globally
 * or for the calling thread's district context depending on
 * ContextSpecificJMXWrapper.isContextSpecificInvocation(). A global start builds a JobMonitor, a
 * JobLauncher and a JobletManager, in that order, and wires the launcher, the joblet manager and
 * the subclass's job store to the monitor. A global stop tears them down in reverse. globalState
 * moves from Stopped through Starting, Started and Stopping back to Stopped, and a context start
 * is refused unless the state is Started. Most of the remaining methods pass straight through to
 * one component; actions and most setters throw JobException when that component is null, while
 * most getters log and return a default.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificJMXWrapper;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextSingletonWithParentRegistration;

import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class is the Service MBean implementation. It is responsible for starting and
 * stopping the Job Manager.
 */
public abstract class ChurchillService implements JMXContextSingletonWithParentRegistration {
	/**
	 * These strings are both the values of globalState and the text that getState reports.
	 */
	private static final String STATE_STARTED = "Started";
	private static final String STATE_STARTING = "Starting";
	private static final String STATE_STOPPED = "Stopped";
	private static final String STATE_STOPPING = "Stopping";

	/**
	 * Only startGlobal and stopGlobal change this; context start and stop and the state queries
	 * read it. It starts as Stopped so that the first global start goes ahead.
	 */
	private String globalState = STATE_STOPPED;

	/**
	 * startGlobal creates these three components and stopGlobal sets them back to null; while they
	 * are null, the delegating methods either throw JobException or return a default.
	 */
	protected JobletManager jobletManager  = null;
	protected JobLauncher   launcher       = null;
	protected JobMonitor    monitor        = null;

	/**
	 * Only the second constructor sets this, and each new JobletManager receives it; with the
	 * no-arg constructor it stays null.
	 */
	private ServerMonitor workloadMonitor  = null;

	protected static Logger logger         = Logger.getLogger(ChurchillService.class);

	/**
	 * No-arg constructor; no workload monitor is set.
	 */
	public ChurchillService() {}

	/**
	 * Constructor with a workload monitor.
	 * @param workloadMonitor
	 */
	public ChurchillService(ServerMonitor workloadMonitor) {
		super();
		this.workloadMonitor = workloadMonitor;
	}

	/**
	 * Returns 0 when there is no workload monitor, so a reading of 0 can also mean the monitor is
	 * missing.
	 */
	@ConsortiumSpecificMethod
	public final int getWorkloadMonitorPercentageOfServerActivity() {
		int result = 0;
		if (workloadMonitor != null){
			result = workloadMonitor.getPercentageOfServerActivity();
		}else {
			logger.info("Unable to return PercentageOfServerActivity -- WorkloadMonitor has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public final String getWorkloadMonitorInfo() {
		String result = "";
		if (workloadMonitor != null){
			result = workloadMonitor.getWorkloadMonitorInfo();
		}else {
			logger.info("Unable to return workloadIn -- WorkloadMonitor has not been instantiated");
		}
		return result;
	}

	/**
	 * Throws instead of doing nothing, so the caller can tell that the delay was not applied.
	 */
	@ConsortiumSpecificMethod
	public final void setLauncherDelaySeconds(int seconds) throws JobException {
		if (launcher != null){
			launcher.setDelaySeconds(seconds);
		}else {
			logger.error("JobLauncher has not been instantiated");
			throw new JobException("JobLauncher has not been instantiated");
		}
	}

	/**
	 * Returns 0 instead of throwing when there is no launcher, so 0 may mean either a zero delay
	 * or that the service is not started.
	 */
	@ConsortiumSpecificMethod
	public final int getLauncherDelaySeconds() throws JobException{
		int result = 0;
		if (launcher != null){
			result = launcher.getDelaySeconds();
		}else {
			logger.info("Unable to return LauncherDelaySeconds -- JobLauncher has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public final void setJobMsDelayAfterWrapperStart(long mSeconds) throws JobException {
		if (launcher != null){
			launcher.setJobMsDelayAfterWrapperStart(mSeconds);
		}else {
			logger.error("JobLauncher has not been instantiated");
			throw new JobException("JobLauncher has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public final long getJobMsDelayAfterWrapperStart() {
		long result = 0;
		if (launcher != null){
			result = launcher.getJobMsDelayAfterWrapperStart();
		}else {
			logger.info("Unable to return getJobMsDelayAfterWrapperStart -- JobLauncher has not been instantiated");
		}
		return result;
	}

	/**
	 * See {@link JobMonitor#setMaximumNumberOfJobsPerVM(int)}
	 * @param maxJobsPerVM
	 */
	@ConsortiumSpecificMethod
	public final void setMaximumNumberOfJobsPerVM(int maxJobsPerVM) throws JobException {
		if (monitor != null){
			monitor.setMaximumNumberOfJobsPerVM(maxJobsPerVM);
		}else {
			logger.error("JobMonitor has not been instantiated");
			throw new JobException("JobMonitor has not been instantiated");
		}
	}

	/**
	 * See {@link JobMonitor#getMaximumNumberOfJobsPerVM()}
	 */
	@ConsortiumSpecificMethod
	public final int getMaximumNumberOfJobsPerVM() {
		int result = 0;
		if (monitor != null){
			result = monitor.getMaximumNumberOfJobsPerVM();
		}else {
			logger.info("Unable to return getMaximumNumberOfJobsPerVM -- JobMonitor has not been instantiated");
		}
		return result;
	}

	/**
	 * Returns how many jobs are in the process of running
	 * @throws JobException
	 */
	@ConsortiumSpecificMethod
	public final int getRunningJobCount() throws JobException {
		int result = 0;
		if (monitor != null){
			result = monitor.getRunningJobCount();
		}else {
			logger.info("Unable to return RunningJobCount -- JobMonitor has not been instantiated");
		}
		return result;
	}

	/**
	 * @param jobID	ID of job to retrieve progress information
	 * @return {@link JobProgressInfo} object dealing with the information of the job
	 */
	@ContextSpecificMethod
	public final JobProgressInfo getInProgressInfo(Long jobID) throws JobException {
		// Unlike the count getters, this throws when there is no monitor, because no default
		// progress object exists to return.
		if (monitor != null){
			return monitor.getInProgressInfo(jobID);
		}
		logger.error("JobMonitor has not been instantiated");
		throw new JobException("JobMonitor has not been instantiated");
	}

	/**
	 * Returns the names of all currently running jobs.
	 * @return names of running jobs
	 */
	@ConsortiumSpecificMethod
	public final List<String> getListOfRunningJobNames() throws JobException {
		if (monitor != null){
			return monitor.getListOfRunningJobNames();
		}
		logger.error("JobMonitor has not been instantiated");
		throw new JobException("JobMonitor has not been instantiated");
	}

	@ConsortiumSpecificMethod
	public final List<String> getListOfRunningJobletNames() throws JobException {
		// The guard tests monitor, but the value comes from jobletManager; startGlobal and
		// stopGlobal set and clear both together.
		if (monitor != null){
			return jobletManager.getListOfRunningJobletNames();
		}
		logger.error("JobMonitor has not been instantiated");
		throw new JobException("JobMonitor has not been instantiated");
	}

	/**
	 * See {@link JobMonitor#stopJob(Long)}
	 * @param jobID ID of job to stop
	 */
	@ContextSpecificMethod
	public final void stopJob(Long jobID) throws JobException{
		if (monitor != null){
			monitor.stopJob(jobID);
		}else {
			logger.error("JobMonitor has not been instantiated");
			throw new JobException("JobMonitor has not been instantiated");
		}
	}

	/**
	 * Starts a new job wrapper, if the monitor provides one.
	 */
	@ContextSpecificMethod
	public final void launchJob() throws JobException{
		// If the monitor returns a null wrapper, nothing is started and no error is raised.
		if (monitor != null){
			final JobWrapperInterface wrapper = monitor.newJobWrapper();
			if (wrapper != null){
				wrapper.start();
			}
		}else {
			logger.error("JobMonitor has not been instantiated");
			throw new JobException("JobMonitor has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public final void setShutdownWaitSeconds(int waitSeconds) throws JobException{
		if (monitor != null){
			monitor.setShutdownWaitSeconds(waitSeconds);
		}else {
			logger.error("JobMonitor has not been instantiated");
			throw new JobException("JobMonitor has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public final int getShutdownWaitSeconds() throws JobException{
		int result = 0;
		if (monitor != null){
			result = monitor.getShutdownWaitSeconds();
		}else {
			logger.info("Unable to return ShutdownWaitSeconds -- JobMonitor has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public void registerJoblet(String jobletClassName, int intervalSeconds) throws JobException {
		if (jobletManager != null) {
			jobletManager.registerJoblet(jobletClassName, intervalSeconds);
		} else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public void unregisterJoblet(String jobletClassName) throws JobException {
		if (jobletManager != null) {
			jobletManager.unregisterJoblet(jobletClassName);
		} else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
	}

	/**
	 * Returns the earlier enabled flag as reported by the joblet manager, and changes only the
	 * calling thread's context.
	 */
	@ConsortiumSpecificMethod
	public boolean setJobletEnabledForMyContext(String jobletClassName, boolean enabled)
			throws JobException {
		boolean oldValue = false;
		if (jobletManager != null) {
			oldValue = jobletManager.setJobletEnabledForMyContext(jobletClassName, enabled);
		}
		else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
		return oldValue;
	}

	@ConsortiumSpecificMethod
	public boolean isJobletRunning(String jobletClassName) throws JobException {
		boolean result = false;
		if (jobletManager != null) {
			result = jobletManager.isJobletRunningInMyContext(jobletClassName);
		}
		else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
		return result;
	}

	@ContextSpecificMethod
	public void runJobletNowForTest(String jobletClassName) throws JobException {
		if (jobletManager != null) {
			jobletManager.runJobletNowForTest(jobletClassName);
		}
		else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public void setJobletManagerDelaySeconds(int delaySeconds) throws JobException {
		if (jobletManager != null) {
			jobletManager.setDelaySeconds(delaySeconds);
		}
		else {
			logger.error("JobletManager has not been instantiated");
			throw new JobException("JobletManager has not been instantiated");
		}
	}

	@ConsortiumSpecificMethod
	public int getJobletManagerDelaySeconds() throws JobException {
		int result = 0;
		if (jobletManager != null) {
			result = jobletManager.getDelaySeconds();
		}
		else {
			logger.info("Unable to return jobletManagerDelaySeconds - JobletManager has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public ObjectName[] getJoblets() throws JobException {
		ObjectName[] result = null;
		if (jobletManager != null) {
			result = jobletManager.getJobLets();
		}
		else {
			logger.info("Unable to return joblets - JobletManager has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public int getForceRestartOnHungJobletThreadMinutes() throws JobException {
		// Defaults to -1, where the other joblet getters use 0, when no joblet manager exists.
		int result = -1;
		if (jobletManager != null) {
			result = jobletManager.getForceRestartOnHungJobletThreadMinutes();
		}
		else {
			logger.info("Unable to return value - JobletManager has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public int getHungJobletThreadRestartCount() throws JobException {
		int result = 0;
		if (jobletManager != null) {
			result = jobletManager.getHungJobletThreadRestartCount();
		}
		else {
			logger.info("Unable to return value - JobletManager has not been instantiated");
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public void setForceRestartOnHungJobletThreadMinutes(int value) throws JobException {
		// Unlike the other setters, this only logs at info level when no joblet manager exists, so
		// the value is dropped without an exception.
		if (jobletManager != null) { jobletManager.setForceRestartOnHungJobletThreadMinutes(value); }
		else { logger.info("Unable to set value - JobletManager has not been instantiated"); }
	}

	/**
	 * Hooks supplied by the subclass: startGlobal calls initJobStore before its first
	 * getJobStore(), and stopGlobal calls deinitJobStore after detaching the monitor from the
	 * store.
	 */
	protected abstract JobStore getJobStore();
	protected abstract void initJobStore() throws JobException;
	protected abstract void deinitJobStore() throws JobException;

	@ConsortiumSpecificMethod
	public final int getWrapperActiveThreadCount() {
		return JobWrapper.getWrapperActiveThreadCount();
	}

	private void startContext() throws Exception{
		startContext(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	/**
	 * Needs the global components because it calls monitor; if the state is anything other than
	 * Started, it throws instead of reaching a null monitor.
	 */
	private void startContext(DistrictContext ctx) throws Exception{
		if (!STATE_STARTED.equals(globalState)) {
			throw new Exception("Global JobService Not Started");
		}
		monitor.startForContext(ctx);
	}

	private void startGlobal() throws Exception {
		// Continues only from Stopped; in any other state it returns without changing anything.
		if (!STATE_STOPPED.equals(globalState)) {
			logger.info("Service is already stopped");
			return;
		}
		// Set before any work, so that stopGlobal, which accepts Starting, tears down whatever
		// part of the start succeeded if a step fails.
		globalState = STATE_STARTING;
		try {
			logger.info("Starting Churchill Job Manager");
			// The store must be ready first, because the monitor receives it before starting and
			// the store then gets a reference back to the monitor.
			initJobStore();

			monitor = new JobMonitor(false);
			monitor.setJobStore(getJobStore());
			monitor.start();

			getJobStore().setJobMonitor(monitor);

			launcher = new JobLauncher();
			launcher.setJobMonitor(monitor);
			launcher.start();

			// Both the launcher and the joblet manager are given the monitor that was already
			// started, so the monitor must exist before either of them.
			jobletManager = new JobletManager(workloadMonitor);
			jobletManager.setJobMonitor(monitor);
			jobletManager.start();
			logger.info("Churchill Job Manager started");
			// Becomes Started only after all three components have started.
			globalState = STATE_STARTED;
		}catch(Exception ex) {
			logger.error("Failure during startGlobal", ex);
			try {
				// Cleanup errors are logged and discarded, so the caller gets the original startup
				// exception instead.
				stopGlobal();
			} catch (Exception exDuringReset) {
				logger.warn("Error resetting service after partial start", exDuringReset);
			}
			throw ex;
		}
	}

	@ConsortiumSpecificMethod
	@ContextSpecificMethod
	public void start()  throws Exception {
		// One JMX operation serves both levels: a context-specific call starts only the caller's
		// district, and any other call starts the shared components.
		if (ContextSpecificJMXWrapper.isContextSpecificInvocation()) {
			startContext();
		} else {
			startGlobal();
		}
	}

	private void stopContext(final DistrictContext ctx) {
		// Ignored without any error unless the service is globally Started.
		if (STATE_STARTED.equals(globalState)) {
			monitor.stopContext(ctx);
		}
	}

	private void stopContext() {
		stopContext(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	private void stopGlobal() throws Exception {
		logger.info("Stopping Churchill Job Manager");
		// Continues from Started or Starting, which lets it clean up after a failed start; from
		// Stopped or Stopping it only logs.
		if (!(STATE_STARTED.equals(globalState) || STATE_STARTING.equals(globalState))) {
			logger.info("Service is already stopped");
			return;
		}
		globalState = STATE_STOPPING;
		// Stops the components in the reverse order of their creation; each null check lets this
		// run after a start that failed partway.
		if (jobletManager != null) {
			jobletManager.stop();
			jobletManager = null;
		}
		if (launcher != null) {
			launcher.stop();
			launcher = null;
		}
		if (monitor != null) {
			monitor.stop();
			monitor = null;
		}
		// The store is detached and deinitialised only if the subclass returns one.
		if (getJobStore() != null){
			getJobStore().setJobMonitor(null);
			deinitJobStore();
		}
		globalState = STATE_STOPPED;
		logger.info("Churchill Job Manager stopped");
	}

	@ConsortiumSpecificMethod
	@ContextSpecificMethod
	public void stop() throws Exception{
		if (ContextSpecificJMXWrapper.isContextSpecificInvocation()) {
			stopContext();
		} else {
			stopGlobal();
	   	}

	}

	public ServerMonitor getWorkloadMonitor() {return workloadMonitor;}

	private String getStateGlobal(){
		return globalState;
	}

	/**
	 * A context reports Stopped while the global state is Started but its monitor is not started
	 * for that context; every other global state is reported unchanged. For example, Started
	 * globally with this context not started gives "Stopped".
	 */
	private String getStateContext() {
		String result = globalState;
		// monitor is not null here, because Started is set only after startGlobal has created it.
		if (STATE_STARTED.equals(result) && !monitor.isStartedForContext()) {
			result = STATE_STOPPED;
		}
		return result;
	}

	@ConsortiumSpecificMethod
	@ContextSpecificMethod
	public String getState() {
		if (ContextSpecificJMXWrapper.isContextSpecificInvocation()) {
			return getStateContext();
		}
		return getStateGlobal();
	}

	/**
	 * Returns an empty string outside consortium mode and otherwise " Context=" plus the context
	 * name, with a leading space so it can be appended straight onto a log message.
	 */
	static String getContextDescriptionForLogging() {
		String result = "";
		if (ContextManager.getContextManager().isInConsortiumMode()) {
			result = " Context=" + UserContext.getMyContextName();
		}
		return result;
	}

	@ConsortiumSpecificMethod
	public int getRunningJobletCount() {
		int result = 0;
		if (jobletManager != null) {
			result = jobletManager.getRunningJobletCount();
		}
		else {
			logger.info("Unable to return value - JobletManager has not been instantiated");
		}
		return result;
	}
}
