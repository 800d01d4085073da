/*
 * Holds one stored result tied to a template id, with a timestamp and the result text. Equality
 * and hashing use all four fields.
 */
package app.entity

class HistoryEntity(var id: Int?, @JvmField var templateId: Int, @JvmField var timestamp: Long, @JvmField var result: String) {
    /**
     * The no-argument form gives a null id, a templateId of -1, a zero timestamp and an empty
     * result.
     */
    constructor() : this(null,-1, 0,"")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryEntity) return false

        return id == other.id && templateId == other.templateId && timestamp == other.timestamp && result == other.result
    }

    override fun hashCode(): Int {
        var result1 = id?.hashCode() ?: 0
        result1 = 31 * result1 + templateId
        result1 = 31 * result1 + timestamp.hashCode()
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "HistoryEntity(id=$id, templateId=$templateId, timestamp=$timestamp, result=$result)"
    }
}
