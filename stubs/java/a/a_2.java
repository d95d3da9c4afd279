/*
 * Stub of the Kotlin collection helper the work library uses: l(element) gives a one-element list.
 */
package a;

import java.util.Collections;
import java.util.List;

public final class a_2 {
    public static List l(Object element) {
        return Collections.singletonList(element);
    }
}
