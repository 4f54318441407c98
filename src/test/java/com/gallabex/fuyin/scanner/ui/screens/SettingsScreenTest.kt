/*
 * Drives the settings, legal and feedback composables under Robolectric and checks what each one
 * reports back through its callbacks. Each test sets content on a ComponentActivity and clicks
 * nodes found by visible text or by the heading semantics. It then asserts on the lists or
 * counters that the lambdas fill. The two page tests find the screen's WebView by walking the
 * activity's view tree, read the URL it loaded from its shadow, and read the bundled HTML assets
 * to check their text. The feedback test calls the WebView client's URL hook directly to reach
 * both the no-mail-app branch and the mail-app branch.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.content.Intent
import android.content.pm.ResolveInfo
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Order 0 makes this the outer rule, so whatever it sets up is in place before the compose
     * rule launches its ComponentActivity.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Depth-first search that starts at the window's decor view. It returns the view itself if it
     * is a WebView, otherwise recurses into each child of a ViewGroup in order and returns the
     * first hit, or null.
     */
    private fun webView(view: View = rule.activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) }
        }

    /**
     * Reads a packaged asset as text through the activity's AssetManager; an absent path throws,
     * which fails the test.
     */
    private fun asset(path: String) = rule.activity.assets.open(path).bufferedReader().readText()

    @Test
    fun switchAndEveryRowCallTheirHandlers() {
        // Each handler appends a tag, so the final list records both which callbacks fired and the
        // order they fired in.
        val calls = mutableListOf<String>()
        rule.setContent {
            SettingsScreen(
                autoCleanupEnabled = true,
                onBack = { calls += "back" },
                onAutoCleanupChange = { calls += "cleanup=$it" },
                onOpenPrivacy = { calls += "privacy" },
                onOpenAgreement = { calls += "agreement" },
                onOpenFeedback = { calls += "feedback" },
                onClearTemporaryFiles = { calls += "clear" },
                onOpenSecurityCenter = { calls += "security" },
                onOpenExportHistory = { calls += "history" },
                onOpenHelpCenter = { calls += "help" },
            )
        }
        // The labels are clicked in this order, each scrolled into view first, so the expected
        // list mirrors this order with the toggle first.
        listOf("自动清理临时文件", "安全与隐私中心", "立即清理临时文件", "隐私政策", "用户协议", "导出历史", "使用帮助", "意见反馈")
            .forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
        // The back target is the node marked as a heading, and its click must land last as "back".
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Heading)).performClick()
        assertEquals(
            listOf("cleanup=false", "security", "clear", "privacy", "agreement", "history", "help", "feedback", "back"),
            calls,
        )
    }

    @Test
    fun legalPageShowsItsAssetAndBackLeaves() {
        var backs = 0
        // The trailing lambda is the back handler; the third argument is passed as null.
        rule.setContent { LegalScreen("隐私政策", "json/yinsi.html", null) { backs++ } }
        rule.waitForIdle()
        // The shadow records the last URL given to loadUrl, which must point into android_asset at
        // the given path.
        assertEquals("file:///android_asset/json/yinsi.html", shadowOf(webView()).lastLoadedUrl)
        assertTrue(asset("json/yinsi.html").contains("隐私政策"))
        // Checks the agreement asset as well, although this test loads only the privacy page.
        assertTrue(asset("xieyi.html").contains("用户协议"))
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Heading)).performClick()
        assertEquals(1, backs)
    }

    @Test
    fun feedbackSendOpensMailOrSaysThereIsNoMailApp() {
        val messages = mutableListOf<String>()
        rule.setContent { FeedbackScreen(onBack = {}, onMessage = { messages += it }) }
        rule.waitForIdle()
        val view = webView()!!
        assertEquals("file:///android_asset/fankui.html", shadowOf(view).lastLoadedUrl)
        val page = asset("fankui.html")
        assertTrue(page.contains("id=\"btn\"") && page.contains("window.correct") && page.contains("mailto:"))
        val client = shadowOf(view).webViewClient
        val mail = "mailto:feedback@example.com?subject=x"
        // With this set, Robolectric throws when startActivity finds no matching activity, which
        // sends the first attempt down the no-mail-app branch.
        shadowOf(rule.activity.application).checkActivities(true)
        // True means the client takes over the page's mailto navigation even when no mail app
        // exists.
        @Suppress("DEPRECATION") assertTrue(client.shouldOverrideUrlLoading(view, mail))
        assertEquals("未找到邮件应用，请通过隐私政策中的客服邮箱联系我们", messages.last())
        val sendTo = Intent(Intent.ACTION_SENDTO, android.net.Uri.parse(mail))
        // Registering a resolver for the same SENDTO intent lets the second attempt start an
        // activity.
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(sendTo, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Compose" }
        })
        @Suppress("DEPRECATION") assertTrue(client.shouldOverrideUrlLoading(view, mail))
        assertEquals("已打开邮件应用，请确认内容后发送", messages.last())
        // The started intent confirms that the client launched a SENDTO for the mailto link.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(rule.activity).nextStartedActivity.action)
    }
}
