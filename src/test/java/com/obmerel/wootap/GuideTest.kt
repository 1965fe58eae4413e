/*
 * Robolectric tests of two guide screens. The buy guide, opened as after login, links to the shop
 * in the in-app web screen, and its close goes home and finishes. The how-to-use screen swaps its
 * three step fragments on each next and finishes after the last.
 */
package com.obmerel.wootap

import android.content.Intent
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.kotlin.activity.*
import com.obmerel.wootap.kotlin.fragment.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The buy guide's shop link and exit, and How to use's three steps. */
@RunWith(RobolectricTestRunner::class)
class GuideTest : ScreenTest() {

    @Test
    fun buyGuideOpensTheShopAndLeavesToHomeAfterLogin() {
        // isFromLogReg 1 is the after-login case, in which close goes on to the home screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), BuyGuideActivity::class.java).putExtra("isFromLogReg", 1)
        val guide = TestSupport.start(BuyGuideActivity::class.java, intent).get()
        click(guide, R.id.buyguide_btn)
        val shop = shadowOf(guide).nextStartedActivity
        assertEquals(CommonWebActivity::class.java.name, shop.component!!.className)
        assertEquals("https://shop.example/", shop.getStringExtra("url"))
        click(guide, R.id.buyguide_cancel)
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun howToUseShowsTheThreeStepsInTurn() {
        val study = TestSupport.start(StudyToUseActivity::class.java).get()
        for (step in listOf(StudyStepOneFragment::class.java, StudyStepTwoFragment::class.java, StudyStepThreeFragment::class.java)) {
            // Lets the pending fragment transaction run before the container is checked.
            TestSupport.idleFor(0)
            assertTrue(step.isInstance(study.supportFragmentManager.findFragmentById(R.id.studytouse_container)))
            click(study, R.id.studytouse_nextbtn)
        }
        // Next on the third step finishes the screen.
        assertTrue(study.isFinishing)
    }
}
