/*
 * Builds a wrapper exception around a given throwable from a stored constructor, with the mode
 * choosing which arguments are passed, and returns null if construction fails.
 */
package unnamed

import java.lang.reflect.Constructor

/**
 * Wrap exceptions using reflection
 */
class ReflectiveExceptionFactory(
    private val mode: Int,
    private val constructorRef: Constructor<*>
) : (Throwable) -> Throwable? {

    override fun invoke(e: Throwable): Throwable? {
        return try {
            // Modes 0 and 1 hand the cause to the constructor, while modes 2 and 3 attach it
            // afterwards with initCause.
            when (mode) {
                0 -> constructorRef.newInstance(e.message, e) as Throwable
                1 -> constructorRef.newInstance(e) as Throwable
                2 -> (constructorRef.newInstance(e.message) as Throwable).also { it.initCause(e) }
                else /* case 3 */ -> (constructorRef.newInstance() as Throwable).also { it.initCause(e) }
            }
        } catch (t: Throwable) {
            null
        }
    }
}
