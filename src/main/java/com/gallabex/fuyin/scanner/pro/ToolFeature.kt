package com.gallabex.fuyin.scanner.pro

/** The pro tools listed on the hub; title is each tool's own top-bar name. */
enum class ToolFeature(val title: String) {
    SUBMISSION_PACKAGE("办事材料包"),
    PRIVACY_COPY("隐私副本"),
    BATCH_WORKFLOW("批量材料流水线"),
    OCR_SEARCHABLE_PDF("可搜索 PDF"),
    PRO_PRINT("专业复印排版"),
    FAMILY_VAULT("家庭证件库"),
    ID_PHOTO("证件照制作"),
    PDF_TOOLKIT("PDF 工具箱"),
}
