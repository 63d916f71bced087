package com.peldatix.admin.domain.model

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.text.take
import kotlin.text.toLongOrNull

// Accepts epoch millis (number or numeric string) or an ISO-like date string; falls back to now.
fun parseTimestamp(ts: Any?): Long {
    if (ts == null) return System.currentTimeMillis()
    if (ts is Number) return ts.toLong()
    val str = ts.toString()
    return try {
        str.toLongOrNull() ?: run {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            // take(19) drops fractional seconds and any zone suffix, so the time is read in the
            // default time zone.
            format.parse(str.take(19))?.time ?: System.currentTimeMillis()
        }
    } catch (e: Exception) {
        // Text that fails to parse as a date also falls back to now.
        System.currentTimeMillis()
    }
}
