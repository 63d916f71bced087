package com.peldatix.admin

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.peldatix.admin.di.StorageModule
import com.peldatix.admin.domain.model.User
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.backend.ShopBackend
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * MainActivity started against the stand-in backend; with [signedIn] the admin's session is
 * stored before the activity starts, else any stored session is cleared.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RunningApp(private val signedIn: Boolean) {
    protected val backend = ShopBackend()
    protected val compose = createAndroidComposeRule<MainActivity>()
    protected lateinit var token: String

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("peldatix.backend", backend.start().baseUrl)
            val session = storedSession()
            if (!signedIn) return session.clearSession()
            token = backend.tokenFor(ADMIN)
            session.saveSession(token, backend.stored { users.first { it.email == ADMIN }.run { User(id, email, firstName, lastName, roles) } })
        }
        override fun after() {
            backend.stop()
            System.clearProperty("peldatix.backend")
        }
    }).around(compose)

    /** The session as the next start of the app reads it from storage. */
    protected fun storedSession() = StorageModule.provideSessionManager(ApplicationProvider.getApplicationContext(), StorageModule.provideGson())

    protected fun await(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** A section's tile or screen title, not its entry in the (always composed) drawer. */
    protected fun section(screen: Screen) = compose.onNode(hasText(screen.title) and !isSelectable())

    companion object {
        const val ADMIN = "admin@peldatix.example"
    }
}
