package com.elvavio.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvavio.android.app.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment counterpart of BaseActivity: the layout comes from onGetContentView, then onInitView
 * and onInitData run once the view exists. The fragment is on EventBus while it has a view, so
 * subclasses may declare @Subscribe methods.
 */
abstract class BaseFragment : Fragment() {

    open fun onGetContentView(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Zero means no layout, as in BaseActivity.
        if (onGetContentView() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        return inflater.inflate(onGetContentView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        onInitView()
        onInitData()
    }

    open fun onInitView() {

    }

    open fun onInitData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventReceive(event: Event) {

    }
}
