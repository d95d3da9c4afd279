/*
 * Base for rules that act on a BackgroundTask, each carrying fixed weight and order values.
 */
package app.rules;

import app.tasks.BackgroundTask;

public abstract class Rule {

    public final int weight;
    public final int order;

    public abstract void apply(BackgroundTask backgroundTask);

    public Rule(int weight, int order) {
        this.weight = weight;
        this.order = order;
    }
}
