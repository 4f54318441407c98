/*
 * Seven scan modes; ScanModels.kt groups them into two-sided and multi-page sets.
 */
package com.gallabex.fuyin.scanner.model

/**
 * 扫描模式。
 */
enum class ScanMode {
    ID_CARD_DOUBLE,
    OTHER_DOCUMENT,
    MULTI_PAGE_DOCUMENT,
    IMAGES_TO_PDF,
    BANK_CARD_DOUBLE,
    PASSPORT_DOCUMENT,
    HOUSEHOLD_BOOKLET
}
