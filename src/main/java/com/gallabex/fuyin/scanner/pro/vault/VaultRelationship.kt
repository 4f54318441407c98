package com.gallabex.fuyin.scanner.pro.vault

/**
 * Each relationship carries its own user-facing label in displayName.
 */
enum class VaultRelationship(val displayName: String) {
    SELF("本人"),
    SPOUSE("配偶"),
    CHILD("子女"),
    PARENT("父母"),
    FAMILY("家人"),
    OTHER("其他");

    val label: String get() = displayName

    /** Placeholder mark shown before the relationship in member chips. */
    val emoji: String get() = "●"
}
