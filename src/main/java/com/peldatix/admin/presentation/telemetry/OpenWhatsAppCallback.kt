/*
 * A three-argument function object that passes phone, name and total, with the stored context, to
 * the view model's openWhatsApp.
 */
package com.peldatix.admin.presentation.telemetry

import android.content.Context

class OpenWhatsAppCallback(private val viewModel: LiveVisitorsViewModel, private val context: Context) :
    Function3<String, String, Double, Unit> {
    override fun invoke(phone: String, name: String, total: Double) {
        viewModel.openWhatsApp(context, phone, name, total)
    }
}
