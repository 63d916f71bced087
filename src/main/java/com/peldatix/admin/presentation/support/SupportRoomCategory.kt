/*
 * Lists the room categories, with ALL alongside the three specific ones.
 */
package com.peldatix.admin.presentation.support

enum class SupportRoomCategory {
    ALL, TECHNICAL_SUPPORT, CUSTOMER_SUPPORT, SALES
}
