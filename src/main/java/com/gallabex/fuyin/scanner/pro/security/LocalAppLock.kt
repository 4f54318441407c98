package com.gallabex.fuyin.scanner.pro.security

import android.content.Context
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Local 6-digit PIN lock. Only a salted PBKDF2 hash of the PIN is kept, in the app's private
 * preferences, so every instance sees the same lock. A forgotten PIN can only be cleared with the
 * app data. After MAX_ATTEMPTS wrong PINs at the gate, unlocking is refused for LOCKOUT_MILLIS.
 */
class LocalAppLock(context: Context, private val now: () -> Long = System::currentTimeMillis) {
    private val preferences = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE)

    val isEnabled: Boolean get() = preferences.contains(KEY_HASH)

    fun setPin(pin: String) {
        require(pin.length == 6 && pin.all(Char::isDigit)) { "PIN 必须是 6 位数字" }
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        preferences.edit()
            .putString(KEY_SALT, salt.toHex())
            .putString(KEY_HASH, hash(pin, salt))
            .putInt(KEY_FAILURES, 0)
            .remove(KEY_LOCKED_UNTIL)
            .apply()
    }

    fun verify(pin: String): Boolean {
        val stored = preferences.getString(KEY_HASH, null) ?: return false
        val salt = preferences.getString(KEY_SALT, null)?.fromHex() ?: return false
        return hash(pin, salt) == stored
    }

    fun disable(pin: String): Boolean {
        if (!verify(pin)) return false
        preferences.edit().clear().apply()
        return true
    }

    fun verifyForUnlock(pin: String): GateResult {
        val lockedUntil = preferences.getLong(KEY_LOCKED_UNTIL, 0L)
        if (now() < lockedUntil) return GateResult.Locked(lockedUntil)
        if (verify(pin)) {
            preferences.edit().putInt(KEY_FAILURES, 0).remove(KEY_LOCKED_UNTIL).apply()
            return GateResult.Success
        }
        val failures = preferences.getInt(KEY_FAILURES, 0) + 1
        if (failures >= MAX_ATTEMPTS) {
            val until = now() + LOCKOUT_MILLIS
            preferences.edit().putInt(KEY_FAILURES, 0).putLong(KEY_LOCKED_UNTIL, until).apply()
            return GateResult.Locked(until)
        }
        preferences.edit().putInt(KEY_FAILURES, failures).apply()
        return GateResult.Failure(MAX_ATTEMPTS - failures)
    }

    private fun hash(pin: String, salt: ByteArray): String =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt, 10_000, 256)).encoded.toHex()

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun String.fromHex(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    companion object {
        const val MAX_ATTEMPTS = 5
        const val LOCKOUT_MILLIS = 30_000L
        private const val KEY_HASH = "pin_hash"
        private const val KEY_SALT = "pin_salt"
        private const val KEY_FAILURES = "failed_attempts"
        private const val KEY_LOCKED_UNTIL = "locked_until"
    }
}
