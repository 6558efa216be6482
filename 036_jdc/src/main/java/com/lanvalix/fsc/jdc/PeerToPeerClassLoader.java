/*
 * Loads classes, resources and native libraries for one side of a peer connection, and serves the
 * same three kinds of request for the other side. Each lookup checks a per-name cache, then the
 * local loader chain, and only then sends a command over the connection, caching what it finds.
 * Incoming commands reach handleCommand, which dispatches to handlers that read bytes or files
 * from the local chain into the result command's payload or extra payload. Each downloaded
 * resource also adds its jar or folder to an internal URLClassLoader, so later resources from the
 * same place resolve without another round trip.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;
import com.lanvalix.fsc.jdc.constants.PayloadType;
import com.lanvalix.fsc.jdc.constants.Status;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

public class PeerToPeerClassLoader extends ClassLoader implements CommandHandler {

    private static final Logger logger = Logger.getLogger(PeerToPeerClassLoader.class.getName());

	private PeerToPeerConnection conn = null;

	/**
	 * Classes already found or defined, keyed by binary name; findClass returns a hit from here
	 * before trying anything else.
	 */
	private Hashtable<String, Class> classes = null;
	/**
	 * Resource name to URL, filled only for resources not found by findResourceLocally; local hits
	 * are looked up again on every call.
	 */
	private Hashtable<String, URL> resources = null;
	/**
	 * Library name to the canonical absolute path of the file found locally or received from the
	 * peer.
	 */
	private Hashtable<String, String> libraries = null;
	/**
	 * Collects the jars and folders of downloaded resources; findResource asks it before going to
	 * the peer.
	 */
	private AppendableURLClassLoader jarLoader = null;
	/**
	 * Searched in insertion order, and the first loader that yields a class or resource wins.
	 */
	private List<ClassLoader> loaderChain = null;

	public PeerToPeerClassLoader(PeerToPeerConnection conn) {
		this(conn, null);
	}

	/**
	 * conn must not be null here because it is used right away, even though later lookups check it
	 * for null.
	 */
	public PeerToPeerClassLoader(PeerToPeerConnection conn, ClassLoader delegate) {
		this.conn = conn;
		this.jarLoader = new AppendableURLClassLoader();
		this.classes = new Hashtable<String, Class>();
		this.resources = new Hashtable<String, URL>();
		this.libraries = new Hashtable<String, String>();
        this.loaderChain = new ArrayList<ClassLoader>();

        // The chain always ends up with at least one loader, so findClassLocally and
        // findResourceLocally always have something to search.
        if(delegate == null){
    		//Without a delegate, fall back to the classloader that loaded this class
            addClassLoader(getClass().getClassLoader());
        }
        else{
            addClassLoader(delegate);
        }

		// Constructing the loader changes the connection: it becomes its context class loader and
		// the handler for the three download actions.
		conn.setContextClassloader(this);
		// 9 = download class, 11 = download library, 10 = download resource
		conn.registerPeerToPeerHandler(this, Action.DOWNLOAD_CLASS, Action.DOWNLOAD_LIBRARY, Action.DOWNLOAD_RESOURCE);
	}

    /**
     * Add a nested child classloader for fetching class definitions and resources locally.
     *
     * Refer to the {@link ClassLoader#getResource(String)} for details.
     */
    public void addClassLoader(ClassLoader loader){
        // New loaders go after existing ones, so they are asked last; the same loader can be added
        // twice.
        loaderChain.add(loader);
    }

	@Override
	public Class findClass(String name) throws ClassNotFoundException{
		// Order is cache, local chain, then peer; a name missing everywhere returns null and is
		// not cached, so a later call searches again.
		Class clazz = classes.get(name);
		if(clazz == null){
			clazz = findClassLocally(name);
			if(clazz == null && conn != null){
				byte[] b = loadClassData(name);
				// The downloaded bytes are defined in this loader, so the class's defining loader
				// is this one, not the peer's.
				clazz = defineClass(name, b, 0, b.length);
			}

			if(clazz != null){
				classes.put(name, clazz);
			}
		}
		return clazz;
	}

	private Class findClassLocally(String name){
		Class clazz = null;
        if(!loaderChain.isEmpty()) {
            Iterator<ClassLoader> itr = loaderChain.iterator();
            while(itr.hasNext() && clazz == null) {
                ClassLoader loader = itr.next();
                // Uses the two-argument findClass below, which reads the class bytes through the
                // other loader and defines them here, rather than returning that loader's own
                // Class object.
                clazz = findClass(loader, name);
            }
        }
		return clazz;
	}

	@Override
    protected URL findResource(String name) {
		// Order is cache, local chain, jarLoader, then peer; only results of the last two are
		// cached.
		URL url = resources.get(name);
		if(url == null){
			url = findResourceLocally(name);
			if(url == null){
                url = jarLoader.findResource(name);
				if(url == null){
					url = loadResourceData(name);
				}
				if(url != null){
					resources.put(name, url);
				}
			}
		}
		return url;
	}

	private URL findResourceLocally(String name){
		// The base ClassLoader lookup comes first; the chain is consulted only when it yields
		// nothing.
		URL url = super.findResource(name);
        if(url == null && !loaderChain.isEmpty()) {
            Iterator<ClassLoader> itr = loaderChain.iterator();
            while(itr.hasNext() && url == null) {
                ClassLoader loader = itr.next();
        		url = loader.getResource(name);
            }
        }
		return url;
	}

	@Override
    protected String findLibrary(String libname){
		String absolutePath = libraries.get(libname);
		if(absolutePath == null){
            //Try to find the library locally first.
            try{
                // Searches the directories listed in java.library.path; an IOException while
                // resolving the path is logged and the peer is tried instead.
                File file = JDCUtils.findFile(System.getProperty("java.library.path"), libname);
                if(file != null){
                    absolutePath = file.getAbsoluteFile().getCanonicalPath();
                }
            }
            catch(IOException ex){
                logger.error("Failed to locate library " + libname, ex);
            }

			// The peer is asked only when no local file was found and a connection exists.
			if(absolutePath == null && conn != null){
				absolutePath = loadLibraryData(libname);
			}

			if(absolutePath != null){
				libraries.put(libname, absolutePath);
			}
		}
		return absolutePath;
	}

	/**
	 * RemoteException is wrapped in an unchecked exception because findClass may only throw
	 * ClassNotFoundException; a ClassNotFoundException from downloadClass passes through
	 * unchanged.
	 */
	private byte[] loadClassData(String name) throws ClassNotFoundException{
		byte[] classData = null;
		try{
			classData = downloadClass(name);
		}
		catch(RemoteException ex){
            logger.error("Peer failed while loading class " + name, ex);
			throw new RuntimeException("Peer failed while loading class " + name, ex);
		}
		return classData;
	}

	private String loadLibraryData(String name){
		String absolutePath = null;
		try{
			absolutePath = downloadLibrary(name);
		}
		catch(RemoteException ex){
            logger.error("Peer failed while loading library " + name, ex);
			throw new RuntimeException("Peer failed while loading class " + name, ex);
		}
		return absolutePath;
	}

	private URL loadResourceData(String name) {
		URL url = null;
		try{
			url = downloadResource(name);
            if(url != null){
                // Registering the jar or folder that holds this resource lets jarLoader answer
                // later requests for its neighbours.
                jarLoader.addURLFromResource(url);
            }
		}
		catch(RemoteException ex){
            logger.error("Peer failed while loading resource " + name, ex);
			throw new RuntimeException("Peer failed while loading resource " + name, ex);
		}
		return url;
	}

    private Class findClass(ClassLoader loader, String name){
        String resourcePath = JDCUtils.convertClassToResourcePath(name);
        InputStream is = null;
        Class clazz = null;
        try{
            is = loader.getResourceAsStream(resourcePath);
            if(is != null){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int length = is.read(chunk);
                // read returns -1 at end of stream, which ends the loop; a zero-length read would
                // end it too.
                while(length > 0){
                    bos.write(chunk, 0, length);
                    length = is.read(chunk);
                }

                byte[] data = bos.toByteArray();
                clazz = defineClass(name, bos.toByteArray(), 0, data.length);
            }
        }
        catch(IOException e){
            logger.error("Failed to load class " + name, e);
        }
        finally {
            JDCUtils.closeNoThrow(is);
        }
        return clazz;
    }

	public byte[] downloadClass(String className) throws RemoteException, ClassNotFoundException{
		byte[] payload = JDCUtils.stringToBytes(className, "UTF-8");
		byte[] classData = null;
		Command cmd = Command.create(Action.DOWNLOAD_CLASS, payload, conn, 300000L);
		Command result = cmd.send();
		// Any status other than OK or CLASS_NOT_FOUND leaves classData null.
		if(result.getStatus() == Status.OK){
			classData = result.getPayload();
		}
		else if(result.getStatus() == Status.CLASS_NOT_FOUND){
			throw new ClassNotFoundException("Failed to remote classload '" + className
                    + "'\n" + result.getPayloadAsString());
		}
		return classData;
	}

	public String downloadLibrary(String libraryName) throws RemoteException{
		byte[] payload = JDCUtils.stringToBytes(libraryName, "UTF-8");
		String absolutePath = null;
		Command cmd = Command.create(Action.DOWNLOAD_LIBRARY, payload, conn, 300000L);
		Command result = cmd.send();
		// Every status except LIBRARY_NOT_FOUND, including failures, reads the path from the extra
		// payload.
		if(result.getStatus() != Status.LIBRARY_NOT_FOUND){
			absolutePath = result.getExtraPayload().getAbsolutePath();
		}
		return absolutePath;
	}

	public URL downloadResource(String name) throws RemoteException{
		return downloadResource(name, 300000L);
	}

	/**
	 * Turns the file in the result's extra payload into a URL by payload type: FILE and FOLDER
	 * give a file URL, while JAR gives a jar URL to the entry named name, e.g. file /tmp/x.jar and
	 * name a/b/ give jar:file:/tmp/x.jar!/a/b/.
	 */
	public URL downloadResource(String name, long timeout) throws RemoteException{
		URL url = null;
		byte[] payload = JDCUtils.stringToBytes(name, "UTF-8");
		Command cmd = Command.create(Action.DOWNLOAD_RESOURCE,
                payload,
                conn,
                timeout);
		Command result = cmd.send();
		try{
			if(result.getStatus() != Status.RESOURCE_NOT_FOUND){
				PayloadType payloadType = result.getExtraPayloadType();
				File file = result.getExtraPayload();

                if(file != null){
					if(payloadType == PayloadType.FILE || payloadType == PayloadType.FOLDER){
						url = file.toURL();
					}
					else if(payloadType == PayloadType.JAR){
						JarFile jarFile = new JarFile(file);
						JarEntry entry = jarFile.getJarEntry(name);
						if(entry != null){
							url = new URL("jar:file:" + file.getAbsolutePath() + "!/" + entry.getName());
						}
					}
				}
			}
		}
		catch(RemoteException ex){
			throw ex;
		}
		catch(Exception ex){
			throw new RemoteException("Failed to download resource " + name, ex);
		}

		if(url == null){
            logger.warn("Failed to downloadResource '" + name + "' url was null.");
			if(result != null){
                logger.warn("Command result:" + result.toString());
			}
		}
		return url;
	}

	//Handlers

	@Override
	public Command handleCommand(Command request){
		Command result = null;
		// Actions other than the three registered ones give a null result.
		switch(request.getAction()){
			case Action.DOWNLOAD_CLASS:
				result = performDownloadClassRequest(request);
				break;
			case Action.DOWNLOAD_RESOURCE:
				result = performDownloadResourceRequest(request);
				break;
			case Action.DOWNLOAD_LIBRARY:
				result = performDownloadLibraryRequest(request);
				break;
			default:
				break;
		}
		return result;
	}

	private Command performDownloadClassRequest(Command request){
		Command result = Command.createResult(request, conn);
		InputStream is = null;
		String classDef = JDCUtils.bytesToString(request.getPayload(), "UTF-8");
		try{
			String resourcePath = JDCUtils.convertClassToResourcePath(classDef);
			// Only the local chain is searched, so a request from the peer is never forwarded back
			// over the connection.
			URL url = findResourceLocally(resourcePath);
			if(url != null){
				is = url.openStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int length = is.read(chunk);
				while(length > 0){
					bos.write(chunk, 0, length);
					length = is.read(chunk);
				}
				result.setPayload(bos.toByteArray());
				result.setStatus(Status.OK);
			}
			else{
				result.setStatus(Status.CLASS_NOT_FOUND);
			}
		}
		catch(IOException ex){
			// On a read failure the serialized exception is sent back as the payload instead of
			// class bytes.
			result.setStatus(Status.EXCEPTION);
			result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
		}
		finally{
			JDCUtils.closeNoThrow(is);
		}
		return result;
	}

	private Command performDownloadResourceRequest(Command request){
		Command result = Command.createResult(request, conn);
		String name = request.getPayloadAsString();
		try{
			// Absolute names and names containing .. are treated as not found, so only paths
			// resolvable through the loader chain are served.
			URL resourceURL = isRelativeName(name) ? findResourceLocally(name) : null;
			if(resourceURL != null){
				if("jar".equalsIgnoreCase(resourceURL.getProtocol())){
					JarURLConnection conn = (JarURLConnection)resourceURL.openConnection();
					// Turning caching off gives a JarFile owned by this connection, so closing it
					// in the finally block does not close a shared cached copy.
					conn.setUseCaches(false);
					JarFile jarFile = conn.getJarFile();
					try{
						JarEntry entry = jarFile.getJarEntry(name);
						// For a directory entry the whole archive is sent as JAR, and
						// downloadResource on the other side builds a jar URL to the entry inside
						// it.
						if(entry.isDirectory()){
							performDownloadSpecificResource(JDCUtils.getArchiveURL(resourceURL).openStream(), result, name, PayloadType.JAR);
						}
						else{
							performDownloadSpecificResource(resourceURL.openStream(), result, name, PayloadType.FILE);
						}
					}
					finally{
						if(jarFile != null){
							jarFile.close();
						}
					}
				}
				else{
					//Check if file or folder.
					File file = new File(resourceURL.getPath());
					if(file.exists()){
						if(file.isFile()){
							performDownloadSpecificResource(resourceURL.openStream(), result, name, PayloadType.FILE);
						}
						else{
							// A folder is zipped into a temp file named after the command ID under
							// the session, then sent as FOLDER.
							File zipFile = JDCUtils.createTempFile(conn.getSessionID(), request.getCommandID() + ".zip");
							JDCUtils.zipFolder(file, zipFile);
							result.setExtraPayload(zipFile, name, PayloadType.FOLDER);
							result.setStatus(Status.OK);
						}
					}
				}
			}

			// Any path that attached no extra payload, such as a URL whose file does not exist, is
			// reported as RESOURCE_NOT_FOUND.
			if(result.getExtraPayload() == null){
				result.setStatus(Status.RESOURCE_NOT_FOUND);
			}
		}
		catch(IOException ex){
			result.setStatus(Status.EXCEPTION);
			result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
		}
		return result;
	}

	private Command performDownloadLibraryRequest(Command request){
		Command result = Command.createResult(request, conn);
		InputStream is = null;
		String libName = JDCUtils.bytesToString(request.getPayload(), "UTF-8");
		//Only the Windows library extension is appended.
		libName = libName + ".dll";
		try{
			// The check runs on the name with the extension already appended.
			File file = isRelativeName(libName)
                    ? JDCUtils.findFile(System.getProperty("java.library.path"), libName)
                    : null;
			if(file != null){
				performDownloadSpecificResource(new BufferedInputStream(new FileInputStream(file)),
                        result,
                        libName,
                        PayloadType.FILE);
			}
			else{
				result.setStatus(Status.LIBRARY_NOT_FOUND);
			}
		}
		catch(IOException ex){
			result.setStatus(Status.EXCEPTION);
			result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
		}
		finally{
			JDCUtils.closeNoThrow(is);
		}
		return result;
	}

	/**
	 * Returns true if the name is relative and does not step up into a parent folder.
	 */
	private static boolean isRelativeName(String name){
		// Examples: "/etc/x" and "C:\x" give false, "a/../b" gives false after splitting on either
		// slash, and "a/b.txt" gives true.
		if(name == null || name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()){
			return false;
		}
		for(String part : name.split("[/\\\\]")){
			if("..".equals(part)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Attaches the stream as the extra payload of the result and closes it afterwards.
	 */
	private void performDownloadSpecificResource(InputStream is,
                                                 Command result,
                                                 String resourceName,
                                                 PayloadType payloadType) throws IOException {
		ReadableByteChannel channel = null;
		try{
			channel = Channels.newChannel(is);
			// Both the channel and the stream are closed once setExtraPayload returns, so the
			// result cannot read from them afterwards.
			result.setExtraPayload(channel, resourceName, payloadType);
			result.setStatus(Status.OK);
		}
        finally{
            JDCUtils.closeNoThrow(channel);
            JDCUtils.closeNoThrow(is);
		}
	}

	//Inner classes
	/**
	 * A URLClassloader that can append URLs
	 */
	private static final class AppendableURLClassLoader extends URLClassLoader {
		/**
		 * Constructs a new AppendableURLClassLoader
		 */
		public AppendableURLClassLoader() {
			// Starts with no URLs; addURLFromResource adds them as resources are downloaded.
			super(new URL[0]);
		}

		/**
		 * Add the jar or folder that contains the given resource URL.
		 */
		public void addURLFromResource(URL url) {
			try{
				// A jar URL adds the archive that contains the entry, so every other entry of that
				// jar becomes reachable.
				if("jar".equalsIgnoreCase(url.getProtocol())){
					URL archiveURL = JDCUtils.getArchiveURL(url);
					File file = new File(archiveURL.getFile());
					addURL(file.toURL());
				}
				else{
					File file = new File(url.getFile());
					// A folder URL is added with a trailing slash because URLClassLoader treats
					// URLs ending in "/" as directories and all others as jars; plain files add
					// nothing.
					if(file.exists() && file.isDirectory()){
						addURL(new File(file.getAbsolutePath() + "/").toURL());
					}
				}
			}
			catch(MalformedURLException ex){
				// A URL that cannot be built is logged and skipped, which only means later lookups
				// from that place go back to the peer.
				logger.warn("Failed to cache jar/folder '" + url.toString() + "'");
			}
		}
	}
}
