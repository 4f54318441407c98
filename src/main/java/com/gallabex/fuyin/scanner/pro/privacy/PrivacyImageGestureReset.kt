/*
 * Cancels a drag by clearing the recorded corners and the draft preview without reporting any
 * region, so an interrupted gesture leaves nothing behind.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

/**
 * 手势取消回调：清除起止点与草稿。
 */
internal class PrivacyImageGestureReset(
    private val gestureStart: Ref.ObjectRef<Offset?>,
    private val gestureEnd: Ref.ObjectRef<Offset?>,
    private val draftStart: MutableState<Offset?>,
    private val draftEnd: MutableState<Offset?>,
) : () -> Unit {
    override fun invoke() {
        gestureStart.element = null
        gestureEnd.element = null
        draftStart.value = null
        draftEnd.value = null
    }
}
