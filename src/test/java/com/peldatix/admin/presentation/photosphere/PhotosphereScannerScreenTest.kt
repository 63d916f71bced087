/*
 * Tests the photosphere scanner, which counts captured angles out of 18 targets, builds a stitched
 * preview and deploys it. Its view model's delays run on the paused main looper, so each test
 * moves that clock forward by hand with passTime before waiting for the next stage. One test feeds
 * a rotation-vector reading through Robolectric's sensor shadow to lock a target. Another draws
 * the whole window into a bitmap and crops the preview, to compare its pixels before and after a
 * packaging change.
 */
package com.peldatix.admin.presentation.photosphere

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.peldatix.admin.RunningApp
import com.peldatix.admin.presentation.navigation.Screen
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/**
 * Native graphics mode makes drawing produce real pixels, which the preview pixel comparison
 * depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosphereScannerScreenTest : RunningApp(signedIn = true) {

    private fun openScanner() {
        section(Screen.PhotosphereScanner).performScrollTo().performClick()
        // Matched by substring because the counter label starts with the number of captured
        // angles.
        await(hasText("اتجاه كروي", substring = true))
    }

    /** The view model's own delays run on the main looper, whose clock moves only when told. */
    private fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Matches the counter for a given count out of the 18 targets, for example "0 / 18" followed
     * by its label.
     */
    private fun captured(count: Int) = hasText("$count / 18 اتجاه كروي")

    @Test
    fun allAnglesFillTheTargetsBuildThePreviewAndDeploy() {
        openScanner()
        compose.onNodeWithText("التقاط كل الزوايا").performScrollTo().performClick()
        await(captured(18))
        // Once all 18 angles are captured, the preview is built by a delayed step; 900 ms of
        // looper time lets it finish, after which the deploy button appears.
        passTime(900)
        await(hasText("نشر المجسم في المول"))
        compose.onNodeWithText("نشر المجسم في المول").performScrollTo().performClick()
        // Deploying runs on a delay as well, and 1900 ms of looper time moves it to the done
        // message.
        passTime(1900)
        await(hasText("تم النشر في المول ✓"))
    }

    @Test
    fun aTappedTargetIsCapturedAndDeleteResetsTheSession() {
        openScanner()
        // isToggleable picks the switch itself rather than its text, so the click flips the
        // auto-capture setting before a target is tapped.
        compose.onNode(hasText("الالتقاط التلقائي عند القفل") and isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("الجانب الأيمن (90°)").performClick()
        await(hasText("✓ الجانب الأيمن (90°)"))

        // The delete icon is the first of the top bar's camera-mode actions.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("ميزان الاستواء")))[0].performClick()
        // After delete, the counter is back at 0 and the tapped target loses its check mark.
        await(captured(0))
        compose.onNodeWithText("✓ الجانب الأيمن (90°)").assertDoesNotExist()
    }

    @Test
    fun aSensorReadingLocksATargetThatAutoCaptureTakes() {
        val sensors = compose.activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Robolectric's sensor manager has no rotation-vector sensor of its own; it is added
        // before the scanner opens so that getDefaultSensor below finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        openScanner()
        // A quarter turn about the vertical axis: the phone faces azimuth 90°.
        val event = SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!)
            .setValues(floatArrayOf(0f, 0f, -0.70710677f, 0.70710677f))
            .setTimestamp(1L)
            .build()
        // Delivers the reading to every listener registered with the sensor manager, including the
        // scanner's.
        shadowOf(sensors).sendSensorEventToListeners(event)
        // The target row shows both its name and the lock text once the reading points at it;
        // auto-capture then marks it as captured.
        await(hasText("الجانب الأيمن (90°)", substring = true) and hasText("تم القفل", substring = true))
        await(hasText("✓ الجانب الأيمن (90°)"))
    }

    @Test
    fun changingPackagingRegeneratesTheFrames() {
        openScanner()
        compose.onNodeWithText("مجسم تجريبي").performScrollTo().performClick()
        // Building the preview runs on the same 900 ms delay as after a full capture.
        passTime(900)
        await(hasText("نشر المجسم في المول"))
        // The pixels are taken before the packaging changes, so the comparison has a baseline.
        val before = previewPixels()
        compose.onNodeWithText("علبة مغلقة").performScrollTo().performClick()
        compose.waitForIdle()
        // The packaging button was scrolled into view, so the preview is scrolled back before it
        // is drawn again.
        compose.onNodeWithContentDescription("Front View").performScrollTo()
        // Bitmap.sameAs compares size, configuration and every pixel, so any redrawn frame makes
        // it false.
        assertFalse(before.sameAs(previewPixels()))
    }

    /** The stitched preview as drawn on screen. */
    private fun previewPixels(): Bitmap {
        compose.waitForIdle()
        // The node's bounds are relative to the Compose root, not the window.
        val bounds = compose.onNodeWithContentDescription("Front View").fetchSemanticsNode().boundsInRoot
        val decor = compose.activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        // The content view's offset within the window converts root coordinates into window
        // coordinates; for example, with content starting 24 px down, a bounds top of 100 becomes
        // row 124.
        val root = IntArray(2).also { compose.activity.findViewById<android.view.View>(android.R.id.content)!!.getLocationInWindow(it) }
        // Crops the window bitmap to the preview's rectangle, using whole pixels.
        return Bitmap.createBitmap(screen, bounds.left.toInt() + root[0], bounds.top.toInt() + root[1], bounds.width.toInt(), bounds.height.toInt())
    }
}
