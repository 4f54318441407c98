/*
 * Lays out the safety and privacy center as the shared SupportTopBar over a scrolling column that
 * holds a banner and four titled card groups built by SupportSection. The retention and
 * temporary-file groups come from separate content objects that receive the current values and
 * callbacks. The data and help groups are built here from SupportActionRow entries separated by
 * inset dividers. RetentionPolicyRow, SupportSwitchRow and SupportActionRow all use SupportRowText
 * for their title and optional detail. Each of them makes its whole row the touch target, so the
 * inner radio, switch or chevron only shows state. RetentionPolicyRow and SupportSwitchRow are
 * internal and are not called here.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.RemoveModerator
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * The safety & privacy center: how long project originals are kept, temporary-file cleanup,
 * clearing originals, withdrawing consent and the legal pages. It holds no state: the policy and
 * the switch show what the caller passes back, and every destructive row only reports the tap.
 */
@Composable
fun SafetyPrivacyCenterScreen(
    retentionPolicy: OriginalRetentionPolicy,
    autoCleanupEnabled: Boolean,
    autoCleanupDescription: String,
    onBack: () -> Unit,
    onRetentionChange: (OriginalRetentionPolicy) -> Unit,
    onAutoCleanupChange: (Boolean) -> Unit,
    onClearTemporaryFiles: () -> Unit,
    onClearOriginals: () -> Unit,
    onWithdrawPrivacy: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenLegal: () -> Unit,
    onOpenSdkNotice: () -> Unit,
    onOpenHelp: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        SupportTopBar(title = "安全与隐私中心", onBack = onBack)
        // weight(1f) bounds the column to the height left under the top bar, which lets
        // verticalScroll scroll instead of growing past the screen. The padding comes after the
        // scroll, so it only insets the content sideways.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Surface(shape = RoundedCornerShape(18.dp), color = jadeSoft, content = SupportScreenSlots.LocalFirstBanner)
            // The two groups are invoked in place: an object whose type is a composable function type
            // can't be handed on as the lambda itself.
            SupportSection("原图保留策略") { SafetyPrivacyCenterRetentionPolicyContent(retentionPolicy, onRetentionChange)() }
            // As with the retention group, the content object is built with the current values and
            // then invoked immediately inside the section.
            SupportSection("临时文件") {
                SafetyPrivacyCenterAutoCleanupContent(autoCleanupDescription, autoCleanupEnabled, onAutoCleanupChange, onClearTemporaryFiles)()
            }
            SupportSection("数据与授权") {
                // Both of these rows only report the tap; any confirmation, deletion or exit
                // happens in the callbacks.
                SupportActionRow(Icons.Outlined.ImageNotSupported, "清理项目原图", "保留校正页、缩略图和全部导出文件", onClearOriginals)
                // The 56 dp inset is where the row text starts: 16 dp of row padding, a 24 dp icon
                // and 16 dp of text padding. The divider therefore leaves the icon column
                // unbroken.
                Divider(modifier = Modifier.padding(start = 56.dp), color = divider)
                SupportActionRow(Icons.Outlined.RemoveModerator, "撤回隐私同意", "清除本机同意记录并退出应用", onWithdrawPrivacy)
            }
            SupportSection("说明与帮助") {
                // These four rows pass a null detail, so SupportRowText draws only the title.
                SupportActionRow(Icons.Outlined.PrivacyTip, "隐私政策", null, onOpenPrivacy)
                Divider(modifier = Modifier.padding(start = 56.dp), color = divider)
                SupportActionRow(Icons.Outlined.Description, "用户协议", null, onOpenLegal)
                Divider(modifier = Modifier.padding(start = 56.dp), color = divider)
                SupportActionRow(Icons.Outlined.Info, "文档校正 SDK 说明", null, onOpenSdkNotice)
                Divider(modifier = Modifier.padding(start = 56.dp), color = divider)
                SupportActionRow(Icons.Outlined.HelpOutline, "使用帮助", null, onOpenHelp)
            }
            // The 24 dp spacer leaves room below the last card when the column is scrolled to its
            // end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Draws a muted label above a paper card.
 */
@Composable
private fun SupportSection(title: String, content: @Composable () -> Unit) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 6.dp, top = 22.dp, bottom = 8.dp),
        color = inkMuted,
        style = MaterialTheme.typography.labelMedium
    )
    Surface(shape = RoundedCornerShape(18.dp), color = paper) {
        // The Column is needed because a Surface stacks its children on top of each other; without
        // it, several rows would overlap.
        Column(content = { content() })
    }
}

@Composable
internal fun RetentionPolicyRow(policy: OriginalRetentionPolicy, selected: Boolean, onClick: () -> Unit) {
    // selectable gives the whole row the radio role and the tap handling. The RadioButton
    // therefore gets onClick = null and only draws the state, and the row's merged text becomes
    // its spoken label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        SupportRowText(policy.title, policy.description, Modifier.weight(1f).padding(start = 14.dp))
    }
}

@Composable
internal fun SupportSwitchRow(
    icon: ImageVector,
    title: String,
    detail: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // toggleable calls onValueChange with the opposite of checked, so checked = true gives
    // onCheckedChange(false). The Switch has no handler of its own, so a tap on it lands on the
    // row and is reported only once.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading icons are decorative; the row's merged semantics read out the title and the
        // detail instead.
        Icon(icon, contentDescription = null, tint = jade)
        SupportRowText(title, detail, Modifier.weight(1f).padding(horizontal = 16.dp))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
internal fun SupportActionRow(icon: ImageVector, title: String, detail: String?, onClick: () -> Unit) {
    // clickable with Role.Button turns the full-width row into the button, so the trailing chevron
    // is only a visual cue.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = jade)
        SupportRowText(title, detail, Modifier.weight(1f).padding(horizontal = 16.dp))
        Icon(Icons.Rounded.ChevronRight, contentDescription = null, tint = inkMuted)
    }
}

/**
 * Used by all three row types. The caller's weighted modifier lets the text take the width between
 * the icon and the trailing control, and a null detail drops the second line entirely.
 */
@Composable
private fun SupportRowText(title: String, detail: String?, modifier: Modifier) {
    Column(modifier) {
        Text(title, color = ink, style = MaterialTheme.typography.bodyLarge)
        detail?.let { Text(it, color = inkMuted, style = MaterialTheme.typography.bodySmall) }
    }
}
