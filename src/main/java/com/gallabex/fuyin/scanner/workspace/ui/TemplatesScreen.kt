/*
 * Renders the workspace templates tab as a lazy list inside the shared workspace tab frame,
 * showing either the scan or the watermark template set depending on the selected kind.
 * TemplatesScreen picks the visible list and passes it, along with the kind and TemplateActions,
 * to TemplatesScreenLazyColumnContent, whose result becomes the LazyColumn content. TemplateIntro
 * is a header card and TemplateListRow is a per-template row. Both send taps out only through the
 * lambdas they receive and hold no state of their own. Row icons come from a private mapping of
 * template symbols to outlined Material icons.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

@Composable
internal fun TemplatesScreen(
    selectedKind: WorkspaceTemplateKind,
    scanTemplates: List<WorkspaceTemplateItem>,
    watermarkTemplates: List<WorkspaceTemplateItem>,
    navigationActions: WorkspaceNavigationActions,
    actions: TemplateActions,
    modifier: Modifier = Modifier,
) {
    // Every kind other than SCAN falls through to watermarkTemplates, so WATERMARK shows the
    // watermark list.
    val visibleTemplates = if (selectedKind == WorkspaceTemplateKind.SCAN) scanTemplates else watermarkTemplates
    // Passes TEMPLATES as the section and the navigation callback positionally, with the caller's
    // modifier applied to the frame rather than to the list.
    WorkspaceTabFrame(
        WorkspaceSection.TEMPLATES,
        navigationActions.onSectionSelected,
        modifier,
    ) {
        // widthIn(max) comes before fillMaxSize, so the list fills the height but its width is
        // capped at workspaceMaxContentWidth on wide screens.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = workspaceMaxContentWidth)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 28.dp),
            content = TemplatesScreenLazyColumnContent(visibleTemplates, selectedKind, actions),
        )
    }
}

/**
 * The icon, title and subtitle all switch on kind. Passing a null onCreate makes the card
 * non-interactive and hides the trailing chevron.
 */
@Composable
internal fun TemplateIntro(kind: WorkspaceTemplateKind, onCreate: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(jadeSoft)
            .then(if (onCreate != null) Modifier.clickable(role = Role.Button, onClick = onCreate) else Modifier)
            .padding(horizontal = 18.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.size(50.dp),
            shape = RoundedCornerShape(15.dp),
            color = paper,
        ) {
            // The icon is decorative for accessibility because the title text beside it already
            // labels the card.
            Icon(
                imageVector = if (kind == WorkspaceTemplateKind.SCAN) Icons.Outlined.ContentCopy else Icons.Outlined.WaterDrop,
                contentDescription = null,
                modifier = Modifier.padding(13.dp),
                tint = jade,
            )
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the width left after the icon and spacer, which
        // pushes the chevron to the trailing edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = if (kind == WorkspaceTemplateKind.SCAN) "内置扫描流程" else "创建水印模板",
                style = MaterialTheme.typography.titleMedium,
                color = jadeDark,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = if (kind == WorkspaceTemplateKind.SCAN) "从身份证双面、单页、多页等内置流程开始" else "设置文字、强度、颜色和平铺方式",
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted,
            )
        }
        // This uses the same null check as the clickable modifier, so the chevron appears exactly
        // when the card responds to taps.
        if (onCreate != null) {
            Icon(imageVector = Icons.Rounded.ChevronRight, contentDescription = null, tint = jade)
        }
    }
}

/**
 * A tap on the whole row and a tap on the "使用" button both call onClick. onManage is reachable
 * only through the edit button rendered below.
 */
@Composable
internal fun TemplateListRow(
    item: WorkspaceTemplateItem,
    onClick: () -> Unit,
    onManage: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.size(54.dp),
            shape = RoundedCornerShape(16.dp),
            color = jadeSoft,
        ) {
            // The template's symbol is turned into an icon through the private
            // WorkspaceTemplateSymbol.icon mapping at the end of this file.
            Icon(
                imageVector = item.symbol.icon(),
                contentDescription = null,
                modifier = Modifier.padding(14.dp),
                tint = jade,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted title takes the row's spare width and ellipsizes on one line. This
                // keeps the built-in badge at full size even for long titles.
                Text(
                    item.title,
                    modifier = Modifier.weight(1f),
                    color = ink,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Built-in templates get a small tinted label after the title. User templates show
                // the title alone.
                if (item.builtIn) {
                    Spacer(Modifier.width(7.dp))
                    Text(
                        text = "内置",
                        color = jadeDark,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .background(jadeSoft, RoundedCornerShape(9.dp))
                            .padding(horizontal = 7.dp, vertical = 4.dp),
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                item.description,
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // When lastUsedAt is null, both the spacer and the line are omitted. Otherwise the
            // value is placed into the string template as-is.
            item.lastUsedAt?.let {
                Spacer(Modifier.height(4.dp))
                Text(text = "最近使用：$it", color = inkMuted, style = MaterialTheme.typography.labelMedium)
            }
        }
        Spacer(Modifier.width(8.dp))
        // heightIn(min = 48.dp) keeps a 48dp touch target even though the button's text is short.
        TextButton(onClick = onClick, modifier = Modifier.heightIn(min = 48.dp)) {
            Text("使用")
        }
        // Only user-created watermark templates can be edited
        if (!item.builtIn && item.kind == WorkspaceTemplateKind.WATERMARK) {
            // The semantics block gives screen readers a label that includes the template title,
            // for example "编辑" followed by the title. The inner Icon has a null description so the
            // label is not announced twice.
            IconButton(
                onClick = onManage,
                modifier = Modifier
                    .size(48.dp)
                    .semantics { contentDescription = "编辑${item.title}" },
            ) {
                Icon(imageVector = Icons.Outlined.Edit, contentDescription = null)
            }
        }
    }
}

/**
 * A when used as an expression must cover every symbol, so adding a symbol without a branch here
 * fails to compile. PURPOSE shares the WaterDrop icon used by the watermark intro card.
 */
private fun WorkspaceTemplateSymbol.icon(): ImageVector = when (this) {
    WorkspaceTemplateSymbol.ID_CARD -> Icons.Outlined.Badge
    WorkspaceTemplateSymbol.DOCUMENT -> Icons.Outlined.Description
    WorkspaceTemplateSymbol.MULTI_PAGE -> Icons.Outlined.MenuBook
    WorkspaceTemplateSymbol.IMAGE_PDF -> Icons.Outlined.PictureAsPdf
    WorkspaceTemplateSymbol.BANK_CARD -> Icons.Outlined.CreditCard
    WorkspaceTemplateSymbol.PASSPORT -> Icons.Outlined.Image
    WorkspaceTemplateSymbol.PURPOSE -> Icons.Outlined.WaterDrop
    WorkspaceTemplateSymbol.RECEIVER -> Icons.Outlined.Person
    WorkspaceTemplateSymbol.DATE -> Icons.Outlined.DateRange
    WorkspaceTemplateSymbol.CUSTOM -> Icons.Outlined.Tune
}
