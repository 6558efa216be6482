// Stand-in for openadk.library.EventAction of the OpenADK Java SIF SDK, which is not on Maven Central.
package openadk.library;

/**
 * The action of a SIF event: an object was added, changed or deleted.
 */
public enum EventAction {
    ADD, CHANGE, DELETE
}
