/*
 * Checks that each of the privacy consent panel's two links and two buttons calls its own handler,
 * in click order.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentPanelTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test
    fun buttonsAndLinksCallTheirHandlers() {
        val calls = mutableListOf<String>()
        rule.setContent {
            PrivacyConsentPanel(
                onAgree = { calls += "agree" },
                onDisagree = { calls += "disagree" },
                onPrivacy = { calls += "privacy" },
                onAgreement = { calls += "agreement" },
            )
        }
        // Unmerged: the scrim's clickable would merge the sheet, whose paneTitle does not merge.
        listOf("隐私政策", "用户协议", "不同意", "同意").forEach { rule.onNodeWithText(it, useUnmergedTree = true).performClick() }
        // The list is compared in order, so it also shows that every click triggered exactly one
        // handler.
        assertEquals(listOf("privacy", "agreement", "disagree", "agree"), calls)
    }
}
