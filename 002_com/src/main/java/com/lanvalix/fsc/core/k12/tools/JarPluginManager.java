package com.lanvalix.fsc.core.k12.tools;

import com.lanvalix.fsc.core.k12.beans.BeanManager;
import com.lanvalix.fsc.core.k12.beans.JarPlugin;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.zennevo.utils.KeyValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.List;

/**
 * The Class JarPluginManager.
 *
 */
public class JarPluginManager {
    /**
     * The ID and classpath delimiters are distinct single characters, so a string using both can
     * be split on each without ambiguity.
     */
    public static final String JAR_PLUGIN_ID_DELIMITER = ":";
    public static final String JAR_PLUGIN_CLASSPATH_DELIMITER = ",";
    /**
     * A bare folder name with no separator, so it resolves under whatever parent directory it is
     * joined to.
     */
    public static final String JAR_FOLDER = "jars";

    /**
     * Gets the root temp temp folder.
     *
     * @return File
     */
    protected File _getRootTempTempFolder() {
        // Null for every call; callers must check before building paths under the returned folder.
        return null;
    }

    /**
     * Gets the deployment id.
     *
     * @param persistenceKey PersistenceKey
     * @return String
     */
    protected String _getDeploymentId(BeanManager.PersistenceKey persistenceKey) {
        // Null for any persistence key; a key built by concatenating this value would contain the
        // text "null".
        return null;
    }

    /**
     * Gets the existing jar plugin with the specified jar ID and/or Name.
     *
     * @param jarNameOrId String
     * @param broker X2Broker
     * @return Jar plugin
     */
    public JarPlugin getExistingJarPlugin(String jarNameOrId, X2Broker broker) {
        // Null stands for "no such jar" whether the argument is a name or an ID, including a null
        // argument.
        return null;
    }

    /**
     * Creates (by inserting a new row to the database) or updates (by mutating the existing row)
     * and returns as a key-value pair with the jar PluginId as the key and the JarPluginName as the
     * value if the byte array is valid.
     * <p>
     * If the array is not valid, then a null key-value pair is returned.
     *
     * @param bytes byte[]
     * @param fileTempDir File
     * @param broker X2Broker
     * @return Key value pair
     * @throws CertificateException exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public KeyValuePair<String, String> createOrUpdateJarPlugin(byte[] bytes, File fileTempDir, X2Broker broker)
            throws CertificateException, IOException {
        // A null pair is the documented "invalid jar" signal; here every byte array gets it, so
        // callers must check the pair before reading its key or value.
        return null;
    }

    /**
     * Creates (by inserting a new row to the database) or updates (by mutating the existing row)
     * and returns as a key-value pair with the jar PluginId as the key and the JarPluginName as the
     * value if the byte array is valid.
     * <p>
     * If the array is not valid, then a null key-value pair is returned.
     *
     * @param jarInputStream InputStream
     * @param fileTempDir File
     * @param broker X2Broker
     * @return Key value pair
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws CertificateException exception
     */
    public KeyValuePair<String, String> createOrUpdateJarPlugin(InputStream jarInputStream,
                                                                File fileTempDir,
                                                                X2Broker broker)
            throws IOException, CertificateException {
        // Same null-means-invalid contract as the byte-array overload; the stream is neither read
        // nor closed here, so the caller still owns and must close it.
        return null;
    }

    /**
     * Load and test to see if jar class files are properly signed by X2.
     *
     * @param bytes byte[]
     * @param fileTempDir File
     * @return Key value pair
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws CertificateException exception
     */
    public KeyValuePair<String, String> verifyJar(byte[] bytes, File fileTempDir)
            throws CertificateException, IOException {
        // A null pair is the failed-verification result; the CertificateException and IOException
        // in the signature are never thrown by this body.
        return null;
    }

    /**
     * Write jar plugin to disk, if it is not there currently.
     *
     * @param jarPlugin JarPlugin
     * @param fileTempDir the X2 temp directory in which to write the file (typically
     *        $X2HOME/tmp/web
     * @return File
     */
    public File writeJarToDisk(JarPlugin jarPlugin, File fileTempDir) {
        // Null means no file was written; callers must check before opening or adding the file to
        // a classpath.
        return null;
    }

    /**
     * Write jar plugin to disk, if it is not there currently.
     *
     * @param jarNameOrId String
     * @param fileTempDir the X2 temp directory in which to write the file (typically
     *        $X2HOME/tmp/web
     * @param broker X2Broker
     * @return File
     */
    public File writeJarToDisk(String jarNameOrId, File fileTempDir, X2Broker broker) {
        // Same null result as the JarPlugin overload, whatever the name or ID.
        return null;
    }

    /**
     * Load a class present in a jar file from disk. Will download the jar file to disk, if it is not
     * there currently.
     *
     * @param jarNameOrId String
     * @param className String
     * @param parentClassLoader ClassLoader
     * @param fileTempDir File
     * @param broker X2Broker
     * @return Class
     * @throws ClassNotFoundException exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public Class loadClassFromJarPlugin(String jarNameOrId,
                                        String className,
                                        ClassLoader parentClassLoader,
                                        File fileTempDir,
                                        X2Broker broker)
            throws ClassNotFoundException, IOException {
        // Null is returned rather than a ClassNotFoundException being thrown, so callers must
        // check the Class before calling newInstance or reflection methods on it.
        return null;
    }

    /**
     * Gets the parent class loader to be used for a provided tool.
     *
     * @param tool Tool
     * @param broker X2Broker
     * @param declaredParentClassLoader Class loader
     * @param fileTempDir File
     * @return A ClassLoader object presenting the parent class loader for this tool
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public ClassLoader getParentClassLoader(Tool tool,
                                            X2Broker broker,
                                            ClassLoader declaredParentClassLoader,
                                            File fileTempDir)
            throws IOException {
        // Null, not the declared parent loader, is returned; a null parent passed to a new
        // URLClassLoader means the bootstrap loader.
        return null;
    }

    /**
     * Gets the parent class loader to be used for a provided jarNameOrId.
     *
     * @param jarNameOrId String
     * @param broker X2Broker
     * @param declaredParentClassLoader Class loader
     * @param fileTempDir File
     * @return A ClassLoader object presenting the parent class loader for this jarNameOrId
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public ClassLoader getParentClassLoader(String jarNameOrId,
                                            X2Broker broker,
                                            ClassLoader declaredParentClassLoader,
                                            File fileTempDir)
            throws IOException {
        // Same null result as the Tool overload, whatever the jar name or ID.
        return null;
    }

    /**
     * Provide the string equivalent of a classpath for jar plugin files, suitable to be added to an
     * externals configuration file.
     *
     * @param jarNameOrId String
     * @param fileTempDir File
     * @param broker X2Broker
     * @return String
     */
    public String getFileSystemClasspath(String jarNameOrId,
                                         File fileTempDir,
                                         X2Broker broker) {
        // Null rather than an empty string; appending it to a configuration line would write the
        // text "null".
        return null;
    }

    /**
     * Gets the all jar plugins.
     *
     * @param broker X2Broker
     * @return Collection
     */
    public Collection<JarPlugin> getAllJarPlugins(X2Broker broker) {
        // Null rather than an empty collection; callers iterating it must check for null.
        return null;
    }

    /**
     * Gets the list of jar plugins that appear on the classpath for this jarNameOrId.
     *
     * @param jarNameOrId String
     * @param broker X2Broker
     * @return List of jar plugins
     */
    public List<JarPlugin> getClasspathJarPlugins(String jarNameOrId, X2Broker broker) {
        // Null rather than an empty list, even for a jar with no classpath entries.
        return null;
    }

    /**
     * Adds the persistence keys to class loader cache.
     *
     * @param keys Collection
     */
    public static void addPersistenceKeysToClassLoaderCache(Collection<BeanManager.PersistenceKey> keys) {
        // No-op.
    }

    /**
     * Clear jar class loader cache if PK matches the definition of this provided PK.
     *
     * @param persistenceKey PersistenceKey
     * @param adminConsole boolean
     */
    public static void clearJarClassLoaderCache(BeanManager.PersistenceKey persistenceKey, boolean adminConsole) {
        // No-op.
    }

    /**
     * Clear jar class loader cache if PK matches the definition of this provided persistence key id
     * (jarPluginName or jarPluginID).
     *
     * @param persistenceKeyId String
     */
    public static void clearJarClassLoaderCache(String persistenceKeyId) {
        // No-op.
    }


    /**
     * Initialize jar class loader cache.
     *
     * @param keys Collection
     */
    public static void initializeJarClassLoaderCache(Collection<BeanManager.PersistenceKey> keys) {
        // No-op.
    }

    /**
     * Remove classloader from jar plugin cache. The cache associates the jar Plugin OID (including
     * deployment ID) with a classloader.
     * <p>If useDeploymentId is used, then this will only work for a set internal oids, and just one
     * for localhost. Otherwise, this will remove all classloaders in any deployment associated with
     * this oid.
     *
     * @param localJarClassLoaderKey String
     * @param persistenceKey PersistenceKey
     * @param useDeploymentId boolean true to use the deployment id
     */
    public static void removeClassLoaderFromCache(String localJarClassLoaderKey,
                                                  BeanManager.PersistenceKey persistenceKey,
                                                  boolean useDeploymentId) {
        // No-op.
    }

    /**
     * Remove classloader from jar plugin cache. The cache associates the jar Plugin OID (including
     * deployment ID) with a classloader.
     * <p>If useDeploymentId is used, then this will only work for a set internal oids, and just one
     * for localhost. Otherwise, this will remove all classloaders in any deployment associated with
     * this oid.
     *
     * @param localJarClassLoaderKey String
     * @param persistenceKeyId String
     */
    public static void removeClassLoaderFromCache(String localJarClassLoaderKey,
                                                  String persistenceKeyId) {
        // No-op.
    }

    /**
     * Removes the jar from cache.
     *
     * @param localJarCacheKey String
     * @param persistenceKey PersistenceKey
     * @param useDeploymentId boolean
     */
    public static void removeJarFromCache(String localJarCacheKey,
                                          BeanManager.PersistenceKey persistenceKey,
                                          boolean useDeploymentId) {
        // No-op.
    }

    /**
     * Removes the jar from cache.
     *
     * @param localJarCacheKey String
     * @param persistenceKeyId String
     */
    public static void removeJarFromCache(String localJarCacheKey, String persistenceKeyId) {
        // No-op.
    }

    /**
     * Removes the persistence keys from class loader cache.
     *
     * @param persistenceKeys Collection
     */
    public static void removePersistenceKeysFromClassLoaderCache(Collection<BeanManager.PersistenceKey> persistenceKeys) {
        // No-op.
    }

    /**
     * Resets cache of jar and classloaders on server side.
     */
    public static void resetCache() {
        // No-op.
    }
}
