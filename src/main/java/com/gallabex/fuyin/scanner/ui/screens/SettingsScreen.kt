package com.gallabex.fuyin.scanner.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AutoDelete
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * The switch position follows autoCleanupEnabled only, so a toggle appears on screen once the
 * caller passes the new value back in. The last three callbacks default to no-ops, so those rows
 * stay clickable but do nothing unless the caller supplies handlers.
 */
@Composable
fun SettingsScreen(
    autoCleanupEnabled: Boolean,
    onBack: () -> Unit,
    onAutoCleanupChange: (Boolean) -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAgreement: () -> Unit,
    onOpenFeedback: () -> Unit,
    onClearTemporaryFiles: () -> Unit,
    onOpenSecurityCenter: () -> Unit = {},
    onOpenExportHistory: () -> Unit = {},
    onOpenHelpCenter: () -> Unit = {}
) {
    // Status and navigation bar insets are applied once here, so both the header and the list
    // below sit clear of the system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // heightIn(min = 64.dp) keeps the header at least 64dp tall and lets it grow when the
        // title wraps under a large font scale.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.semantics { heading() }) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = null)
            }
            Text(
                text = "设置与隐私",
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp, end = 12.dp),
                color = ink,
                style = MaterialTheme.typography.titleLarge
            )
        }

        // weight(1f) gives this column all the height left after the header, which bounds the
        // scroll container, so only the list scrolls and the header stays fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Text(
                text = "隐私保护",
                modifier = Modifier.padding(start = 6.dp, top = 14.dp, bottom = 8.dp),
                color = inkMuted,
                style = MaterialTheme.typography.labelMedium
            )
            // Each Surface turns its rows into one rounded card; the rows are drawn edge to edge
            // and take their 18dp corners from the card.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = paper
            ) {
                Column {
                    // The switch row receives the current flag and forwards each toggle straight
                    // to onAutoCleanupChange without holding a copy.
                    SettingsSwitchRow(
                        Icons.Outlined.AutoDelete,
                        "自动清理临时文件",
                        "下次打开应用时删除超过 24 小时的拍摄与导出缓存",
                        autoCleanupEnabled,
                        onAutoCleanupChange
                    )
                    // The divider is indented 58dp, past the rows' 16dp padding, 22dp icon and
                    // 14dp gap (52dp), so the line never runs under the icon column.
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    SettingsRow(Icons.Outlined.Security, "安全与隐私中心", "原图保留、自动清理与授权管理", onOpenSecurityCenter)
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    // Uses the same icon as the switch row above; only the title and the callback
                    // tell the two rows apart.
                    SettingsRow(Icons.Outlined.AutoDelete, "立即清理临时文件", "不删除已经保存到系统的 PDF 或图片", onClearTemporaryFiles)
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    // A null subtitle gives a single-line row, which is shorter than the rows with
                    // two lines.
                    SettingsRow(Icons.Outlined.PrivacyTip, "隐私政策", null, onOpenPrivacy)
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    SettingsRow(Icons.Outlined.Description, "用户协议", null, onOpenAgreement)
                }
            }

            Text(
                text = "打印与帮助",
                modifier = Modifier.padding(start = 6.dp, top = 22.dp, bottom = 8.dp),
                color = inkMuted,
                style = MaterialTheme.typography.labelMedium
            )
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = paper
            ) {
                Column {
                    SettingsRow(Icons.Outlined.History, "导出历史", "查看、另存、分享和打印已生成文件", onOpenExportHistory)
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    SettingsRow(Icons.Outlined.HelpOutline, "使用帮助", "拍摄、校正、水印与打印说明", onOpenHelpCenter)
                    Divider(Modifier.padding(start = 58.dp), color = Color(0xFFE6EAE8))
                    SettingsRow(Icons.Outlined.Feedback, "意见反馈", null, onOpenFeedback)
                }
            }
            Spacer(Modifier.height(24.dp))
            Text(
                "证件图片默认仅在本机处理。保存、分享或打印只会在你主动操作后进行。",
                color = inkMuted,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 6.dp)
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * The whole row is the click target because clickable comes before padding, so taps on the padded
 * area also fire onClick. When subtitle is null, both the spacer and the second text are skipped.
 */
@Composable
private fun SettingsRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so the title text is what identifies the row.
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = jade)
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take all the width between the icon and the chevron, which
        // pushes the chevron to the end of the row.
        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
            Text(title, color = ink, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(20.dp), tint = inkMuted)
    }
}

/**
 * toggleable on the whole row means a tap anywhere calls onCheckedChange with !checked. It also
 * exposes the row as a single element with the Switch role.
 */
@Composable
private fun SettingsSwitchRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                role = Role.Switch,
                onValueChange = onCheckedChange
            )
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = jade)
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
            Text(title, color = ink, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
        }
        // With onCheckedChange set to null the Switch only displays the value, so the row's
        // toggleable is the one handler and a tap on the switch is not counted twice.
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
fun LegalScreen(
    title: String,
    assetPath: String,
    remoteUrl: String?,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on assetPath, so the same WebView survives recomposition and a new one is built when
    // the path changes; the DisposableEffect keyed on webView then releases the old one.
    val webView = remember(assetPath) {
        val localAssetUrl = "file:///android_asset/$assetPath"
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Scripts are off, so the page renders as static HTML.
            settings.javaScriptEnabled = false
            settings.allowFileAccess = true
            settings.allowContentAccess = false
            webViewClient = object : WebViewClient() {
                // When a main-frame load fails, the view falls back to the bundled page. The
                // comparison with view.url prevents a reload when the current page is already the
                // asset, so a broken asset cannot cause an endless loop.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    if (request.isForMainFrame && view.url != localAssetUrl) {
                        view.loadUrl(localAssetUrl)
                    }
                }

                // Returning true cancels the navigation. Every URL except the asset URL is
                // blocked, so tapped links do nothing and the view never leaves the page.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean = request.url.toString() != localAssetUrl

                // This String overload applies the same rule for platform versions that call the
                // older callback.
                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean = url != localAssetUrl
            }
            setBackgroundColor(android.graphics.Color.WHITE)
            loadUrl(localAssetUrl)
        }
    }
    // Runs when the screen leaves composition or the WebView is replaced. Loading stops, the view
    // is detached from any parent it still has, and destroy comes last because a WebView must be
    // out of the view hierarchy before it is destroyed.
    DisposableEffect(webView) {
        onDispose {
            webView.stopLoading()
            webView.clearHistory()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }
    Column(modifier = Modifier.fillMaxSize().background(paper).statusBarsPadding().navigationBarsPadding()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.semantics { heading() }) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = null)
            }
            Text(title, Modifier.weight(1f).padding(start = 6.dp, end = 12.dp), color = ink, style = MaterialTheme.typography.titleLarge)
        }
        // factory returns the remembered instance instead of building a new view, so the WebView's
        // lifetime follows remember and the DisposableEffect rather than the AndroidView.
        AndroidView(
            factory = { webView },
            modifier = Modifier.clipToBounds().fillMaxWidth().weight(1f)
        )
    }
}

/**
 * Shows the bundled feedback page and routes its mailto links to an email app. onMessage receives
 * a short status string after each mailto attempt.
 */
@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    onMessage: (String) -> Unit = {}
) {
    val context = LocalContext.current
    val feedbackUrl = "file:///android_asset/fankui.html"
    // remember has no key, so one WebView lasts as long as the screen stays in composition. The
    // context and onMessage it captures are the values from the first composition.
    val webView = remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            setBackgroundColor(android.graphics.Color.WHITE)
            // JavaScript is on because onPageFinished injects a script. DOM storage, databases,
            // cross-origin access from file URLs and multiple windows are all switched off.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = false
            settings.databaseEnabled = false
            settings.allowFileAccess = true
            settings.allowContentAccess = false
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            // With no wide viewport, no zoom controls and textZoom fixed at 100, the page lays out
            // at device width and ignores the system font scale.
            settings.loadWithOverviewMode = false
            settings.useWideViewPort = false
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            settings.textZoom = 100
            settings.defaultTextEncodingName = "UTF-8"
            settings.setSupportMultipleWindows(false)
            webViewClient = object : WebViewClient() {
                // Both overloads defer to handleFeedbackUrl, so new and old platform callbacks
                // follow the same rule.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean = handleFeedbackUrl(request.url, feedbackUrl, context, onMessage)

                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean = handleFeedbackUrl(Uri.parse(url), feedbackUrl, context, onMessage)

                // The script is injected only when the finished URL exactly matches the feedback
                // page, and it runs again after every reload of that page.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    if (url == feedbackUrl) {
                        view.evaluateJavascript(feedbackMailScript(), null)
                    }
                }
            }
            loadUrl(feedbackUrl)
        }
    }
    DisposableEffect(webView) {
        onDispose {
            webView.stopLoading()
            webView.clearHistory()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }
    Column(modifier = Modifier.fillMaxSize().background(paper).statusBarsPadding().navigationBarsPadding()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.semantics { heading() }) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = null)
            }
            Text("意见反馈", Modifier.weight(1f).padding(start = 6.dp, end = 12.dp), color = ink, style = MaterialTheme.typography.titleLarge)
        }
        AndroidView(
            factory = { webView },
            modifier = Modifier.clipToBounds().fillMaxWidth().weight(1f)
        )
    }
}

/**
 * Returns true to cancel a navigation. A mailto link is handed to an ACTION_SENDTO intent and
 * always cancelled inside the WebView. Any other URL except the feedback page is also cancelled,
 * so only the feedback page itself returns false and loads. For example, a mailto: link opens the
 * mail app and returns true, while an https link returns true and opens nothing.
 */
private fun handleFeedbackUrl(
    url: Uri,
    feedbackUrl: String,
    context: Context,
    onMessage: (String) -> Unit
): Boolean {
    // The scheme is compared without regard to case, so MAILTO: also matches. A Uri with no scheme
    // yields null here, compares false and falls through to the check below.
    if (url.scheme.equals("mailto", ignoreCase = true)) {
        // runCatching turns the ActivityNotFoundException thrown when no app handles the intent
        // into the failure branch, so the user sees a message instead of a crash.
        runCatching { context.startActivity(Intent(Intent.ACTION_SENDTO, url)) }
            .onSuccess { onMessage("已打开邮件应用，请确认内容后发送") }
            .onFailure { onMessage("未找到邮件应用，请通过隐私政策中的客服邮箱联系我们") }
        return true
    }
    return url.toString() != feedbackUrl
}

/**
 * Looks up the element with id btn and sets its onclick to return the result of window.correct,
 * but only if both the element and that function exist; otherwise it does nothing. Wrapping the
 * code in an immediately invoked function keeps button out of the page's global scope.
 */
private fun feedbackMailScript(): String =
    """
    (function () {
      var button = document.getElementById('btn');
      if (button && typeof window.correct === 'function') {
        button.onclick = function () { return window.correct(); };
      }
    })();
    """.trimIndent()
