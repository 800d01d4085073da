package c.s.a;

import androidx.sqlite.db.SupportSQLiteStatement;

/** Stand-in: androidx.sqlite's SupportSQLiteStatement under its short names. */
public final class f_2 {
    public final SupportSQLiteStatement s;

    public f_2(SupportSQLiteStatement statement) {
        this.s = statement;
    }

    public void a(int index) {
        s.bindNull(index);
    }

    public void a(int index, long value) {
        s.bindLong(index, value);
    }

    public void a(int index, String value) {
        s.bindString(index, value);
    }

    /** Runs an UPDATE or DELETE and returns the number of rows changed. */
    public int b() {
        return s.executeUpdateDelete();
    }
}
