package com.peldatix.admin.presentation.accounting

/**
 * Rates are per one SAR, e.g. 100 SAR × 0.2667 = 26.67 USD; SAR stays 1.0.
 */
val DEFAULT_CURRENCIES = listOf(
    CurrencyInfo("SAR", "ر.س", "ريال سعودي", 1.0),
    CurrencyInfo("USD", "$", "دولار أمريكي", 0.2667),
    CurrencyInfo("AED", "د.إ", "درهم إماراتي", 0.98),
    CurrencyInfo("EUR", "€", "يورو أوروبي", 0.245),
    CurrencyInfo("KWD", "د.ك", "دينار كويتي", 0.082),
    CurrencyInfo("QAR", "ر.ق", "ريال قطري", 0.97),
    CurrencyInfo("BHD", "د.ب", "دينار بحريني", 0.100),
    CurrencyInfo("OMR", "ر.ع", "ريال عماني", 0.102),
    CurrencyInfo("EGP", "ج.م", "جنيه مصري", 13.0),
)
