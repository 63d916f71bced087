/*
 * Wraps the view model's dialPhone as a one-argument function bound to a stored context.
 */
package com.peldatix.admin.presentation.telemetry

import android.content.Context

class CartDialPhoneCallback(private val viewModel: LiveVisitorsViewModel, private val context: Context) :
    Function1<String, Unit> {
    override fun invoke(phone: String) {
        viewModel.dialPhone(context, phone)
    }
}
