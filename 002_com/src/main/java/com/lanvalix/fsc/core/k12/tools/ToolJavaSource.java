package com.lanvalix.fsc.core.k12.tools;

import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.web.UserDataContainer;
import com.zennevo.utils.X2BaseException;

import java.io.File;
import java.io.OutputStream;

/**
 * Base of the tools (imports, exports, procedures) that the host runs. The host hands in the
 * broker, the input file, the stream for the results and the user's data, then calls
 * {@link #runTool}.
 */
public abstract class ToolJavaSource {

    private X2Broker m_broker;
    private File m_inputFile;
    private OutputStream m_resultHandler;

    /**
     * Runs the tool.
     *
     * @throws Exception exception
     */
    protected abstract void run() throws Exception;

    /**
     * Sets up the members that are not kept between runs. Called before run().
     */
    protected void initializeTransients() {
        // Nothing to set up by default.
    }

    /**
     * Saves the tool's state in the user's data. Called before run() when the host passes user data.
     *
     * @param userData UserDataContainer
     * @throws X2BaseException exception
     */
    protected void saveState(UserDataContainer userData) throws X2BaseException {
        // Nothing to save by default.
    }

    /**
     * Runs the tool as the host does.
     *
     * @param broker X2Broker
     * @param inputFile File, may be null
     * @param resultHandler OutputStream for the results
     * @param userData UserDataContainer, may be null
     * @throws Exception exception
     */
    public void runTool(X2Broker broker, File inputFile, OutputStream resultHandler, UserDataContainer userData)
            throws Exception {
        m_broker = broker;
        m_inputFile = inputFile;
        m_resultHandler = resultHandler;
        initializeTransients();
        if (userData != null) {
            saveState(userData);
        }
        run();
        resultHandler.flush();
    }

    /**
     * Gets the broker.
     *
     * @return X2Broker
     */
    protected X2Broker getBroker() {
        return m_broker;
    }

    /**
     * Gets the input file.
     *
     * @return File
     */
    protected File getInputFile() {
        return m_inputFile;
    }

    /**
     * Gets the stream for the results.
     *
     * @return OutputStream
     */
    protected OutputStream getResultHandler() {
        return m_resultHandler;
    }
}
