package com.lanvalix.fsc.jbosshelper.vo;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.jboss.mx.loading.RepositoryClassLoader;

/**
 * Service that's used to add a new repository location to be used by JBoss at startup.
 */
public class MagicVORepositoryClassLoader extends RepositoryClassLoader {
    
    private static final Logger logger = Logger.getLogger(MagicVORepositoryClassLoader.class);
    
    /**
     * Set by the first successful init and shared by all callers. dir, baseDir and cl are set in
     * the same step.
     */
    private static MagicVORepositoryClassLoader clRepo = null;
    private static File dir = null;
    private static File baseDir = null;
    private static MagicVOContextClassLoader cl = null;
    
    final static String URL_DIR = "tempMagicVORepoDir";
    final static String ENTITY_DIR = "com/lanvalix/fsc/destiny/entity/ejb3";
    
    /** The value of this property will be used as the base directory for magic vo repository. */
    public static final String OVERRIDE_BASE_DIR = "OVERRIDE_BASE_DIR_FOR_MAGIC_VO_REPO";

    /**
     * Constructer
     * @param urls array of urls
     * @param parent classloader of parent
     * 
     */
    protected MagicVORepositoryClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * Initializes the Magic VO repository location.  Effectively defines a new
     * directory location where jboss should look for classes.
     * @throws IOException Error constructing the magic VO repo info.
     */
    public static MagicVORepositoryClassLoader init() throws IOException {
        // Only the first call builds the repository. Later calls return the same loader until
        // TESTONLY_Reset.
        if (clRepo == null) {
            try{
                // The property value is a path relative to the temp directory, such as "override"
                // giving <tmp>/override.
                String urlBaseDir = System.getProperty(OVERRIDE_BASE_DIR, URL_DIR);
                logger.info("Creating directory: " + urlBaseDir);
                baseDir = new File(FileHelper.getTmpDir(), urlBaseDir);
    
                dir = new File(baseDir, ENTITY_DIR);
                // Deletes anything left from an earlier run before recreating the directory.
                cleanUpOldDirectory(baseDir);
                dir.mkdirs();
                dir.deleteOnExit();
                //need this for the root package to be found in the pkg registry
                File tempFile = File.createTempFile("FakeClassToPopulatePkgName", ".class", dir);
                tempFile.deleteOnExit();
    
                URL url = baseDir.toURI().toURL();
                // The parent is the context class loader of the thread that called init first.
                clRepo = new MagicVORepositoryClassLoader(new URL[] {url}, Thread.currentThread().getContextClassLoader());
                
                //for the custom CL loading
                cl = new MagicVOContextClassLoader(null);
            
            } catch (IOException ex) {
                logger.error("Error initializing the MagicVORepository. ", ex);
                throw ex;
            }
        }
        
        return MagicVORepositoryClassLoader.clRepo;
    }
    
    /**
     * Removes the directory if it exists.
     * @param dirToRemove
     */
    private static void cleanUpOldDirectory(File dirToRemove) {
        logger.info("Cleaning up old directory: " + dirToRemove.getAbsolutePath());
        if (dirToRemove.exists() && dirToRemove.isDirectory()) {
            FileHelper.deleteDirectoryAndContentsNoThrow(dirToRemove);
            logger.warn("Removing directory " + dirToRemove.getAbsolutePath() + ".  Server may have been improperly shutdown");
        }
    }
    
    public ObjectName getObjectName() throws MalformedObjectNameException {
        return null;
    }

    public Class loadClassLocally(String name, boolean resolve) throws ClassNotFoundException {

        Class c = null;
        
        // Only names ending in MagicVOImpl are handled here. Everything else is reported as not
        // found.
        if (name.endsWith("MagicVOImpl")) {

            // May return null when no implementation could be generated.
            c = cl.loadMagicVOImplClass(getParent(), name);
            
        } else {
            throw new ClassNotFoundException("Unable to find class " + name);
        }
        

        return c;
    }
    
    public URL getResourceLocally(String name) {
    	
        String origName = name;
        logger.debug("Checking for resource: " + origName);
        boolean found = false;
        try {
            //returning the URL means that our class loader gets called
            //to do the actual loading for us.  otherwise, it will skip our loader
            //and try to do the load itself which we know will fail
            name = removeClassExtensionAndSlashes(name);
            
            //slight boost to performance...it should only check the load if this string ends
            //like so
            if (name.endsWith("MagicVOImpl")) {
            
                // For example, "a.bMagicVOImpl" gives the interface "a.b".
                name = removeMagicVOImpl(name);
                Class intf = parent.loadClass(name);
                // A URL is reported unless the interface was requested for build and is not built
                // yet, in which case null is returned.
                if (intf == null || !MagicVOBuilder.isClassRequestedForBuild(intf) || MagicVOBuilder.isClassBuilt(intf)) {
                    found = true;
                    logger.debug("Returning url for class: " + origName);
                } else {
                    logger.debug("Class " + origName + " is being loaded by magicVO, returning null URL.");
                }
            }
        } catch (ClassNotFoundException ex) {
            //the backing interface is missing, so no resource is reported
            logger.error("Couldn't find class def :" + name + ".  MagicVO load will not be attempted.", ex);
            
        }
        
        //fake the result so that we can always trap the load methods for VO only
        URL fake = null;
        if (found) {
            fake = buildFakeURL();
        }
        return fake;
    }
    
    static URL buildFakeURL() {
        URL fake = null; 
        try {
            // Always the base directory's URL, never the URL of an actual class file.
            fake = baseDir.toURI().toURL();
        } catch (MalformedURLException ex) {
            logger.error("Unable to create url from file path: " + baseDir.getAbsolutePath());
        }
        return fake;
    }
    
    /**
     * Takes a name like like this: com/lanvalix/fsc/destiny/entity/ejb/Orgnxn.class
     * And converts it to this: com.lanvalix.fsc.destiny.entity.ejb.Orgnxn
     * @param name String to fix
     * @return Fixed string
     */
    static String removeClassExtensionAndSlashes(String name) {

        if (!StringHelper.isEmpty(name)) {
            
            // Six is the length of ".class". "a.class" gives "a", while ".class" alone is left
            // unchanged.
            if (name.endsWith(".class") && (name.length() - 6 > 0)) {
                //get rid of the class extension
                name = name.substring(0, name.length() - 6);
            }
            //get rid of the slashes and replace with dots
            name = StringHelper.replaceAll(name, "/", ".");
        }
        
        return name;
    }
    
    /**
     * Takes a full class name (or qualified name) and removes the MagicVOImpl
     * from the end.
     * @param className name of a class which ends in MagicVOImpl
     * @return String without the MagicVOImpl at the end.
     */
    static String removeMagicVOImpl(String className) {
        // Eleven is the length of "MagicVOImpl". The caller must ensure that suffix is present,
        // because a shorter name throws StringIndexOutOfBoundsException.
        return className.substring(0, className.length() - 11);
    }
    
    /**
     * To be executed only by test classes...will de-init the class loader.
     */
    static void TESTONLY_Reset() {
        // dir, baseDir and the files on disk are not touched, so the next init sees the old
        // directory.
        clRepo = null;
        cl = null;
    }
}
