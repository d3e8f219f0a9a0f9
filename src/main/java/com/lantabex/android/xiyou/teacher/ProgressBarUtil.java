/*
 * Shows and fades out the view with id progressBar in an activity's layout. show makes it fully
 * opaque and swallows taps, dismiss fades alpha to 0 and then hides it, and isShow reports whether
 * it is on screen.
 */
package com.lantabex.android.xiyou.teacher;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;

import com.lantabex.android.xiyou.R;

public class ProgressBarUtil {
    public static void show(Activity activity) {
        if (activity == null) return;
        View view = activity.findViewById(R.id.progressBar);
        // The listener is removed before cancel so a running dismiss fade cannot reach
        // onAnimationEnd and hide the view that is being shown.
        view.animate().setListener(null).cancel();
        view.setVisibility(View.VISIBLE);
        // Alpha is reset because a cancelled fade may have left the view partly transparent.
        view.setAlpha(1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消耗点击事件
            }
        });
    }

    public static void dismiss(Activity activity) {
        if (activity == null) return;
        final View v = activity.findViewById(R.id.progressBar);
        v.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays VISIBLE until the fade ends, so isShow still returns true during
                // the fade.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static boolean isShow(Activity activity) {
        if (activity == null) return false;
        View view = activity.findViewById(R.id.progressBar);
        return view != null && view.isShown();
    }
}
