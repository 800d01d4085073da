/*
 * Wraps a pooled RoomSQLiteQuery; only long arguments bind here.
 */
package c.q;

import androidx.room.RoomSQLiteQuery;

/** Stand-in: androidx.room's pooled RoomSQLiteQuery under the short names. */
public final class j_2 {
    public final RoomSQLiteQuery q;

    private j_2(RoomSQLiteQuery query) {
        this.q = query;
    }

    public static j_2 a(String sql, int argCount) {
        return new j_2(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void a(int index, long value) {
        q.bindLong(index, value);
    }

    public void b() {
        q.release();
    }
}
