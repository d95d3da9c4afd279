/*
 * An unchecked NullPointerException subtype that adds no fields or methods.
 */
package app.result;

public final class NullValueException extends NullPointerException {
}
