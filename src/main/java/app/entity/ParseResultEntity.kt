/*
 * Pairs an optional id with a result string, and compares and hashes by both. The no-argument
 * constructor gives a null id and an empty result.
 */
package app.entity

class ParseResultEntity(@JvmField var id: Int?, @JvmField var result: String) {
    constructor() : this(null,"")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParseResultEntity) return false

        return id == other.id && result == other.result
    }

    override fun hashCode(): Int {
        var result1 = id?.hashCode() ?: 0
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "ParseResultEntity(id=$id, result=$result)"
    }
}
