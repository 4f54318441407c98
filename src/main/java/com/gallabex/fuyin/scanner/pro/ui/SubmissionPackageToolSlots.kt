/*
 * Supplies the fixed text of a submission-package screen as composable lambdas held on an object:
 * one section title for a lazy list, two receiver-less texts and four RowScope labels. Callers
 * pass these values into slots instead of writing inline lambdas. None reads state or takes
 * parameters, so each always renders the same content.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

/**
 * These lambdas are shared single instances. ChooseScenarioTitleItem takes LazyItemScope, so it can only be
 * called inside a lazy list item.
 */
object SubmissionPackageToolSlots {
  /**
   * Lambda 1 (singleton composable function)
   */
  internal val ChooseScenarioTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(
      "1. 选择办事场景",
      "先选择用途，提交前以接收方要求为准",
    )
  }

  /**
   * Has no receiver, unlike the labels below, so it fits slots typed as a plain composable lambda.
   */
  internal val CustomFileNameLabel: @Composable () -> Unit = {
    Text(text = "自定义文件主名（可选）")
  }

  /**
   * The padding and the muted theme colour are set on the Text itself, so the slot needs no
   * wrapper to space it.
   */
  internal val PackageContentsNotice: @Composable () -> Unit = {
    Text(
      text = "材料包包含图片与检查清单，并移除原图的定位和设备信息。",
      modifier = Modifier.padding(15.dp),
      color = inkMuted,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  /**
   * The remaining four labels use a RowScope receiver, matching Row-content slots such as
   * Material3 button content.
   */
  internal val CheckSpecsLabel: @Composable RowScope.() -> Unit = {
    Text(text = "检查提交规格")
  }

  internal val SaveZipLabel: @Composable RowScope.() -> Unit = {
    Text(text = "保存 ZIP")
  }

  internal val ShareLabel: @Composable RowScope.() -> Unit = {
    Text(text = "分享")
  }

  internal val MakeAnotherPackageLabel: @Composable RowScope.() -> Unit = {
    Text(text = "继续制作另一个材料包")
  }
}
