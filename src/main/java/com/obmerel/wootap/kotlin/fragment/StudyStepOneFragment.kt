/*
 * Shows the first page of a step-by-step walkthrough. Tapping its next button posts a
 * SwitchToNextStep event on the default EventBus, and whichever subscriber handles that event
 * moves the walkthrough on.
 */
package com.obmerel.wootap.kotlin.fragment

import android.widget.TextView
import com.obmerel.wootap.R
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.common.MyFragment
import com.obmerel.wootap.event.SwitchToNextStep
import org.greenrobot.eventbus.EventBus

class StudyStepOneFragment: MyFragment<MyActivity>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_step_one
    }

    override fun initView() {
        // view!! throws if this runs while the fragment has no view yet.
        val btn:TextView = (view!!.findViewById(R.id.studytouse_nextbtn))
        btn.setOnClickListener{
            EventBus.getDefault().post(SwitchToNextStep())
        }
    }

    override fun initData() {

    }


}
