/*
 * One option in a Choice modal, enabled and without description by default.
 */
package com.gallabex.fuyin.scanner.ui.components

data class AppModalChoice(
    val id: String,
    val title: String,
    val description: String? = null,
    val enabled: Boolean = true,
)
