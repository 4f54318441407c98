/*
 * Walks the tools hub. Every ToolFeature is opened from the scrolling list, checked to have
 * replaced the hub, and closed again. The test then enters and leaves the app-lock screen, exits
 * the hub, and drives the family document library through adding a member and making a masked
 * backup. Each step is checked through the hub's exit, save, share and message callbacks.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.pro.ToolFeature
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProToolsScreenTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * This assumes the first clickable node on every screen is the back control.
     */
    private fun backButton() = compose.onAllNodes(hasClickAction())[0].performClick()

    @Test
    fun hubOpensEveryToolAndTheLockAndHandsAToolsOutputToItsCallbacks() {
        val messages = mutableListOf<String>()
        val saved = mutableListOf<File>()
        val shared = mutableListOf<File>()
        // Counts calls to the hub's exit callback. Only the final back from the hub itself should
        // increment it.
        var left = 0
        compose.setContent { ProToolsScreen({ left++ }, { saved += it }, { shared += it }, { messages += it }) }

        ToolFeature.entries.forEach { feature ->
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(feature.title))
            compose.onNodeWithText(feature.title).performClick()
            compose.waitForIdle()
            // The hub's subtitle marks the hub, so it must be gone while a tool shows its own
            // title.
            assertTrue(feature.title, !shown("先按办事要求检查，再一次提交") && shown(feature.title))
            backButton()
            compose.waitUntil(5_000) { shown("先按办事要求检查，再一次提交") }
        }
        // The second clickable node on the hub opens the lock screen.
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNodeWithText("开启应用锁").assertExists()
        backButton()
        compose.waitForIdle()
        // The first back leaves the lock screen, and this second one leaves the hub.
        backButton()
        assertEquals(1, left)

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("家庭证件库"))
        compose.onNodeWithText("家庭证件库").performClick()
        compose.onNodeWithText("添加").performClick()
        compose.onNodeWithText("成员名称").performTextInput("妈妈")
        compose.onNodeWithText("保存").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("脱敏备份"))
        compose.onNodeWithText("脱敏备份").performClick()
        // Building the backup can take a while, so the test waits up to 10 s for the share button.
        compose.waitUntil(10_000) { shown("分享") }
        compose.onNodeWithText("保存").performClick()
        compose.onNodeWithText("分享").performClick()
        assertEquals(listOf("已在本机添加成员别名", "家庭文档包已生成"), messages)
        assertTrue(saved.single().readText().contains("妈妈"))
        // Save and share receive the same single file, which contains the member alias typed
        // earlier.
        assertEquals(saved, shared)
    }
}
