/*
 * Hosts a Compose screen of tools in which one MutableState<ProRoute>, starting at HUB, decides
 * what is shown. A page object built from that state, an app-lock instance and the caller's
 * callbacks draws the content inside a full-size surface. ProHub lists fixed feature cards whose
 * taps report a route, and the helpers below read or write the same route state, so navigating is
 * just a write to it. A system back press goes through ProToolsScreenNavigateUp, which returns to
 * the hub first and only then calls onBack. ProToolsScreenCompleted checks an output file before
 * announcing it.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CopyAll
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.FolderShared
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.ToolFeature
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import java.io.File

/**
 * Creates the lock, the route state and the page, and rebuilds the page only when the lock or a
 * callback changes. routeState lives in its own remember, so the open tool survives a page rebuild
 * caused by a new callback.
 */
@Composable
fun ProToolsScreen(
    onBack: () -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit
) {
    val context = LocalContext.current
    // Keyed on context, so a new context yields a new lock and, through the page's keys, a new
    // page.
    val lock = remember(context) { LocalAppLock(context) }
    // Unkeyed remember, so the route holds across recompositions but not once this leaves
    // composition, since remember rather than rememberSaveable keeps it.
    val routeState = remember { mutableStateOf(ProRoute.HUB) }
    val page = remember(lock, onBack, onMessage, onSaveFile, onShareFile) {
        ProToolsScreenPage(routeState, lock, onBack, onMessage, onSaveFile, onShareFile)
    }

    // BackHandler priority goes to the most recently composed enabled handler, so a deeper one
    // such as ProToolTopBar's takes back presses before this one. navigateUp reads the route from
    // state at call time, so an older reference never sees a stale route.
    BackHandler(onBack = remember(onBack) { { ProToolsScreenNavigateUp(onBack, routeState) } })

    Surface(Modifier.fillMaxSize(), color = canvasGray) {
        // System bar and keyboard insets are applied once here, so everything the page draws
        // starts below the bars and above the keyboard.
        Box(
            Modifier.fillMaxSize().systemBarsPadding().imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Text in the page that sets no style of its own falls back to bodyMedium.
            ProvideTextStyle(value = MaterialTheme.typography.bodyMedium) {
                page.Content()
            }
        }
    }
}

// Back from a tool returns to the hub; back from the hub leaves the screen
internal fun ProToolsScreenNavigateUp(onBack: () -> Unit, routeState: MutableState<ProRoute>) {
    // With the route at OCR, one press sets HUB; a second press, now at HUB, calls onBack.
    if (routeState.value == ProRoute.HUB) onBack() else routeState.value = ProRoute.HUB
}

/**
 * mutableStateOf compares by equality by default, so opening the route that is already shown
 * changes nothing and triggers no recomposition.
 */
internal fun ProToolsScreenOpenRoute(routeState: MutableState<ProRoute>, target: ProRoute) {
    routeState.value = target
}

/**
 * check throws IllegalStateException for a missing path, a directory or a zero-length file, so
 * onMessage runs only for a non-empty regular file, with feature.title in the text.
 */
internal fun ProToolsScreenCompleted(onMessage: (String) -> Unit, feature: ToolFeature, file: File) {
    check(file.isFile && file.length() > 0) { "输出文件无效" }
    onMessage("${feature.title}已完成，可保存或分享")
}

/**
 * Holds no state: the lock icon follows appLockEnabled as passed in, and every tap goes out
 * through onBack, onOpenAppLock or onSelect without touching route state here.
 */
@Composable
internal fun ProHub(
    appLockEnabled: Boolean,
    onBack: () -> Unit,
    onOpenAppLock: () -> Unit,
    onSelect: (ProRoute) -> Unit
) {
    // Built once with no keys, and list order is card order. APP_LOCK_SETTINGS is deliberately absent; it is
    // reached only through the header icon.
    val items = remember {
        listOf(
            Triple(ProRoute.SUBMISSION, Icons.Outlined.FactCheck, "先按办事要求检查，再一次提交"),
            Triple(ProRoute.PRIVACY, Icons.Outlined.Security, "遮挡敏感信息，添加用途水印"),
            Triple(ProRoute.BATCH, Icons.Outlined.CopyAll, "一批材料统一质检、命名和打包"),
            Triple(ProRoute.OCR, Icons.Outlined.AutoStories, "离线识别，导出可搜索 PDF"),
            Triple(ProRoute.PRINT, Icons.Outlined.Badge, "一页排多份，带裁切线直接打印"),
            Triple(ProRoute.VAULT, Icons.Outlined.FolderShared, "家庭成员证件与到期日集中管理"),
            Triple(ProRoute.ID_PHOTO, Icons.Outlined.AccountBox, "本地抠图、换底色、冲印排版"),
            Triple(ProRoute.PDF, Icons.Outlined.PictureAsPdf, "合并、拆分和体积优化")
        )
    }
    // The header row is item zero and the cards follow in list order, with 12dp between all rows.
    LazyColumn(
        Modifier.fillMaxSize().background(canvasGray),
        contentPadding = PaddingValues(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Rounded.ArrowBack, contentDescription = null)
                }
                // The weighted spacer pushes the lock button to the right edge.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onOpenAppLock) {
                    // A closed lock when the app lock is enabled, an open one otherwise.
                    Icon(
                        if (appLockEnabled) Icons.Rounded.Lock else Icons.Rounded.LockOpen,
                        contentDescription = null
                    )
                }
            }
        }
        // requireNotNull throws IllegalArgumentException if a listed route has no feature, so
        // every route in the list above must map to a ToolFeature.
        items(items) { (route, icon, description) ->
            ProFeatureCard(requireNotNull(route.feature), description, icon) { onSelect(route) }
        }
    }
}


@Composable
internal fun ProFeatureCard(
    feature: ToolFeature,
    description: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    // clip comes before clickable, so the press ripple stays inside the same 18dp rounded shape
    // the Card draws.
    Card(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            Modifier.padding(16.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Surface(shape = RoundedCornerShape(14.dp), color = jadeSoft) {
                Icon(imageVector = icon, contentDescription = null)
            }
            // Weight 1 gives the text column all the width left after the icon and chevron, so
            // long titles or descriptions wrap instead of pushing the chevron off the card.
            Column(
                Modifier.weight(1f).padding(horizontal = 14.dp),
                Arrangement.Top,
                Alignment.Start
            ) {
                Text(
                    text = feature.title,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = description,
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The chevron is decorative and, like the other icons here, has no content
            // description, so accessibility services read only the card's title and description.
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = inkMuted
            )
        }
    }
}
