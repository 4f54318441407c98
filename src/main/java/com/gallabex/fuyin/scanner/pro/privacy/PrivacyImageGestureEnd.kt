/*
 * Finishes a redaction drag. When both corners were recorded, they go to
 * RedactionBoundsValidator.normalize, and a resulting normalized rectangle is passed to the
 * current bounds-drawn callback. Afterwards both gesture references and both draft states are
 * cleared, so the next press starts fresh.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

/**
 * 手势结束回调：提交有效的遮挡区域并清除草稿。
 */
internal class PrivacyImageGestureEnd(
    private val gestureStart: Ref.ObjectRef<Offset?>,
    private val gestureEnd: Ref.ObjectRef<Offset?>,
    private val latestOnBoundsDrawn: State<((NormalizedRedactionRect) -> Unit)?>,
    private val draftStart: MutableState<Offset?>,
    private val draftEnd: MutableState<Offset?>,
) : () -> Unit {
    override fun invoke() {
        val normalized =
            gestureStart.element?.let { startOffset ->
                gestureEnd.element?.let { endOffset ->
                    RedactionBoundsValidator
                        .normalize(
                            RedactionBoundsInput(
                                firstX = startOffset.x,
                                firstY = startOffset.y,
                                secondX = endOffset.x,
                                secondY = endOffset.y,
                            ),
                        ).normalized
                }
            }
        // normalized is null when either corner is missing or when the validator result holds no
        // normalized value. A null callback also reports nothing.
        if (normalized != null) {
            latestOnBoundsDrawn.value?.invoke(normalized)
        }
        gestureStart.element = null
        gestureEnd.element = null
        draftStart.value = null
        draftEnd.value = null
    }
}
