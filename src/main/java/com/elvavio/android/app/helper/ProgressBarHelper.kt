/*
 * Shows, fades out and checks one overlay view with id progressBar inside a given activity. Each
 * method does nothing, or returns false, when the activity is null or it has no such view.
 */
package com.elvavio.android.app.helper

import android.animation.Animator
import android.app.Activity
import android.view.View
import com.lantabex.android.xiyou.R

object ProgressBarHelper {
	fun show(activity: Activity?) {
		val progressBar = activity?.findViewById<View>(R.id.progressBar)
		// Stops a fade that dismiss may still be running and puts alpha back to 1, because that
		// fade leaves the view at alpha 0.
		progressBar?.animate()?.cancel()
		progressBar?.visibility = View.VISIBLE
		progressBar?.alpha = 1.0f
		// An empty click listener makes the overlay clickable, so it takes taps instead of the
		// views beneath it.
		progressBar?.setOnClickListener { }
	}

	fun dismiss(activity: Activity?) {
		val progressBar = activity?.findViewById<View>(R.id.progressBar)
		progressBar?.animate()?.alpha(0f)?.setListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {}
				override fun onAnimationEnd(animation: Animator) {
					progressBar?.visibility = View.GONE
				}
				override fun onAnimationCancel(animation: Animator) {}
				override fun onAnimationRepeat(animation: Animator) {}
			})
	}

	fun isShow(activity: Activity?): Boolean {
		val progressBar = activity?.findViewById<View>(R.id.progressBar)
		// isShown is true only if the view is attached and it and all its ancestors are visible,
		// not just the view itself.
		return progressBar != null && progressBar.isShown
	}
}
