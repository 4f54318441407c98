/*
 * Fixed Chinese user-facing text warning that a privacy copy lowers, but does not remove, the risk
 * of disclosure.
 */
package com.gallabex.fuyin.scanner.pro.privacy

object PrivacyCopyRiskCopy {
    const val TITLE = "分享前请人工复核"
    const val SUMMARY =
        "本功能在设备本地处理并重新编码副本，可降低被遮挡内容和原文件元数据的泄露风险，但不代表绝对安全。"

    val LIMITATIONS = listOf(
        "遮挡位置或范围错误时，敏感信息仍可能被看到。",
        "副本仍可能被截图、翻拍、转发或二次识别。",
        "部分办理方可能要求完整证件，请先核对对方的必要材料要求。",
        "请仅发给已核实的接收方，并根据实际用途设置有效期。",
    )
}
