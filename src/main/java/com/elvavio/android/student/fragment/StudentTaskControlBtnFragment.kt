/*
 * Provides a pop-up action menu for one task: a toggle button reveals up to four action slots with
 * staggered slide animations, while a mask absorbs touches behind them. onInitView fills slots in
 * order from task.configs, taking each free slot from nextControl, and binds it to leave, change,
 * manual or sign-in. Each action first checks task.status and then starts an activity; sign-in
 * first asks the server through isSign. The open/closed state lives only in control_btn's
 * isSelected flag, which the show and close animations and onBackPress all read. A TaskDetailVO
 * must be in the arguments under KEY_TASK_DETAIL before onInitView runs.
 */
package com.elvavio.android.student.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.KickBackAnimator
import com.lantabex.android.xiyou.student.StudentChangeActivity
import com.lantabex.android.xiyou.student.StudentEditLeaveActivity
import com.lantabex.android.xiyou.student.StudentSignInActivity
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.activity.StudentPracticeManualActivity
import com.elvavio.android.student.model.TaskDetailVO
import com.elvavio.android.student.util.onClick
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource

/**
 * onInitView reads this argument with the same literal string.
 */
const val KEY_TASK_DETAIL = "KEY_TASK_DETAIL"

class StudentTaskControlBtnFragment : BaseFragment() {
    /**
     * This counts the slots nextControl has handed out; starting at 0 makes the first call return
     * slot 1.
     */
    var i = 0;
    /**
     * Set in onInitView; the action methods read its status, so they must not run before that.
     */
    lateinit var task: TaskDetailVO
    override fun onInitView() {
        super.onInitView()
        view!!.findViewById<FrameLayout>(R.id.taskControlMask).onClick {
            // 空处理：遮罩消费点击事件
        }
        //初始化数据
        task = arguments?.getSerializable("KEY_TASK_DETAIL") as TaskDetailVO

        // isSelected is the open flag and is flipped after the branch, so the branch sees the
        // state before the click. Opening fades the container in, rotates the button 90°, picks a
        // saying and staggers the slots in. Closing fades the container out over 300 ms and
        // rotates the button back.
        view!!.findViewById<ImageView>(R.id.control_btn).onClick {
            if (!it.isSelected) {
                view?.findViewById<View>(R.id.taskControlMask)
                view!!.findViewById<FrameLayout>(R.id.control_container).animate().alpha(1f).start()
                view!!.findViewById<ImageView>(R.id.control_btn).animate().rotation(90f).start()
                view!!.findViewById<FrameLayout>(R.id.control_container).visibility = View.VISIBLE
                changeSaying()
                showAnimation()
            } else {
                view!!.findViewById<FrameLayout>(R.id.control_container).animate().alpha(0f)
                    .setDuration(300).start()
                view!!.findViewById<ImageView>(R.id.control_btn).animate().rotation(0f).start()
                // The container is left visible here; the end listener in closeAnimation hides it.
                closeAnimation()
            }
            it.isSelected = !it.isSelected
        }

        // Configs are checked in the order 4, 3, 2, 1, which fixes slot order. For example,
        // configs [1, 4] put leave in slot 1 and sign-in in slot 2. Unclaimed slots keep their
        // layout visibility.
        if (task.configs.contains(4)) {
            // Returns null once four slots are taken, and the safe calls then skip the setup.
            val control = nextControl()
            control?.container?.visibility = View.VISIBLE
            control?.icon?.imageResource = R.drawable.ic_d6
            control?.txt?.text = "请假"
            control?.container?.onClick(){
                leave(task.id)
            }
        }

        if (task.configs.contains(3)) {
            val control = nextControl()
            control?.container?.visibility = View.VISIBLE
            control?.icon?.imageResource = R.drawable.ic_d4
            control?.txt?.text = "变更"
            control?.container?.onClick(){
                change(task.id)
            }
        }

        if (task.configs.contains(2)) {
            val control = nextControl()
            control?.container?.visibility = View.VISIBLE
            control?.icon?.imageResource = R.drawable.ic_d7
            control?.txt?.text = "实习手册"
            control?.container?.onClick(){
                manual(task.id)
            }
        }

        if (task.configs.contains(1)) {
            val control = nextControl()
            control?.container?.visibility = View.VISIBLE
            control?.icon?.imageResource = R.drawable.ic_d5
            control?.txt?.text = "签到"
            control?.container?.onClick(){
                signIn(task.id)
            }
        }
    }



    /**
     * Leave is refused only for status 4.
     */
    fun leave(taskId: Long) {
        if (task.status == 4) {
            DialogHelper.showTaskMessage(activity, "任务已结束,不能请假。")
            return
        }
        ActivityUtils.startActivity(
            bundleOf("id" to taskId), StudentEditLeaveActivity::class.java
        )
    }

    /**
     * The manual opens only for status 3 or 4; every other status gets the not-started message.
     */
    fun manual(taskId: Long) {
        if (!(task.status == 3 || task.status == 4)) {
            DialogHelper.showTaskMessage(activity, "任务未开始,暂不能写实习手册。")
            return
        }
        StudentPracticeManualActivity.start(taskId)
    }

    fun change(taskId: Long) {
        if (task.status == 4) {
            DialogHelper.showTaskMessage(activity, "任务已结束,不能变更实习信息。")
            return
        }

        ActivityUtils.startActivity(
            bundleOf("id" to taskId), StudentChangeActivity::class.java
        )
    }

    /**
     * Status 4 and status 2 are refused locally. Any other status asks the server whether a
     * sign-in is due today.
     */
    fun signIn(taskId: Long) {
        if (task.status == 4) {
            DialogHelper.showTaskMessage(activity, "任务已结束,暂不能签到。")
            return
        }
        if (task.status == 2) {
            DialogHelper.showTaskMessage(activity, "任务未开始,暂不能签到。")
            return
        }
        ProgressBarHelper.show(activity)
        Si.service.isSign(taskId).enqueue(object : ResultCallback<Int>() {
            override fun onResponse(result: Result<Int>) {
                ProgressBarHelper.dismiss(activity)
                // A result of 0 means no sign-in is due. Any other value, null included, opens the
                // sign-in screen with that value as "sign".
                if (result.data != null && result.data == 0) {
                    ToastUtils.showShort("今日无需签到")
                    return
                }
                ActivityUtils.startActivity(
                    bundleOf("id" to taskId, "sign" to result.data),
                    StudentSignInActivity::class.java
                )
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                ProgressBarHelper.dismiss(activity)
            }

        })
    }


    /**
     * Each slot starts transparent and slides from translationY 600 to 0 over 300 ms with the
     * KickBackAnimator evaluator while fading in. The delays are (index + 1) * 50 ms, giving 50,
     * 100, 150 and 200 ms.
     */
    private fun showAnimation() {
        view!!.findViewById<FrameLayout>(R.id.taskControlMask).visibility = View.VISIBLE
        val list =
            arrayListOf<View>(
                view?.findViewById<LinearLayout>(R.id.control_a1)!!,
                view?.findViewById<LinearLayout>(R.id.control_a2)!!,
                view?.findViewById<LinearLayout>(R.id.control_a3)!!,
                view?.findViewById<LinearLayout>(R.id.control_a4)!!
            )
        list.forEach {
            it.alpha = 0f
            view?.postDelayed({
                val animator = ObjectAnimator.ofFloat(
                    it, "translationY", 600f, 0f
                )
                animator.setDuration(300)
                val kickBackAnimator = KickBackAnimator()
                kickBackAnimator.setDuration(150f)
                animator.setEvaluator(kickBackAnimator)
                animator.start()
                it.animate().alpha(1f).start()
            }, ((list.indexOf(it) + 1) * 50).toLong()
            )
        }
    }

    /**
     * The mask is hidden at once, before the slots start moving. Slots slide from 0 to 600 over
     * 200 ms with delays of index * 30 ms, giving 0, 30, 60 and 90 ms. Their alpha is not changed
     * here.
     */
    private fun closeAnimation() {
        view!!.findViewById<FrameLayout>(R.id.taskControlMask).visibility = View.GONE
        val list =
            arrayListOf<View>(
                view?.findViewById<LinearLayout>(R.id.control_a1)!!,
                view?.findViewById<LinearLayout>(R.id.control_a2)!!,
                view?.findViewById<LinearLayout>(R.id.control_a3)!!,
                view?.findViewById<LinearLayout>(R.id.control_a4)!!
            )
        list.forEach {
            view?.postDelayed({
                val animator = ObjectAnimator.ofFloat(
                    it, "translationY", 0f, 600f
                )
                animator.setDuration(200)
                val kickBackAnimator = KickBackAnimator()
                kickBackAnimator.setDuration(100f)
                animator.setEvaluator(kickBackAnimator)
                animator.start()
                // The listener is attached after start(), but the end callback still fires,
                // because the animation finishes on later frames.
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Every item's animator hides the container on end, so it becomes GONE as
                        // soon as the first slide-out finishes, unless the menu was reopened.
                        val root = view ?: return
                        if (!root.findViewById<ImageView>(R.id.control_btn).isSelected) {
                            root.findViewById<FrameLayout>(R.id.control_container).visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
            }, ((list.indexOf(it)) * 30).toLong()
            )
        }
    }

    /**
     * Returns true when the menu was open and has been closed by simulating a toggle click, which
     * runs the close branch. Returns false when there is nothing to close. It needs the fragment's
     * view to exist.
     */
    fun onBackPress(): Boolean {
        if (view!!.findViewById<ImageView>(R.id.control_btn)==null){
            return false
        }
        if (view?.findViewById<ImageView>(R.id.control_btn)?.isSelected!!) {
            view?.findViewById<ImageView>(R.id.control_btn)?.performClick()
            return true
        }
        return false
    }

    private fun nextControl(): Control? {
        // The counter stops at 5, so calls beyond the fourth return null every time.
        if (i >= 0 && i <= 4) i++
        when (i) {
            1 -> {
                return Control(
                    view!!.findViewById<ImageView>(R.id.ima_a1),
                    view!!.findViewById<TextView>(R.id.txt_a1),
                    view!!.findViewById<LinearLayout>(R.id.control_a1)
                )
            }
            2 -> {
                return Control(
                    view!!.findViewById<ImageView>(R.id.ima_a2),
                    view!!.findViewById<TextView>(R.id.txt_a2),
                    view!!.findViewById<LinearLayout>(R.id.control_a2)
                )
            }
            3 -> {
                return Control(
                    view!!.findViewById<ImageView>(R.id.ima_a3),
                    view!!.findViewById<TextView>(R.id.txt_a3),
                    view!!.findViewById<LinearLayout>(R.id.control_a3)
                )
            }
            4 -> {
                return Control(
                    view!!.findViewById<ImageView>(R.id.ima_a4),
                    view!!.findViewById<TextView>(R.id.txt_a4),
                    view!!.findViewById<LinearLayout>(R.id.control_a4)
                )
            }
        }
        return null
    }

    /**
     * Shows one random entry from xiyou_says; an empty array would make first() throw.
     */
    private fun changeSaying() {
        val say = view!!.findViewById<TextView>(R.id.saying)
        val words = resources.getStringArray(R.array.xiyou_says)
        say.text = words.toList().shuffled().first()
    }

    override fun onGetContentView(): Int {
        return R.layout.fragment_task_control_btn
    }

    /**
     * Holds the icon, label and clickable container of one menu slot.
     */
    class Control(val icon: ImageView, val txt: TextView, val container: View)
}
