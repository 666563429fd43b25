/*
 * Fetches an update APK from a fixed address and opens the system installer only when the file
 * belongs to this package, carries the same signing certificates as the installed app and has a
 * higher version code. The suspend entry point runs the blocking download and checks on the IO
 * dispatcher and folds the outcome into a sealed result. It then turns that result into a German
 * user message, switching to the main dispatcher only to build a content URI and start the
 * installer. Every check reuses a single cache file, which is overwritten on each run.
 */
package de.renvilio.wetterapppro.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object AppUpdateManager {
    private const val UPDATE_APK_URL = "https://updates.example/download/apps/wetterappro/WetterAppPro.apk"
    /**
     * One client is shared by all checks. The 90-second read timeout leaves room for a slow APK
     * download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()

    /**
     * Download and validation failures come back as a message string. Exceptions from FileProvider
     * or startActivity are not caught here and reach the caller.
     */
    suspend fun checkAndStartInstallation(context: Context): String {
        return when (val result = withContext(Dispatchers.IO) { downloadAndValidate(context) }) {
            is UpdateResult.Current -> "Du verwendest bereits die aktuelle Version 1.5."
            is UpdateResult.Error -> result.message
            is UpdateResult.Available -> withContext(Dispatchers.Main) {
                // The authority has to match a declared FileProvider whose paths cover the cache
                // "updates" folder, otherwise getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(context, "de.renvilio.wetterapppro.update-files", result.apk)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    // NEW_TASK lets a non-activity context start the installer, and the read grant
                    // lets the installer open the content URI.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(intent)
                "Version ${result.versionName} ist verfügbar. Installation wurde geöffnet."
            }
        }
    }

    /**
     * This call blocks, so it must run off the main thread. Every exception, including a missing
     * installed package, becomes one generic Error.
     */
    private fun downloadAndValidate(context: Context): UpdateResult {
        return try {
            val request = Request.Builder().url(UPDATE_APK_URL).get().build()
            // use closes the response on every path, including the early returns inside the block.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return UpdateResult.Error("Update konnte nicht abgerufen werden (${response.code}).")
                val body = response.body ?: return UpdateResult.Error("Die Update-Datei ist leer.")
                val updateDir = File(context.cacheDir, "updates").apply { mkdirs() }
                val apk = File(updateDir, "WetterAppPro-update.apk")
                body.byteStream().use { input -> FileOutputStream(apk).use { output -> input.copyTo(output) } }

                // This is null when the package manager cannot parse the file as an archive.
                val remote = packageInfoForArchive(context.packageManager, apk)
                    ?: return UpdateResult.Error("Die heruntergeladene Datei ist keine gültige APK.")
                if (remote.packageName != "de.renvilio.wetterapppro") {
                    return UpdateResult.Error("Das Update gehört nicht zu WetterAppPro.")
                }

                // The update must be signed with the same certificates as the installed app
                val installed = installedPackageInfo(context.packageManager)
                // Comparing sets ignores order but needs identical members, so installed {a} and
                // update {a, b} count as a mismatch.
                if (signerDigests(remote) != signerDigests(installed)) {
                    return UpdateResult.Error("Die Signatur des Updates stimmt nicht überein.")
                }
                // An equal code counts as current: with both at 15 the file is deleted and Current
                // is returned.
                if (versionCode(remote) <= versionCode(installed)) {
                    apk.delete()
                    UpdateResult.Current
                } else {
                    // Without a versionName, the code is shown as text instead, for example "16".
                    UpdateResult.Available(apk, remote.versionName ?: versionCode(remote).toString())
                }
            }
        } catch (e: Exception) {
            UpdateResult.Error("Updateprüfung derzeit nicht möglich.")
        }
    }

    private fun packageInfoForArchive(manager: PackageManager, apk: File): PackageInfo? {
        // From API 28 the signing-certificates flag is used; older releases fall back to the
        // deprecated signatures flag.
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        return manager.getPackageArchiveInfo(apk.absolutePath, flags)
    }

    private fun installedPackageInfo(manager: PackageManager): PackageInfo {
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        return manager.getPackageInfo("de.renvilio.wetterapppro", flags)
    }

    // SHA-256 hex digests of all signing certificates
    private fun signerDigests(info: PackageInfo): Set<String> {
        // A null signingInfo or signatures array gives an empty list instead of a crash.
        val signatures = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners.orEmpty()
        else @Suppress("DEPRECATION") info.signatures.orEmpty()
        // Each certificate becomes a 64-character lowercase hex string.
        return signatures.map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    /**
     * Below API 28 the int versionCode is widened so both branches compare as Long.
     */
    private fun versionCode(info: PackageInfo): Long = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()

    /**
     * Only Available keeps the downloaded file, which checkAndStartInstallation hands to the
     * installer.
     */
    private sealed interface UpdateResult {
        data object Current : UpdateResult
        data class Available(val apk: File, val versionName: String) : UpdateResult
        data class Error(val message: String) : UpdateResult
    }
}
