package com.peldatix.admin.domain.model

/**
 * Every field has a default, so Gson (through the no-argument constructor) keeps them when the
 * server leaves one out.
 */
data class User(
    val id: Long = 0,
    val email: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val roles: List<String> = emptyList()
)
