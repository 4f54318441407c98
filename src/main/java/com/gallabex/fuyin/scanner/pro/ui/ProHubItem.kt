/*
 * Adds one lazy-list item that stacks three parts: a top bar built from a title and onBack, a jade
 * "Pro activated" status card, and a tappable local app-lock card. The lockEnabled flag only
 * changes the lock card's subtitle and trailing label. Taps on the lock card go to onOpenLock, so
 * the caller owns the lock state and the card shows whatever value it passes. All parts live in
 * one item, so they scroll as a single block.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade

private fun LazyListScope.proHubItem(
    onBack: () -> Unit,
    onOpenLock: () -> Unit,
    lockEnabled: Boolean,
) {
    // The item has no key or content type, so the list handles the whole header as one unit.
    item {
        ProToolTopBar("专业工具", onBack)
        Spacer(Modifier.height(14.dp))
        // The status card is not clickable, and its text stays the same whatever lockEnabled is.
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = jade)
        ) {
            Column {
                Text("Pro 已激活", color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "发票报销 PDF 已解锁，所有处理均在本机执行。",
                    color = Color.White.copy(alpha = .82f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Clipping to the same 18dp shape as the card keeps the click ripple inside the rounded
        // corners.
        Card(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .clickable(onClick = onOpenLock),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Lock, null, tint = jade)
                // The weight of 1f gives this column the leftover width, which pushes the trailing
                // label to the right edge.
                Column(Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp)) {
                    Text("本地应用锁", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // The subtitle switches between a message saying the lock is on and checks on
                    // return, and a prompt to protect data with a 6-digit PIN.
                    Text(
                        if (lockEnabled) "已开启 · 返回应用时验证" else "用 6 位 PIN 保护本机材料",
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The trailing label reads as already enabled when the lock is on, and as an
                // invitation to set it up when it is off.
                Text(if (lockEnabled) "已开启" else "设置", color = jade)
            }
        }
        // This bottom spacer separates the header block from whatever item the list places after
        // it.
        Spacer(Modifier.height(8.dp))
    }
}
