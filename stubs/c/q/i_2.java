/*
 * Forwards Room's open-helper callbacks to short-named abstract methods, wrapping the raw database
 * in a new c.s.a.g.a on every call. The constructor takes only the DatabaseConfiguration held in
 * config.d.
 */
package c.q;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

/** Stand-in: androidx.room's RoomOpenHelper, its Delegate and ValidationResult under short names. */
public class i_2 extends RoomOpenHelper {
    public i_2(c.q.a config, a delegate, String identityHash, String legacyHash) {
        super(config.d, delegate, identityHash, legacyHash);
    }

    public static class b_2 extends RoomOpenHelper.ValidationResult {
        public b_2(boolean isValid, String expectedFoundMsg) {
            super(isValid, expectedFoundMsg);
        }
    }

    public abstract static class a extends RoomOpenHelper.Delegate {
        public a(int version) {
            super(version);
        }

        /** Creates all tables. */
        public abstract void a(c.s.a.b_2 db);

        /** Drops all tables. */
        public abstract void b(c.s.a.b_2 db);

        /** Called after the tables are created. */
        public abstract void c(c.s.a.b_2 db);

        /** Called when the database is opened. */
        public abstract void d(c.s.a.b_2 db);

        /** Called after a migration. */
        public abstract void e(c.s.a.b_2 db);

        /** Called before a migration. */
        public abstract void f(c.s.a.b_2 db);

        /** Checks the schema. */
        public abstract b_2 g(c.s.a.b_2 db);

        @Override
        protected void createAllTables(SupportSQLiteDatabase db) {
            a(new c.s.a.g.a(db));
        }

        @Override
        protected void dropAllTables(SupportSQLiteDatabase db) {
            b(new c.s.a.g.a(db));
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase db) {
            c(new c.s.a.g.a(db));
        }

        @Override
        protected void onOpen(SupportSQLiteDatabase db) {
            d(new c.s.a.g.a(db));
        }

        @Override
        protected void onPostMigrate(SupportSQLiteDatabase db) {
            e(new c.s.a.g.a(db));
        }

        @Override
        protected void onPreMigrate(SupportSQLiteDatabase db) {
            f(new c.s.a.g.a(db));
        }

        @Override
        protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            return g(new c.s.a.g.a(db));
        }
    }
}
