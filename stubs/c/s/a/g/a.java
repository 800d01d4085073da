package c.s.a.g;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Stand-in: wraps an androidx.sqlite database; the generated code runs its SQL through g. */
public final class a implements c.s.a.b_2 {
    public final SupportSQLiteDatabase g;

    public a(SupportSQLiteDatabase database) {
        this.g = database;
    }
}
