/*
 * Stub of an outside (obfuscated library) interface that QueryBase implements; it has no members.
 */
package v;

public interface c_2 {
}
