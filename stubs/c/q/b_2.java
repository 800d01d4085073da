/*
 * Routes Room's insertion-adapter hooks to the abstract short-named query and bind methods.
 */
package c.q;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Stand-in: androidx.room's EntityInsertionAdapter under the short names. */
public abstract class b_2<T> extends EntityInsertionAdapter<T> {
    public b_2(h_2 database) {
        super(database);
    }

    public abstract String c();

    public abstract void a(c.s.a.f_2 statement, T entity);

    @Override
    protected String createQuery() {
        return c();
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, T entity) {
        a(new c.s.a.f_2(statement), entity);
    }

    public void a(T entity) {
        insert(entity);
    }

    public void a(Iterable<? extends T> entities) {
        insert(entities);
    }
}
