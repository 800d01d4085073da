/*
 * Holds the template being edited so that it survives configuration changes. It also blanks the
 * fields that a chosen preset does not use. setTemplateEntity must run before templateEntity or
 * applyPreset is used, because reading the lateinit property earlier throws. hasTemplateEntity
 * lets a caller check this first, for example to avoid replacing an entity that is already being
 * edited.
 */
package app.notify.step

import androidx.lifecycle.ViewModel
import app.entity.TemplateEntity

class TemplateEditViewModel : ViewModel() {

    /**
     * The private setter means only setTemplateEntity can assign this, so every entity passes its
     * null and id -1 check.
     */
    lateinit var templateEntity: TemplateEntity
        private set

    /**
     * Reflects whether setTemplateEntity has run, since the property reference's isInitialized
     * tests the lateinit backing field.
     */
    fun hasTemplateEntity() = ::templateEntity.isInitialized

    fun setTemplateEntity(entity: TemplateEntity?) {
        // An id of -1 is handled like null: both produce a fresh default TemplateEntity, and the
        // passed object is dropped rather than edited.
        templateEntity = if (entity == null || entity.id == -1) TemplateEntity() else entity
    }

    // Resets the fields that do not apply to the chosen preset
    fun applyPreset(preset: Int) {
        // Every preset resets the compare, condition, result-count and notification fields. Preset
        // 0 keeps cssInput, 1 keeps the regex fields, 2 keeps the timeouts, and 3 keeps jsonPath.
        // Any other value changes nothing.
        when (preset) {
            // Every preset ends with compareWith "", condition 0, maxResultsCount 1, notification
            // true and notifyOnlyOnCondition false, whatever the entity held before.
            0 -> {
                templateEntity.compareWith           = ""
                templateEntity.condition             = 0
                // Presets 0, 1 and 3 write the same value of 30 for both timeouts, so switching
                // among them always restores these numbers.
                templateEntity.connectionTimeout     = 30
                templateEntity.socketTimeout         = 30
                templateEntity.maxResultsCount       = 1
                templateEntity.notification          = true
                templateEntity.notifyOnlyOnCondition = false

                // regexInput and regexOutput are always cleared together, so no preset leaves one
                // regex field set without the other.
                templateEntity.regexInput            = ""
                templateEntity.regexOutput           = ""

                templateEntity.jsonPath              = ""
            }
            1 -> {
                templateEntity.compareWith           = ""
                templateEntity.condition             = 0
                templateEntity.connectionTimeout     = 30
                templateEntity.socketTimeout         = 30
                templateEntity.maxResultsCount       = 1
                templateEntity.notification          = true
                templateEntity.notifyOnlyOnCondition = false

                templateEntity.cssInput              = ""

                templateEntity.jsonPath              = ""
            }
            // No timeout is written here, so a template switched to preset 2 keeps any timeouts
            // from an earlier preset, for example 30 and 30.
            2 -> {
                templateEntity.compareWith           = ""
                templateEntity.condition             = 0
                templateEntity.maxResultsCount       = 1
                templateEntity.notification          = true
                templateEntity.notifyOnlyOnCondition = false

                templateEntity.cssInput              = ""

                templateEntity.regexInput            = ""
                templateEntity.regexOutput           = ""

                templateEntity.jsonPath              = ""
            }
            3 -> {
                templateEntity.compareWith           = ""
                templateEntity.condition             = 0
                templateEntity.connectionTimeout     = 30
                templateEntity.socketTimeout         = 30
                templateEntity.maxResultsCount       = 1
                templateEntity.notification          = true
                templateEntity.notifyOnlyOnCondition = false

                templateEntity.cssInput              = ""

                templateEntity.regexInput            = ""
                templateEntity.regexOutput           = ""
            }
        }
    }
}
