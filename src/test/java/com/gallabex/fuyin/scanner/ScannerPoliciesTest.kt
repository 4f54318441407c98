/*
 * Unit tests for two decision functions with no UI: ScannerNavigationPolicy, which works out back
 * and enter moves on a screen stack, and ScannerProjectPolicy.addPageTarget, which chooses which
 * page a two-sided card asks for next.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.ScanScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScannerPoliciesTest {
    @Test
    fun backSkipsEntriesOfTheCurrentScreenAndListsReturnHome() {
        // Back from LAYOUT with the stack [HOME, PAGE_ORGANIZER, LAYOUT] skips the LAYOUT entry,
        // lands on PAGE_ORGANIZER and leaves [HOME].
        val back = ScannerNavigationPolicy.back(
            ScanScreen.LAYOUT,
            listOf(ScanScreen.HOME, ScanScreen.PAGE_ORGANIZER, ScanScreen.LAYOUT),
        )
        assertEquals(BackDestination(ScanScreen.PAGE_ORGANIZER, listOf(ScanScreen.HOME)), back)
        // PROJECTS returns to HOME with an empty stack, even though SETTINGS is on the stack.
        assertEquals(
            BackDestination(ScanScreen.HOME, emptyList()),
            ScannerNavigationPolicy.back(ScanScreen.PROJECTS, listOf(ScanScreen.SETTINGS)),
        )
        // Entering CAPTURE while already on CAPTURE leaves the stack unchanged.
        assertEquals(
            listOf(ScanScreen.HOME),
            ScannerNavigationPolicy.enter(ScanScreen.CAPTURE, ScanScreen.CAPTURE, listOf(ScanScreen.HOME)),
        )
    }

    @Test
    fun twoSidedCardsAskForTheFrontThenTheBack() {
        val mode = ScanMode.ID_CARD_DOUBLE
        // With neither flag set the result is FRONT, with only the first set it is BACK, and with
        // both set it is FIXED_COMPLETE. Passport mode with both flags set gives NEW_PAGE instead.
        assertEquals(ResumePageTarget.FRONT, ScannerProjectPolicy.addPageTarget(mode, false, false))
        assertEquals(ResumePageTarget.BACK, ScannerProjectPolicy.addPageTarget(mode, true, false))
        assertEquals(ResumePageTarget.FIXED_COMPLETE, ScannerProjectPolicy.addPageTarget(mode, true, true))
        assertEquals(ResumePageTarget.NEW_PAGE, ScannerProjectPolicy.addPageTarget(ScanMode.PASSPORT_DOCUMENT, true, true))
    }
}
