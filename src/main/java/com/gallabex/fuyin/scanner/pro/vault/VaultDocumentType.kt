/*
 * Lists the supported document kinds, each with a Chinese display name.
 */
package com.gallabex.fuyin.scanner.pro.vault

enum class VaultDocumentType(val displayName: String) {
    ID_CARD("身份证"),
    PASSPORT("护照"),
    DRIVER_LICENSE("驾驶证"),
    VEHICLE_LICENSE("行驶证"),
    RESIDENCE_PERMIT("居住证"),
    SOCIAL_SECURITY_CARD("社保卡"),
    BANK_CARD("银行卡"),
    HOUSEHOLD_REGISTER("户口簿"),
    BIRTH_CERTIFICATE("出生证明"),
    OTHER("其他证件");

    /**
     * Both label and defaultLabel return displayName unchanged, and emoji gives every type the
     * same mark.
     */
    val label: String get() = displayName

    val defaultLabel: String get() = displayName

    /** Placeholder mark shown before the type in document chips. */
    val emoji: String get() = "■"
}
