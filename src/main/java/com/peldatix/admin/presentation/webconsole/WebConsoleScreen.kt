/*
 * Hosts the web dashboard in a WebView and mirrors its loading and history state in Compose. The
 * AndroidView factory builds the WebView once and reads the session token a single time. That
 * token sets the first request's headers and, after each page finish, is written into localStorage
 * with the current user. The clients' callbacks write progress and canGoBack, which drive the bar
 * and the back handler, and the stored WebView lets back call goBack.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.webconsole

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel

import com.peldatix.admin.BuildConfig
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold

/**
 * The web dashboard in a WebView, signed in with the stored token: sent as a bearer header with
 * the first request, and put with the user into the page's local storage once it has loaded.
 * Back steps through the page's own history before leaving the screen.
 */
@Composable
fun WebConsoleScreen(viewModel: WebConsoleViewModel = hiltViewModel()) {
    // Holds 0 to 100, as reported by the chrome client and the page callbacks.
    var progress by remember { mutableIntStateOf(0) }
    // While false, back is left to the rest of the app.
    var canGoBack by remember { mutableStateOf(false) }
    // Set by the factory so the back handler can reach the view.
    var webView by remember { mutableStateOf<WebView?>(null) }

    BackHandler(enabled = canGoBack) { webView?.goBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.WebConsole.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Hidden at exactly 100, which onPageFinished also forces.
            if (progress < 100) {
                LinearProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = PeldatixGold,
                    trackColor = PeldatixBorder
                )
            }
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    val token = viewModel.sessionManager.getAuthToken()
                    WebView(context).apply {
                        // evaluateJavascript below needs JavaScript enabled to run.
                        settings.javaScriptEnabled = true
                        // localStorage is available to the page only with DOM storage on.
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            // Resets the bar at the start of each navigation.
                            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                progress = 0
                            }

                            override fun onPageFinished(view: WebView, url: String?) {
                                progress = 100
                                // The token was read when the view was built, but the user is read
                                // fresh on each finish. gson.toJson turns each value into a
                                // quoted, escaped literal, so a token abc becomes "abc". The user
                                // is serialized to JSON and then encoded again, so setItem stores
                                // the JSON text.
                                if (token != null) {
                                    val user = viewModel.gson.toJson(viewModel.sessionManager.currentUser.value)
                                    view.evaluateJavascript(
                                        "localStorage.setItem('token', ${viewModel.gson.toJson(token)});" +
                                            "localStorage.setItem('user', ${viewModel.gson.toJson(user)});",
                                        null
                                    )
                                }
                            }

                            // Called after each history change, so canGoBack follows the page's
                            // own back stack.
                            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                                canGoBack = view.canGoBack()
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                progress = newProgress
                            }
                        }
                        // loadUrl sends these headers with this one request only, not with later
                        // navigations or the page's own requests.
                        val headers = if (token != null) mapOf("Authorization" to "Bearer $token") else emptyMap()
                        loadUrl(BuildConfig.ADMIN_DASHBOARD_URL, headers)
                        webView = this
                    }
                }
            )
        }
    }
}
