/*
 * Builds OkHttp, Retrofit and the APIs exactly as NetworkModule provides them, against a
 * ShopBackend started for each test. The backend's base URL reaches the stack through the
 * peldatix.backend system property. The tests check that a bearer token goes out only after a
 * session is saved. They also check that a refused sign-in comes back as an ordinary body that
 * carries the server's message.
 */
package com.peldatix.admin.di

import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.domain.model.User
import com.peldatix.backend.ShopBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkModuleTest {
    /**
     * Declared first among the fields, so the property is set before provideRetrofit runs below.
     */
    private val backend = ShopBackend().start().also { System.setProperty("peldatix.backend", it.baseUrl) }
    private val gson = StorageModule.provideGson()
    private val sessionManager = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), gson)
    private val retrofit = NetworkModule.provideRetrofit(
        NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor(), sessionManager), gson
    )

    @After
    fun stop() {
        backend.stop()
        // Cleared together with stopping the server, so no later test picks up this URL.
        System.clearProperty("peldatix.backend")
    }

    @Test
    fun bearerTokenGoesOutOnlyAfterSaveSession() = runBlocking {
        val api = NetworkModule.provideOrderProductApi(retrofit)
        // No session is saved yet, so the request carries no token and the backend answers 401.
        assertEquals(401, api.getOrderStats().code())
        sessionManager.saveSession(backend.tokenFor("admin@peldatix.example"), User(id = 1, email = "admin@peldatix.example"))
        // This is the same api instance as above, so the token is read per request and not when
        // the client is built. Five is the seeded order count.
        assertEquals(5L, api.getOrderStats().body()!!.data!!.totalOrders)
    }

    @Test
    fun refusedSignInReachesTheCallerWithItsMessage() = runBlocking {
        val body = NetworkModule.provideAuthApi(retrofit)
            .login(mapOf("email" to "admin@peldatix.example", "password" to "wrong", "deviceId" to "d1")).body()!!
        assertFalse(body.success)
        assertEquals("Invalid email or password", body.message)
    }
}
