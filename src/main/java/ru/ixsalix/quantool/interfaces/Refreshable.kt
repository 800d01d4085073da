/*
 * Declares a single refresh() that takes and returns nothing.
 */
package ru.ixsalix.quantool.interfaces

interface Refreshable {
    fun refresh()
}
