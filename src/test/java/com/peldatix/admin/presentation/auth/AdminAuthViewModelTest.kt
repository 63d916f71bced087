/*
 * Runs AdminAuthViewModel over the real network stack from NetworkModule, against a ShopBackend
 * started for each test, and checks what ends up in the session manager. A successful sign-in
 * stores the token, the user and the last email. A wrong password surfaces the server's message
 * and stores nothing. An account that needs device verification is first asked for a code, then
 * completes once the code the backend sent is submitted. Each test polls the view model's state
 * through awaitState.
 */
package com.peldatix.admin.presentation.auth

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.di.NetworkModule
import com.peldatix.admin.di.StorageModule
import com.peldatix.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdminAuthViewModelTest {
    /**
     * Declared first, so the base URL property is set before the Retrofit below is built.
     */
    private val backend = ShopBackend().start().also { System.setProperty("peldatix.backend", it.baseUrl) }
    private val gson = StorageModule.provideGson()
    private val sessionManager = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), gson)
    private val viewModel = AdminAuthViewModel(
        NetworkModule.provideAuthApi(NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor(), sessionManager), gson
        )),
        sessionManager
    )

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("peldatix.backend")
    }

    /** Idles the main looper until [done] holds for the state (the calls run on OkHttp's threads). */
    private fun awaitState(done: (AdminAuthUiState) -> Boolean): AdminAuthUiState {
        // 400 rounds of 25 ms give about ten seconds before the test fails and reports the last
        // state.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(viewModel.uiState.value)) return viewModel.uiState.value
            Thread.sleep(25)
        }
        throw AssertionError("state never settled: ${viewModel.uiState.value}")
    }

    private fun assertSessionOf(email: String) {
        assertEquals(email, sessionManager.currentUser.value?.email)
        assertEquals(email, sessionManager.getLastEmail())
        // Only the presence of a token is checked, not its content.
        assertTrue(sessionManager.getAuthToken()!!.isNotEmpty())
    }

    @Test
    fun signInSavesTheSession() {
        viewModel.login("admin@peldatix.example", "Admin@123")
        // The wait stops on either outcome, so a failure shows up in this assertion rather than as
        // a timeout.
        assertTrue(awaitState { it.isSuccess || it.error != null }.isSuccess)
        assertSessionOf("admin@peldatix.example")
        assertTrue(sessionManager.isUserLoggedIn.value)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndSavesNothing() {
        viewModel.login("admin@peldatix.example", "wrong")
        val state = awaitState { it.error != null || it.isSuccess }
        assertEquals("Invalid email or password", state.error)
        assertFalse(state.isSuccess)
        assertNull(sessionManager.getAuthToken())
        assertNull(sessionManager.currentUser.value)
        // No last email is kept after a refused sign-in.
        assertEquals("", sessionManager.getLastEmail())
    }

    @Test
    fun deviceCodeStepThenSuccess() {
        val email = "manager@peldatix.example"
        viewModel.login(email, "Manager@123")
        // This account gets the verification step instead of a token, so no session is written
        // yet.
        val asked = awaitState { it.isVerificationRequired || it.isSuccess || it.error != null }
        assertTrue(asked.isVerificationRequired)
        assertEquals(email, asked.emailSentTo)
        assertNull(sessionManager.getAuthToken())

        // The code is taken from the backend, as the one it delivered to that email.
        viewModel.verifyCode(backend.deviceCodeSentTo(email)!!)
        assertTrue(awaitState { it.isSuccess || it.error != null }.isSuccess)
        assertSessionOf(email)
        // Finishing the code step also marks this device as verified in the session manager.
        assertTrue(sessionManager.isDeviceVerified())
    }
}
