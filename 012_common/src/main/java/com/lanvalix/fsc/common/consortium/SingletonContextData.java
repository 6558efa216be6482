package com.lanvalix.fsc.common.consortium;

/**
 * Interface that should be implemented by Classes that are to stored in
 * {@link ContextSingleton}.
 */
public interface SingletonContextData {
}
