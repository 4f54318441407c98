/*
 * Builds the lazy-list item where the user sets a size limit and a delivery format. Each edit is
 * passed to viewModel through small callback objects, and the UI rereads sDelegate.value, so the
 * warnings follow the latest state.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

/**
 * Returns a lambda rather than composing directly, so state is read when the content composes, not
 * when this function is called.
 */
internal fun ReceiverSizeItem(
    sDelegate: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel,
): @Composable LazyItemScope.() -> Unit = {
        StudioCard("接收方的文件要求", "生成后会核对真实文件大小") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val state = sDelegate.value
                OutlinedTextField(
                    value = state.limitText,
                    onValueChange = SizeLimitInput(viewModel),
                    modifier = Modifier.weight(1f).semantics(mergeDescendants = false) { contentDescription = "大小上限数字" },
                    label = { Text("大小上限") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )
                // The label is MB when limitInMb is true and KB otherwise; a click goes to
                // LimitUnitToggle.
                TextButton(onClick = LimitUnitToggle(viewModel)) {
                    Text(
                        text = if (sDelegate.value.limitInMb) "MB" else "KB",
                    )
                }
            }
            // The four presets get selected -1, which is not an index of titles; a pick goes to
            // SizeLimitSelector.
            Choices(
                titles = listOf("500 KB", "1 MB", "2 MB", "5 MB"),
                selected = -1,
                onSelect = SizeLimitSelector(viewModel),
            )
            // Titles follow enum declaration order, so position i matches ordinal i, which the
            // selected value below relies on.
            val titles = DeliveryFormat.values().map { i ->
                i.title
            }
            Choices(
                titles = titles,
                selected = sDelegate.value.format.ordinal,
                onSelect = DeliveryFormatSelector(viewModel),
            )
            val state1 = sDelegate.value
            // For example, JPEG with two selected pages shows the error, while JPEG with one page
            // or any other format does not.
            if (state1.format === DeliveryFormat.JPEG && state1.selectedPages.size > 1) {
                Text(
                    text = "JPEG 一次输出一张图片。请只勾选一页，或改为 PDF。",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // This muted hint about the allowed range always shows, whatever the input.
            Text(
                text = "允许 50KB–50MB。文件过小时可能影响小字阅读，请检查输出预览。",
                color = inkMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            // An empty field is not reported; only a non-empty value that cannot be parsed.
            if (state1.limitText.isNotEmpty() && UploadSizePolicy.bytes(
                    state1.limitText,
                    state1.limitInMb,
                ) == null
            ) {
                // This error sits below the hint, so both can show at once.
                Text(
                    text = "请填写有效的大小上限，范围为 50KB–50MB。",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
}
