package c.q;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;

/**
 * Stand-in: adapter that gives androidx.room's RoomDatabase the short names that the hand-written
 * ParserDatabase_Impl and TemplateDaoImpl call, and hands every call on to Room.
 */
public abstract class h_2 extends RoomDatabase {
    /** The opened database, as the open callback sets it. */
    public c.s.a.b_2 a_4;

    /** Callbacks run on create, open and destructive migration; none are registered. */
    protected List<a> h;

    public interface a {
        void a();

        void b();

        void a(c.s.a.b_2 db);
    }

    public abstract f_2 d();

    public abstract c.s.a.c_2 a(c.q.a config);

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return d();
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return a(new c.q.a(configuration)).h;
    }

    /** Takes the opened database and starts the invalidation tracker on it. */
    public void a(c.s.a.b_2 db) {
        mDatabase = ((c.s.a.g.a) db).g;
        internalInitInvalidationTracker(mDatabase);
    }

    public void b() {
        assertNotMainThread();
    }

    public void c() {
        beginTransaction();
    }

    public void m() {
        setTransactionSuccessful();
    }

    public void e() {
        endTransaction();
    }

    public f_2 g() {
        return (f_2) getInvalidationTracker();
    }

    @Override
    public void clearAllTables() {
        throw new UnsupportedOperationException();
    }
}
