/*
 * Schedules the template checks through WorkManager as RequestWorker jobs, as an alternative to
 * the alarms. Each template gets one unique periodic work whose name is built from the package
 * name and the template id, and cancelWork rebuilds that same name to stop it. The template id is
 * handed to the worker as input data under the key the receiver also reads.
 */
package app.widget

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.widget2.DatabaseRepository
import app.entity.TemplateEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixsalix.quantool.RepairWidgetsWorker
import ru.ixsalix.quantool.RequestWorker

class WorkSetupHelper {

    companion object {

        /**
         * The repository read runs in an IO coroutine, so works are enqueued after this call
         * returns; with the default KEEP policy, existing works stay untouched.
         */
        fun addAllWorks(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                val db = DatabaseRepository.getInstance(context)

                db?.getTemplates()?.forEach { entity ->
                    enqueueWork(context, entity)
                }
            }
        }

        /**
         * The alarm is cancelled before the work is enqueued, so each template ends up with a
         * single schedule, and runNow gives an immediate first check.
         */
        fun convertAlarmsToWorks(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                val db = DatabaseRepository.getInstance(context)
                db?.getTemplates()?.forEach { entity ->
                    AlarmHelper.cancel(context, entity)
                    enqueueWork(context, entity, runNow = true)
                }
            }
        }

        fun scheduleRepairWorker(context: Context) {
            // Repair widgets
            val repairWorkRequest = OneTimeWorkRequest
                .Builder(RepairWidgetsWorker::class.java)
                .build()
            // This is plain enqueue, not unique work, so each call adds another repair run.
            WorkManager.getInstance(context).enqueue(repairWorkRequest)
        }

        fun cancelWork(context: Context, templateEntity: TemplateEntity) {
            // The name must match the one built in enqueueWork, or the periodic work keeps
            // running.
            WorkManager.getInstance(context).cancelUniqueWork(context.packageName + "work_" + templateEntity.id)
        }

        fun enqueueWork(context: Context, templateEntity: TemplateEntity, runNow: Boolean = false, replace: Boolean = false) {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // The !! throws for a template that has never been saved and has no id.
            val data = Data.Builder().putInt("arg_template_id", templateEntity.id!!).build()

            // the period is never shorter than 20 minutes
            var requestPeriod = templateEntity.requestRate.toLong()
            // For example, requestRate 10 becomes a 20-minute period, while 45 stays 45.
            if (templateEntity.requestRate < 20) requestPeriod = 20

            // The flex window is the period minus 5 minutes, so with a 20-minute period the run
            // may happen at any time in the last 15 minutes of each period.
            val periodicWorkRequest = PeriodicWorkRequestBuilder<RequestWorker>(requestPeriod, java.util.concurrent.TimeUnit.MINUTES, requestPeriod - 5, java.util.concurrent.TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInputData(data)
                .build()

            val oneTimeWorkRequest = OneTimeWorkRequest
                .Builder(RequestWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .build()

            // This one-time run is not unique, so each call with runNow adds a separate immediate
            // check.
            if (runNow) WorkManager.getInstance(context).enqueue(oneTimeWorkRequest)

            // KEEP leaves an already scheduled work with its old period; REPLACE is needed for a
            // changed requestRate to take effect.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                context.packageName + "work_" + templateEntity.id,
                if(replace) {
                    ExistingPeriodicWorkPolicy.REPLACE
                } else {
                    ExistingPeriodicWorkPolicy.KEEP
                },
                periodicWorkRequest
            )


        }


    }
}
