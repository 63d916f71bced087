/*
 * Lists the app's navigation destinations as singleton objects of one sealed class. Each object
 * carries the route string used to navigate to it, a display title and a Material icon. Titles mix
 * Arabic and English text, and some include emoji as part of the shown string.
 */
package com.peldatix.admin.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Because the class is sealed, a when over Screen needs no else branch when it covers every object
 * declared here.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    /**
     * Each route string differs from every other one here, so only the route identifies a screen.
     */
    object Dashboard : Screen("dashboard", "الرئيسية", Icons.Default.Dashboard)
    object Products : Screen("products", "المنتجات", Icons.Default.ShoppingBag)
    object Orders : Screen("orders", "الطلبات", Icons.Default.Receipt)
    object ShippingHub : Screen("shipping_hub", "مناديب وعمليات التوصيل 🛵", Icons.Default.LocalShipping)
    /**
     * LiveVisitors uses this same Sensors icon, so the icon alone cannot tell these two
     * destinations apart.
     */
    object LiveBroadcast : Screen("live_broadcast", "Live Broadcast", Icons.Default.Sensors)
    object Settings : Screen("settings", "الإعدادات", Icons.Default.Settings)
    /**
     * Login and LiveBroadcast are the only titles written in English rather than Arabic.
     */
    object Login : Screen("login", "Login", Icons.Default.Lock)
    object SupportRooms : Screen("support_rooms", "الغرف", Icons.Default.Forum)
    object SupportInbox : Screen("support_inbox", "الدردشة", Icons.Default.Chat)
    object VendorApplications : Screen("vendor_applications", "الموردين", Icons.Default.Storefront)
    object LiveVisitors : Screen("live_visitors", "المتصلون والسلات", Icons.Default.Sensors)
    /**
     * This destination is separate from LiveBroadcast and has its own route and icon.
     */
    object LiveMonitor : Screen("live_monitor", "البث الحي", Icons.Default.Videocam)
    object WebConsole : Screen("web_console", "لوحة الويب 🌐", Icons.Default.Language)
    object ImageStudio : Screen("image_studio", "استوديو الذكاء الاصطناعي ✨", Icons.Default.AutoAwesome)
    /**
     * The Forum icon is shared with SupportRooms.
     */
    object StaffDirectory : Screen("staff_directory", "مراسلات الموظفين 💬", Icons.Default.Forum)
    object Accounting : Screen("accounting", "المحاسبة والمالية 💰", Icons.Default.AccountBalance)
    object BarcodeStudio : Screen("barcode_studio", "استوديو الباركود 🏷️", Icons.Default.QrCode)
    object PhotosphereScanner : Screen("photosphere_scanner", "كاميرا 360° وتصوير المول 🌐", Icons.Default.CameraAlt)
}
