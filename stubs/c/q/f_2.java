/*
 * Passes the LiveData factory call straight to Room's tracker.
 */
package c.q;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Stand-in: androidx.room's InvalidationTracker under its short name. */
public class f_2 extends InvalidationTracker {
    public f_2(h_2 database, Map<String, String> shadowTables, Map<String, Set<String>> viewTables,
               String... tableNames) {
        super(database, shadowTables, viewTables, tableNames);
    }

    public <T> LiveData<T> a(String[] tableNames, boolean inTransaction, Callable<T> compute) {
        return createLiveData(tableNames, inTransaction, compute);
    }
}
