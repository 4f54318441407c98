/*
 * Compose screens for a local PIN lock: a gate screen that unlocks with a six-digit PIN, and a
 * settings screen that turns the lock on, changes the PIN or turns the lock off. Both screens put
 * their content inside one shared scrolling frame with a top bar. Every PIN goes through a field
 * that keeps digits only and stops at six, so each action button is enabled only at exactly six
 * digits. The LocalAppLock instance checks and stores the PIN, and each screen reports outcomes to
 * its caller through onMessage, onUnlocked or onChanged.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.security.GateResult
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

@Composable
fun AppLockGateScreen(
    lock: LocalAppLock,
    onBack: () -> Unit,
    onUnlocked: () -> Unit,
    onMessage: (String) -> Unit,
) {
    // Typed PIN held in remembered state, so it survives recomposition but is lost when the screen
    // leaves composition.
    var pin by remember { mutableStateOf("") }
    AppLockFrame(title = "验证应用锁", onBack = onBack) {
        Text("输入 6 位 PIN，解锁本机材料。", color = inkMuted)
        PinField(pin, { pin = it }, "PIN")
        ProActionButton(
            onClick = {
                when (val result = lock.verifyForUnlock(pin)) {
                    GateResult.Success -> onUnlocked()
                    is GateResult.Failure -> {
                        // Clearing the PIN also disables the unlock button again, since it needs
                        // six digits, so each failed try needs a fresh entry.
                        pin = ""
                        onMessage("PIN 不正确，还可尝试 ${result.remainingAttempts} 次")
                    }
                    is GateResult.Locked -> {
                        pin = ""
                        // Whole seconds left on the lockout, rounded down by integer division and
                        // raised to at least 1, so the message never shows zero or a negative
                        // number: 2500 ms left gives 2, 400 ms gives 0 and then 1.
                        val seconds = ((result.untilEpochMillis - System.currentTimeMillis()) / 1000)
                            .coerceAtLeast(1)
                        onMessage("PIN 多次错误，请 ${seconds} 秒后再试")
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = pin.length == 6,
        ) {
            Text("解锁")
        }
        Text(
            text = "忘记 PIN 时只能清除应用数据重新设置；本应用无法找回 PIN。",
            color = inkMuted,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}

@Composable
fun AppLockSettingsScreen(
    lock: LocalAppLock,
    onBack: () -> Unit,
    onChanged: () -> Unit,
    onMessage: (String) -> Unit,
) {
    // The three entries are independent and are cleared together only after a successful save.
    var currentPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    AppLockFrame(title = "本地应用锁", onBack = onBack) {
        Text(
            text = if (lock.isEnabled) "应用锁已开启。修改或关闭时，请先验证当前 PIN。"
            else "开启后，离开应用一段时间再返回需要验证 PIN。",
            color = inkMuted,
        )
        if (lock.isEnabled) {
            PinField(currentPin, { currentPin = it }, "当前 PIN")
        }
        PinField(newPin, { newPin = it }, if (lock.isEnabled) "新 PIN" else "设置 PIN")
        PinField(confirmPin, { confirmPin = it }, "再次输入")
        // The current PIN is required only while the lock is on; when it is off, the field is not
        // shown and its empty value is ignored.
        val ready = newPin.length == 6 && confirmPin.length == 6 &&
            (!lock.isEnabled || currentPin.length == 6)
        ProActionButton(
            modifier = Modifier.fillMaxWidth(),
            enabled = ready,
            onClick = {
                when {
                    // The mismatch check runs first, so the current PIN is not verified at all
                    // when the two new entries differ.
                    newPin != confirmPin -> onMessage("两次输入的 PIN 不一致")
                    lock.isEnabled && !lock.verify(currentPin) -> onMessage("当前 PIN 不正确")
                    else -> {
                        // setPin serves both for first setup and for a change; when the lock is
                        // on, it is reached only after the current PIN has been verified.
                        lock.setPin(newPin)
                        currentPin = ""
                        newPin = ""
                        confirmPin = ""
                        onMessage("应用锁已保存")
                        onChanged()
                    }
                }
            },
        ) {
            Text(if (lock.isEnabled) "更换 PIN" else "开启应用锁")
        }
        // Turning the lock off needs only the current PIN, which lock.disable checks itself; on
        // success only currentPin is cleared and the new-PIN entries are kept.
        if (lock.isEnabled) {
            ProSecondaryButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                enabled = currentPin.length == 6,
                onClick = {
                    if (lock.disable(currentPin)) {
                        currentPin = ""
                        onMessage("应用锁已关闭")
                        onChanged()
                    } else {
                        onMessage("当前 PIN 不正确")
                    }
                },
            ) {
                Text("关闭应用锁")
            }
        }
    }
}

@Composable
private fun AppLockFrame(
    title: String,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp),
    ) {
        ProToolTopBar(title = title, onBack = onBack)
        Spacer(Modifier.height(18.dp))
        // Text inside the content with no style of its own defaults to bodyMedium.
        ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
            content()
        }
    }
}

@Composable
private fun PinField(value: String, onChange: (String) -> Unit, label: String) {
    // A pasted value such as "12a34567" becomes "123456", because letters are dropped first and
    // the length is capped after that.
    OutlinedTextField(
        value = value,
        // Keep digits only, at most 6
        onValueChange = { onChange(it.filter(Char::isDigit).take(6)) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
}
