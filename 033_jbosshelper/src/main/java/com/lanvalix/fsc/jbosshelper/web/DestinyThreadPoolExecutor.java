package com.lanvalix.fsc.jbosshelper.web;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.apache.catalina.core.StandardThreadExecutor;

public class DestinyThreadPoolExecutor
        extends StandardThreadExecutor {
    @Override
    public void execute(Runnable command) {
        super.execute(new WrappedProcessor(command));
    }

    // Records when the task was handed to the pool and exposes that time to the worker thread while it runs.
    private static final class WrappedProcessor
            implements Runnable {
        private Runnable runnable;
        private long requestTime;

        public WrappedProcessor(Runnable runnable) {
            this.runnable = runnable;
            // Taken at hand-off, before super.execute, so the time includes any wait for a free
            // worker.
            requestTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            UserContext.putMyTransientObject("HTTP_REQUEST_START_TIME", new Long(requestTime));

            try {
                runnable.run();
            } finally {
                // Workers are reused, so clear it even if the task throws, or the next task sees a
                // stale time.
                UserContext.putMyTransientObject("HTTP_REQUEST_START_TIME", null);
            }
        }
    }
}
