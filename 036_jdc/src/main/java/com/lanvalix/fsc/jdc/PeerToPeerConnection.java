package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;
import com.lanvalix.fsc.jdc.constants.PayloadType;
import com.lanvalix.fsc.jdc.constants.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.ClosedChannelException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.lf5.LogLevel;

public class PeerToPeerConnection implements Closeable, CommandMonitor.Callback, CommandHandler {
    Logger logger = Logger.getLogger(PeerToPeerConnection.class);
    final static long DEFAULT_INVOKE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);
    private PeerToPeerSocket peerSocket = null;
    private ClassLoader classloader = null;
    private Object writeToken = null;
    private String characterSet = "UTF-8";
    private boolean closed = false;
    private Callback callback;
    private String peerHostName = "";
    private int peerPort = 0;
    private String sessionID = "";
    private boolean sessionOwner = false;
    private MulticastFileDownload multicastDownload = null;
    private CommandMonitor commandMonitor = null;
    private Map<Integer, CommandHandler> handlers = null;
    private Status connectStatus;
    private String errorMessage;

    public interface Callback {
        void notifyPeerReady();

        void notifyConnectionClosed();
    }

    public PeerToPeerConnection(PeerToPeerSocket socket) throws IOException {
        this(socket, null);
    }

    public PeerToPeerConnection(PeerToPeerSocket socket, String sessionID) throws IOException {
        commandMonitor = new CommandMonitor(this);
        handlers = new HashMap<>();
        writeToken = new Serializable() {
            private static final long serialVersionUID = 1L;
        };

        sessionOwner = (sessionID != null);
        peerHostName = socket.getPeerHostAddress();
        peerPort = socket.getPeerPort();
        this.sessionID = sessionID;
        this.closed = false;
        this.peerSocket = socket;

        // If this is the server side, then immediately send the session id
        logger.debug("PeerToPeerConnection() Using address " + peerSocket.getPeerHostAddress() + ":" + peerPort + " for session " + sessionID);

        if (sessionOwner) {
            peerSocket.writeString(sessionID);
            peerSocket.writeInt(Status.OK.ordinal());
            peerSocket.flushWrites();
        } else {
            // We have to read in the session ID
            this.sessionID = peerSocket.readString();

            int statusInt = peerSocket.readInt();

            if (statusInt <= 0 || statusInt >= Status.values().length)
                throw new IOException("Unknown Status: " + statusInt);

            connectStatus = Status.values()[statusInt];

            if (connectStatus != Status.OK && connectStatus != Status.EXITED)
                errorMessage = peerSocket.readString();
        }

        registerPeerToPeerHandler(this, Action.DOWNLOAD, Action.UPLOAD, Action.PREPARE_UPLOAD_MULTICAST, Action.COMPLETE_UPLOAD_MULTICAST, Action.LOG, Action.READY, Action.RESULT);

        start();
    }

    private void start() {
        commandMonitor.start();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PeerToPeerConnection.this.run();
            }
        };

        new Thread(runnable, sessionOwner ? "Client" : "").start();
    }

    /**
     * This method waits for a message to come from the peer and then processes
     * it.
     */
    private void run() {
        NDC.push(peerHostName + ":" + peerPort + "/" + sessionID);

        while (!closed) {
            try {
                drainStreamUtilBeginMarker();

                Command cmd = Command.read(peerSocket, this);

                RequestPayloadHandler handler = new RequestPayloadHandler(this, cmd, classloader);
                new Thread(handler, "Incoming Request").start();
            } catch (ClosedChannelException ex) {
                // This just means we shutdown
            } catch (IOException ex) {
                if (peerSocket != null) {
                    if (!peerSocket.isClosed() && !(ex instanceof EOFException) && ex.getMessage() != null &&
                            !ex.getMessage().startsWith("An established connection was aborted by the software in your host machine") &&
                            !ex.getMessage().startsWith("An existing connection was forcibly closed by the remote host") &&
                            !ex.getMessage().startsWith("Connection reset by peer") &&
                            !ex.getMessage().startsWith("Connection aborted by peer"))
                        logger.error("Failed to receive command package", ex);
                    else {
                        logger.warn("The peer has closed the socket.  Closing connection");
                        close();
                    }
                }
            }
        }
    }

    private void performIncomingRequest(Command request) {
        try {
            String commandID = request.getCommandID();
            if (commandID != null) {
                // Action 5 is the result of a command we sent
                if (request.getAction() == Action.RESULT) {
                    Command cmd = commandMonitor.getCommand(commandID);

                    if (cmd == null) {
                        logger.warn("Thread abandoned command '" + commandID + "' before read was completed.  Throwing result out.");
                    } else {
                        Object syncCmdToken = cmd.getSyncToken();
                        synchronized (syncCmdToken) {
                            cmd.setResult(request);
                            syncCmdToken.notify();
                        }
                    }
                } else {
                    try {
                        // Request from peer
                        Command result = null;

                        // register new command
                        commandMonitor.addCommand(request);

                        int action = request.getAction();
                        CommandHandler handler = getPeerToPeerHandler(action);

                        // if no handler do default process
                        if (handler != null) {
                            result = handler.handleCommand(request);
                        } else {
                            result = Command.createResult(request, this);
                            result.fail("No handler for command " + request.toString());
                        }
                        synchronized (writeToken) {
                            result.write(peerSocket);
                        }
                    } finally {
                        commandMonitor.removeCommand(request.getCommandID());
                    }
                }
            }
        } catch (ClosedChannelException ex) {
            // This just means we shutdown
        } catch (IOException ex) {
            logger.error("Failed to read incoming command request. " + request.toString(), ex);
        } catch (Throwable th) {
            logger.error("Unexpected error while processing an incoming request", th);
        }
    }

    public void registerPeerToPeerHandler(CommandHandler handler, int... actions) throws IllegalArgumentException {
        synchronized (handlers) {
            for (int i = 0; i < actions.length; i++) {
                Integer key = new Integer(actions[i]);
                CommandHandler foundHandler = handlers.get(key);
                if (foundHandler != null)
                    throw new IllegalArgumentException("Action " + key.toString() + " is already registered to handler " + foundHandler.getClass().getName());

                handlers.put(key, handler);
            }
        }
    }

    private CommandHandler getPeerToPeerHandler(int action) {
        CommandHandler handler = null;

        synchronized (handlers) {
            handler = handlers.get(new Integer(action));
        }

        return handler;
    }

    public void uploadFile(File file, String relativePath, long timeout) throws RemoteException {
        Command cmd = Command.create(Action.UPLOAD, relativePath, this, timeout);
        cmd.setExtraPayload(file, relativePath, PayloadType.FILE);

        sendCommand(cmd);
    }

    public void download(String localPath, String remotePath, long timeout) throws RemoteException, FileNotFoundException {
        String payload = remotePath + "|" + localPath;
        Command cmd = Command.create(Action.DOWNLOAD, payload, this, timeout);

        Command result = sendCommand(cmd);
        if (result.getStatus() == Status.FILE_NOT_FOUND) {
            throw new FileNotFoundException("File or Folder '" + remotePath + "' not found.");
        }
    }

    public void prepareMulticastUpload(MulticastFileUpload upload, String relativePath, long expectedLength, long timeout) throws RemoteException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(upload.getTransferID());
            oos.writeInt(upload.getNextReceiverID());
            oos.writeObject(relativePath);
            oos.writeLong(expectedLength);
            oos.flush();
        } catch (IOException ex) {
            throw new RemoteException("Failed to serialize multicast file upload information", ex);
        }

        Command request = Command.create(Action.PREPARE_UPLOAD_MULTICAST, bos.toByteArray(), this, timeout);
        sendCommand(request);
    }

    public boolean completeMulticastUpload() throws RemoteException {
        Command request = Command.create(Action.COMPLETE_UPLOAD_MULTICAST, new byte[0], this, DEFAULT_INVOKE_TIMEOUT);

        Command result = sendCommand(request);
        return Boolean.parseBoolean(result.getPayloadAsString());
    }

    public Object remoteInvoke(String methodName, Class[] classes, Object[] objects, long timeout) throws RemoteException {
        Object obj = null;

        try {
            byte[] payload = JDCUtils.serializeMethodCall(methodName, classes, objects);
            Command cmd = Command.create(Action.INVOKE, payload, this, timeout);

            Command result = sendCommand(cmd);

            if (timeout > 0 && result.getStatus() == Status.OK)
                obj = JDCUtils.deserializeObject(result.getPayload());
        } catch (RemoteException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new RemoteException("Failed to serialize parameter data for remote invocation.", ex);
        }

        return obj;
    }

    public void notifyReady() throws RemoteException {
        Command cmd = Command.create(Action.READY, (byte[]) null, this, DEFAULT_INVOKE_TIMEOUT);
        sendCommand(cmd);
    }

    public void sendLogMessage(String message, LogLevel logLevel) throws RemoteException {
        String payload = JDCUtils.serializeLogLevel(logLevel) + message;
        Command cmd = Command.create(Action.LOG, payload, this, DEFAULT_INVOKE_TIMEOUT);
        sendCommand(cmd);
    }

    public Command sendCommand(Command cmd) throws RemoteException {
        Command result = null;
        String commandID = cmd.getCommandID();

        try {
            cmd.setThread(Thread.currentThread());
            commandMonitor.addCommand(cmd);

            // Send command
            synchronized (writeToken) {
                cmd.write(peerSocket);
            }

            long timeout = cmd.getTimeout();
            if (timeout > 0) {
                Object syncCmdToken = cmd.getSyncToken();
                synchronized (syncCmdToken) {
                    // Wait for result to come in
                    if (cmd.getResult() == null)
                        try {
                            syncCmdToken.wait(timeout);
                            if (cmd.getResult() == null) {
                                String message = "timed out waiting for result from command " + cmd.toString();
                                throw new RemoteException(message, new TimeoutException(message));
                            }
                        } catch (InterruptedException ex) {
                            String message = "Interrupted while attempting to execute command " + cmd.toString();
                            throw new RemoteException(message, new TimeoutException(message));
                        }
                    result = cmd.getResult();
                }

                if (result.getStatus() == Status.FAILED) {
                    String errorMessage = null;
                    errorMessage = JDCUtils.bytesToString(result.getPayload(), characterSet);
                    throw new RemoteException("Failed to perform command " + cmd.toString() + ".\r\n " + errorMessage);
                } else if (result.getStatus() == Status.EXCEPTION) {
                    throw new RemoteException("Exception thrown from peer", (Throwable) JDCUtils.deserializeObject(result.getPayload()));
                }
            }
        } catch (RemoteException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new RemoteException("Communication failure with peer " + getPeerInfo(), ex);
        } finally {
            commandMonitor.removeCommand(commandID);
        }

        return cmd.getResult();
    }

    @Override
    public Command handleCommand(Command request) {
        Command result = null;

        switch (request.getAction()) {
            case Action.READY:
                result = performNotifyReady(request);
                break;

            case Action.UPLOAD:
                result = performUploadRequest(request);
                break;

            case Action.DOWNLOAD:
                result = performDownloadRequest(request);
                break;

            case Action.PREPARE_UPLOAD_MULTICAST:
                result = performPrepareUploadMulticastRequest(request);
                break;

            case Action.COMPLETE_UPLOAD_MULTICAST:
                result = performCompleteUploadMulticastRequest(request);
                break;

            case Action.LOG:
                result = performLogMessageRequest(request);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * A user requested local file to be uploaded to the remote machine.  So
     * basically we just need to acknowledge the command.
     *
     * @param request - request command
     * @return result to return to caller.
     */
    private Command performUploadRequest(Command request) {
        Command result = Command.createResult(request, this);
        if (request.getExtraPayload() != null) {
            result.setStatus(Status.OK);
        } else {
            result.fail("Failed to perform file upload from peer.  CMD: " + request.toString());
        }
        return result;
    }

    /**
     * A request was made to download a file/folder from the remote machine.  A
     * folder is zipped to a temporary file before it is attached to the result.
     *
     * @param request - request command
     * @return result to return to caller.
     */
    private Command performDownloadRequest(Command request) {
        Command result = Command.createResult(request, this);
        String payload = request.getPayloadAsString();
        String[] paths = payload.split("\\|");

        if (paths.length != 2) {
        	result.fail("Could not split payload '" + payload + "' into source " + "and target paths.  CMD: " + request.toString() + "\r\n");
        } else {
            File file = new File(paths[0]);
            if (!file.exists()) {
                result.setStatus(Status.FILE_NOT_FOUND);
            } else if (file.isDirectory()) {
                try {
                    File zipFile = JDCUtils.createTempFile(sessionID, request.getCommandID() + ".zip");
                    JDCUtils.zipFolder(file, zipFile);
                    result.setExtraPayload(zipFile, paths[1], PayloadType.FOLDER);
                    result.setStatus(Status.OK);
                } catch (IOException ex) {
                    result.setStatus(Status.EXCEPTION);
                    result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
                }
            } else {
                // We just have a single file to transfer.
                result.setExtraPayload(file, paths[1], PayloadType.FILE);
                result.setStatus(Status.OK);
            }
        }

        return result;
    }

    /**
     * Get a multicast upload ready on this end so that files can be sent as a multicast.
     * The calling machine must provide the number of expected bytes so that the receiver
     * has clear indication that all data has been received.
     */
    private Command performPrepareUploadMulticastRequest(Command request) {
        Command result = Command.createResult(request, this);

        try {
            if (multicastDownload != null) {
                result.fail("Only one multicast file transfer can be prepared at a time");
            } else {
                RemoteObjectInputStream ois = new RemoteObjectInputStream(new ByteArrayInputStream(request.getPayload()));
                String transferID = (String) ois.readObject();
                int receiverID = ois.readInt();
                String relativePath = (String) ois.readObject();
                long expectedLength = ois.readLong();

                File file = new File(relativePath);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }

                multicastDownload = new MulticastFileDownload(transferID, receiverID, new File(relativePath), expectedLength);
                new Thread(multicastDownload, "Multicast File Download").start();
                result.setStatus(Status.OK);
            }
        } catch (Exception ex) {
            result.setStatus(Status.EXCEPTION);
            result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
        }

        return result;
    }

    /**
     * Complete the multicast upload request.  The result payload tells the caller
     * whether the transfer completed.
     */
    private Command performCompleteUploadMulticastRequest(Command request) {
        Command result = Command.createResult(request, this);

        try {
            if (multicastDownload == null) {
                result.fail("No multicast file transfer has been started");
            } else {
                multicastDownload.finalizeTransfer();
                result.setStatus(Status.OK);
                result.setPayload(String.valueOf(multicastDownload.isTransferComplete()).getBytes());
                multicastDownload = null;
            }
        } catch (Exception ex) {
            result.setStatus(Status.EXCEPTION);
            result.setPayload(JDCUtils.serializeObjectNoThrow(ex));
        }

        return result;
    }

    private Command performNotifyReady(Command request) {
        Command result = Command.createResult(request, this);

        if (callback != null)
            callback.notifyPeerReady();

        result.setStatus(Status.OK);
        return result;
    }

    private Command performLogMessageRequest(Command request) {
        Command result = Command.createResult(request, this);

        String payload = request.getPayloadAsString();
        if (payload.length() > 1) {
            // The first character is the log level
            LogLevel logLevel = JDCUtils.deserializeLogLevel(payload.charAt(0));
            String message = "Remote log from peer " + getPeerInfo() + "\r\n" + payload.substring(1);
            JDCUtils.logMessage(logger, message, logLevel);
        }

        result.setStatus(Status.OK);
        return result;
    }

    private void drainStreamUtilBeginMarker() throws IOException {
        String streamMarker = "MARKER14038";
        int discardedCount = 0;

        StringBuffer compareBuffer = new StringBuffer();
        boolean found = false;

        while (!found && !closed) {
            int ch = peerSocket.read();
            compareBuffer.append((char) ch);

            if (compareBuffer.length() > streamMarker.length()) {
                compareBuffer.deleteCharAt(0);
                discardedCount++;
            }

            if (compareBuffer.length() == streamMarker.length())
                found = compareBuffer.toString().equals(streamMarker);
        }

        if (discardedCount > 0)
            logger.warn("Discarding " + discardedCount + " unknown bytes from the socket");
    }

    @Override
    public void notifyCommandTimedOut(Command command) {
        StringBuilder message = new StringBuilder();

        synchronized (command.getSyncToken()) {
            message.append("Command " + command.toString() + "has timed out.\r\n");

            Thread thread = command.getThread();

            if (thread != null) {
                message.append("Thread stack as follows...\r\n");
                message.append(JDCUtils.stackTraceToString(thread.getStackTrace()));
            }
        }

        logger.error(message);

        if (!sessionOwner)
            try {
                sendLogMessage(message.toString(), LogLevel.ERROR);
            } catch (RemoteException ex) {
                logger.error("Failed to send timeout message to peer.", ex);
            }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;

            if (peerSocket != null && !peerSocket.isClosed())
                JDCUtils.closeNoThrow(peerSocket);

            if (commandMonitor != null)
                commandMonitor.stop();

            if (callback != null)
                callback.notifyConnectionClosed();

            if (multicastDownload != null)
                multicastDownload.close();
        }
    }

    private String getPeerInfo() {
        return peerHostName + ":" + peerPort + "/" + sessionID + " " + JDCUtils.getAdditionalHostInfo(peerHostName);
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getPeerHostName() {
        return peerHostName;
    }

    public int getPeerPort() {
        return peerPort;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setContextClassloader(ClassLoader classloader) {
        this.classloader = classloader;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Status getStatusAtConnectTime() {
        return connectStatus;
    }

    @Override
    protected void finalize() {
        if (!closed) {
            logger.warn("Close not properly invoked.  Closing as part of finalize");
            close();
        }
    }

    private final static class RequestPayloadHandler implements Runnable {
        private PeerToPeerConnection conn = null;
        private Command cmd = null;
        private ClassLoader classLoader = null;

        public RequestPayloadHandler(PeerToPeerConnection conn, Command cmd, ClassLoader classLoader) {
            this.conn = conn;
            this.cmd = cmd;
            this.classLoader = classLoader;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            thread.setContextClassLoader(classLoader);
            cmd.setThread(thread);
            conn.performIncomingRequest(cmd);
        }
    }
}
