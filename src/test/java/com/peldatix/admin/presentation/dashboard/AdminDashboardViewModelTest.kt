/*
 * Checks the figures and service statuses that AdminDashboardViewModel builds from three APIs:
 * orders and products, support, and livestream. Each test saves an admin session and builds the
 * stack from NetworkModule against a ShopBackend started for that test. It then polls the view
 * model's state while idling the main looper. The first test adds a chat, an order and a live
 * room, and compares five figures with counts taken from the backend's stored data. The second
 * sends the livestream calls through a client without the token and expects only those calls to
 * fail.
 */
package com.peldatix.admin.presentation.dashboard

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.di.NetworkModule
import com.peldatix.admin.di.StorageModule
import com.peldatix.admin.domain.model.User
import com.peldatix.backend.ShopBackend
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdminDashboardViewModelTest {
    private val backend = ShopBackend().start().also { System.setProperty("peldatix.backend", it.baseUrl) }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("peldatix.backend")
    }

    @Test
    fun figuresComeFromTheBackendsOrdersSessionsAndRooms() {
        val gson = StorageModule.provideGson()
        val sessionManager = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), gson)
        // Saved before the client is built, because the client gets the token through this
        // manager.
        sessionManager.saveSession(backend.tokenFor("admin@peldatix.example"), User(id = 1, email = "admin@peldatix.example"))
        // Adds data first, so the expected counts differ from the seeded ones.
        backend.openChat("Lina")
        backend.placeOrder("Lina", "lina@shop.test", mapOf(2L to 1))
        backend.startLiveRoom("Flash sale")
        val retrofit = NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor(), sessionManager), gson
        )
        val viewModel = AdminDashboardViewModel(
            NetworkModule.provideOrderProductApi(retrofit),
            NetworkModule.provideSupportApi(retrofit),
            NetworkModule.provideLivestreamApi(retrofit)
        )
        var waited = 0
        // Waits until loading has stopped and some orders are counted, or until 400 rounds of 25
        // ms pass. The asserts then run on whatever state is there.
        while (viewModel.uiState.value.run { isLoading || totalOrdersCount == 0L } && waited++ < 400) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        val s = viewModel.uiState.value
        val expected = backend.stored {
            // Revenue leaves out cancelled orders. A chat counts as an active ticket when it needs
            // admin review, has no admin, or has unread messages. Only rooms with status LIVE
            // count as streams.
            listOf(
                orders.filter { it.status != "CANCELLED" }.sumOf { it.totalAmount },
                orders.count { it.status == "PENDING" },
                orders.size.toLong(),
                chatSessions.count { it.needsAdminReview || it.adminId == null || it.unreadCount > 0 },
                liveRooms.count { it.status == "LIVE" }
            )
        }
        // Compared as one list, so a failure shows all five figures side by side.
        assertEquals(expected, listOf(s.totalRevenue, s.pendingOrdersCount, s.totalOrdersCount, s.activeSupportTickets, s.activeStreamsCount))
    }

    @Test
    fun aRefusedLiveRoomsRequestShowsTheStreamSourceOffline() {
        val gson = StorageModule.provideGson()
        val sessionManager = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), gson)
        sessionManager.saveSession(backend.tokenFor("admin@peldatix.example"), User(id = 1, email = "admin@peldatix.example"))
        val retrofit = NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor(), sessionManager), gson
        )
        // Sent without the bearer token, the live rooms request is refused with 401.
        val viewModel = AdminDashboardViewModel(
            NetworkModule.provideOrderProductApi(retrofit),
            NetworkModule.provideSupportApi(retrofit),
            NetworkModule.provideLivestreamApi(retrofit.newBuilder().client(OkHttpClient()).build())
        )
        var waited = 0
        // The same bounded wait as in the first test.
        while (viewModel.uiState.value.run { isLoading || totalOrdersCount == 0L } && waited++ < 400) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        val s = viewModel.uiState.value
        // The refused livestream calls show up as OFFLINE in productServiceStatus and as a stream
        // count of zero, while the order and user statuses stay UP.
        assertEquals(listOf("UP", "UP", 0, "OFFLINE"), listOf(s.orderServiceStatus, s.userServiceStatus, s.activeStreamsCount, s.productServiceStatus))
    }
}
