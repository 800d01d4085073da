/*
 * Wraps the open helper that a Factory builds from a Configuration holding a context, database
 * name and callback.
 */
package c.s.a;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** Stand-in: androidx.sqlite's SupportSQLiteOpenHelper, its Configuration and Factory under short names. */
public final class c_2 {
    public final SupportSQLiteOpenHelper h;

    private c_2(SupportSQLiteOpenHelper helper) {
        this.h = helper;
    }

    public static final class b_2 {
        final SupportSQLiteOpenHelper.Configuration c;

        public b_2(Context context, String name, SupportSQLiteOpenHelper.Callback callback) {
            this.c = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback).build();
        }
    }

    public static final class a {
        private final SupportSQLiteOpenHelper.Factory f;

        public a(SupportSQLiteOpenHelper.Factory factory) {
            this.f = factory;
        }

        public c_2 a(b_2 configuration) {
            return new c_2(f.create(configuration.c));
        }
    }
}
