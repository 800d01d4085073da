/*
 * Holds the full setup of one template: the URI and its custom parameter, request and timeout
 * settings, result limits and ordering, a compare value with a condition code, regex, CSS and
 * JSON-path inputs, notification flags, an enabled flag and a widgetIds string. It implements
 * Parcelable: writeToParcel writes every field in a fixed order, and the CREATOR companion reads
 * them back in that same order to rebuild the object. equals and hashCode cover all twenty-two
 * fields.
 */
package app.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * id defaults to null, enabled to false and widgetIds to an empty string. Since id comes first,
 * callers can only leave it out by using named arguments.
 */
class TemplateEntity(@JvmField var id: Int? = null,
                     @JvmField var name: String,
                     @JvmField var uri: String,
                     @JvmField var uriCustomParameter: String,
                     @JvmField var userAgent: Int,
                     @JvmField var templateType: Int,
                     @JvmField var requestRate: Int,
                     @JvmField var maxResultsCount: Int,
                     @JvmField var resultsOnlyLast: Boolean,
                     @JvmField var resultsReverse: Boolean,
                     @JvmField var compareWith: String,
                     @JvmField var condition: Int,
                     @JvmField var regexInput: String,
                     @JvmField var regexOutput: String,
                     @JvmField var cssInput: String,
                     @JvmField var jsonPath: String,
                     @JvmField var connectionTimeout: Int,
                     @JvmField var socketTimeout: Int,
                     @JvmField var notification: Boolean,
                     @JvmField var notifyOnlyOnCondition: Boolean,
                     @JvmField var enabled: Boolean = false,
                     @JvmField var widgetIds: String = ""): Parcelable {

    /**
     * The no-argument defaults are empty strings, userAgent 1, templateType 0, requestRate 360,
     * maxResultsCount 1, both timeouts 30, and notification true, with every other flag false and
     * condition 0.
     */
    constructor(): this(null,"","","",1,0,360,1,false,false,"",0,"","","","",30,30,true,false,false,"")

    /**
     * The companion is named CREATOR so Java sees a static CREATOR field, which the Android
     * Parcelable machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<TemplateEntity>
    {
        override fun createFromParcel(parcel: Parcel): TemplateEntity
        {
            // id was written with writeValue, which stores a type tag. A null id therefore reads
            // back as null, and the safe cast keeps the result an Int?.
            val id = parcel.readValue(Int::class.java.classLoader) as? Int
            // Each read must line up with the write at the same position in writeToParcel. Adding
            // or reordering a field on only one side shifts every later read.
            val name: String = parcel.readString()
            val uri: String = parcel.readString()
            val uriCustomParameter: String = parcel.readString()
            val userAgent = parcel.readInt()
            val templateType = parcel.readInt()
            val requestRate = parcel.readInt()
            val maxResultsCount = parcel.readInt()
            // Booleans travel as a single byte, 1 for true and 0 for false, and any nonzero byte
            // reads as true.
            val resultsOnlyLast = parcel.readByte().toInt() != 0
            val resultsReverse = parcel.readByte().toInt() != 0
            val compareWith: String = parcel.readString()
            val condition = parcel.readInt()
            val regexInput: String = parcel.readString()
            val regexOutput: String = parcel.readString()
            val cssInput: String = parcel.readString()
            val jsonPath: String = parcel.readString()
            val connectionTimeout = parcel.readInt()
            val socketTimeout = parcel.readInt()
            val notification = parcel.readByte().toInt() != 0
            val notifyOnlyOnCondition = parcel.readByte().toInt() != 0
            val enabled = parcel.readByte().toInt() != 0
            val widgetIds: String = parcel.readString()
            // Arguments are passed by position, so their order must match the primary
            // constructor's parameter list exactly.
            return TemplateEntity(id,name,uri,uriCustomParameter,userAgent,templateType,requestRate,maxResultsCount,resultsOnlyLast,resultsReverse,compareWith,condition,regexInput,regexOutput,cssInput,jsonPath,connectionTimeout,socketTimeout,notification,notifyOnlyOnCondition,enabled,widgetIds)
        }

        // Returns an array of nulls of the requested size, as Parcelable.Creator expects when
        // unmarshalling arrays.
        override fun newArray(size: Int): Array<TemplateEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The field order here is the format that createFromParcel reads, so both methods must change
     * together. The flags argument is not consulted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is nullable, and writeValue accepts null where writeInt could not.
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(uri)
        parcel.writeString(uriCustomParameter)
        parcel.writeInt(userAgent)
        parcel.writeInt(templateType)
        parcel.writeInt(requestRate)
        parcel.writeInt(maxResultsCount)
        // Each boolean is written as one byte, 1 or 0, and is decoded by the nonzero check in
        // createFromParcel.
        parcel.writeByte(if (resultsOnlyLast) 1 else 0)
        parcel.writeByte(if (resultsReverse) 1 else 0)
        parcel.writeString(compareWith)
        parcel.writeInt(condition)
        parcel.writeString(regexInput)
        parcel.writeString(regexOutput)
        parcel.writeString(cssInput)
        parcel.writeString(jsonPath)
        parcel.writeInt(connectionTimeout)
        parcel.writeInt(socketTimeout)
        parcel.writeByte(if (notification) 1 else 0)
        parcel.writeByte(if (notifyOnlyOnCondition) 1 else 0)
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeString(widgetIds)
    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every field is compared, id included, so a copy that differs only in id is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateEntity) return false

        return id == other.id && name == other.name && uri == other.uri && uriCustomParameter == other.uriCustomParameter && userAgent == other.userAgent && templateType == other.templateType && requestRate == other.requestRate && maxResultsCount == other.maxResultsCount && resultsOnlyLast == other.resultsOnlyLast && resultsReverse == other.resultsReverse && compareWith == other.compareWith && condition == other.condition && regexInput == other.regexInput && regexOutput == other.regexOutput && cssInput == other.cssInput && jsonPath == other.jsonPath && connectionTimeout == other.connectionTimeout && socketTimeout == other.socketTimeout && notification == other.notification && notifyOnlyOnCondition == other.notifyOnlyOnCondition && enabled == other.enabled && widgetIds == other.widgetIds
    }

    /**
     * Combines the same fields that equals uses with a multiplier of 31, so equal objects get
     * equal hashes. Int fields add their value, and booleans add 1 or 0. For example, a null id
     * starts at 0, so a name with hash h gives 31*0+h = h. Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + uriCustomParameter.hashCode()
        result = 31 * result + userAgent
        result = 31 * result + templateType
        result = 31 * result + requestRate
        result = 31 * result + maxResultsCount
        result = 31 * result + (if (resultsOnlyLast) 1 else 0)
        result = 31 * result + (if (resultsReverse) 1 else 0)
        result = 31 * result + compareWith.hashCode()
        result = 31 * result + condition
        result = 31 * result + regexInput.hashCode()
        result = 31 * result + regexOutput.hashCode()
        result = 31 * result + cssInput.hashCode()
        result = 31 * result + jsonPath.hashCode()
        result = 31 * result + connectionTimeout
        result = 31 * result + socketTimeout
        result = 31 * result + (if (notification) 1 else 0)
        result = 31 * result + (if (notifyOnlyOnCondition) 1 else 0)
        result = 31 * result + (if (enabled) 1 else 0)
        result = 31 * result + widgetIds.hashCode()
        return result
    }

    override fun toString(): String {
        // templateType is printed under the label template_type, which differs from the property
        // name.
        return "TemplateEntity(id=$id, name=$name, uri=$uri, uriCustomParameter=$uriCustomParameter, userAgent=$userAgent, template_type=$templateType, requestRate=$requestRate, maxResultsCount=$maxResultsCount, resultsOnlyLast=$resultsOnlyLast, resultsReverse=$resultsReverse, compareWith=$compareWith, condition=$condition, regexInput=$regexInput, regexOutput=$regexOutput, cssInput=$cssInput, jsonPath=$jsonPath, connectionTimeout=$connectionTimeout, socketTimeout=$socketTimeout, notification=$notification, notifyOnlyOnCondition=$notifyOnlyOnCondition, enabled=$enabled, widgetIds=$widgetIds)"
    }
}
