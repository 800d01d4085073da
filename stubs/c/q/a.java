/*
 * Unpacks Room's DatabaseConfiguration into fields, wrapping its open-helper factory.
 */
package c.q;

import android.content.Context;

import androidx.room.DatabaseConfiguration;

/** Stand-in: adapter for androidx.room's DatabaseConfiguration under the short names. */
public final class a {
    public final c.s.a.c_2.a a;
    public final Context b;
    public final String c;
    public final DatabaseConfiguration d;

    public a(DatabaseConfiguration configuration) {
        this.a = new c.s.a.c_2.a(configuration.sqliteOpenHelperFactory);
        this.b = configuration.context;
        this.c = configuration.name;
        this.d = configuration;
    }
}
