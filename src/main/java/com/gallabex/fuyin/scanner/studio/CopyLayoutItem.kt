/*
 * Wraps the copy-layout card content in a StudioCard as a lazy list item, passing the same state
 * and view model through.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun CopyLayoutItem(state: State<MaterialToolsState>, viewModel: MaterialToolsViewModel): @Composable LazyItemScope.() -> Unit = { StudioCard("复印布局", "证件保持原有比例，预览位置与导出一致", content = CopyLayoutCardContent(state, viewModel)) }
