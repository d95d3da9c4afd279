/*
 * Stub of an outside (obfuscated library) interface that QueryBase implements; it has no members.
 */
package r;

public interface e_2 {
}
