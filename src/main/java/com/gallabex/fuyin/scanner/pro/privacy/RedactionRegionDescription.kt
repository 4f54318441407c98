/*
 * Sets the accessibility label of the delete button, numbering from one, so the region at index 0
 * is announced as region 1.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * 删除按钮的无障碍说明。
 */
internal class RedactionRegionDescription(private val index: Int) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "删除遮挡区域 ${index + 1}"
    }
}
