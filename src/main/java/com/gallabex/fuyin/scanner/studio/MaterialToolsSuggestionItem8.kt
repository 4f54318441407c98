package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt

import kotlin.jvm.functions.Function3

class MaterialToolsSuggestionItem8(
    private val items: List<Any?>,
    private val viewModel: MaterialToolsViewModel
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        integer: Int
    ) {
        ComposerKt.sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        var integer = integer
        // Bits 1-3 hold the scope's change state; if unset, ask the composer: 4 changed, 2
        // unchanged.
        if (integer and 0b1110 == 0) integer =
            integer or if (composer.changed(scope)) 4 else 2
        // Bits 4-6 track index the same way: 32 changed, 16 unchanged.
        if (integer and 0b01110000 == 0) integer =
            integer or if (composer.changed(index)) 32 else 16
        // Skip recomposition when neither the scope nor the index changed
        if (integer and 0b1011011011 xor 0b10010010 != 0 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, integer, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            // The cast throws if the list holds anything other than a SensitiveSuggestion.
            val item = items[index] as SensitiveSuggestion
            composer.startReplaceableGroup(-1705321139)
            // The card content gets the view model so suggestion actions reach shared state.
            StudioCard(null, null, ComposableLambdaKt.composableLambda(composer, -615204748, true, MaterialToolsSuggestionCard(item, viewModel)) as Function3<Any?, Any?, Any?, Any?>, composer, 384, 3)
            composer.endReplaceableGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
