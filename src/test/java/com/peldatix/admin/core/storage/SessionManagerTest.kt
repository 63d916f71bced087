/*
 * Checks that the session manager from StorageModule keeps its state in shared preferences across
 * instances. A new manager reads back what an earlier one saved. Clearing drops the token and user
 * but keeps the device id and last email. A stored user that cannot be read logs the session out.
 * It also checks that the role gates match roles whatever their ROLE_ prefix or letter case, in
 * the mixes tried, and that the module's Gson fills both image fields of a live room.
 */
package com.peldatix.admin.core.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.di.StorageModule
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.domain.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val gson = StorageModule.provideGson()
    /**
     * Each call builds a fresh manager over the same preferences, so a second call stands for the
     * app starting again.
     */
    private fun newManager() = StorageModule.provideSessionManager(context, gson)
    private val admin = User(id = 7, email = "sara@shop.test", firstName = "Sara", lastName = "Haddad", roles = listOf("ROLE_ADMIN"))

    @Test
    fun savedSessionIsRestoredByANewManager() {
        newManager().saveSession("tok-1", admin)
        val restored = newManager()
        assertTrue(restored.isUserLoggedIn.value)
        assertEquals(admin, restored.currentUser.value)
        assertEquals("tok-1", restored.getAuthToken())
    }

    @Test
    fun clearSessionKeepsDeviceIdAndLastEmail() {
        val manager = newManager()
        manager.saveSession("tok-1", admin)
        manager.saveLastEmail(admin.email)
        // Read before clearing, so it can be compared with what a later manager reports.
        val deviceId = manager.getDeviceId()
        manager.clearSession()
        val restored = newManager()
        assertFalse(restored.isUserLoggedIn.value)
        assertNull(restored.getAuthToken())
        assertNull(restored.currentUser.value)
        assertEquals(deviceId, restored.getDeviceId())
        assertEquals(admin.email, restored.getLastEmail())
    }

    @Test
    fun unreadableStoredUserClearsTheSession() {
        newManager().saveSession("tok-1", admin)
        // Puts a JSON array where a user object is expected, under the file and key the manager
        // reads. commit writes at once, so the manager built next sees the broken value.
        context.getSharedPreferences("peldatix_admin_prefs_safe", Context.MODE_PRIVATE).edit()
            .putString("peldatix_user_data", "[1, 2]").commit()
        val restored = newManager()
        assertFalse(restored.isUserLoggedIn.value)
        assertNull(restored.getAuthToken())
    }

    @Test
    fun roleGatesIgnorePrefixAndCase() {
        val manager = newManager()
        // Roles come in lowercase and mixed case here. The finance gate passes on the director
        // role, while the owner gate does not.
        manager.saveSession("t", admin.copy(roles = listOf("role_viewer", "ROLE_Finance_Director")))
        assertTrue(manager.canViewFinancialsAndStaffPayroll())
        assertFalse(manager.isSuperAdminOrOwner())
        // saveSession on the same manager replaces the user, so each gate is checked against the
        // latest roles only.
        manager.saveSession("t", admin.copy(roles = listOf("ROLE_owner")))
        assertTrue(manager.isSuperAdminOrOwner())
        manager.saveSession("t", admin.copy(roles = listOf("ROLE_SUPPORT")))
        assertFalse(manager.canViewFinancialsAndStaffPayroll())
    }

    @Test
    fun roomWithCoverImageAndThumbnailUrlParses() {
        // Parsed directly with the module's Gson, so only the field mapping is under test, with no
        // network involved.
        val room = gson.fromJson(
            """{"id":3,"title":"Sale","coverImage":"c.png","thumbnailUrl":"t.png","status":"LIVE","type":"LIVE"}""",
            LivestreamRoom::class.java
        )
        assertEquals("c.png", room.coverImage)
        assertEquals("t.png", room.thumbnailUrl)
    }
}
