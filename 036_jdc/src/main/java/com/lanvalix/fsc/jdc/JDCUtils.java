package com.lanvalix.fsc.jdc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.lanvalix.fsc.jdc.constants.Status;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.lf5.LogLevel;

/**
 * Helpers shared by the listener, the slaves and the slave manager: datagram requests to a listener,
 * status reports back to the slave manager, serialization, files and host information.
 */
public class JDCUtils
{
	private static final Logger logger = Logger.getLogger(JDCUtils.class);

	/** Separator of the fields of a listener request datagram. */
	private static final String DATAGRAM_SEPARATOR = ",";

	/** Hours (0-23) of the day in which no slave may run; both must be set to have a forbidden time frame. */
	public static final String PROPERTY_FORBIDDEN_START_HOUR = "FORBIDDEN_START_HOUR";
	public static final String PROPERTY_FORBIDDEN_END_HOUR = "FORBIDDEN_END_HOUR";

	/** Properties file naming extra information (e.g. location, owner) of each host, by host name. */
	public static final String PROPERTY_HOST_INFO_FILE = "HOST_INFO_FILE";

	private static final Properties additionalHostInfo = new Properties();

	/** Sleeps; an interrupt ends the sleep early (ListenerBootStrap stops its main thread so). */
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
			// Nothing to do
		}
	}

	public static void closeNoThrow(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception ex)
			{
				// Nothing to do
			}
		}
	}

	public static String stackTraceToString(Throwable th)
	{
		StringWriter writer = new StringWriter();
		th.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String stackTraceToString(StackTraceElement[] elements)
	{
		StringBuilder builder = new StringBuilder();
		for (StackTraceElement element : elements)
		{
			builder.append("\tat ").append(element).append("\r\n");
		}
		return builder.toString();
	}

	public static byte[] stringToBytes(String str, String characterSet)
	{
		try
		{
			return str == null ? null : str.getBytes(characterSet);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	public static String bytesToString(byte[] bytes, String characterSet)
	{
		return bytes == null ? null : bytesToString(bytes, 0, bytes.length, characterSet);
	}

	public static String bytesToString(byte[] bytes, int offset, int length, String characterSet)
	{
		try
		{
			return new String(bytes, offset, length, characterSet);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	// ---- network

	public static String getLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException ex)
		{
			return "localhost";
		}
	}

	public static String resolveIP(String hostName) throws UnknownHostException
	{
		return InetAddress.getByName(hostName).getHostAddress();
	}

	public static Set<InetAddress> locateAllMyNetworkAddresses() throws IOException
	{
		Set<InetAddress> addresses = new HashSet<InetAddress>();
		Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
		while (nics.hasMoreElements())
		{
			Enumeration<InetAddress> nicAddresses = nics.nextElement().getInetAddresses();
			while (nicAddresses.hasMoreElements())
			{
				addresses.add(nicAddresses.nextElement());
			}
		}
		return addresses;
	}

	public static int findNextAvailableTCPPort(int startPort) throws IOException
	{
		for (int port = startPort; port <= 65535; port++)
		{
			ServerSocket socket = null;
			try
			{
				socket = new ServerSocket(port);
				return port;
			}
			catch (IOException ex)
			{
				// In use, try the next one
			}
			finally
			{
				closeNoThrow(socket);
			}
		}
		throw new IOException("No free TCP port from " + startPort);
	}

	public static int findNextAvailableUDPPort(int startPort) throws IOException
	{
		for (int port = startPort; port <= 65535; port++)
		{
			DatagramSocket socket = null;
			try
			{
				socket = new DatagramSocket(port);
				return port;
			}
			catch (IOException ex)
			{
				// In use, try the next one
			}
			finally
			{
				closeNoThrow(socket);
			}
		}
		throw new IOException("No free UDP port from " + startPort);
	}

	/**
	 * Sends a request to a listener: the method name and its arguments, joined by commas (a null argument is sent
	 * empty). {@link #receiveDatagramPacket} splits it again.
	 */
	public static void sendDatagramPacket(String hostName, int port, String... args) throws IOException
	{
		StringBuilder payload = new StringBuilder();
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0) payload.append(DATAGRAM_SEPARATOR);
			if (args[i] != null) payload.append(args[i]);
		}
		sendDatagramPacket(hostName, port, stringToBytes(payload.toString(), "UTF-8"));
	}

	public static void sendDatagramPacket(String hostName, int port, byte[] payload) throws IOException
	{
		sendDatagramPacket(hostName, port, payload, 0, payload.length);
	}

	public static void sendDatagramPacket(String hostName, int port, byte[] payload, int offset, int length) throws IOException
	{
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.send(new DatagramPacket(payload, offset, length, InetAddress.getByName(hostName), port));
		}
		finally
		{
			socket.close();
		}
	}

	public static String[] receiveDatagramPacket(DatagramSocket socket, int packetSize) throws IOException
	{
		byte[] buffer = new byte[packetSize];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return bytesToString(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").split(DATAGRAM_SEPARATOR, -1);
	}

	/**
	 * Reports the status of a slave to the slave manager at hostName:port over a connection of its own: the slave
	 * ID, the status and, unless the status is OK or EXITED, the message, as PeerToPeerConnection reads them.
	 *
	 * @param inBackground send from a thread of its own, so that the caller does not wait for the manager
	 */
	public static void sendStatusMessage(final String hostName, final int port, final String slaveID, final Status status,
			final String message, boolean inBackground)
	{
		Runnable sender = new Runnable()
		{
			public void run()
			{
				PeerToPeerSocket socket = null;
				try
				{
					socket = PeerToPeerSocket.connect(hostName, port, "UTF-8");
					socket.writeString(slaveID);
					socket.writeInt(status.ordinal());
					if (status != Status.OK && status != Status.EXITED)
					{
						socket.writeString(message);
					}
					socket.flushWrites();
				}
				catch (IOException ex)
				{
					logger.error("Failed to send status " + status + " of slave " + slaveID + " to " + hostName + ":" + port, ex);
				}
				finally
				{
					closeNoThrow(socket);
				}
			}
		};
		if (inBackground)
		{
			new Thread(sender, "Status message (" + slaveID + ")").start();
		}
		else
		{
			sender.run();
		}
	}

	/**
	 * Loads the extra host information from the properties file named by the system property HOST_INFO_FILE
	 * (default hostInfo.properties in the current folder), if there is one.
	 */
	public static void parseAdditionalHostInfo()
	{
		File file = new File(System.getProperty(PROPERTY_HOST_INFO_FILE, "hostInfo.properties"));
		if (file.exists())
		{
			InputStream is = null;
			try
			{
				is = new FileInputStream(file);
				synchronized (additionalHostInfo)
				{
					additionalHostInfo.load(is);
				}
			}
			catch (IOException ex)
			{
				logger.warn("Failed to read host information from " + file.getPath(), ex);
			}
			finally
			{
				closeNoThrow(is);
			}
		}
	}

	public static String getAdditionalHostInfo(String hostName)
	{
		String info = null;
		if (hostName != null)
		{
			synchronized (additionalHostInfo)
			{
				info = additionalHostInfo.getProperty(hostName.toLowerCase());
				if (info == null) info = additionalHostInfo.getProperty(hostName);
			}
		}
		return info == null ? "" : "[" + info + "]";
	}

	/**
	 * True while the hour of day lies between FORBIDDEN_START_HOUR (inclusive) and FORBIDDEN_END_HOUR (exclusive);
	 * a frame may run over midnight (e.g. 22 to 6).
	 */
	public static boolean isForbiddenTimeFrame()
	{
		Integer start = Integer.getInteger(PROPERTY_FORBIDDEN_START_HOUR);
		Integer end = Integer.getInteger(PROPERTY_FORBIDDEN_END_HOUR);
		if (start == null || end == null) return false;

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (start.intValue() <= end.intValue())
		{
			return hour >= start.intValue() && hour < end.intValue();
		}
		return hour >= start.intValue() || hour < end.intValue();
	}

	public static String getJDCVersion()
	{
		String version = JDCUtils.class.getPackage() == null ? null : JDCUtils.class.getPackage().getImplementationVersion();
		return version == null ? "development" : version;
	}

	// ---- serialization

	public static byte[] serializeObject(Object obj) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		return bos.toByteArray();
	}

	public static byte[] serializeObjectNoThrow(Object obj)
	{
		try
		{
			return serializeObject(obj);
		}
		catch (IOException ex)
		{
			logger.error("Failed to serialize " + obj, ex);
			return null;
		}
	}

	/** Reads an object, finding its classes through the thread's context class loader. */
	public static Object deserializeObject(byte[] bytes) throws IOException
	{
		if (bytes == null) return null;
		RemoteObjectInputStream ois = new RemoteObjectInputStream(new ByteArrayInputStream(bytes));
		try
		{
			return ois.readObject();
		}
		catch (ClassNotFoundException ex)
		{
			throw new IOException("Class not found: " + ex.getMessage(), ex);
		}
		finally
		{
			ois.close();
		}
	}

	/** The method name, its parameter types and its arguments, as SlaveBootStrap reads an invoke request. */
	public static byte[] serializeMethodCall(String methodName, Class[] paramTypes, Object[] params) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(methodName);
		oos.writeObject(paramTypes);
		oos.writeObject(params);
		oos.flush();
		return bos.toByteArray();
	}

	public static char serializeLogLevel(LogLevel logLevel)
	{
		int index = LogLevel.getLog4JLevels().indexOf(logLevel);
		return (char)('0' + (index < 0 ? LogLevel.getLog4JLevels().indexOf(LogLevel.INFO) : index));
	}

	public static LogLevel deserializeLogLevel(char ch)
	{
		int index = ch - '0';
		if (index < 0 || index >= LogLevel.getLog4JLevels().size()) return LogLevel.INFO;
		return (LogLevel)LogLevel.getLog4JLevels().get(index);
	}

	public static void logMessage(Logger logger, String message, LogLevel logLevel)
	{
		logger.log(Level.toLevel(logLevel.getLabel(), Level.INFO), message);
	}

	// ---- files

	/** A file of the given name in the session's own temporary folder; its parent folders are created. */
	public static File createTempFile(String sessionID, String fileName) throws IOException
	{
		File folder = new File(System.getProperty("java.io.tmpdir"), "jdc/" + sessionID);
		File file = new File(folder, fileName);
		if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
		{
			throw new IOException("Invalid file name " + fileName);
		}
		file.getParentFile().mkdirs();
		return file;
	}

	public static boolean deleteFolderAndContents(File folder)
	{
		boolean result = true;
		File[] children = folder.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				result &= child.isDirectory() ? deleteFolderAndContents(child) : child.delete();
			}
		}
		return folder.delete() && result;
	}

	public static void copyFile(String source, String target) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			is = new FileInputStream(source);
			os = new FileOutputStream(target);
			copy(is, os);
		}
		finally
		{
			closeNoThrow(is);
			closeNoThrow(os);
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int length = is.read(buffer); length >= 0; length = is.read(buffer))
		{
			os.write(buffer, 0, length);
		}
	}

	/** Zips the contents of a folder, with paths relative to the folder. */
	public static void zipFolder(File folder, File zipFile) throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			zipEntries(folder, "", zos);
		}
		finally
		{
			zos.close();
		}
	}

	private static void zipEntries(File folder, String prefix, ZipOutputStream zos) throws IOException
	{
		File[] children = folder.listFiles();
		if (children == null) return;
		for (File child : children)
		{
			if (child.isDirectory())
			{
				zos.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
				zos.closeEntry();
				zipEntries(child, prefix + child.getName() + "/", zos);
			}
			else
			{
				zos.putNextEntry(new ZipEntry(prefix + child.getName()));
				InputStream is = new FileInputStream(child);
				try
				{
					copy(is, zos);
				}
				finally
				{
					is.close();
				}
				zos.closeEntry();
			}
		}
	}

	/** Unzips a zip file into the target folder, which is created if needed. */
	public static void unzipFile(File zipFile, File targetFolder) throws IOException
	{
		targetFolder.mkdirs();
		String targetPath = targetFolder.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try
		{
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
			{
				File file = new File(targetFolder, entry.getName());
				if (!file.getCanonicalPath().startsWith(targetPath))
				{
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					file.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(file);
					try
					{
						copy(zis, os);
					}
					finally
					{
						os.close();
					}
				}
			}
		}
		finally
		{
			zis.close();
		}
	}

	/** Finds a file of the given name in one of the folders of a path list (e.g. java.library.path). */
	public static File findFile(String pathList, String fileName)
	{
		if (pathList != null)
		{
			for (String folder : pathList.split(File.pathSeparator))
			{
				File file = new File(folder, fileName);
				if (file.isFile()) return file;
			}
		}
		return null;
	}

	public static String convertClassToResourcePath(String className)
	{
		return className.replace('.', '/') + ".class";
	}

	/** The URL of the archive that holds a jar: URL's entry, e.g. jar:file:/a/b.jar!/c/D.class gives file:/a/b.jar. */
	public static URL getArchiveURL(URL url) throws MalformedURLException
	{
		String spec = url.getFile();
		int separator = spec.indexOf("!/");
		return new URL(separator < 0 ? spec : spec.substring(0, separator));
	}
}
