/*
 * Runs a guided 360° capture session: orientation readings from the sensor manager are matched
 * against a list of target angles. Each capture marks targets captured and stores a bitmap,
 * whether it comes from the camera, a simulated turntable pass or a one-step fill. All screen data
 * lives in one PhotosphereUiState inside a MutableStateFlow, and state changes replace it with a
 * modified copy that the UI reads through the exposed StateFlow. Once a capture path completes the
 * set, synthesizeUnified3DModel runs a timed step that turns on preview and gyroscope modes. A
 * canvas-drawn frame stands in wherever no bitmap is supplied, and vibration marks alignment and
 * shutter events.
 */
package com.peldatix.admin.presentation.photosphere

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.sensor.OrientationData
import com.peldatix.admin.core.sensor.SpatialOrientationSensorManager
import com.peldatix.admin.domain.model.DEFAULT_360_PHOTOSPHERE_TARGETS
import com.peldatix.admin.domain.model.PhotosphereTarget
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.cos
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each entry gives its colour twice, as an ARGB Long with full alpha and as a #RRGGBB string, and
 * the two agree; "natural" alone has a null colorValue, with white as its hex string.
 */
val LUXURY_COLOR_PALETTES = listOf(
    ColorPreset("natural", "الأصلي الطبيعي ✨", null, "#FFFFFF"),
    ColorPreset("gold", "الذهبي الملكي 24K 👑", 0xFFD4AF37, "#D4AF37"),
    ColorPreset("platinum", "الفضي البلاتينيوم ⚪", 0xFFE2E8F0, "#E2E8F0"),
    ColorPreset("obsidian", "الأسود المات الملكي ⚫", 0xFF1E293B, "#1E293B"),
    ColorPreset("rose_gold", "الذهب الوردي الفاخر 🌸", 0xFFE0A96D, "#E0A96D"),
    ColorPreset("emerald", "الزمرد الإمبراطوري 🟢", 0xFF10B981, "#10B981"),
    ColorPreset("sapphire", "الياقوت الأزرق الملكي 🔵", 0xFF3B82F6, "#3B82F6"),
    ColorPreset("ruby", "الياقوت الأحمر المخملي 🔴", 0xFFEF4444, "#EF4444")
)

/**
 * Hilt supplies the Application. The view model owns its own SpatialOrientationSensorManager,
 * starts it in init and stops it in onCleared, so the sensor session is tied to this view model's
 * lifetime.
 */
@HiltViewModel
class PhotosphereScannerViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application) {

    private val sensorManager = SpatialOrientationSensorManager(application)

    // Every update assigns a whole new copy, so collectors receive each change as one complete
    // value.
    private val _uiState = MutableStateFlow(PhotosphereUiState())
    val uiState: StateFlow<PhotosphereUiState> = _uiState.asStateFlow()

    // Wall-clock time of the last accepted onFrameCaptured call, used for its 250 ms debounce;
    // zero lets the first capture through. The other capture paths neither read nor update it.
    private var lastCaptureTime = 0L

    // Sensor collection starts first; the generated frames are then drawn for the targets the
    // default state begins with.
    init {
        startSensorTracking()
        initializeSample3DTargets()
    }

    private fun startSensorTracking() {
        // Listening starts before collection begins. Every emitted orientation goes to
        // evaluateTargetAlignment for as long as viewModelScope lives, so alignment is recomputed
        // on each sensor reading.
        sensorManager.startListening()
        viewModelScope.launch {
            sensorManager.orientationFlow.collect { orientation ->
                evaluateTargetAlignment(orientation)
            }
        }
    }

    /**
     * Replaces the frame on every target, captured or not. isCaptured and imageUri are kept, so
     * this changes imagery only, never capture progress.
     */
    private fun initializeSample3DTargets() {
        // Reads packagingMode from the current state, so a new mode must be stored before this
        // runs, as setPackagingMode does.
        val targetsWithSample3D = _uiState.value.targets.map { target ->
            val sampleFrame = createFallbackDemoFrame(
                target.targetAzimuth,
                target.targetPitch,
                _uiState.value.packagingMode
            )
            target.copy(bitmap = sampleFrame)
        }
        _uiState.value = _uiState.value.copy(targets = targetsWithSample3D)
    }

    // Called for each sensor reading. It always stores the orientation, picks at most one pending
    // target as aligned, writes a guidance message, and vibrates only when alignment switches on.
    private fun evaluateTargetAlignment(orientation: OrientationData) {
        val currentTargets = _uiState.value.targets
        // Captured targets are never matched again, so pointing at an angle that is already done
        // does not lock.
        val pendingTargets = currentTargets.filter { !it.isCaptured }

        // If all targets are captured, prompt success
        if (pendingTargets.isEmpty()) {
            // The orientation is still stored, and the lock is cleared so no target stays
            // highlighted after the last capture.
            _uiState.value = _uiState.value.copy(
                orientation = orientation,
                currentAlignedTarget = null,
                isAligned = false,
                statusMessage = "تم التقاط كافة زوايا 360° بنجاح! جاهز للتوليد الموحد والرفع للمول"
            )
            return
        }

        // Find the first pending target within the 16 degree alignment margin
        var alignedTarget: PhotosphereTarget? = null
        // List order breaks ties: when two pending targets are both within tolerance, the earlier
        // one wins and the loop stops.
        for (target in pendingTargets) {
            val aligned = SpatialOrientationSensorManager.isTargetAligned(
                currentAzimuth = orientation.azimuth,
                currentPitch = orientation.pitch,
                targetAzimuth = target.targetAzimuth,
                targetPitch = target.targetPitch,
                tolerance = 16f
            )
            if (aligned) {
                alignedTarget = target
                break
            }
        }

        val isAligned = alignedTarget != null
        // Read before the state is overwritten below, so the haptic check compares this reading
        // with the previous one.
        val wasAligned = _uiState.value.isAligned

        // Create helpful Arabic status message
        val messageAr = if (isAligned) {
            "✨ تم القفل على ${alignedTarget?.labelAr} — الثبات جارٍ أو اضغط زر الكاميرا..."
        } else {
            // Names the first pending target in list order, not the one nearest the current
            // heading.
            val nextTarget = pendingTargets.firstOrNull()
            "وجّه الكاميرا نحو ${nextTarget?.labelAr ?: "الهدف التالي"} أو اضغط زر الالتقاط"
        }

        _uiState.value = _uiState.value.copy(
            orientation = orientation,
            currentAlignedTarget = alignedTarget,
            isAligned = isAligned,
            statusMessage = messageAr
        )

        // Haptic feedback if just aligned to a new angle
        if (isAligned && !wasAligned) {
            triggerHapticFeedback()
        }
    }

    // Camera capture entry point. A null bitmap is replaced by a generated frame, while uri is
    // stored exactly as given, null included.
    fun onFrameCaptured(bitmap: Bitmap?, uri: String?) {
        val currentState = _uiState.value
        val currentTargets = currentState.targets
        
        // Target to capture
        val targetToCapture = currentState.currentAlignedTarget ?: currentTargets.firstOrNull { !it.isCaptured } ?: currentTargets.firstOrNull() ?: return

        val now = System.currentTimeMillis()
        // Calls within 250 ms of the last accepted capture are dropped with no state change or
        // vibration. For example, with captures at 1000 and 1200 ms only the first is kept, while
        // a third at 1300 ms passes.
        if (now - lastCaptureTime < 250L) return // Simple debounce
        lastCaptureTime = now

        // Generate a placeholder frame if no bitmap was captured
        val finalBitmap = bitmap ?: createFallbackDemoFrame(
            targetToCapture.targetAzimuth, 
            targetToCapture.targetPitch,
            currentState.packagingMode
        )

        // Update this specific target slot
        val updatedTargets = currentTargets.map { t ->
            if (t.id == targetToCapture.id) {
                // Overwrites imageUri and bitmap even when this slot was captured before.
                t.copy(isCaptured = true, imageUri = uri, bitmap = finalBitmap)
            } else {
                t
            }
        }

        val capturedCount = updatedTargets.count { it.isCaptured }
        // With n targets, this is true once n of n are flagged; retaking a target after all are
        // done keeps it true and runs synthesis again.
        val allCaptured = capturedCount >= updatedTargets.size

        // Clearing the lock means the next sensor reading starts from unaligned, so the alignment
        // pulse can fire again for the next target.
        _uiState.value = currentState.copy(
            targets = updatedTargets,
            currentAlignedTarget = null,
            isAligned = false,
            capturedCount = capturedCount,
            statusMessage = if (allCaptured) "🎉 اكتمل التقاط كافة الزوايا (18/18)! جاري دمج المجسم 3D 4K..." else "✓ تم التقاط ${targetToCapture.labelAr} ($capturedCount/${updatedTargets.size})"
        )

        // Trigger physical feedback
        triggerShutterFeedback()

        if (allCaptured) {
            // Synthesis starts only when this capture completes the set; partial progress only
            // updates the count and the message.
            synthesizeUnified3DModel()
        }
    }

    /**
     * Simulates a turntable scan, capturing each target in turn
     */
    fun startTurntableAutoScan(baseBitmap: Bitmap?) {
        // Runs as a coroutine, so the call returns at once. The loop takes 600 ms per target, for
        // example 10.8 s for 18 targets, and is cancelled along with viewModelScope.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isTurntableActive = true,
                turntableProgress = 0,
                statusMessage = "🔄 جاري التصوير الدوار 360°... دور المنتج على الصينية الدوارة أو تحرك حوله"
            )

            // A local copy taken at the start is edited and written back whole on each step, so
            // changes made elsewhere to targets during the scan are replaced at the next step.
            // Every target is recaptured, including those already done.
            val updatedTargets = _uiState.value.targets.toMutableList()
            for (i in updatedTargets.indices) {
                val target = updatedTargets[i]
                delay(600) // 0.6s delay per slice

                // A non-null baseBitmap is reused unchanged for every angle; only without one does
                // each angle get its own drawn frame.
                val finalBitmap = baseBitmap ?: createFallbackDemoFrame(
                    target.targetAzimuth,
                    target.targetPitch,
                    _uiState.value.packagingMode
                )

                updatedTargets[i] = target.copy(isCaptured = true, bitmap = finalBitmap)
                // capturedCount follows the loop index instead of counting flags, and progress
                // uses integer division. With 18 targets, after the 9th step it is (9*100)/18 =
                // 50, and after the last step it is exactly 100.
                _uiState.value = _uiState.value.copy(
                    targets = updatedTargets.toList(),
                    capturedCount = i + 1,
                    turntableProgress = ((i + 1) * 100) / updatedTargets.size,
                    statusMessage = "📸 تم التقاط زاوية ${target.labelAr} (${i + 1}/${updatedTargets.size})"
                )
                // Each slice gives the short alignment pulse; the longer shutter pattern plays
                // once after the loop.
                triggerHapticFeedback()
            }

            // Reached only after every target has been filled; synthesis then runs as its own job.
            _uiState.value = _uiState.value.copy(
                isTurntableActive = false,
                statusMessage = "🎉 اكتمل التصوير الدوار 360° الاحترافي من جميع الاتجاهات بنجاح!"
            )
            triggerShutterFeedback()
            synthesizeUnified3DModel()
        }
    }

    // Fills every target with a generated frame, replacing any camera bitmaps already taken but
    // keeping each imageUri, then starts synthesis.
    fun loadProfessional3DSample() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                statusMessage = "👑 جاري تجهيز مجسم 3D احترافي متعدد الزوايا الكروية بالكامل..."
            )
            val currentTargets = _uiState.value.targets
            val updatedTargets = currentTargets.map { t ->
                val proDemo = createFallbackDemoFrame(
                    t.targetAzimuth,
                    t.targetPitch,
                    _uiState.value.packagingMode
                )
                t.copy(isCaptured = true, bitmap = proDemo)
            }
            _uiState.value = _uiState.value.copy(
                targets = updatedTargets,
                capturedCount = updatedTargets.size,
                statusMessage = "🎉 تم تجهيز المجسم 3D الاحترافي! جاهز للتقليب والتدوير بالجيروسكوب."
            )
            triggerShutterFeedback()
            synthesizeUnified3DModel()
        }
    }

    /**
     * Marks every target as captured at once, using the given bitmap or a generated frame
     */
    fun captureAllAnglesRapidly(baseBitmap: Bitmap?) {
        // There is no per-angle delay, and nothing before synthesis suspends, so the progress
        // message is replaced by the completion message in the same run.
        viewModelScope.launch {
            val currentTargets = _uiState.value.targets
            _uiState.value = _uiState.value.copy(
                statusMessage = "🚀 جاري التقاط ومعالجة الـ 18 زاوية كروية (مع تفاصيل الكرتون والمنتج)..."
            )

            // imageUri is left as it was on each target.
            val updatedTargets = currentTargets.map { target ->
                val highResFrame = baseBitmap ?: createFallbackDemoFrame(
                    target.targetAzimuth,
                    target.targetPitch,
                    _uiState.value.packagingMode
                )
                target.copy(
                    isCaptured = true,
                    bitmap = highResFrame
                )
            }

            _uiState.value = _uiState.value.copy(
                targets = updatedTargets,
                capturedCount = updatedTargets.size,
                statusMessage = "🎉 تم التقاط الـ 18 زاوية بالكامل! جاري بناء المجسم 3D..."
            )

            triggerShutterFeedback()
            synthesizeUnified3DModel()
        }
    }

    /**
     * Each call launches its own 800 ms job and does not look at capture progress. When it
     * finishes it always turns on isPreviewMode and liveGyroscopeEnabled.
     */
    fun synthesizeUnified3DModel() {
        // Calls overlap freely. With calls at 0 and 500 ms, the first clears isStitchingUnified3D
        // at 800 ms while the second keeps running until 1300 ms.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isStitchingUnified3D = true,
                statusMessage = "جاري دمج ومعالجة الإطارات إلى مجسم 4K ثلاثي الأبعاد تفاعلي موحد..."
            )
            // Simulated processing time
            delay(800)
            // Re-reads the state after the delay, so changes made during the 800 ms, such as new
            // captures or settings, survive this update.
            _uiState.value = _uiState.value.copy(
                isPreviewMode = true,
                isStitchingUnified3D = false,
                isUnified3DReady = true,
                liveGyroscopeEnabled = true,
                statusMessage = "👑 مجسم 4K ثلاثي الأبعاد موحد جاهز! حرك هاتفك في الهواء أو اسحب الشاشة للتفاعل 360°."
            )
        }
    }

    // The mode is stored first because initializeSample3DTargets reads it from state. Every
    // target's bitmap is then redrawn for the new mode, camera frames included.
    fun setPackagingMode(mode: String) {
        _uiState.value = _uiState.value.copy(packagingMode = mode)
        // Refresh targets with new packaging visuals
        initializeSample3DTargets()
    }

    fun setBoxStyle(style: String) {
        _uiState.value = _uiState.value.copy(boxStyle = style)
    }

    // This flag and the next three are only flipped for the UI; no logic in this class branches on
    // them.
    fun toggleStudioLightingBoost() {
        _uiState.value = _uiState.value.copy(studioLightingBoost = !_uiState.value.studioLightingBoost)
    }

    fun toggleSpiritLevel() {
        _uiState.value = _uiState.value.copy(showSpiritLevel = !_uiState.value.showSpiritLevel)
    }

    fun toggleTurntableGuide() {
        _uiState.value = _uiState.value.copy(showTurntableGuide = !_uiState.value.showTurntableGuide)
    }

    fun toggleHdrQualityMode() {
        _uiState.value = _uiState.value.copy(hdrQualityMode = !_uiState.value.hdrQualityMode)
    }

    fun setStudioPreset(preset: String) {
        _uiState.value = _uiState.value.copy(studioPreset = preset)
    }

    // Passes a relative change to the sensor manager; uiState is not touched here.
    fun updateManualOrientation(deltaAzimuth: Float, deltaPitch: Float) {
        sensorManager.updateManualOrientation(deltaAzimuth, deltaPitch)
    }

    // Passes absolute angles to the sensor manager, with no change to uiState here.
    fun setDirectOrientation(azimuth: Float, pitch: Float) {
        sensorManager.setDirectOrientation(azimuth, pitch)
    }

    // Flips only the uiState flag; the sensor manager is neither started nor stopped, and any
    // synthesis that finishes turns the flag back on.
    fun toggleLiveGyroscope() {
        _uiState.value = _uiState.value.copy(liveGyroscopeEnabled = !_uiState.value.liveGyroscopeEnabled)
    }

    /**
     * Captures a specific target angle by its id
     */
    fun captureTargetDirectly(targetId: Int, bitmap: Bitmap?) {
        // An unknown id leaves every target unchanged but still updates the message and vibrates.
        // This path skips the debounce, keeps currentAlignedTarget and leaves imageUri
        // unchanged.
        val currentTargets = _uiState.value.targets
        val updatedTargets = currentTargets.map { t ->
            if (t.id == targetId) {
                val finalBitmap = bitmap ?: createFallbackDemoFrame(
                    t.targetAzimuth,
                    t.targetPitch,
                    _uiState.value.packagingMode
                )
                t.copy(
                    isCaptured = true,
                    bitmap = finalBitmap
                )
            } else {
                t
            }
        }

        // Counts flags across all targets, so the message shows overall progress, for example
        // (5/18) once five of 18 targets are captured.
        val capturedCount = updatedTargets.count { it.isCaptured }
        val allCaptured = capturedCount >= updatedTargets.size

        _uiState.value = _uiState.value.copy(
            targets = updatedTargets,
            capturedCount = capturedCount,
            statusMessage = "تم التقاط الزاوية ($capturedCount/${updatedTargets.size})"
        )

        triggerShutterFeedback()

        if (allCaptured) {
            synthesizeUnified3DModel()
        }
    }

    // These setters store values as passed, with no parsing or validation. Price and stock stay
    // strings, and any ColorPreset is accepted, not only those in LUXURY_COLOR_PALETTES.
    fun setColorPreset(preset: ColorPreset) { _uiState.value = _uiState.value.copy(selectedColor = preset) }
    fun setMaterialFinish(finish: String) { _uiState.value = _uiState.value.copy(selectedMaterialFinish = finish) }
    fun setEnvironment(env: String) { _uiState.value = _uiState.value.copy(selectedEnvironment = env) }
    fun setProductName(name: String) { _uiState.value = _uiState.value.copy(productName = name) }
    fun setProductPrice(price: String) { _uiState.value = _uiState.value.copy(productPrice = price) }
    fun setProductStock(stock: String) { _uiState.value = _uiState.value.copy(productStock = stock) }
    fun setSelectedCategory(cat: String) { _uiState.value = _uiState.value.copy(selectedCategory = cat) }
    fun setSelectedZone(zone: String) { _uiState.value = _uiState.value.copy(selectedZone = zone) }
    // Plain flag flips; none of these four flags is read elsewhere in this class.
    fun toggleFloatingMotion() { _uiState.value = _uiState.value.copy(enableFloatingMotion = !_uiState.value.enableFloatingMotion) }
    fun toggleAutoRotateInMall() { _uiState.value = _uiState.value.copy(enableAutoRotateInMall = !_uiState.value.enableAutoRotateInMall) }
    fun toggleArInspection() { _uiState.value = _uiState.value.copy(enableArInspection = !_uiState.value.enableArInspection) }
    fun toggleAutoCapture() { _uiState.value = _uiState.value.copy(isAutoCaptureEnabled = !_uiState.value.isAutoCaptureEnabled) }

    fun togglePreviewMode(preview: Boolean) {
        _uiState.value = _uiState.value.copy(isPreviewMode = preview)
        // Only starts synthesis when no model is ready. A synthesis already running still sets
        // isPreviewMode to true when it ends, even if preview was just turned off.
        if (preview && !_uiState.value.isUnified3DReady) {
            synthesizeUnified3DModel()
        }
    }

    fun resetSession() {
        // Fresh copies of the default targets
        val resetTargets = DEFAULT_360_PHOTOSPHERE_TARGETS.map { it.copy() }
        // Only these fields change. Orientation, the alignment lock, packaging, styling, product
        // details and isUploading keep their values, and lastCaptureTime is not cleared.
        _uiState.value = _uiState.value.copy(
            targets = resetTargets,
            capturedCount = 0,
            isPreviewMode = false,
            isUnified3DReady = false,
            uploadSuccess = false,
            statusMessage = "تمت إعادة ضبط جلسة التصوير. ابدأ من النقطة الأمامية (0°)"
        )
        // Redraws generated frames for the fresh targets, using the packaging mode that survived
        // the reset.
        initializeSample3DTargets()
    }

    /** The project is dropped: the session starts over, then the caller's [onSuccess] runs. */
    fun deletePhotosphereProject(onSuccess: () -> Unit) {
        resetSession()
        // Replaces the message resetSession just set; onSuccess then runs synchronously after both
        // updates.
        _uiState.value = _uiState.value.copy(statusMessage = "تم حذف مشروع التصوير 360°")
        onSuccess()
    }

    // Runs as a coroutine without checking capture progress or isUnified3DReady.
    fun deployCapturedProductToMall() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isUploading = true,
                statusMessage = "جاري رفع المجسم الموحد ثلاثي الأبعاد 4K وتفاصيل الكرتون للمول..."
            )
            // The upload is an 1800 ms delay with no network call in this method; uploadSuccess
            // stays true until resetSession clears it.
            delay(1800)
            _uiState.value = _uiState.value.copy(
                isUploading = false,
                uploadSuccess = true,
                statusMessage = "👑 تم رفع ونشر المجسم الموحد ثلاثي الأبعاد 4K مع علبة المقتنيات في المول بنجاح 100%!"
            )
        }
    }

    // Draws a placeholder watch frame for the given viewing angle and packaging mode
    private fun createFallbackDemoFrame(azimuth: Float, pitch: Float, packagingMode: String): Bitmap {
        // Each call allocates a new 640x640 ARGB_8888 bitmap of 640*640*4 = 1,638,400 bytes, and
        // the fill-all paths create one per target.
        val size = 640
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        
        // Dark background radial gradient
        val bgPaint = Paint().apply {
            // The radius of 640/1.3 ≈ 492 px is longer than the 453 px centre-to-corner distance,
            // so even the corners stop short of the outer colour.
            shader = RadialGradient(
                size / 2f, size / 2f, size / 1.3f,
                intArrayOf(0xFF1E293B.toInt(), 0xFF060913.toInt()),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, size.toFloat(), size.toFloat(), bgPaint)
        
        // Closed box: draw only the box lid with a gold seal
        if (packagingMode == "closed_box") {
            // Box body
            val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(
                    size / 2f, size / 2f, size / 2f,
                    intArrayOf(0xFF1E293B.toInt(), 0xFF0D1527.toInt()),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
            // The box spans 0.18 to 0.82 of the side, which is 115.2 to 524.8 px on both axes.
            val boxRect = RectF(size * 0.18f, size * 0.18f, size * 0.82f, size * 0.82f)
            canvas.drawRoundRect(boxRect, 36f, 36f, boxPaint)
            
            // Gold box edges
            val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFD4AF37.toInt()
                style = Paint.Style.STROKE
                strokeWidth = 10f
            }
            canvas.drawRoundRect(boxRect, 36f, 36f, edgePaint)
            
            // Gold seal in the center
            val sealPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFD4AF37.toInt()
            }
            canvas.drawCircle(size / 2f, size / 2f, 54f, sealPaint)
            
            val innerLogoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF0B0F19.toInt()
                style = Paint.Style.STROKE
                strokeWidth = 7f
            }
            canvas.drawCircle(size / 2f, size / 2f, 42f, innerLogoPaint)
            
            // The closed box returns here, so no watch is drawn and azimuth and pitch have no
            // effect on this frame.
            return bitmap
        }
        
        // Open box: draw the box base and a velvet cushion, the product is drawn on top
        if (packagingMode == "in_box") {
            val boxOuterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF0D1527.toInt()
            }
            // The open box spans 64 to 576 px across and 76.8 to 563.2 px down; drawing then
            // continues with the watch below.
            val boxRect = RectF(size * 0.1f, size * 0.12f, size * 0.9f, size * 0.88f)
            canvas.drawRoundRect(boxRect, 44f, 44f, boxOuterPaint)
            
            val innerWallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFD4AF37.toInt()
                style = Paint.Style.STROKE
                strokeWidth = 8f
            }
            canvas.drawRoundRect(boxRect, 44f, 44f, innerWallPaint)
            
            // Center pad inside open box
            val velvetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(
                    size / 2f, size / 2f, size / 2.1f,
                    intArrayOf(0xFF1E293B.toInt(), 0xFF030712.toInt()),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
            val padRect = RectF(size * 0.16f, size * 0.18f, size * 0.84f, size * 0.82f)
            canvas.drawRoundRect(padRect, 32f, 32f, velvetPaint)
        }
        
        // Base spatial coordinate layout
        val azRad = Math.toRadians(azimuth.toDouble())
        val piRad = Math.toRadians(pitch.toDouble())
        
        val centerX = size / 2f
        val centerY = size / 2f
        // Scale reduces to leave room for the box design when in box mode
        val radius = if (packagingMode == "in_box") size * 0.24f else size * 0.32f
        
        // radius is 204.8 px normally and 153.6 px inside the open box. projX is the cosine of
        // azimuth: 1 at 0°, 0 at 90° and 270°, and -1 at 180°; projYRaw does the same for pitch.
        val projX = cos(azRad).toFloat()
        val projYRaw = cos(piRad).toFloat()
        
        // Define angular segments
        val isPolarTop = pitch >= 55f
        val isPolarBottom = pitch <= -55f
        
        // Pitch alone picks the top view at 55° or more and the bottom view at -55° or less;
        // azimuth only matters between those bounds.
        if (isPolarTop) {
            // 1. Top view
            val gradientEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(
                    centerX, centerY - radius * 0.4f,
                    radius * 1.2f,
                    intArrayOf(0xFFFFF0B3.toInt(), 0xFFD4AF37.toInt(), 0xFF85580C.toInt()),
                    floatArrayOf(0f, 0.6f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
            canvas.drawCircle(centerX, centerY, radius * 0.95f, gradientEdge)
            
            // Dial
            val dialPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF0B1120.toInt()
            }
            canvas.drawCircle(centerX, centerY, radius * 0.72f, dialPaint)
            
            // Crown
            val crownPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFD4AF37.toInt()
            }
            canvas.drawRoundRect(RectF(centerX - 16f, centerY - radius - 14f, centerX + 16f, centerY - radius + 8f), 6f, 6f, crownPaint)
            
        } else if (isPolarBottom) {
            // 2. Caseback bottom view
            val casebackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(
                    centerX, centerY,
                    radius,
                    intArrayOf(0xFFE2E8F0.toInt(), 0xFF64748B.toInt(), 0xFF1E293B.toInt()),
                    floatArrayOf(0f, 0.7f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
            canvas.drawCircle(centerX, centerY, radius * 0.9f, casebackPaint)
            
            // Rotor ring
            val rotorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFD4AF37.toInt()
                style = Paint.Style.STROKE
                strokeWidth = 14f
            }
            canvas.drawCircle(centerX, centerY, radius * 0.55f, rotorPaint)
            
        } else {
            val absProjX = abs(projX)
            // |cos(azimuth)| < 0.28 picks side views for azimuths of about 74° to 106° and 254° to
            // 286°.
            if (absProjX < 0.28f) {
                // 3. Side profile view (Right side or Left side)
                val isRightSide = azimuth in 45f..135f
                val sideGradient = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    shader = RadialGradient(
                        centerX, centerY, radius,
                        intArrayOf(0xFFFFF0B3.toInt(), 0xFFD4AF37.toInt(), 0xFF5C3C05.toInt()),
                        floatArrayOf(0f, 0.5f, 1f),
                        Shader.TileMode.CLAMP
                    )
                }
                // The side body is an upright bar 0.7 radius wide and 1.7 radius tall.
                val sideRect = RectF(centerX - radius * 0.35f, centerY - radius * 0.85f, centerX + radius * 0.35f, centerY + radius * 0.85f)
                canvas.drawRoundRect(sideRect, 22f, 22f, sideGradient)
                
                // Small side crown button
                val crownSide = if (isRightSide) centerX + radius * 0.32f else centerX - radius * 0.52f
                val crownBtn = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = 0xFFD4AF37.toInt()
                }
                // isRightSide covers 45° to 135°, so the 74° to 106° band puts the crown on the
                // right and the 254° to 286° band puts it on the left.
                canvas.drawRoundRect(RectF(crownSide, centerY - 24f, crownSide + 24f, centerY + 24f), 8f, 8f, crownBtn)
            } else {
                // 4. Standard angular / 3D Diagonal face views
                // Transition from front (dial) to back (caseback) along Azimuth
                val isFrontFace = azimuth < 90f || azimuth > 270f
                
                // Squeeze geometry scale based on angle to simulate perspective views
                val scaleX = 0.35f + (absProjX * 0.65f)
                // scaleX narrows the case from 1.0 at 0° or 180° to 0.35 + 0.28*0.65 ≈ 0.53 at the
                // edge of the side band; azimuth 60° gives 0.35 + 0.5*0.65 = 0.675. scaleY stays
                // between 0.8 and 1.0, for example 1.0 at pitch 0 and about 0.94 at 45°.
                val scaleY = 0.8f + (abs(projYRaw) * 0.2f)
                
                // Lugs
                val lugPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = 0xFFAA771C.toInt()
                }
                // The lugs are drawn first so the case oval covers their middle. They reach 1.15
                // radius above and below centre, past the case's height.
                canvas.drawRoundRect(RectF(centerX - radius * scaleX * 0.55f, centerY - radius * 1.15f, centerX + radius * scaleX * 0.55f, centerY + radius * 1.15f), 18f, 18f, lugPaint)
                
                // Main casing / body
                val casePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    // The highlight moves against the projection; at azimuth 0 and pitch 0 it sits
                    // 0.3 radius left of and above centre.
                    shader = RadialGradient(
                        centerX - projX * radius * 0.3f, centerY - projYRaw * radius * 0.3f,
                        radius * 1.1f,
                        intArrayOf(0xFFFFF7CC.toInt(), 0xFFD4AF37.toInt(), 0xFF6B4506.toInt()),
                        floatArrayOf(0f, 0.55f, 1f),
                        Shader.TileMode.CLAMP
                    )
                }
                val casingRect = RectF(centerX - radius * scaleX, centerY - radius * scaleY, centerX + radius * scaleX, centerY + radius * scaleY)
                canvas.drawOval(casingRect, casePaint)
                
                // Front means azimuth below 90° or above 270°, so with the side bands removed, the
                // dial shows from about 286° through 0° to 74° and the back from 106° to 254°.
                if (isFrontFace) {
                    // Front face: dial, sub-dials and hands
                    val dialRadiusX = radius * scaleX * 0.76f
                    val dialRadiusY = radius * scaleY * 0.76f
                    
                    val dialBase = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        shader = RadialGradient(
                            centerX, centerY, radius * 0.7f,
                            intArrayOf(0xFF1E293B.toInt(), 0xFF060A14.toInt()),
                            floatArrayOf(0f, 1f),
                            Shader.TileMode.CLAMP
                        )
                    }
                    val dialRect = RectF(centerX - dialRadiusX, centerY - dialRadiusY, centerX + dialRadiusX, centerY + dialRadiusY)
                    canvas.drawOval(dialRect, dialBase)
                    
                    // Sub-dials
                    val subRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = 0xFFD4AF37.toInt()
                        style = Paint.Style.STROKE
                        strokeWidth = 4f
                    }
                    // The sub-dial rings use a radius scaled only by scaleX, so they stay circles
                    // while the dial oval is squeezed.
                    val subX = 0.18f * radius * scaleX
                    canvas.drawCircle(centerX - radius * scaleX * 0.28f, centerY + radius * scaleY * 0.05f, subX, subRingPaint)
                    canvas.drawCircle(centerX + radius * scaleX * 0.28f, centerY + radius * scaleY * 0.05f, subX, subRingPaint)
                    canvas.drawCircle(centerX, centerY + radius * scaleY * 0.28f, subX, subRingPaint)
                    
                    // Hands
                    val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = 0xFFFFF0B3.toInt()
                        strokeWidth = 6f
                        strokeCap = Paint.Cap.ROUND
                    }
                    // The hands are two fixed lines whose length and angle change only with scaleX
                    // and scaleY.
                    canvas.drawLine(centerX, centerY, centerX + radius * scaleX * 0.32f, centerY - radius * scaleY * 0.32f, handPaint)
                    canvas.drawLine(centerX, centerY, centerX - radius * scaleX * 0.15f, centerY - radius * scaleY * 0.45f, handPaint)
                    
                    // Central pin
                    val pinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFD4AF37.toInt() }
                    canvas.drawCircle(centerX, centerY, 7f, pinPaint)
                } else {
                    // Back face: caseback ring
                    val lensRadiusX = radius * scaleX * 0.7f
                    val lensRadiusY = radius * scaleY * 0.7f
                    
                    val lensPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = 0xFF64748B.toInt()
                        style = Paint.Style.STROKE
                        strokeWidth = 8f
                    }
                    val lensRect = RectF(centerX - lensRadiusX, centerY - lensRadiusY, centerX + lensRadiusX, centerY + lensRadiusY)
                    canvas.drawOval(lensRect, lensPaint)
                }
                
                // Crown on right or left side depending on perspective angle
                val crownSideSpan = if (projX >= 0f) centerX + (radius * scaleX) - 4f else centerX - (radius * scaleX) - 18f
                val crown = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFD4AF37.toInt() }
                canvas.drawRoundRect(RectF(crownSideSpan, centerY - 18f, crownSideSpan + 22f, centerY + 18f), 6f, 6f, crown)
            }
        }
        // Every path except closed_box returns here, with the watch drawn over any open-box
        // background.
        return bitmap
    }

    // A short 45 ms pulse for alignment and turntable steps. API 31 and later use
    // VibratorManager's default vibrator, older versions the deprecated Vibrator service. A failed
    // cast gives null, and any exception is swallowed, so feedback never stops a capture.
    private fun triggerHapticFeedback() {
        try {
            val context = getApplication<Application>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator?.vibrate(
                    VibrationEffect.createOneShot(45, VibrationEffect.DEFAULT_AMPLITUDE)
                )
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(android.content.Context.VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(45)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    // On API 31 and later, the waveform 0, 30, 40, 60 means wait, buzz, pause, buzz, played once
    // because the repeat index is -1; older versions get a single 70 ms buzz. Failures are
    // ignored.
    private fun triggerShutterFeedback() {
        try {
            val context = getApplication<Application>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator?.vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0, 30, 40, 60), -1)
                )
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(android.content.Context.VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(70)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    // Stops the listener started in init; the orientation collection ends when viewModelScope is
    // cancelled during clearing.
    override fun onCleared() {
        super.onCleared()
        sensorManager.stopListening()
    }
}
