/*
 * Runs the listener process under the Tanuki Java Service Wrapper. main hands an instance to
 * WrapperManager, whose start callback launches a "Listener" thread that executes run(). That
 * thread configures log4j and registers a shutdown hook. It then starts a ListenerService and a
 * BroadcastService fed with the listener's host and port, and stays alive until interrupted. stop
 * interrupts that thread and polls until run's finally block clears mainThread, which happens
 * after both services are stopped and just before System.exit.
 */
package com.lanvalix.fsc.jdc;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class ListenerBootStrap implements WrapperListener, Runnable
{
    private final static Logger logger = Logger.getLogger(ListenerBootStrap.class);

    /**
     * Set by the worker thread in run and cleared in its finally block; stop polls it to learn
     * when cleanup has finished.
     */
    private Thread mainThread = null;

    public Integer start(String[] args)
    {
        boolean started = false;
        
        try
        {
            new Thread(this, "Listener").start();
            started = true;
        }
        catch(Throwable ex)
        {
            WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_FATAL, "Unable to start Listener as service: " + ex.getMessage());
        }
        
        // Null tells the wrapper that start succeeded; 1 is returned as the exit code when the
        // thread could not be created.
        return started ? null : new Integer(1);
    }

    public int stop(int code)
    {
        if (mainThread != null)
        {
            logger.info("Shutting down Listener with code " + code);
            mainThread.interrupt();
            // Waits in one-second steps and returns only after run's finally block has set
            // mainThread to null.
            while (mainThread != null)
            {
                JDCUtils.sleep(1000);
            }
        }
        return code;
    }

    public void run()
    {
        DOMConfigurator.configureAndWatch("./log4j.xml");
        // Recorded so stop can interrupt this thread; a stop arriving before this line sees null
        // and returns at once.
        mainThread = Thread.currentThread();

        ListenerService listenerService = null;
        BroadcastService broadcastService = null;
        int result = 0;

        try
        {
            // Register a shutdown hook for Ctrl-Break situations.
            Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
            logger.info("[Ctrl-Break] will stop this Listener process...");
            
            listenerService = new ListenerService();
            listenerService.start();

            // listenerService.start() returns only after its thread has bound the socket or given
            // up, so the listen port read here is already chosen.
            broadcastService = new BroadcastService(listenerService, listenerService.getHostName(), listenerService.getListenPort());
            broadcastService.start();

            // Keeps this thread inside the try while the services work; stop interrupts it to
            // reach the finally block.
            JDCUtils.sleep(Long.MAX_VALUE);
        }
        catch(Exception ex)
        {
            logger.error("Failed to start listener", ex);
            result = 1;
        }
        finally
        {
          // Broadcasting is stopped before the listener, the reverse of the start order.
          if (broadcastService != null)
          {
            broadcastService.stop();
          }
          if (listenerService != null)
          {
            listenerService.stop();
          }
          mainThread = null;
            // Exits the JVM with 1 if startup threw, otherwise with 0.
            System.exit(result);
        }
    }

    public void controlEvent(int event)
    {
        logger.debug("Stop request detected");
        // A logoff event while running as a service is ignored, so the process survives the user
        // logging off; every other control event stops the wrapper with code 0.
        if ((event == WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT) && (WrapperManager.isLaunchedAsService()))
        {
            // Ignore
        }
        else
        {
            WrapperManager.stop(0);
        }
    }

    /**
     * JVM shutdown hook that calls stop(0) so the worker thread can shut down both services before
     * the JVM ends.
     */
    public static class ShutdownHook extends Thread
    {
        ListenerBootStrap service = null;

        ShutdownHook(ListenerBootStrap service)
        {
            this.service = service;
        }

        public void run()
        {
            logger.info("BootStrap received a [Ctrl-Break] --- initiating shutdown...");
            service.stop(0);
        }
    }

    public static void main(String[] args)
    {
      WrapperManager.start(new ListenerBootStrap(), args);
    }
}
