package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal class MaterialMessageCardItem(
    private val message: String
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer?,
        changed: Int
    ) {
        // Every message passed to this item is shown as an error card.
        MessageCard(message = message, error = true)
    }
}
