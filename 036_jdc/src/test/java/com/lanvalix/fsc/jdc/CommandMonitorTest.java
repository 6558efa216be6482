package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The command monitor reports the commands whose sender waits for a result longer than its timeout; a command sent
 * with a timeout of 0 (SlaveManager's shutdown invoke) waits for none and is never reported.
 */
public class CommandMonitorTest extends TestCase
{
    public void testOnlyCommandsThatWaitForAResultTimeOut() throws Exception
    {
        final List<Command> timedOut = Collections.synchronizedList(new ArrayList<Command>());
        CommandMonitor monitor = new CommandMonitor(new CommandMonitor.Callback()
        {
            public void notifyCommandTimedOut(Command command)
            {
                timedOut.add(command);
            }
        });
        monitor.start();
        try
        {
            Command noResult = Command.create(Action.INVOKE, (byte[]) null, null, 0);
            noResult.setThread(Thread.currentThread());
            monitor.addCommand(noResult);
            Command waitsForResult = Command.create(Action.INVOKE, (byte[]) null, null, 50);
            waitsForResult.setThread(Thread.currentThread());
            monitor.addCommand(waitsForResult);
            Thread.sleep(1000);
            assertEquals(Collections.singletonList(waitsForResult), timedOut);
        }
        finally
        {
            monitor.stop();
        }
    }
}
