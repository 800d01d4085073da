/*
 * Application class that hands WorkManager its configuration and, on the first launch only, seeds
 * the database with seven ready-made templates. A boolean in the main_prefs shared preferences
 * marks whether the app has been opened before; it is cleared first, then the templates are built
 * in memory and written by SaveTemplatesTask on a detached IO coroutine.
 */
package ru.ixsalix.quantool

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import app.entity.TemplateEntity
import app.widget2.DatabaseRepository
import app.widget2.SaveTemplatesTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuantoolApp : Application(), Configuration.Provider {

    /**
     * WorkManager starts on first use with this configuration.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val prefs = applicationContext.getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // A missing flag reads as true, so a fresh install or cleared app data counts as a first
        // open; the flag is written back as false with apply, which saves asynchronously.
        val firstOpen = if (prefs.getBoolean("first_open", true)) {
            editor.putBoolean("first_open", false)
            editor.apply()
            true
        } else {
            false
        }

        if (firstOpen) {
            // Each entry fills either a regular expression with an output string or a CSS
            // selector, leaving the other pair empty.
            val templates = mutableListOf<TemplateEntity>()
            // The \$ escapes stop Kotlin from treating $1 as a string template, so the stored text
            // keeps a literal $1 group reference.
            templates.add(
                TemplateEntity(
                    null, "Twitter followers", "https://twitter.com/[[var]]", "android", 1, 1, 360, 1, false,
                    false, "", 0,
                    "<li[^>]*ProfileNav-item--followers[^>]*>[\\s\\S]*?<span[^>]*ProfileNav-value[^>]*>([\\s\\S]*?)</span>[\\s\\S]*?</li>",
                    "followers: \$1", "", "", 30, 30, true, false, false, ""
                )
            )
            templates.add(
                TemplateEntity(
                    null, "Youtube subscribers", "https://www.youtube.com/user/[[var]]", "GoogleMobile", 1, 1,
                    360, 1, true, false, "", 0, "\"subscriberCountText\":\\{\"simpleText\":\"([\\s\\S]*?)\\D*?\"\\}",
                    "subscribers: \$1", "", "", 30, 30, true, false, false, ""
                )
            )
            templates.add(
                TemplateEntity(
                    null, "VK public subscribers", "https://vk.com/[[var]]", "team", 1, 0, 360, 1, false,
                    false, "", 0, "", "", "#public_followers .header_top .header_count", "", 30, 30, true, false,
                    false, ""
                )
            )
            templates.add(
                TemplateEntity(
                    null, "Instagram subscribers", "https://www.instagram.com/[[var]]", "android", 1, 1, 360,
                    1, false, false, "", 0, "\"edge_followed_by\":\\{\"count\":(\\d*?)\\}", "\$1", "", "", 30, 30,
                    true, false, false, ""
                )
            )
            templates.add(
                TemplateEntity(
                    null, "Facebook page subscribers", "https://m.facebook.com/pg/[[var]]/community",
                    "AndroidOfficial", 2, 0, 360, 1, false, false, "", 0, "", "", "._4g34._2slg:not(._3_9l) div", "",
                    30, 30, true, false, false, ""
                )
            )
            // This pattern has three capture groups, and its output string places all three on one
            // line separated by spaces.
            templates.add(
                TemplateEntity(
                    null, "Socialblade youtube subscribers",
                    "https://socialblade.com/youtube/channel/[[var]]/monthly", "UC9M7-jzdU8CVrQo1JwmIdWA", 1, 1, 360,
                    31, false, false, "", 0,
                    "<div[^>]*?>\\s*?(\\d{4}-\\d{2}-\\d{2})\\s*?</div>\\s*?<div[\\s\\S]*?</div>[\\s\\S]*?<span[^>]*?>([\\s\\S]*?)</span>[\\s\\S]*?<div[^>]*?>([\\s\\d,]*?)[<a|</div]",
                    "\$1   \$2   \$3", "", "", 30, 30, true, false, false, ""
                )
            )
            templates.add(
                TemplateEntity(
                    null, "Dotabuff Dendi winrate", "https://ru.dotabuff.com/players/[[var]]", "70388657", 1,
                    0, 360, 1, true, false, "", 0, "", "", ".container-inner-content .header-content-secondary dl dd",
                    "", 30, 30, true, false, false, ""
                )
            )

            // If no repository instance is available nothing is saved, and since the flag was
            // already cleared, seeding is not tried again on later launches.
            DatabaseRepository.getInstance(applicationContext)?.let { db ->

                CoroutineScope(Dispatchers.IO).launch {
                    // The save runs on a detached scope, so onCreate returns before the templates
                    // are stored.
                    SaveTemplatesTask(
                        db,
                        templates
                    ).run()
                }
            }
        }
    }
}
