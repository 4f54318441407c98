/*
 * Checks LocalAppLock's PIN lifecycle and its lockout after repeated wrong PINs. The clock is
 * injected as a lambda over a local variable, so the test can move time.
 */
package com.gallabex.fuyin.scanner.pro.security

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalAppLockTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun setChangeAndDisableThePin() {
        LocalAppLock(app).setPin("123456")
        // A second instance (as ScannerApp and the pro hub each make one) sees the same lock.
        val lock = LocalAppLock(app)
        assertTrue(lock.isEnabled && lock.verify("123456") && !lock.verify("654321"))
        // All values in the app_lock preferences, joined, must not contain the PIN as typed.
        val stored = app.getSharedPreferences("app_lock", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(stored.contains("123456"))
        lock.setPin("246810")
        assertTrue(lock.verify("246810") && !lock.verify("123456"))
        // Disabling takes the current PIN; the old one is refused and the lock stays on.
        assertFalse(lock.disable("123456"))
        assertTrue(lock.isEnabled)
        assertTrue(lock.disable("246810"))
        assertFalse(lock.isEnabled || lock.verify("246810"))
    }

    @Test
    fun wrongPinsCountDownThenLockUntilTheTimeIsUp() {
        var now = 1_000_000L
        val lock = LocalAppLock(app) { now }
        lock.setPin("123456")
        assertEquals(GateResult.Success, lock.verifyForUnlock("123456"))
        (4 downTo 1).forEach { assertEquals(GateResult.Failure(it), lock.verifyForUnlock("000000")) }
        val until = now + LocalAppLock.LOCKOUT_MILLIS
        // The fifth wrong PIN locks the gate until now plus LOCKOUT_MILLIS.
        assertEquals(GateResult.Locked(until), lock.verifyForUnlock("000000"))
        now = until - 1
        // While locked, even the right PIN is turned away, up to the last millisecond.
        assertEquals(GateResult.Locked(until), lock.verifyForUnlock("123456"))
        now = until
        // At the deadline the count starts again from 4. A success also resets it, as the last two
        // lines show.
        assertEquals(GateResult.Failure(4), lock.verifyForUnlock("000000"))
        assertEquals(GateResult.Success, lock.verifyForUnlock("123456"))
        assertEquals(GateResult.Failure(4), lock.verifyForUnlock("000000"))
    }
}
