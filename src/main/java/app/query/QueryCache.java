/*
 * Abstract type giving implementors one shared static e0.a_2, built with 7.
 */
package app.query;

public abstract class QueryCache implements v0.f_2 {
    public static final e0.a_2 cache = new e0.a_2(7);
}
