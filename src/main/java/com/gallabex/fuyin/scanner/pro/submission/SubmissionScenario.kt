/*
 * Enumerates the six submission scenarios, from ONBOARDING through CUSTOM.
 */
package com.gallabex.fuyin.scanner.pro.submission

enum class SubmissionScenario {
    ONBOARDING,
    REGISTRATION,
    RENTING,
    BANK_LOAN,
    VISA,
    CUSTOM,
}
