/*
 * A function object that passes each phone string, with the stored context, to dialPhone.
 */
package com.peldatix.admin.presentation.telemetry

import android.content.Context

class DialPhoneCallback(private val viewModel: LiveVisitorsViewModel, private val context: Context) :
    Function1<String, Unit> {
    override fun invoke(phone: String) {
        viewModel.dialPhone(context, phone)
    }
}
