// Stand-in for openadk.library.Zone of the OpenADK Java SIF SDK, which is not on Maven Central.
package openadk.library;

/**
 * A SIF zone that an agent connects to.
 */
public interface Zone {
}
