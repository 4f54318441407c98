/*
 * Enumerates the kinds of material a user can choose to create.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class MaterialCreationMode {
    ID_CARD_DOUBLE,
    SINGLE_PAGE,
    MULTI_PAGE,
    IMAGE_TO_PDF,
    BANK_CARD,
    PASSPORT,
}
