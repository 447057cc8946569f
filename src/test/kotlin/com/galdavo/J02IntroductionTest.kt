/*
 * Checks that finishing the introduction, by paging through it or by skipping it, opens the login
 * and stores the "intro" preference as "yes".
 */
package com.galdavo

import com.eldevio.getPreferenceString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J02IntroductionTest {

    @Test
    fun nextThroughThePagesOpensTheLoginAndMarksTheIntroductionSeen() {
        val intro = AppDriver.start(IntroductionActivity::class.java)
        // Two clicks of Next move from page 0 to page 2, the last.
        repeat(2) { AppDriver.click(intro, R.id.btnNext) }
        assertEquals(2, intro.currentItem)
        // Next on the last page leaves the introduction.
        AppDriver.click(intro, R.id.btnNext)
        assertEquals(LoginActivity::class.java, AppDriver.next(intro).javaClass)
        assertEquals("yes", getPreferenceString(AppDriver.context, "intro"))
    }

    @Test
    fun skipOpensTheLoginFromTheFirstPage() {
        val intro = AppDriver.start(IntroductionActivity::class.java)
        AppDriver.click(intro, R.id.btnSkip)
        assertEquals(LoginActivity::class.java, AppDriver.next(intro).javaClass)
        assertEquals("yes", getPreferenceString(AppDriver.context, "intro"))
    }
}
