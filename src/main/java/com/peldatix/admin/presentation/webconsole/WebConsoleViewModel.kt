/*
 * A view model with no logic of its own, exposing an injected SessionManager and Gson as public
 * properties.
 */
package com.peldatix.admin.presentation.webconsole

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.peldatix.admin.core.storage.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class WebConsoleViewModel @Inject constructor(
    val sessionManager: SessionManager,
    val gson: Gson
) : ViewModel()
