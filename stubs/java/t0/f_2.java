/*
 * Stub of the Kotlin collection helper the work library uses: C(set) gives a read-only copy.
 */
package t0;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class f_2 {
    public static Set C(Set set) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }
}
