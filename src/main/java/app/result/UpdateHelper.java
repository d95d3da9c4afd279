/*
 * Holds the UNINITIALIZED marker that Lazy keeps in its value field until the initializer has run.
 */
package app.result;

public final class UpdateHelper {
    public static final UpdateHelper UNINITIALIZED = new UpdateHelper();
}
