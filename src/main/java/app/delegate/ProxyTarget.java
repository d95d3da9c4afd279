/*
 * Marks an object that a ProxyInvocationHandler forwards proxied calls to; the object also
 * implements the proxied interface.
 */
package app.delegate;

public interface ProxyTarget {
}
