/*
 * Builds the input area of a card where the user enters recipients, a purpose and an optional
 * date, then previews the resulting watermark. Each field reads from the shared MaterialToolsState
 * and writes back through viewModel.update with a trimmed copy. On every recomposition the three
 * values go to RecipientPolicy.parse. The card shows either the first recipient's watermark or the
 * parse error.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeDark

@Composable
internal fun ColumnScope.MaterialToolsCardContent(
    state: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel,
) {
    OutlinedTextField(
        value = state.value.recipients,
        onValueChange = { value -> viewModel.update { it.copy(recipients = value.take(80 * 5)) } },
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = "接收方，每行一个" },
        label = { Text("接收方") },
        placeholder = { Text("每行一个") },
        maxLines = 8,
        shape = RoundedCornerShape(14.dp),
    )
    OutlinedTextField(
        value = state.value.purpose,
        onValueChange = { value -> viewModel.update { it.copy(purpose = value.take(40)) } },
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = "具体用途" },
        label = { Text("具体用途") },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
    OutlinedTextField(
        value = state.value.validUntil,
        onValueChange = { value -> viewModel.update { it.copy(validUntil = value.take(20)) } },
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = "用途日期，可选" },
        label = { Text("用途日期") },
        placeholder = { Text("可选") },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
    Text("最多 8 个接收方。用途日期会写入水印，文件不会到期自动失效。", color = inkMuted, style = MaterialTheme.typography.bodySmall)
    // runCatching turns a throw from parse, or from first() on an empty result, into a null
    // recipient instead of crashing the composition.
    val recipient = runCatching { RecipientPolicy.parse(state.value.recipients, state.value.purpose, state.value.validUntil).first() }.getOrNull()
    // An empty or whitespace-only recipients field shows no error, even though recipient is then
    // null.
    if (state.value.recipients.isNotBlank() && recipient == null) {
        // Parse is run a second time only to get the exception, and its message becomes the error
        // text. A null message shows an empty line.
        val error = runCatching { RecipientPolicy.parse(state.value.recipients, state.value.purpose, state.value.validUntil) }.exceptionOrNull()
        Text(error?.message.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
    // Only the first parsed recipient's watermark is previewed.
    recipient?.let {
        Surface(color = canvasGray, shape = RoundedCornerShape(12.dp)) {
            Text(it.watermark, modifier = Modifier.fillMaxWidth().padding(14.dp), color = jadeDark, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
