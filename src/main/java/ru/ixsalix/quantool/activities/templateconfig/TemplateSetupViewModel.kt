/*
 * Holds the template being set up and resets its fields to defaults picked by a type number.
 * setupTemplateEntity must run before applyTemplateDefaults, since templateEntity is lateinit and
 * reading it before it is set throws.
 */
package ru.ixsalix.quantool.activities.templateconfig

import android.arch.lifecycle.ViewModel

import ru.ixsalix.quantool.database.TemplateEntity

class TemplateSetupViewModel : ViewModel() {

    lateinit var templateEntity: TemplateEntity

    fun setupTemplateEntity(entity: TemplateEntity?) {
        val id = entity?.id
        // A null entity, or one whose id is -1, is replaced by a new TemplateEntity. Any other
        // entity, including one with a null id, is kept and edited in place.
        templateEntity = if (entity == null || (id != null && id == -1)) TemplateEntity() else entity
    }

    fun applyTemplateDefaults(templateTypes: Int) {
        // Only types 0, 1 and 2 change anything. Type 2 leaves both update intervals as they were.
        when (templateTypes) {
            0 -> {
                templateEntity.description = ""
                templateEntity.mode = 0
                templateEntity.updateInterval = 30
                templateEntity.dayUpdateInterval = 30
                templateEntity.dayFormat = 1
                templateEntity.customPrefix = true
                templateEntity.usePicker = false
                templateEntity.elementPicker = ""
                templateEntity.displayValue = ""
            }
            1 -> {
                templateEntity.description = ""
                templateEntity.mode = 0
                templateEntity.updateInterval = 30
                templateEntity.dayUpdateInterval = 30
                templateEntity.dayFormat = 1
                templateEntity.customPrefix = true
                templateEntity.usePicker = false
                templateEntity.elementPickerDay = ""
            }
            2 -> {
                templateEntity.description = ""
                templateEntity.mode = 0
                templateEntity.dayFormat = 1
                templateEntity.customPrefix = true
                templateEntity.usePicker = false
                templateEntity.elementPickerDay = ""
                templateEntity.elementPicker = ""
                templateEntity.displayValue = ""
            }
        }
    }

}
