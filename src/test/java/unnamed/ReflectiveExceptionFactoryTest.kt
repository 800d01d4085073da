/*
 * Checks ReflectiveExceptionFactory, which is built from a mode number and a constructor and then
 * called with a cause. Modes 0 to 3 each expect a different constructor shape: message and cause,
 * cause only, message only, and none. In the last two the cause must still end up attached. A
 * constructor that does not fit its mode yields null instead of throwing.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ReflectiveExceptionFactoryTest {
    private val cause = IllegalStateException("boom")

    @Test
    fun eachModeWrapsWithItsConstructorShape() {
        val withBoth = ReflectiveExceptionFactory(0, RuntimeException::class.java.getConstructor(String::class.java, Throwable::class.java))(cause)!!
        assertEquals("boom", withBoth.message)
        assertSame(cause, withBoth.cause)

        val withCause = ReflectiveExceptionFactory(1, RuntimeException::class.java.getConstructor(Throwable::class.java))(cause)!!
        assertSame(cause, withCause.cause)
        // Throwable's cause-only constructor takes cause.toString() as its message, here
        // java.lang.IllegalStateException: boom.
        assertEquals(cause.toString(), withCause.message)

        val withMessage = ReflectiveExceptionFactory(2, IllegalArgumentException::class.java.getConstructor(String::class.java))(cause)!!
        assertTrue(withMessage is IllegalArgumentException)
        assertEquals("boom", withMessage.message)
        assertSame(cause, withMessage.cause)

        val bare = ReflectiveExceptionFactory(3, RuntimeException::class.java.getConstructor())(cause)!!
        assertNull(bare.message)
        assertSame(cause, bare.cause)
    }

    @Test
    fun aConstructorThatDoesNotFitGivesNull() {
        assertNull(ReflectiveExceptionFactory(1, RuntimeException::class.java.getConstructor(String::class.java))(cause))
        // initCause refuses a second cause: the failure is swallowed as null.
        val twice = RuntimeException::class.java.getConstructor(String::class.java, Throwable::class.java)
        assertNull(ReflectiveExceptionFactory(2, twice)(cause))
    }
}
