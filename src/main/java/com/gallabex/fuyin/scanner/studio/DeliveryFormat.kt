/*
 * Output formats, each pairing a display title with a file extension and MIME type.
 */
package com.gallabex.fuyin.scanner.studio

enum class DeliveryFormat(val title: String, val extension: String, val mime: String) {
    JPEG("JPEG 图片", "jpg", "image/jpeg"),
    PDF("PDF 文件", "pdf", "application/pdf")
}
