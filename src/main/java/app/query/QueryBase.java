/*
 * Abstract type joining v.c_2 and r.e_2; it adds no members.
 */
package app.query;

public abstract class QueryBase implements v.c_2, r.e_2 {
}
