/*
 * Puts the PIN settings screen and the unlock gate behind one mutableStateOf flag, so flipping it
 * recomposes from one screen to the other over the same LocalAppLock. Every callback's text is
 * collected in messages, in call order.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLockScreenTest {
    /**
     * The rule orders put RegisterComponentActivity before the compose rule.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun settingsRefuseAMismatchedConfirmationAndTheGateCountsWrongPins() {
        val lock = LocalAppLock(ApplicationProvider.getApplicationContext())
        val messages = mutableListOf<String>()
        var gate by mutableStateOf(false)
        compose.setContent {
            if (gate) AppLockGateScreen(lock, {}, { messages += "unlocked" }, { messages += it })
            else AppLockSettingsScreen(lock, {}, { messages += "changed" }, { messages += it })
        }
        // The first text field takes the new PIN and the second its confirmation. "12-34 56" and
        // "654321" differ however they are read, so the mismatch must be reported and nothing
        // stored.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("12-34 56")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("654321")
        compose.onNodeWithText("开启应用锁").performClick()
        assertEquals(listOf("两次输入的 PIN 不一致"), messages)
        assertEquals(false, lock.isEnabled)

        // The PIN is set directly on the lock so the gate has one to check.
        lock.setPin("123456")
        gate = true
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).performTextInput("000000")
        compose.onNodeWithText("解锁").performClick()
        // The right PIN goes into the same field without clearing it. The unlock therefore passes
        // only if the failed try left the field without its wrong digits.
        compose.onNode(hasSetTextAction()).performTextInput("123456")
        compose.onNodeWithText("解锁").performClick()
        // The gate's message repeats LocalAppLock's count of 4 tries left after one wrong PIN.
        assertEquals(listOf("两次输入的 PIN 不一致", "PIN 不正确，还可尝试 4 次", "unlocked"), messages)
    }
}
