/*
 * Defines the Room database holding templates and history at schema version 3, and hands out one
 * shared instance built with upgrade steps from versions 1 and 2.
 */
package ru.ixsalix.quantool.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.entity.HistoryEntity
import app.entity.TemplateDao
import app.entity.TemplateEntity

@Database(
    entities = [
        TemplateEntity::class,
        HistoryEntity::class],
    version = 3,
    exportSchema = false
)
abstract class ParserDatabase : c.q.h_2() {

    abstract fun getParserDao(): TemplateDao

    companion object {

        /**
         * Volatile so a thread that reads a non-null instance outside the lock also sees it fully
         * built.
         */
        @Volatile
        private var instance: ParserDatabase? = null

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the history table on the step from version 1 to 2; its columns must
                // match HistoryEntity, or Room's schema check fails on open.
                database.execSQL("CREATE TABLE history (id integer primary key autoincrement," +
                        "template_id integer not null," +
                        "timestamp integer not null," +
                        "result text not null)")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The empty-string default lets existing template rows satisfy NOT NULL for the
                // new column.
                database.execSQL("ALTER TABLE templates ADD COLUMN json_path TEXT DEFAULT '' NOT NULL")
            }
        }

        fun getDatabase(context: Context): ParserDatabase? {
            if (instance == null) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one database; the application context keeps the instance from holding
                // an activity.
                synchronized(ParserDatabase::class) {
                    if (instance == null) instance = Room.databaseBuilder(
                                context.applicationContext,
                                ParserDatabase::class.java,
                                "parserdata.db"
                        )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                        .build()
                }
            }
            return instance
        }
    }
}
