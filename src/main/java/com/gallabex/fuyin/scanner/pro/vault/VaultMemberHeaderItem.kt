/*
 * Draws one member's section header as a lazy list item, passing the member and their document
 * count.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class VaultMemberHeaderItem(private val group: VaultMemberGroup) {
    @Composable
    operator fun LazyItemScope.invoke() = MemberSectionHeader(group.member, group.documents.size)
}
