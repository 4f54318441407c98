/*
 * Renders the export-history, safety-and-privacy and help-center screens with the action classes
 * the app passes them. A ScannerViewModel, a WorkspaceViewModel and the shared project repository
 * back these screens. Screen state such as the query, filter, selection, policy and cleanup flag
 * lives in mutableStateOf holders, which the action classes update. Each confirmation goes through
 * an AppModalHost whose confirm handler mirrors ScannerApp's root dialog. The tests click through
 * the UI, then check started intents, stored preferences, repository contents and the messages the
 * scanner view model posts.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.ui.ConfirmClearOriginals
import com.gallabex.fuyin.scanner.ui.ConfirmClearTemporary
import com.gallabex.fuyin.scanner.ui.ConfirmDeleteExport
import com.gallabex.fuyin.scanner.ui.ExportFileOpener
import com.gallabex.fuyin.scanner.ui.ExportFilterUpdater
import com.gallabex.fuyin.scanner.ui.ExportQueryUpdater
import com.gallabex.fuyin.scanner.ui.OpenSdkNoticeAction
import com.gallabex.fuyin.scanner.ui.PrintExportFile
import com.gallabex.fuyin.scanner.ui.PrivacyWithdrawAction
import com.gallabex.fuyin.scanner.ui.RefreshWorkspace
import com.gallabex.fuyin.scanner.ui.SelectedExportToggle
import com.gallabex.fuyin.scanner.ui.SetAutoCleanupOnly
import com.gallabex.fuyin.scanner.ui.SetRetentionPolicy
import com.gallabex.fuyin.scanner.ui.ShareExportFile
import com.gallabex.fuyin.scanner.ui.components.AppModalHost
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportScreensTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repository get() = WorkspaceRepositoryProvider.get(app)
    /**
     * Shared by the confirm actions, which put a dialog here, and by AppModalHost, which shows it
     * and resets it to null on dismiss or confirm.
     */
    private val modal = mutableStateOf<AppModalState?>(null)

    @Before
    fun fresh() = resetWorkspaceRepository()

    /**
     * The started activity carries the real intent under EXTRA_INTENT, as a chooser does, so the
     * inner intent is what gets checked. A missing start or a missing extra fails on the !!.
     */
    private fun startedIntent(): Intent = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!

    // The modal's scrim merges the panel's pane title, which the merged tree can't hold.
    private fun dialogText(text: String) = compose.onNodeWithText(text, useUnmergedTree = true)

    private fun awaitMessage(vm: ScannerViewModel): String {
        // Each poll idles the main looper so that posted work runs, for up to five seconds.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); vm.state.value.message != null }
        // Clearing right after reading means the next call waits for a new message.
        return vm.state.value.message!!.also { vm.clearMessage() }
    }

    @Test
    fun exportHistoryFindsOpensSharesPrintsAndDeletesARecord() {
        val project = repository.create("报税材料", MaterialKind.SINGLE_DOCUMENT).id
        // Each export archives a small file under the same project, so the history holds one PDF
        // and one PNG.
        fun export(name: String, mime: String) = repository.archiveExport(project, File(app.cacheDir, name).apply { writeText("%PDF-1.4") }, mime)
        val pdf = export("报税.pdf", "application/pdf")
        export("身份证.png", "image/png")
        val vm = ScannerViewModel(app)
        val workspace = WorkspaceViewModel(app)
        val query = mutableStateOf("")
        val filter = mutableStateOf(ExportHistoryFilter.ALL)
        val selected = mutableStateOf<String?>(null)
        compose.setContent {
            val context = LocalContext.current
            // exportHistoryItems is a plain call, so reading the state flow here makes the content
            // recompose and fetch the list again whenever the workspace state changes.
            workspace.state.collectAsState().value
            Box {
                ExportHistoryScreen(
                    workspace.exportHistoryItems(), query.value, filter.value, selected.value, vm::navigateBack,
                    ExportQueryUpdater(query), ExportFilterUpdater(filter), SelectedExportToggle(selected),
                    ExportFileOpener(context, workspace, vm), {}, ShareExportFile(context, workspace, vm),
                    PrintExportFile(context, workspace, vm), ConfirmDeleteExport(modal), RefreshWorkspace(workspace),
                )
                // ScannerApp's root dialog: a confirmed delete removes the record and the selection.
                AppModalHost(modal.value, { modal.value = null }, { id ->
                    workspace.deleteExport(id.substringAfter(':'))
                    selected.value = null
                    modal.value = null
                })
            }
        }
        // The image filter leaves only the PNG, so the PDF row disappears.
        compose.onNode(hasText("图片") and isSelectable()).performClick()
        compose.onNodeWithText("报税.pdf").assertDoesNotExist()
        compose.onNode(hasText("全部") and isSelectable()).performClick()
        // The search box is the node that accepts text input, and "报税" filters out the PNG.
        compose.onNode(hasSetTextAction()).performTextInput("报税")
        compose.onNodeWithText("身份证.png").assertDoesNotExist()
        // Selecting a row shows its open, share, print and delete actions.
        compose.onNodeWithText("报税.pdf").performClick()
        compose.onNodeWithText("打开").performClick()
        // Open starts ACTION_VIEW, and share below must carry the record's MIME type.
        assertEquals(Intent.ACTION_VIEW, startedIntent().action)
        compose.onNodeWithText("分享").performClick()
        assertEquals("application/pdf", startedIntent().type)
        compose.onNodeWithText("打印").performClick()
        // Printing posts no message here.
        assertNull(vm.state.value.message)
        // Clicking the selected row again clears the selection and hides its actions.
        compose.onNodeWithText("报税.pdf").performClick()
        compose.onNodeWithText("打开").assertDoesNotExist()
        compose.onNodeWithContentDescription("清空搜索").performClick()
        compose.onNodeWithText("身份证.png").assertExists()

        compose.onNodeWithText("报税.pdf").performClick()
        // Removing the file behind the record makes the next open fail with a message.
        workspace.exportFile(pdf.id)!!.delete()
        compose.onNodeWithText("打开").performClick()
        assertEquals("文件已不存在，请重新导出", awaitMessage(vm))
        // Delete asks for confirmation through the modal rather than removing the record at once.
        compose.onNodeWithText("删除").performScrollTo().performClick()
        dialogText("删除导出记录？").assertExists()
        dialogText("删除文件").performClick()
        // Deletion runs through the workspace view model, so the test waits until one record
        // remains.
        compose.waitUntil(5_000) { workspace.exportHistoryItems().size == 1 }
        compose.onNodeWithText("报税.pdf").assertDoesNotExist()
        // The confirm handler has cleared the selection.
        assertNull(selected.value)
    }

    @Test
    fun safetyCenterKeepsChoicesClearsOriginalsAndWithdrawsConsent() {
        // Gives the project one stored original, which the clear-originals step counts later.
        repository.savePageBitmap(repository.create("护照", MaterialKind.SINGLE_DOCUMENT).id, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888))
        val vm = ScannerViewModel(app)
        val prefs = app.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)
        // Seeds an accepted privacy consent so that the withdraw step has keys to remove.
        prefs.edit().putInt("accepted_policy_version", 5).putLong("accepted_policy_time", 1L).apply()
        val policy = mutableStateOf(OriginalRetentionPolicy.KEEP_24_HOURS)
        val cleanup = mutableStateOf(true)
        compose.setContent {
            Box {
                SafetyPrivacyCenterScreen(
                    policy.value, cleanup.value, "应用启动时自动执行所选保留策略", vm::navigateBack,
                    SetRetentionPolicy(prefs, policy), SetAutoCleanupOnly(prefs, cleanup), ConfirmClearTemporary(modal),
                    ConfirmClearOriginals(modal), PrivacyWithdrawAction(modal), {}, {}, OpenSdkNoticeAction(vm), vm::openHelpCenter,
                )
                // ScannerApp's root dialog, as it handles these confirmations.
                AppModalHost(modal.value, { modal.value = null }, { id ->
                    when (id) {
                        "clear_originals" -> vm.clearStoredOriginals()
                        "withdraw_privacy" -> {
                            prefs.edit().remove("accepted_policy_version").remove("accepted_policy_time").apply()
                            compose.activity.finishAffinity()
                        }
                    }
                    modal.value = null
                })
            }
        }
        compose.onNodeWithText("由我手动清理").performClick()
        // The policy choice is written straight to preferences under this key.
        assertEquals("KEEP_UNTIL_MANUAL", prefs.getString("original_retention_policy_v1", null))
        compose.onNodeWithText("自动清理临时文件").performScrollTo().performClick()
        // The switch started as true, so toggling it stores false.
        assertFalse(prefs.getBoolean("auto_cleanup_v1", true))
        compose.onNodeWithText("立即清理").performScrollTo().performClick()
        dialogText("立即清理临时文件？").assertExists()
        // Cancelling dismisses the dialog without confirming, so nothing is cleared.
        dialogText("取消").performClick()
        compose.onNodeWithText("清理项目原图").performScrollTo().performClick()
        dialogText("清理原图").performClick()
        // One original was stored; corrected pages and exports are kept.
        assertEquals("已清理 1 张项目原图，校正页和导出文件已保留", awaitMessage(vm))
        compose.onNodeWithText("文档校正 SDK 说明").performScrollTo().performClick()
        // The SDK notice opens the legal screen on the privacy-policy asset.
        assertEquals(ScanScreen.LEGAL to "json/yinsi.html", vm.state.value.screen to vm.state.value.legalAsset)
        compose.onNodeWithText("撤回隐私同意").performScrollTo().performClick()
        dialogText("撤回隐私同意？").assertExists()
        dialogText("撤回并退出").performClick()
        compose.waitForIdle()
        // Both consent keys are gone, and finishAffinity has marked the activity as finishing.
        assertFalse(prefs.contains("accepted_policy_version") || prefs.contains("accepted_policy_time"))
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun helpCenterExpandsAGuideAndGoesBack() {
        val vm = ScannerViewModel(app)
        // Opening settings before help means that back must return to settings.
        vm.openSettings()
        vm.openHelpCenter()
        compose.setContent { HelpCenterScreen(onBack = vm::navigateBack) }
        compose.onNodeWithText("拍完检查清晰度，不清楚就补拍。").assertDoesNotExist()
        // The content description says whether the guide is collapsed or expanded, and it changes
        // with each click.
        compose.onNodeWithContentDescription("拍照模糊，已收起").performClick()
        compose.onNodeWithText("拍完检查清晰度，不清楚就补拍。").assertExists()
        compose.onNodeWithContentDescription("拍照模糊，已展开").performClick()
        compose.onNodeWithText("拍完检查清晰度，不清楚就补拍。").assertDoesNotExist()
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(ScanScreen.SETTINGS, vm.state.value.screen)
    }
}
