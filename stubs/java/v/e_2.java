/*
 * Stub of the database library's query interface: b() gives the SQL, a(program) binds its
 * arguments onto a program.
 */
package v;

public interface e_2 {
    String b();

    void a(d_2 program);
}
