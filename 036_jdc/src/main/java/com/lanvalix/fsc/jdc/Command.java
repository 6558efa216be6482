package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;
import com.lanvalix.fsc.jdc.constants.PayloadType;
import com.lanvalix.fsc.jdc.constants.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.rmi.RemoteException;
import java.util.UUID;

class Command implements Comparable<Command>
{
	private PeerToPeerConnection conn = null;
	private String commandID = null;
	private int action = 0;
	private Status status = null;
	private Command result = null;
	private byte[] payload = null;
	private File extraPayload = null;
	private String extraPayloadPath = null;
	private PayloadType extraPayloadType = null;
	private Thread thread = null;
	private long timeout = 0;
	private long threadStartTime = 0L;
	
	private Object syncToken = new Serializable()
	{
		private static final long serialVersionUID = 1L;
	};
	
	/**
	 * Create a new command.  
	 */
	private Command(String commandID, PeerToPeerConnection conn)
	{
		this.commandID = commandID;
		this.conn = conn;
		status = Status.PENDING;
	}
	
	/**
	 * Send the command over the connection and return the resulting command.
	 */
	public Command send() throws RemoteException
	{
		return conn.sendCommand(this);
	}
	
	/**
	 * Write command to data stream.
	 */
	public void write(PeerToPeerSocket peerSocket) throws IOException
	{
		peerSocket.write("MARKER14038".getBytes());
		peerSocket.writeString(commandID);
		peerSocket.writeInt(action);
		peerSocket.writeInt(status.ordinal());
		peerSocket.writeLong(timeout);
		
		if (payload != null)
		{
			peerSocket.writeByteArray(payload);
		}
		else
		{
			peerSocket.writeInt(0);
		}

		if (extraPayload != null)
		{
			FileChannel channel = null;
			FileInputStream fis = null;
			
			if (extraPayload != null)
			{
				try
				{
					peerSocket.writeLong(extraPayload.length());
					peerSocket.writeInt(extraPayloadType.ordinal());
					peerSocket.writeString(extraPayloadPath);
					
					fis = new FileInputStream(extraPayload);
					channel = fis.getChannel();
					peerSocket.writeStream(channel, extraPayload.length());
				}
				finally
				{
					JDCUtils.closeNoThrow(channel);
					JDCUtils.closeNoThrow(fis);
				}
			}
			else
			{
				peerSocket.writeLong(0);
			}
		}
		else
		{
			peerSocket.writeLong(0);
		}

		peerSocket.flushWrites();
	}

	/**
	 * Read a command from stream.
	 */
	public void read(PeerToPeerSocket peerSocket) throws IOException
	{
		commandID = peerSocket.readString();
		action = peerSocket.readInt();
		status = Status.values()[peerSocket.readInt()];
		timeout = peerSocket.readLong();
		payload = peerSocket.readByteArray();
		
		long extraPayloadLength = peerSocket.readLong();
		
		if (extraPayloadLength > 0)
		{
			extraPayloadType = PayloadType.values()[peerSocket.readInt()];
			
			switch (extraPayloadType)
			{
				case FILE :
					readFilePayload(peerSocket, extraPayloadLength);
					break;
				case FOLDER :
					readFolderPayload(peerSocket, extraPayloadLength);
					break;
				case JAR :
					readJarPayload(peerSocket, extraPayloadLength);
					break;
				default :
					break;
			}
		}
	}

	private void readFilePayload(PeerToPeerSocket peerSocket, long length) throws IOException
	{
		readFilePayload(peerSocket, peerSocket.readString(), length);
	}
	
	private void readFilePayload(PeerToPeerSocket peerSocket, String fileName, long length) throws IOException
	{
		WritableByteChannel channel = null;
		FileOutputStream fos = null;
		
		try
		{
			File file = new File(fileName);

			// absolute paths and action 1 use the given path; other relative paths go to a session temp file
			if (file.isAbsolute() || action == Action.UPLOAD)
			{
				extraPayload = file;
			}
			else
			{
				extraPayload = JDCUtils.createTempFile(conn.getSessionID(), fileName);
			}
			
			fos = new FileOutputStream(extraPayload);
			channel = fos.getChannel();
			peerSocket.readStream(channel, length);
		}
		finally
		{
			JDCUtils.closeNoThrow(channel);
			JDCUtils.closeNoThrow(fos);
		}
	}

	private void readFolderPayload(PeerToPeerSocket peerSocket, long length) throws IOException
	{
		extraPayloadPath = peerSocket.readString();
		
		// read the zipped folder into a temp file named after the command
		readFilePayload(peerSocket, commandID + ".zip", length);
		
		File targetFolder = new File(extraPayloadPath);
		
		if (!targetFolder.isAbsolute())
		{
			targetFolder = JDCUtils.createTempFile(conn.getSessionID(), extraPayloadPath);
		}
		
		File parentFile = targetFolder.getParentFile();
		parentFile.mkdirs();
		
		try
		{
			JDCUtils.unzipFile(extraPayload, targetFolder);
		}
		finally
		{
			extraPayload.delete();
			extraPayload = targetFolder;
		}
	}

	private void readJarPayload(PeerToPeerSocket peerSocket, long length) throws IOException
	{
		readFilePayload(peerSocket, length);			
	}

	@Override
	public String toString()
	{
		StringBuilder message = new StringBuilder(Action.getString(action));
		message.append(" (")
			.append(conn.getPeerHostName())
			.append(":")
			.append(conn.getPeerPort())
			.append("/")
			.append(conn.getSessionID())
			.append(")");
		
		if (result != null)
		{
			message.append("\r\n    RESULT ").append(result.toString());
		}
		
		return message.toString();
	}
	
	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	public Status getStatus()
	{
		return status;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}
	
	public byte[] getPayload()
	{
		return payload;
	}

	public String getPayloadAsString()
	{
		return JDCUtils.bytesToString(payload, "UTF-8");
	}
	
	public File getExtraPayload()
	{
		return extraPayload;
	}

	/**
	 * Indicates what kind of extra payload is returned by getExtraPayload() (file, folder or jar).
	 * 
	 * @return  the type of the extra payload
	 */
	public PayloadType getExtraPayloadType()
	{
		return extraPayloadType;
	}

	/**
	 * Set the extra payload to a local file.
	 */
	public void setExtraPayload(File extraPayload, String targetPath, PayloadType payloadType)
	{
		this.extraPayloadPath = targetPath;
		this.extraPayload = extraPayload;
		this.extraPayloadType = payloadType;
	}
	
	/**
	 * Set the extra payload via a channel.
	 */
	public void setExtraPayload(ReadableByteChannel readChannel, String fileName, PayloadType payloadType) throws IOException
	{
		extraPayload = JDCUtils.createTempFile(conn.getSessionID(), fileName);
		extraPayloadPath = fileName;
		extraPayloadType = payloadType;
		
		WritableByteChannel writeChannel = null;
		FileOutputStream fos = null;
		
		try
		{
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			fos = new FileOutputStream(extraPayload);
			writeChannel = fos.getChannel();
			
			for (long chunk = readChannel.read(buffer); chunk > 0; chunk = readChannel.read(buffer))
			{
				buffer.flip();
				writeChannel.write(buffer);
				buffer.clear();
			}
		}
		finally
		{
			JDCUtils.closeNoThrow(writeChannel);
			JDCUtils.closeNoThrow(fos);
		}
	}
	
	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Command command)
	{
		return commandID.compareTo(command.getCommandID());
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object command)
	{
		return command instanceof Command && commandID.equals(((Command)command).getCommandID());
	}
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return commandID.hashCode();
	}

	/**
	 * The sync token that can be used for wait/notify calls.
	 */
	public Object getSyncToken()
	{
		return syncToken;
	}
	
	/**
	 * Get the unique ID of the command (this is actually a UUID).
	 */
	public String getCommandID()
	{
		return commandID;
	}

	/**
	 * Set the action.
	 */
	public void setAction(int action)
	{
		this.action = action;
	}
	
	/**
	 * Get the action.
	 */
	public int getAction()
	{
		return action;
	}
	
	/**
	 * Get the result command.
	 */
	public Command getResult()
	{
		return result;
	}
	
	public void setResult(Command result)
	{
		this.result = result;
	}

	public long getThreadStartTime()
	{
		return threadStartTime;
	}

	public long getTimeout()
	{
		return timeout;
	}
	
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	public Thread getThread()
	{
		return thread;
	}

	public void setThread(Thread thread)
	{
		this.thread = thread;
		threadStartTime = System.currentTimeMillis();
	}
	
	public void fail(String errorMessage)
	{
		setStatus(Status.FAILED);
		setPayload(JDCUtils.stringToBytes(errorMessage, "UTF-8"));
	}
	
	/*
	 * Static Methods
	 */

	/**
	 * Read an existing command from a socket.
	 **/
	public static final Command read(PeerToPeerSocket socket, PeerToPeerConnection conn) throws IOException
	{
		Command command = new Command(null, conn);
		command.read(socket);
		return command;
	}

	/**
	 * Create a new command for the specified peer-to-peer connection.
	 */
	public static final Command create(int action, byte[] payload, PeerToPeerConnection conn, long timeout)
	{
		Command command = new Command(UUID.randomUUID().toString(), conn);
		command.setAction(action);
		command.setPayload(payload);
		command.setTimeout(timeout);
		
		return command;
	}

	/**
	 * Create a new command for the specified peer-to-peer connection.
	 */
	public static final Command create(int action, String payload, PeerToPeerConnection conn, long timeout)
	{
		byte[] payloadBytes = JDCUtils.stringToBytes(payload, "UTF-8");
		return create(action, payloadBytes, conn, timeout);		
	}
	
	/**
	 * Create a new command with no payload.
	 */
	public static final Command create(int action, PeerToPeerConnection conn, long timeout)
	{
		return create(action, (byte[])null, conn, timeout);
	}
	
	/**
	 * Create a command result for the specified request.
	 */
	public static final Command createResult(Command request, PeerToPeerConnection conn)
	{
		Command command = new Command(request.getCommandID(), conn);
		command.setAction(Action.RESULT);
		return command;
	}
}
