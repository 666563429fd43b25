/*
 * Checks the update check on the settings screen: each case clicks the check button and waits for
 * its message. settings() first copies the signing info of the served APK onto the installed app,
 * so the signature check passes unless a case changes it. The cases then break the version,
 * signature, download, file or package name one at a time and restore each afterwards.
 */
package de.renvilio.wetterapppro

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.SigningInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateTest {

    @After
    fun closeActivities() = closeApps()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is the APK the update host serves; one case overwrites it and then restores its bytes.
     */
    private val served = File("target/stand-in/updates/download/apps/wetterappro/WetterAppPro.apk")

    /** The app started, signed as the update is (the host's record of the installed app), on settings. */
    private fun settings() = launchApp().also { activity ->
        activity.answerLocationPermission(granted = false)
        val pm = activity.packageManager
        val update = pm.getPackageArchiveInfo(served.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)!!
        shadowOf(pm).getInternalMutablePackageInfo(activity.packageName).signingInfo = update.signingInfo
        compose.onNodeWithText("Einstellungen").performScrollTo().performClick()
    }

    private fun check(message: String) {
        compose.onNodeWithText("Nach Updates suchen").performClick()
        compose.awaitText(message)
    }

    @Test
    fun newerSignedUpdateOpensTheInstaller() {
        val activity = settings()
        check("Version 1.6 ist verfügbar. Installation wurde geöffnet.")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The installer gets a content URI for the downloaded file, the APK MIME type and a read
        // grant.
        assertEquals("content://de.renvilio.wetterapppro.update-files/updates/WetterAppPro-update.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun everyRefusedUpdateShowsItsMessage() {
        val activity = settings()
        val installed = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
        // Version code 16 counts as current, so no update is offered; 15 lets the later cases past
        // the version comparison.
        installed.longVersionCode = 16
        check("Du verwendest bereits die aktuelle Version 1.5.")
        installed.longVersionCode = 15

        val signers = installed.signingInfo
        // An empty SigningInfo has no signers, so nothing matches the update's certificate.
        installed.signingInfo = SigningInfo()
        check("Die Signatur des Updates stimmt nicht überein.")
        installed.signingInfo = signers

        failing("updates.example") { check("Update konnte nicht abgerufen werden (503).") }

        val apk = served.readBytes()
        try {
            served.writeText("keine APK")
            check("Die heruntergeladene Datei ist keine gültige APK.")
        } finally {
            // The file is restored in finally so that later cases and tests download a real APK.
            served.writeBytes(apk)
        }

        val download = File(activity.cacheDir, "updates/WetterAppPro-update.apk").absolutePath
        // Makes the downloaded file's archive info name another package.
        shadowOf(activity.packageManager).setPackageArchiveInfo(download, PackageInfo().apply { packageName = "com.example.other" })
        check("Das Update gehört nicht zu WetterAppPro.")
    }
}
