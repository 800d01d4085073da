/*
 * Lends and takes back Room's shared statement, wrapped.
 */
package c.q;

import androidx.room.SharedSQLiteStatement;

/** Stand-in: androidx.room's SharedSQLiteStatement under the short names. */
public abstract class n extends SharedSQLiteStatement {
    public n(h_2 database) {
        super(database);
    }

    public abstract String c();

    @Override
    protected String createQuery() {
        return c();
    }

    public c.s.a.f_2 a() {
        return new c.s.a.f_2(acquire());
    }

    public void a(c.s.a.f_2 statement) {
        release(statement.s);
    }
}
