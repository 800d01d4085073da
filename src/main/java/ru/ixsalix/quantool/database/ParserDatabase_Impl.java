/*
 * Sets up the SQLite side of the parser database, built around three tables: `templates`,
 * `results` and `history`. a(config) wraps an anonymous callback in an i_2 object and passes it,
 * with the context and name read from config, to config.a, whose result is returned. The
 * callback's a creates the schema, b drops it, c and d notify each entry of h, and g compares the
 * expected column layout of each table with the one found. getParserDao hands out a single
 * TemplateDaoImpl created on first use.
 */
package ru.ixsalix.quantool.database;

import android.content.Context;

import app.entity.TemplateDao;
import app.entity.TemplateDaoImpl;

import c.q.f_2;
import c.q.i_2;
import c.q.q.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ParserDatabase_Impl extends ParserDatabase {
    /**
     * Volatile so that the unlocked first read in getParserDao sees an instance fully published by
     * another thread inside the synchronized block.
     */
    public volatile TemplateDao templateDao;

    @Override
    public f_2 d() {
        // Both maps passed to f_2 are empty; the three names given after them are the same three
        // tables that the callback below creates.
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new f_2(this, shadowTablesMap, viewTables, "templates",
                "results", "history");
    }

    @Override
    public TemplateDao getParserDao() {
        // Double-checked locking: the fast path returns an existing DAO without taking the lock.
        // The second null check inside synchronized stops two threads that both saw null from each
        // building an instance.
        if (templateDao != null) {
            return templateDao;
        } else {
            synchronized(this) {
                if(templateDao == null) {
                    templateDao = new TemplateDaoImpl(this);
                }
                return templateDao;
            }
        }
    }

    @Override
    public c.s.a.c_2 a(c.q.a config) {
        final i_2 _openCallback = new i_2(config, new i_2.a(3) {
            @Override
            public void a(c.s.a.b_2 _db) {
                ((c.s.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `templates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `uri_custom_parameter` TEXT NOT NULL, `user_agent` INTEGER NOT NULL, `template_type` INTEGER NOT NULL, `request_rate` INTEGER NOT NULL, `max_results_count` INTEGER NOT NULL, `results_only_last` INTEGER NOT NULL, `results_reverse` INTEGER NOT NULL, `compare_with` TEXT NOT NULL, `condition` INTEGER NOT NULL, `regex_input` TEXT NOT NULL, `regex_output` TEXT NOT NULL, `css_input` TEXT NOT NULL, `json_path` TEXT NOT NULL, `connection_timeout` INTEGER NOT NULL, `socket_timeout` INTEGER NOT NULL, `notification` INTEGER NOT NULL, `notify_only_on_condition` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `widget_ids` TEXT NOT NULL)");
                final c.s.a.g.a _db_1 = (c.s.a.g.a) _db;
                // Unlike `templates` and `history`, the `results` id is a primary key declared
                // without AUTOINCREMENT, so its value comes from the insert or from SQLite's
                // normal rowid choice.
                _db_1.g.execSQL("CREATE TABLE IF NOT EXISTS `results` (`id` INTEGER, `result` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db_1.g.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `template_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `result` TEXT NOT NULL)");
                _db_1.g.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single fixed row stores the same hash string that is passed as the first
                // string argument to the i_2 constructor below. INSERT OR REPLACE keeps it to one
                // row even when this runs again.
                _db_1.g.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bac8d31be2262e4f8cd9028197854db8')");
            }

            @Override
            public void b(c.s.a.b_2 _db) {
                ((c.s.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `templates`");
                final c.s.a.g.a _db_1 = (c.s.a.g.a) _db;
                _db_1.g.execSQL("DROP TABLE IF EXISTS `results`");
                _db_1.g.execSQL("DROP TABLE IF EXISTS `history`");
                // h may be null, hence the guard; each entry gets b() in list order, and only
                // after all three tables are dropped.
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).b();
                    }
                }
            }

            @Override
            public void c(c.s.a.b_2 _db) {
                // Same null-guarded pass over h as in b, calling a() on each entry; no SQL runs
                // here.
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).a();
                    }
                }
            }

            @Override
            public void d(c.s.a.b_2 _db) {
                // a_4 is assigned first so that it already holds _db when this.a(_db) and the h
                // entries run.
                ParserDatabase_Impl.this.a_4 = _db;
                ParserDatabase_Impl.this.a(_db);
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void f(c.s.a.b_2 _db) {
                c.q.q.b_2.a(_db);
            }

            @Override
            public i_2.b_2 g(c.s.a.b_2 _db) {
                // Each c_2.a gets the column name, its declared type, a flag, a number, null and
                // 1. The flag is false only for id and true wherever the CREATE statement says NOT
                // NULL, and the number is 1 only for the primary key id. The map is sized 22, one
                // slot per column.
                final HashMap<String, c_2.a> _columnsTemplates = new HashMap<String, c_2.a>(22);
                _columnsTemplates.put("id", new c_2.a("id", "INTEGER", false, 1, null, 1));
                _columnsTemplates.put("name", new c_2.a("name", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("uri", new c_2.a("uri", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("uri_custom_parameter", new c_2.a("uri_custom_parameter", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("user_agent", new c_2.a("user_agent", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("template_type", new c_2.a("template_type", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("request_rate", new c_2.a("request_rate", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("max_results_count", new c_2.a("max_results_count", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("results_only_last", new c_2.a("results_only_last", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("results_reverse", new c_2.a("results_reverse", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("compare_with", new c_2.a("compare_with", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("condition", new c_2.a("condition", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("regex_input", new c_2.a("regex_input", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("regex_output", new c_2.a("regex_output", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("css_input", new c_2.a("css_input", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("json_path", new c_2.a("json_path", "TEXT", true, 0, null, 1));
                _columnsTemplates.put("connection_timeout", new c_2.a("connection_timeout", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("socket_timeout", new c_2.a("socket_timeout", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("notification", new c_2.a("notification", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("notify_only_on_condition", new c_2.a("notify_only_on_condition", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("enabled", new c_2.a("enabled", "INTEGER", true, 0, null, 1));
                _columnsTemplates.put("widget_ids", new c_2.a("widget_ids", "TEXT", true, 0, null, 1));
                final HashSet<c_2.b_2> _foreignKeysTemplates = new HashSet<c_2.b_2>(0);
                final HashSet<c_2.d_2> _indicesTemplates = new HashSet<c_2.d_2>(0);
                final c_2 _infoTemplates = new c_2("templates", _columnsTemplates, _foreignKeysTemplates, _indicesTemplates);
                // The layout read from the database must equal the expected one via c_2.equals. On
                // the first mismatch the method returns false with a message holding both layouts,
                // so later tables are not checked at all.
                final c_2 _existingTemplates = c_2.a(_db, "templates");
                if (!_infoTemplates.equals(_existingTemplates)) {
                    return new i_2.b_2(false, "templates(ru.ixsalix.quantool.database.TemplateEntity).\n"
                            + " Expected:\n" + _infoTemplates + "\n"
                            + " Found:\n" + _existingTemplates);
                }
                // `results` has just two columns, hence the size 2; id again carries the false
                // flag and primary-key 1, matching its CREATE statement.
                final HashMap<String, c_2.a> _columnsResults = new HashMap<String, c_2.a>(2);
                _columnsResults.put("id", new c_2.a("id", "INTEGER", false, 1, null, 1));
                _columnsResults.put("result", new c_2.a("result", "TEXT", true, 0, null, 1));
                final HashSet<c_2.b_2> _foreignKeysResults = new HashSet<c_2.b_2>(0);
                final HashSet<c_2.d_2> _indicesResults = new HashSet<c_2.d_2>(0);
                final c_2 _infoResults = new c_2("results", _columnsResults, _foreignKeysResults, _indicesResults);
                final c_2 _existingResults = c_2.a(_db, "results");
                if (!_infoResults.equals(_existingResults)) {
                    return new i_2.b_2(false, "results(ru.ixsalix.quantool.database.ParseResultEntity).\n"
                            + " Expected:\n" + _infoResults + "\n"
                            + " Found:\n" + _existingResults);
                }
                // Same check for `history`. template_id is a plain INTEGER with no foreign key, so
                // the foreign-key set stays empty, as it does for the other two tables.
                final HashMap<String, c_2.a> _columnsHistory = new HashMap<String, c_2.a>(4);
                _columnsHistory.put("id", new c_2.a("id", "INTEGER", false, 1, null, 1));
                _columnsHistory.put("template_id", new c_2.a("template_id", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("timestamp", new c_2.a("timestamp", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("result", new c_2.a("result", "TEXT", true, 0, null, 1));
                final HashSet<c_2.b_2> _foreignKeysHistory = new HashSet<c_2.b_2>(0);
                final HashSet<c_2.d_2> _indicesHistory = new HashSet<c_2.d_2>(0);
                final c_2 _infoHistory = new c_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
                final c_2 _existingHistory = c_2.a(_db, "history");
                if (!_infoHistory.equals(_existingHistory)) {
                    return new i_2.b_2(false, "history(ru.ixsalix.quantool.database.HistoryEntity).\n"
                            + " Expected:\n" + _infoHistory + "\n"
                            + " Found:\n" + _existingHistory);
                }
                // Reached only when all three tables match their expected layouts, so the result
                // carries no message.
                return new i_2.b_2(true, null);
            }

            @Override
            public void e(c.s.a.b_2 _db) {}
        }, "bac8d31be2262e4f8cd9028197854db8", "40877f0d11e8edb9273dd5f769ba4a67");
        // The context is checked before the SQLite config is built, so a null context fails here
        // with IllegalArgumentException. The name is passed on unchecked.
        final Context _context = config.b;
        final String _name = config.c;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final c.s.a.c_2.b_2 _sqliteConfig = new c.s.a.c_2.b_2(_context, _name, _openCallback);
        // config.a builds the helper from the context, name and open callback, and it is returned
        // unchanged.
        final c.s.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }
}
