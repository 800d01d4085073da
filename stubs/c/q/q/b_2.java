/*
 * Forwards to DBUtil after unwrapping the short-named types.
 */
package c.q.q;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.DBUtil;

/** Stand-in: androidx.room's DBUtil under its short names. */
public final class b_2 {
    private b_2() {
    }

    public static Cursor a(c.q.h_2 database, c.q.j_2 query, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(database, query.q, maybeCopy, signal);
    }

    public static void a(c.s.a.b_2 db) {
        DBUtil.dropFtsSyncTriggers(((c.s.a.g.a) db).g);
    }
}
