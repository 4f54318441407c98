/*
 * Four fixed labels as composable lambdas with a RowScope receiver, so they fit Row-content slots
 * such as Material3 button content; each always renders one constant Text.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ProfessionalPrintToolSlots {
  /**
   * Lambda 1 (singleton composable function)
   */
  internal val PreviewLabel: @Composable RowScope.() -> Unit = {
    Text(text = "预览")
  }

  internal val ExportLabel: @Composable RowScope.() -> Unit = {
    Text(text = "导出")
  }

  internal val ResetLabel: @Composable RowScope.() -> Unit = {
    Text(text = "重置")
  }

  internal val ChooseLabel: @Composable RowScope.() -> Unit = {
    Text(text = "选择")
  }
}
