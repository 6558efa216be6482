// Stand-in for openadk.library.ADKException of the OpenADK Java SIF SDK, which is not on Maven Central.
package openadk.library;

/**
 * Thrown by the SIF agent toolkit.
 */
public class ADKException extends Exception {
}
