/*
 * Wraps Room's TableInfo so an expected table, assembled from wrapped columns, foreign keys and
 * indices, can be compared with one read from the database. Equality, hash and text all delegate
 * to the wrapped TableInfo.
 */
package c.q.q;

import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in: androidx.room's TableInfo (and its Column, ForeignKey, Index) under short names. */
public final class c_2 {
    public final TableInfo t;

    private c_2(TableInfo info) {
        this.t = info;
    }

    public c_2(String name, Map<String, a> columns, Set<b_2> foreignKeys, Set<d_2> indices) {
        Map<String, TableInfo.Column> roomColumns = new HashMap<>();
        for (Map.Entry<String, a> column : columns.entrySet()) {
            roomColumns.put(column.getKey(), column.getValue().c);
        }
        Set<TableInfo.ForeignKey> roomForeignKeys = new HashSet<>();
        for (b_2 foreignKey : foreignKeys) {
            roomForeignKeys.add(foreignKey.k);
        }
        Set<TableInfo.Index> roomIndices = new HashSet<>();
        for (d_2 index : indices) {
            roomIndices.add(index.i);
        }
        this.t = new TableInfo(name, roomColumns, roomForeignKeys, roomIndices);
    }

    /** Reads the table as the database holds it. */
    public static c_2 a(c.s.a.b_2 db, String tableName) {
        return new c_2(TableInfo.read(((c.s.a.g.a) db).g, tableName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c_2 && t.equals(((c_2) other).t);
    }

    @Override
    public int hashCode() {
        return t.hashCode();
    }

    @Override
    public String toString() {
        return t.toString();
    }

    public static final class a {
        public final TableInfo.Column c;

        public a(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue,
                 int createdFrom) {
            this.c = new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom);
        }
    }

    public static final class b_2 {
        public final TableInfo.ForeignKey k;

        public b_2(TableInfo.ForeignKey foreignKey) {
            this.k = foreignKey;
        }
    }

    public static final class d_2 {
        public final TableInfo.Index i;

        public d_2(TableInfo.Index index) {
            this.i = index;
        }
    }
}
