/*
 * Holds a value computed on first access by a Kotlin Function0. The UNINITIALIZED marker in a
 * volatile field tells a computed value from a pending one, and the instance itself serves as the
 * lock.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class Lazy implements Serializable {
    public volatile Object _value;
    public Function0<?> initializer;
    public final Object lock;

    public Lazy(Function0<?> initializer) {
        this.initializer = initializer;
        this._value = UpdateHelper.UNINITIALIZED;
        this.lock = this;
    }

    // Double-checked initialization: the initializer runs once under the lock and is then released.
    public final Object getValue() {
        Object value;
        Object current = this._value;
        // On the fast path an already stored value is returned without locking. The volatile read
        // guarantees the value is seen fully set.
        if (current != UpdateHelper.UNINITIALIZED) {
            return current;
        }
        synchronized (this.lock) {
            value = this._value;
            // The re-check under the lock makes concurrent first callers run the initializer only
            // once. If it throws, the marker and the initializer remain, and a later call tries
            // again.
            if (value == UpdateHelper.UNINITIALIZED) {
                Function0<?> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                value = initializer.invoke();
                this._value = value;
                // Dropping the initializer frees whatever it captured.
                this.initializer = null;
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        // The value is printed only once computed, so toString never triggers the computation.
        if (this._value != UpdateHelper.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
