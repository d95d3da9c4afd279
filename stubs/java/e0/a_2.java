/*
 * Stub of an outside (obfuscated library) type that QueryCache builds with a size.
 */
package e0;

public final class a_2 {
    public a_2(int size) {
    }
}
