/*
 * Holds reusable composable lambdas for fixed pieces of the submission assistant UI: placeholder
 * text, button contents, labels and icons. Each lambda is created once as an object property, so
 * callers pass the same instance instead of building a new one. The icons pass a null content
 * description, which leaves them unannounced to accessibility services.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade

internal object SubmissionAssistantSlots {
    val NoPresetsText: @Composable () -> Unit = {
        Text("暂无可用预设，请稍后重试。", color = inkMuted, modifier = Modifier.padding(18.dp))
    }

    /**
     * The RowScope receiver lets this be passed as button content; the spacer keeps 6 dp between
     * the 17 dp icon and the text.
     */
    val EditToRequirementsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Edit, null, Modifier.size(17.dp))
        Spacer(Modifier.width(6.dp))
        Text("按要求编辑")
    }

    /**
     * A text-only RowScope slot for content parameters that expect a row receiver.
     */
    val EditLabel: @Composable RowScope.() -> Unit =  { Text("编辑") }

    /**
     * The 11 dp padding here against 13 dp in RuleIcon gives the two icons different outer sizes.
     */
    val DocumentIcon: @Composable () -> Unit =  {
        Icon(
            Icons.Outlined.Description,
            null,
            tint = jade,
            modifier = Modifier.padding(11.dp),
        )
    }

    val UseLabel: @Composable RowScope.() -> Unit = { Text("使用") }

    /**
     * Uses the muted ink tint, unlike the jade document and rule icons.
     */
    val ChevronIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.ChevronRight, null, tint = inkMuted)
    }

    val RuleIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Rule,
            null,
            tint = jade,
            modifier = Modifier.padding(13.dp),
        )
    }
}
