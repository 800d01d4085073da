/*
 * Defines a parameterless callback that is called like a function through operator invoke.
 */
package app.billing

interface BillingReadyCallback {
    operator fun invoke()
}
