/*
 * Sets up a shared action-bar layout that lives in the host activity's view tree: back button,
 * title, icon button, text button, divider, and status-bar spacing. Every Activity overload
 * funnels into the six-argument init, which also makes the status bar transparent and pushes the
 * bar down by the status-bar height. The Fragment overload configures only the back button, title
 * and icon, through the fragment's activity, and leaves the status bar, text button and divider
 * alone. Both buttons report clicks to one OnBtnClickListener, and a null listener makes them do
 * nothing.
 */
package com.lantabex.android.xiyou.teacher;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.lantabex.android.xiyou.R;

public class ActionBarUtil {
    public static void dismiss(Activity activity){
        activity.findViewById(R.id.action_bar).setVisibility(View.GONE);
    }
    public static void show(Activity activity){
        activity.findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
    }

    /**
     * An iconId of -2 shows the text button; any other id only sets the icon. When isShowBack is
     * false, the back button keeps the visibility and click handling its layout gives it.
     */
    public static void init(@NonNull final Activity activity, @StringRes int title, int iconId, final OnBtnClickListener listener,boolean isShowBack,boolean isShowDivider) {
        BarUtils.transparentStatusBar(activity);
        View backBtn = activity.findViewById(R.id.actionbar_back);

        if (isShowBack) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            backBtn.setVisibility(View.VISIBLE);
        }
        TextView actionbar_title = activity.findViewById(R.id.actionbar_title);
        actionbar_title.setText(title);

        ImageView btn = activity.findViewById(R.id.action_bar_btn);
        TextView text_btn = activity.findViewById(R.id.action_bar_text_btn);
        // An unusable icon id leaves the icon empty (the image view only logs it) or throws; either
        // way only -2 reveals the text button.
        try {
            btn.setImageResource(iconId);
            if (iconId == -2) {
                text_btn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (iconId == -2) {
                text_btn.setVisibility(View.VISIBLE);
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // The icon view is shown even when -2 leaves it without an image, so it still takes
        // clicks.
        btn.setVisibility(View.VISIBLE);
        if (!isShowDivider) {
            activity.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        }
        View action_bar = activity.findViewById(R.id.action_bar);
        // Each call adds the status-bar height to both the bar height and its top padding, so
        // calling init again on the same activity grows the bar again. For example, a 56 px bar
        // with a 24 px status bar becomes 80 px tall with 24 px more top padding.
        action_bar.getLayoutParams().height = action_bar.getLayoutParams().height + StatusBarUtil.getStatusBarHeight(activity);
        action_bar.setPadding(action_bar.getPaddingLeft(),action_bar.getPaddingTop() + StatusBarUtil.getStatusBarHeight(activity),action_bar.getPaddingRight(),action_bar.getPaddingBottom());
    }
    /**
     * Defaults to a visible back button and a visible divider.
     */
    public static void init(Activity activity, @StringRes int title, int iconId, final OnBtnClickListener listener) {
        init(activity,title,iconId,listener,true,true);

    }
    /**
     * Uses icon id -1 with no listener, so the icon button ignores clicks and the text button
     * keeps its layout visibility.
     */
    public static void init(@NonNull final Activity activity, @StringRes int title) {
        init(activity, title, -1, null,true,true);
    }
    /**
     * Passes -2, an id with no image, so the text button is shown instead of an icon.
     */
    public static void init(Activity activity, @StringRes int title, OnBtnClickListener listener) {
        init(activity, title, -2, listener);
    }
    public static TextView getTextBtn(Activity activity) {
        return activity.findViewById(R.id.action_bar_text_btn);
    }
    public static TextView getTitle(Activity activity) {
        return activity.findViewById(R.id.actionbar_title);
    }

    /**
     * Reaches every view through fragment.getActivity(), so it must run while the fragment is
     * attached to its activity.
     */
    public static void init(@NonNull final Fragment fragment, @StringRes int title, int iconId, final OnBtnClickListener listener,boolean isShowBack) {
        View backBtn = fragment.getActivity().findViewById(R.id.actionbar_back);

        if (isShowBack) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.getActivity().onBackPressed();
                }
            });
            backBtn.setVisibility(View.VISIBLE);
        }
        TextView actionbar_title = fragment.getActivity().findViewById(R.id.actionbar_title);
        actionbar_title.setText(title);

        ImageView btn = fragment.getActivity().findViewById(R.id.action_bar_btn);
        // An icon id that fails to load is swallowed here, and the icon view is still made visible
        // below.
        try {
            btn.setImageResource(iconId);
        } catch (Exception e) {

        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        btn.setVisibility(View.VISIBLE);
    }


    /**
     * Receives the clicked view, either the icon or the text button, so a caller can tell them
     * apart by view id.
     */
    public interface OnBtnClickListener {
        void onClick(View v);
    }
}
