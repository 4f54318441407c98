/*
 * Lists the studio's material tools; each constant carries a Chinese title and short description,
 * declared in display-ready order.
 */
package com.gallabex.fuyin.scanner.studio

enum class MaterialTool(val title: String, val description: String) {
    MIXED_COPY("混排复印", "不同证件，一张纸排好"),
    UPLOAD_LIMIT("按大小导出", "按接收方的文件上限生成"),
    WATERMARK_COPIES("多用途副本", "为不同接收方分别加水印"),
    SENSITIVE_FIELDS("敏感信息遮挡", "识别建议、逐项确认"),
    PAGE_CHECK("正反面检查", "检查重复页与材料配对"),
    BOOKLET("多页证照整理", "跨页拆分、命名与排序"),
    COPY_HISTORY("用途副本记录", "查看用途，再次保存或分享")
}
