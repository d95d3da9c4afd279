package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ResultTypesTest {
    @Test
    public void lazyComputesOnce() {
        AtomicInteger calls = new AtomicInteger();
        Lazy lazy = new Lazy(() -> "v" + calls.incrementAndGet());
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.toString());
        assertEquals(1, calls.get());
    }

    @Test
    public void lazyRetriesAfterThrow() {
        AtomicInteger calls = new AtomicInteger();
        Lazy lazy = new Lazy(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first");
            }
            return null;
        });
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals(null, lazy.getValue());
        assertEquals(null, lazy.getValue());
        assertEquals(2, calls.get());
    }

    @Test
    public void pairAndFailureEquality() {
        assertEquals(new Pair(null, "b"), new Pair(null, "b"));
        assertEquals(new Pair(null, "b").hashCode(), new Pair(null, "b").hashCode());
        assertNotEquals(new Pair("a", "b"), new Pair("b", "a"));
        assertEquals("(a, null)", new Pair("a", null).toString());

        RuntimeException cause = new RuntimeException("x");
        assertEquals(new Failure(cause), new Failure(cause));
        assertNotEquals(new Failure(cause), new Failure(new RuntimeException("x")));
        assertThrows(NullPointerException.class, () -> new Failure(null));
    }
}
