package com.peldatix.admin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.peldatix.backend.ShopBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric hosts the app. Starts the stand-in backend from
 * stubs/ (or the data file given as -Dpeldatix.data), points the app at it, launches AdminApp and
 * MainActivity, and saves a PNG of what the activity shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val backend = ShopBackend(File(System.getProperty("peldatix.data") ?: "stubs/backend-data.json"))
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            backend.start()
            System.setProperty("peldatix.backend", backend.baseUrl)
        }
        override fun after() = backend.stop()
    }).around(compose)

    @Test
    fun start() {
        compose.waitForIdle()
        Thread.sleep(1500)
        compose.waitForIdle()
        val decor = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screenshots/start.png").absoluteFile.apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App started against ${backend.baseUrl}; screen saved to $png")
    }
}
