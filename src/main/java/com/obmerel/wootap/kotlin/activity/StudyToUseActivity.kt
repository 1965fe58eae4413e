/*
 * Walks the user through three how-to steps shown one at a time in a single container. initView
 * shows step one, or after a recreation reads back which step the fragment manager restored. Each
 * SwitchToNextStep posted on the default EventBus replaces the fragment with the next class in
 * steps. The index in step is the only state, and the event after the last step finishes the
 * activity.
 */
package com.obmerel.wootap.kotlin.activity

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.obmerel.wootap.R
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.event.SwitchToNextStep
import com.obmerel.wootap.kotlin.fragment.StudyStepOneFragment
import com.obmerel.wootap.kotlin.fragment.StudyStepThreeFragment
import com.obmerel.wootap.kotlin.fragment.StudyStepTwoFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * How to use: shows the three steps in turn; each SwitchToNextStep moves on, the last one finishes.
 */
class StudyToUseActivity : MyActivity() {
    /**
     * Order matters: a step's number is its index here, and the restore branch maps a shown
     * fragment back to that index by class.
     */
    private val steps = listOf(StudyStepOneFragment::class.java, StudyStepTwoFragment::class.java, StudyStepThreeFragment::class.java)
    private var step = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_study_to_use
    }

    override fun initView() {
        // The isRegistered check stops a second initView call from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        statusBarConfig.titleBarMarginTop(findViewById<FrameLayout>(R.id.studytouse_container)).init()
        // After a recreation the fragment manager has put the shown step back already.
        val shown = supportFragmentManager.findFragmentById(R.id.studytouse_container)
        if (shown == null) {
            showStep(0)
        } else {
            step = steps.indexOfFirst { it.isInstance(shown) }
        }
    }

    override fun initData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(switchToNextStep: SwitchToNextStep) {
        // Example: with three steps, an event at step 1 shows step 2, and an event at step 2
        // finishes the activity.
        if (step + 1 < steps.size) {
            showStep(step + 1)
        } else {
            finish()
        }
    }

    private fun showStep(index: Int) {
        step = index
        val fragment: Fragment = steps[index].newInstance()
        // commitAllowingStateLoss lets an event that arrives after the state is saved still switch
        // the fragment instead of throwing.
        supportFragmentManager.beginTransaction().replace(R.id.studytouse_container, fragment).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
