/*
 * Sorts an expiry day into a window relative to today and builds fixed reminders 90, 30 and 7 days
 * before expiry. assess uses schedule for its reminder list, and crossedReminders filters that
 * same schedule to find reminders that fell due between two checks.
 */
package com.gallabex.fuyin.scanner.pro.vault

object ExpirationReminderCalculator {
    /**
     * This order fixes the order of every returned reminder list.
     */
    private val thresholds = listOf(90, 30, 7)

    fun assess(
        expiryEpochDay: Long?,
        todayEpochDay: Long,
    ): ExpirationAssessment {
        requireSupportedEpochDay(todayEpochDay, "当前日期")
        if (expiryEpochDay == null) {
            return ExpirationAssessment(
                expiryEpochDay = null,
                daysRemaining = null,
                window = ExpirationWindow.NO_EXPIRY,
                reminders = emptyList(),
            )
        }
        requireSupportedEpochDay(expiryEpochDay, "到期日期")
        val daysRemaining = expiryEpochDay - todayEpochDay
        // Bounds are inclusive: 7 days left is WITHIN_7_DAYS, 8 is WITHIN_30_DAYS, and 0 (expiring
        // today) is not EXPIRED.
        val window = when {
            daysRemaining < 0 -> ExpirationWindow.EXPIRED
            daysRemaining <= 7 -> ExpirationWindow.WITHIN_7_DAYS
            daysRemaining <= 30 -> ExpirationWindow.WITHIN_30_DAYS
            daysRemaining <= 90 -> ExpirationWindow.WITHIN_90_DAYS
            else -> ExpirationWindow.LATER
        }
        return ExpirationAssessment(
            expiryEpochDay = expiryEpochDay,
            daysRemaining = daysRemaining,
            window = window,
            reminders = schedule(expiryEpochDay),
        )
    }

    fun schedule(expiryEpochDay: Long): List<ExpirationReminder> {
        requireSupportedEpochDay(expiryEpochDay, "到期日期")
        // Reminder days already in the past are kept; for example, expiry day 100 gives days 10,
        // 70 and 93.
        return thresholds.map { days ->
            ExpirationReminder(
                daysBeforeExpiry = days,
                reminderEpochDay = expiryEpochDay - days,
            )
        }
    }

    fun crossedReminders(
        expiryEpochDay: Long,
        previousCheckEpochDay: Long,
        currentEpochDay: Long,
    ): List<ExpirationReminder> {
        require(previousCheckEpochDay <= currentEpochDay) { "检查日期不能倒退" }
        // The window is (previous, current], so a reminder on the previous check day is not
        // repeated, and equal days return nothing.
        return schedule(expiryEpochDay).filter { reminder ->
            reminder.reminderEpochDay > previousCheckEpochDay &&
                reminder.reminderEpochDay <= currentEpochDay
        }
    }
}
