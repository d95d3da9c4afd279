/*
 * Wraps a non-null Throwable as a serializable failure value whose equality and hash follow the
 * wrapped exception.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        // A null exception is rejected here with an exception, so hashCode can call the field
        // without a check.
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object other) {
        // Unless the Throwable subclass overrides equals, two failures are equal only when they
        // hold the same exception object.
        if (!(other instanceof Failure) || !Intrinsics.areEqual(this.exception, ((Failure) other).exception)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
