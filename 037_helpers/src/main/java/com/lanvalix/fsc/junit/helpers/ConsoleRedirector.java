package com.lanvalix.fsc.junit.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Redirects console output from a process to the System.out or System.err output streams
 */
public class ConsoleRedirector implements Runnable {

    private Process process = null;
    private Thread thread = null;
    /**
     * A private object used only as a monitor, so stop() can wake the polling thread without
     * sharing a lock with other code.
     */
    private Object waitToken = new Serializable() {
        private static final long serialVersionUID = 1L;
    };
    private boolean running = true;
    byte[] buffer = new byte[4096];

    public ConsoleRedirector(Process process) {
        this.process = process;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        InputStream is = process.getInputStream();
        InputStream err = process.getErrorStream();
        // Both streams are polled without blocking; when neither had bytes, the thread waits 50 ms
        // or until stop() notifies.
        while (running) {
            if ((pipeStream(is, System.out) + pipeStream(err, System.err))  == 0 ) {
                try {
                    synchronized (waitToken) {
                        waitToken.wait(50L);
                    }
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Starts up an individual thread to do the redirection.  If two starts occur it will duplicate output.
     */
    public void start() {
        // Each call starts another thread on the same streams; thread keeps only the latest one.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Shutdowns the redirection thread.
     */
    public void stop() {
        running = false;
        synchronized (waitToken) {
            waitToken.notify();
        }
        if (thread != null) {
            try {
                // Waits at most 30 seconds; after that stop() returns even if the thread is still
                // running.
                thread.join(30000L);
            } catch (InterruptedException ex) {
                // ignore interrupts
            }
        }
    }

    /**
     * Does the work of reading and printing the stream.
     * @param is The inputStream too pipe to the os
     * @param os The os to which the inputStream is to be piped
     * @return The number of bytes processed.
     */
    private int pipeStream(InputStream is, PrintStream os) {
        int avail = 0;
        try {
            // Only as many bytes as available() reports are read, so the call returns promptly
            // when nothing is pending.
            avail = is.available();
            int chunk;
            for (int consumed = 0; consumed < avail; consumed += chunk) {
                chunk = is.read(buffer, 0, Math.min(avail, buffer.length));
                os.write(buffer, 0, chunk);
            }
        } catch (IOException ex) {
            System.err.println("Failure piping inputstream from JBoss process");
            ex.printStackTrace();
        }

        // Returns the count from available(), 0 when nothing was pending or available() threw.
        return avail;
    }
}
