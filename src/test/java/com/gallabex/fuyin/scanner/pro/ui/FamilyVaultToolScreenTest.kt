/*
 * Walks FamilyVaultToolScreen through adding a member and documents, then date checks, filtering,
 * revealing a tail number, editing, deleting, backing up and clearing. After each change it checks
 * what RedactedVaultPreferences holds by loading a fresh instance. Messages shown by the screen
 * are collected in order and compared at two points. Dates are built from LocalDate.now(), so the
 * expiry states hold on whatever day the test runs.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FamilyVaultToolScreenTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val messages = mutableListOf<String>()

    /**
     * Looks for the text without failing, so it can assert presence or absence.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) {
        // Scrolls the screen's scrollable container first, so buttons that are off screen or not
        // yet composed can be found.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    /**
     * Clears the field found by its label before typing, so retyping into the same field replaces
     * its text rather than appending to it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).run { performTextClearance(); performTextInput(text) }

    /**
     * Opens the add-document dialog and saves it with all three fields filled.
     */
    private fun addDocument(label: String, tail: String, expiry: String) {
        click("添加")
        type("证件名称", label)
        type("证件尾号（可选）", tail)
        type("证件到期日（可选）", expiry)
        compose.onNodeWithText("保存").performClick()
    }

    @Test
    fun membersAndDocumentsAreCheckedStoredSearchedBackedUpAndCleared() {
        val outputs = mutableListOf<File>()
        compose.setContent { FamilyVaultToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        val today = LocalDate.now()

        click("添加")
        // Saving with an empty member name must show the error and keep the dialog open, since the
        // name is typed next into the same dialog.
        compose.onNodeWithText("保存").performClick()
        assertTrue(shown("成员名称不能为空"))
        type("成员名称", "妈妈")
        compose.onNodeWithText("保存").performClick()

        // Month 13 cannot parse, so the save is refused and the dialog stays open for the
        // corrected date.
        addDocument("护照", "12", "2024-13-01")
        assertTrue(shown("证件到期日需使用 YYYY-MM-DD"))
        type("证件到期日（可选）", today.plusDays(30).toString())
        compose.onNodeWithText("保存").performClick()
        // This licence expired yesterday, so one document lies within 30 days and one is past.
        addDocument("驾驶证", "A9876", today.minusDays(1).toString())
        assertEquals(listOf("已在本机添加成员别名", "证件元数据已保存", "证件元数据已保存"), messages)
        compose.onAllNodesWithText("2").assertCountEquals(2) // 证件 and 90 天内/已过期
        // performScrollToNode fails when no node matches, so these scrolls also assert that both
        // expiry labels are shown.
        listOf("30 天", "已过期").forEach { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasSetTextAction())
        // The first text field on the screen is the search box; typing the passport label must
        // hide the driving licence.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("护照")
        assertFalse(shown("驾驶证"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription("显示证件号码"))
        compose.onNodeWithContentDescription("显示证件号码").performClick()
        assertTrue(shown("尾号12"))

        // Editing keeps the short tail as it is; a bad date is refused in the dialog.
        compose.onNode(hasText("护照") and !hasSetTextAction()).performClick()
        type("到期日 yyyy-MM-dd", "2024-13-01")
        compose.onNodeWithText("保存").performClick()
        assertTrue(shown("证件到期日需使用 YYYY-MM-DD"))
        type("到期日 yyyy-MM-dd", today.plusDays(200).toString())
        compose.onNodeWithText("保存").performClick()
        val stored = RedactedVaultPreferences(context).load()
        val passport = stored.documents.single { it.label == "护照" }
        // The tail is stored in its short form, read back through reveal(), and the expiry is
        // stored as an epoch day.
        assertEquals("尾号12" to today.plusDays(200).toEpochDay(), passport.documentNumber.reveal() to passport.expiryEpochDay)

        compose.onNode(hasText("护照") and !hasSetTextAction()).performClick()
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("继续删除").performClick()
        assertEquals(listOf("驾驶证"), RedactedVaultPreferences(context).load().documents.map { it.label })

        // The full backup only yields a message, because no encrypted container is set up; the
        // redacted backup writes the file.
        click("完整备份")
        click("脱敏备份")
        // The backup is not written within the click, so the test waits up to ten seconds for the
        // output callback.
        compose.waitUntil(10_000) { outputs.isNotEmpty() }
        val backup = outputs.single().readText()
        // The redacted backup keeps the labels and the member, but not the licence's tail digits.
        assertTrue(backup.contains("驾驶证") && backup.contains("妈妈") && !backup.contains("9876"))

        compose.onNodeWithText("清空全部本机资料并允许重新导入").performClick()
        compose.onNodeWithText("继续清空").performClick()
        assertTrue(RedactedVaultPreferences(context).load().members.isEmpty())
        // Clearing also deletes the cached backup file, not only the stored records.
        assertFalse(outputs.single().exists())
        // drop(3) skips the three messages already checked above.
        assertEquals(
            listOf(
                "证件元数据已更新", "该证件元数据已从本机删除", "当前未配置加密备份容器，为避免泄露，仅支持导出脱敏备份",
                "本机证件库与缓存备份已清除；曾保存到其他位置的副本不受影响"
            ),
            messages.drop(3)
        )
    }
}
