/*
 * Enumerates seven kinds of material, each paired with a fixed Chinese label held in displayName.
 */
package com.gallabex.fuyin.scanner.workspace.model

enum class MaterialKind(val displayName: String) {
    ID_CARD_COPY("身份证复印"),
    SINGLE_DOCUMENT("单页材料"),
    MULTI_PAGE("多页材料"),
    IMAGES_TO_PDF("图片转 PDF"),
    BANK_CARD_COPY("银行卡复印"),
    PASSPORT_COPY("护照复印"),
    HOUSEHOLD_BOOKLET("户口簿与多页证照")
}
