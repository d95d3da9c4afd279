package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SqlQueryTest {
    // Records each bind as "index:type=value".
    static final class Program implements v.d_2 {
        final List<String> binds = new ArrayList<>();
        public void e(int index) { binds.add(index + ":null"); }
        public void g(int index, long value) { binds.add(index + ":long=" + value); }
        public void f(int index, double value) { binds.add(index + ":double=" + value); }
        public void d(int index, String value) { binds.add(index + ":string=" + value); }
        public void j(int index, byte[] value) { binds.add(index + ":blob=" + Arrays.toString(value)); }
        public void close() { }
    }

    @Before
    public void emptyPool() {
        SqlQuery.pool.clear();
    }

    @Test
    public void obtainBindCopyAndReleaseThroughPool() {
        SqlQuery query = SqlQuery.obtain(5, "SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=?");
        query.e(1);
        query.g(2, 42L);
        query.f(3, 1.5);
        query.d(4, "x");
        query.j(5, new byte[]{7});
        Program program = new Program();
        query.a(program);
        assertEquals(List.of("1:null", "2:long=42", "3:double=1.5", "4:string=x", "5:blob=[7]"), program.binds);
        assertEquals("SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=?", query.b());

        query.release();
        SqlQuery again = SqlQuery.obtain(2, "SELECT 1");
        assertSame(query, again);
        assertEquals("SELECT 1", again.b());
        assertEquals(2, again.argCount);
    }

    @Test
    public void obtainTakesSmallestLargeEnoughOrBuildsNew() {
        SqlQuery four = new SqlQuery(4);
        SqlQuery ten = new SqlQuery(10);
        four.release();
        ten.release();
        assertSame(ten, SqlQuery.obtain(6, "q"));
        assertEquals(1, SqlQuery.pool.size());
        SqlQuery fresh = SqlQuery.obtain(6, "q");
        assertNotSame(four, fresh);
        assertEquals(6, fresh.capacity);
    }

    @Test
    public void releaseKeepsPoolAtTenSmallest() {
        for (int capacity = 1; capacity <= 16; capacity++) {
            new SqlQuery(capacity).release();
        }
        assertEquals(10, SqlQuery.pool.size());
        assertEquals(10, (int) SqlQuery.pool.lastKey());
    }

    @Test
    public void nullArgumentStopsCopyAfterLowerIndices() {
        SqlQuery query = SqlQuery.obtain(3, "q");
        query.g(1, 1L);
        query.d(2, null);
        Program program = new Program();
        assertThrows(IllegalArgumentException.class, () -> query.a(program));
        assertEquals(List.of("1:long=1"), program.binds);
        assertThrows(IllegalStateException.class, () -> new SqlQuery(1).b());
    }
}
