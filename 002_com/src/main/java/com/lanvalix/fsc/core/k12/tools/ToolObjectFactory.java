package com.lanvalix.fsc.core.k12.tools;

import com.lanvalix.fsc.core.k12.beans.BeanManager;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.tools.procedures.JarPluginNotFoundException;
import com.zennevo.utils.X2BaseException;

import java.io.File;

/**
 * A helper object to provide common tool running and object constructing abilities. Tools are easily running
 * directly in code calling into a java class, so this generally allows two modes of access for tools, constructing
 * objects that are not intended to be run directly:
 *    \n <li>1. <b>direct path tool id and classpath</b> - creates a new instance of a class referred to by a tool id
 *    and classpath/classname, a list of types of parameters, and parameters passed to the constructor
 *    \n <li>2. <b>jar plugin id and classpath</b> - creates a new instance of class that is part of the jar referred to by a jar plugin id
 *    and classpath/classname, a list of types of parameters, and parameters passed to the constructor
 *
 *
 */
public class ToolObjectFactory {

    /**
     * Gets the jar plugin manager.
     *
     * @return JarPluginManager
     */
    protected JarPluginManager _getJarPluginManager() {
        // Null for every call; callers must check before invoking any JarPluginManager method on
        // it.
        return null;
    }

    /**
     * Gets the root temp temp folder.
     *
     * @return File
     */
    protected File _getRootTempTempFolder() {
        // Null for every call; callers must not build file paths under it without a check.
        return null;
    }

    /**
     * Gets the deployment id.
     *
     * @param persistenceKey PersistenceKey
     * @return String
     */
    protected String _getDeploymentId(BeanManager.PersistenceKey persistenceKey) {
        // Null for any persistence key.
        return null;
    }

    /**
     * Builds the instance of Tool Javasource.
     *
     * @param jarNameOrId String
     * @param className String
     * @param types Class[]
     * @param args Object[]
     * @param parentClassLoader ClassLoader
     * @param fileTempDir File
     * @param broker a valid X2Broker
     * @return Object
     * @throws X2BaseException type of X2BaseException
     */
    public Object getObjectFromJarPlugin(String jarNameOrId,
                                         String className,
                                         Class[] types,
                                         Object[] args,
                                         ClassLoader parentClassLoader,
                                         File fileTempDir,
                                         X2Broker broker)
            throws X2BaseException {
        // Null is returned rather than an X2BaseException being thrown, so a caller cannot tell a
        // missing class from a failed constructor; check before casting.
        return null;
    }

    /**
     * Builds the instance of ToolJavaSource.
     *
     * @param tool Tool
     * @param types Class[]
     * @param args Object[]
     * @param fileTempDir the X2 temp directory in which to write the file (typically
     *        $X2HOME/tmp/webThread
     * @param broker X2Broker
     * @throws ToolRunException Type of exception used to handle problems when running tools
     * @throws JarPluginNotFoundException Exception indicating an error or requested a jar plugin
     * @return Object
     */
    public Object getToolObject(Tool tool, Class[] types, Object[] args, File fileTempDir, X2Broker broker)
            throws ToolRunException, JarPluginNotFoundException {
        // Null here; the ToolRunException and JarPluginNotFoundException in the signature are not
        // thrown, so check the result before casting.
        return null;
    }

    /**
     * Builds the instance of ToolJavaSource.
     *
     * @param tool Tool
     * @param types Class[]
     * @param args Object[]
     * @param parentClassLoader ClassLoader
     * @param fileTempDir the X2 temp directory in which to write the file (typically
     *        $X2HOME/tmp/webThread
     * @param broker X2Broker
     * @throws ToolRunException Type of exception used to handle problems when running tools
     * @throws JarPluginNotFoundException Exception indicating an error or requested a jar plugin
     * @return Object
     */
    public Object getToolObject(Tool tool,
                                Class[] types,
                                Object[] args,
                                ClassLoader parentClassLoader,
                                File fileTempDir,
                                X2Broker broker)
            throws ToolRunException, JarPluginNotFoundException {
        // Same null result as the overload without a parent class loader.
        return null;
    }


    /**
     * Builds the instance of ToolJavaSource.
     *
     * @param toolId int
     * @param className String
     * @param types Class[]
     * @param args Object[]
     * @param fileTempDir File
     * @param broker X2Broker
     * @throws ToolRunException Type of exception used to handle problems when running tools
     * @return Object
     */
    public Object getToolObject(int toolId,
                                String className,
                                Class[] types,
                                Object[] args,
                                File fileTempDir,
                                X2Broker broker)
            throws ToolRunException {
        // Null for every tool ID and class name, including non-positive IDs.
        return null;
    }

    /**
     * Builds the instance of ToolJavaSource.
     *
     * @param toolId int
     * @param className String
     * @param types Class[]
     * @param args Object[]
     * @param parentClassLoader ClassLoader
     * @param fileTempDir File
     * @param broker X2Broker
     * @throws ToolRunException Type of exception used to handle problems when running tools
     * @return Object
     */
    public Object getToolObject(int toolId,
                                String className,
                                Class[] types,
                                Object[] args,
                                ClassLoader parentClassLoader,
                                File fileTempDir,
                                X2Broker broker)
            throws ToolRunException {
        // Same null result as the overload without a parent class loader.
        return null;
    }
}
