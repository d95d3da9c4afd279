/*
 * Stub of an outside (obfuscated library) interface that QueryCache implements; it has no members.
 */
package v0;

public interface f_2 {
}
