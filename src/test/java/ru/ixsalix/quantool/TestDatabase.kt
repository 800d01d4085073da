package ru.ixsalix.quantool

import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import app.widget2.DatabaseRepository
import org.robolectric.Shadows.shadowOf
import ru.ixsalix.quantool.database.ParserDatabase
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Test helper: the repository, database and WorkManager are process singletons, while Robolectric
 * gives each test a new application and files; forget them between tests.
 */
object TestDatabase {
    fun reset() {
        // Not closed: a background write of the last test may still hold it, and Room's close
        // would wait for it while it waits for the main thread.
        DatabaseRepository.instance = null
        ParserDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // WorkManager is a process singleton too: forget it, so the program starts it anew.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the block on another thread, as Room refuses queries on the main thread. */
    fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { e ->
        try { e.submit(Callable(block)).get() } finally { e.shutdown() }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
            Thread.sleep(10)
        }
    }
}
