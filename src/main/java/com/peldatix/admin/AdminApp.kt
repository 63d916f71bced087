package com.peldatix.admin

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Without the Hilt Gradle plugin the base class is named explicitly: Hilt_AdminApp builds the
 * singleton component and injects this class.
 */
@HiltAndroidApp(Application::class)
class AdminApp : Hilt_AdminApp()
