/*
 * A task that rules act on through Rule.apply.
 */
package app.tasks;

public interface BackgroundTask {
}
