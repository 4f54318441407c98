/*
 * Supplies the button-row content, which shows a progress label while processing and the create
 * label otherwise.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun PrivacyCopyButtonLabel(processing: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (processing) "正在生成…" else "生成隐私副本")
}
