package com.lanvalix.fsc.destiny.util.consortium;

import java.util.HashSet;
import java.util.Set;

/**
 * The consortium members' contexts (database names) whose keyword indexes this server's Lucene
 * searches take part in. A member is attached when it is added and detached when it is removed.
 */
public final class LuceneConversationHelper {
    private static final Set<String> attachedContexts = new HashSet<String>();

    private LuceneConversationHelper() {
    }

    public static void attachContextToLucene(String contextName) {
        synchronized (attachedContexts) {
            attachedContexts.add(contextName);
        }
    }

    public static void detachContextFromLucene(String contextName) {
        synchronized (attachedContexts) {
            attachedContexts.remove(contextName);
        }
    }
}
