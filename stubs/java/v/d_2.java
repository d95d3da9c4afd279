/*
 * Stub of the database library's program that takes positional arguments: e binds null, g a long,
 * f a double, d a string and j a blob.
 */
package v;

import java.io.Closeable;

public interface d_2 extends Closeable {
    void e(int index);

    void g(int index, long value);

    void f(int index, double value);

    void d(int index, String value);

    void j(int index, byte[] value);
}
