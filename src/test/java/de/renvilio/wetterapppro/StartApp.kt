/*
 * Runs the app once as a user would see it: it launches MainActivity, refuses the location
 * permission and lets the app load. It then prints every text in the Compose semantics trees and
 * writes a PNG of the window.
 */
package de.renvilio.wetterapppro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the real application and MainActivity from the manifest under
 * Robolectric, which plays the host: it launches the activity, answers the location permission
 * dialog (refused: this machine has no location), lets the app run, then prints the texts the screen
 * shows and writes target/screen.png. Not part of `mvn test`; run with -Dtest=StartApp.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = launchApp()
        activity.answerLocationPermission(granted = false)
        // The 80 rounds move the main clock by 8 s in total, while the 50 ms sleeps give network
        // and database threads about 4 s of real time.
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("---- screen texts ----")
        texts(root).forEach(::println)
        // Drawing the decor view into a bitmap yields real pixels because the class runs in native
        // graphics mode.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: target/screen.png (${root.width}x${root.height}) ----")
    }

    /**
     * Compose hosts implement ViewRootForTest, so their texts come from the unmerged semantics
     * tree, where every text node appears separately.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * For each node: non-empty editable text first, then its plain texts, then its children in
     * order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null }) +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
