package c.b.k;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/** Stand-in: androidx.room's CursorUtil under its short name. */
public final class v {
    private v() {
    }

    public static int a(Cursor cursor, String column) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }
}
