/*
 * Pooled holder for a SQL string and its positional arguments. obtain takes an instance from a
 * shared pool or builds one, the bind methods record each argument's type code and value at its
 * index, a copies them onto another binder of the same interface, and release puts the instance
 * back. The pool is a static TreeMap keyed by capacity and guarded by synchronizing on the map
 * itself. After release the caller must stop using the instance, because obtain may hand it out
 * again with a new query.
 */
package app.query;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class SqlQuery implements v.e_2, v.d_2 {
    /**
     * Shared across threads; every read and write happens inside a synchronized block on this map.
     */
    public static final TreeMap<Integer, SqlQuery> pool = new TreeMap<>();
    /**
     * Largest bind index this instance can hold, and the key under which release pools it.
     */
    public final int capacity;
    public volatile String query;
    /**
     * Number of arguments a copies, set by obtain; a reused instance can have argCount below its
     * capacity.
     */
    public int argCount;
    public final int[] bindTypes;
    public final long[] longArgs;
    public final double[] doubleArgs;
    public final String[] stringArgs;
    public final byte[][] blobArgs;

    /**
     * Arrays get capacity + 1 slots because a reads indices 1 through argCount, so slot 0 is not
     * read there.
     */
    public SqlQuery(int capacity) {
        this.capacity = capacity;
        int length = capacity + 1;
        this.bindTypes = new int[length];
        this.longArgs = new long[length];
        this.doubleArgs = new double[length];
        this.stringArgs = new String[length];
        this.blobArgs = new byte[length][];
    }

    public static final SqlQuery obtain(int argCount, String query) {
        synchronized (pool) {
            // ceilingEntry picks the smallest pooled capacity that is at least argCount: with
            // capacities 4 and 10 pooled, a request for 6 gets the 10 and the 4 stays.
            Map.Entry<Integer, SqlQuery> treeEntry = pool.ceilingEntry(argCount);
            if (treeEntry != null) {
                // Removing the entry before returning keeps two callers from receiving the same
                // instance.
                pool.remove(treeEntry.getKey());
                SqlQuery pooled = treeEntry.getValue();
                pooled.query = query;
                pooled.argCount = argCount;
                return pooled;
            }
        }
        // When the pool has nothing large enough, the new instance's capacity equals argCount
        // exactly.
        SqlQuery newQuery = new SqlQuery(argCount);
        newQuery.query = query;
        newQuery.argCount = argCount;
        return newQuery;
    }

    // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob
    @Override
    public final void j(int i, byte[] value) {
        // The index must lie within 0 to capacity, or the array store throws
        // ArrayIndexOutOfBoundsException; a null value is stored here and only fails later, in a.
        this.bindTypes[i] = 5;
        this.blobArgs[i] = value;
    }

    @Override
    public final void f(int i, double value) {
        this.bindTypes[i] = 3;
        this.doubleArgs[i] = value;
    }

    @Override
    public final void g(int i, long value) {
        this.bindTypes[i] = 2;
        this.longArgs[i] = value;
    }

    @Override
    public final void e(int i) {
        // Only the type code changes; a reads no value array for code 1.
        this.bindTypes[i] = 1;
    }

    @Override
    public final void d(int i, String value) {
        this.bindTypes[i] = 4;
        this.stringArgs[i] = value;
    }

    /**
     * Has no effect; an instance goes back to the pool only through release.
     */
    @Override
    public final void close() {
    }

    // Copies every bound argument, by its type code, onto the given program
    @Override
    public final void a(v.d_2 program) {
        int count = this.argCount;
        // With argCount of 0 or less nothing is copied.
        if (1 <= count) {
            int index = 1;
            while (true) {
                int type = this.bindTypes[index];
                if (type != 1) {
                    if (type != 2) {
                        if (type != 3) {
                            if (type != 4) {
                                // A slot never bound on a fresh instance keeps code 0, and any
                                // code outside 1 to 5 matches no branch, so that index is skipped
                                // without error.
                                if (type == 5) {
                                    byte[] blob = this.blobArgs[index];
                                    if (blob == null) {
                                        // A null string or blob throws here, after lower indices
                                        // were already copied onto program.
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    program.j(index, blob);
                                }
                            } else {
                                String string = this.stringArgs[index];
                                if (string == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                program.d(index, string);
                            }
                        } else {
                            program.f(index, this.doubleArgs[index]);
                        }
                    } else {
                        program.g(index, this.longArgs[index]);
                    }
                } else {
                    program.e(index);
                }
                // Example: argCount 2 with codes 2 and 4 calls program.g(1, longArgs[1]), then
                // program.d(2, stringArgs[2]), then returns.
                if (index == count) {
                    return;
                }
                index++;
            }
        }
    }

    /**
     * Returns the query set by obtain, and throws IllegalStateException while it is still null, as
     * on an instance made directly with the constructor.
     */
    @Override
    public final String b() {
        String sql = this.query;
        if (sql != null) {
            return sql;
        }
        throw new IllegalStateException("Required value was null.");
    }

    public final void release() {
        synchronized (pool) {
            // put replaces any pooled instance with the same capacity, so at most one instance per
            // capacity is kept.
            pool.put(this.capacity, this);
            // Once the pool grows past 15 entries, drop the largest ones down to 10
            if (pool.size() > 15) {
                // Example: 16 entries give an excess of 6; the descending iterator removes the six
                // largest capacities, possibly including this instance, leaving 10.
                int excess = pool.size() - 10;
                Iterator<Integer> it = pool.descendingKeySet().iterator();
                int remaining = excess;
                while (true) {
                    int next = remaining - 1;
                    if (remaining <= 0) {
                        break;
                    }
                    it.next();
                    it.remove();
                    remaining = next;
                }
            }
        }
    }
}
