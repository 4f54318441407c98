/*
 * Renders a message card whose title and body depend on whether the snapshot holds any documents
 * at all.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class VaultEmptyMessageItem(private val snapshot: VaultSnapshot) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // If documents exist, the text says none match and suggests clearing the search or
        // changing the filter.
        VaultMessageCard(
            title = if (snapshot.documents.isEmpty()) "还没有证件" else "没有符合条件的证件",
            body = if (snapshot.documents.isEmpty()) {
                "先添加家庭成员和证件，之后可以在这里统一查看有效期。"
            } else {
                "试试清空搜索内容或切换筛选条件。"
            },
        )
    }
}
