package com.peldatix.admin.presentation.webconsole

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.peldatix.admin.core.storage.SessionManager
import javax.inject.Inject

/**
 * Holds no state; the two injected dependencies are public properties.
 */
class WebConsoleViewModel @Inject constructor(
    val sessionManager: SessionManager,
    val gson: Gson
) : ViewModel()
