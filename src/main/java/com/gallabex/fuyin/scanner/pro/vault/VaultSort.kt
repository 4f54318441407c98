/*
 * Enumerates four orderings: by expiry, update time, type or member.
 */
package com.gallabex.fuyin.scanner.pro.vault

enum class VaultSort {
    EXPIRY_ASC,
    UPDATED_DESC,
    TYPE_ASC,
    MEMBER_ASC
}
