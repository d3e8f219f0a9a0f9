// Stand-in for BasePopup 1.x (razerdp.basepopup): wraps a PopupWindow around the view a subclass builds in onCreatePopupView;
// shows it below an anchor, plays the subclass's show animation, and dismisses it on a click of the click-to-dismiss view.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

public abstract class BasePopupWindow {
    private final Context mContext;
    private final View mPopupView;
    private final View mAnimaView;
    private final PopupWindow mPopupWindow;
    private OnBeforeShowCallback mOnBeforeShowCallback;

    public BasePopupWindow(Context context) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public abstract View onCreatePopupView();

    public abstract View getClickToDismissView();

    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    public Context getContext() {
        return mContext;
    }

    public View createPopupById(@LayoutRes int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (mPopupView == null || id == 0) {
            return null;
        }
        return (T) mPopupView.findViewById(id);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showPopupWindow(View anchorView) {
        if (isShowing() || anchorView == null) {
            return;
        }
        Animation animation = initShowAnimation();
        if (mOnBeforeShowCallback != null
                && !mOnBeforeShowCallback.onBeforeShow(mPopupView, anchorView, animation != null && mAnimaView != null)) {
            return;
        }
        mPopupWindow.showAsDropDown(anchorView);
        if (animation != null && mAnimaView != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(animation);
        }
    }

    public void showPopupWindow(int anchorViewResId) {
        Activity activity = findActivity(mContext);
        if (activity != null) {
            showPopupWindow(activity.findViewById(anchorViewResId));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /** Closes the popup at once; this stand-in plays no dismiss animation, so it is dismiss(). */
    public void dismissPopupWindow() {
        dismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback callback) {
        mOnBeforeShowCallback = callback;
    }

    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    public interface OnBeforeShowCallback {
        /** Returns false to keep the popup from showing. */
        boolean onBeforeShow(View popupRootView, View anchorView, boolean hasShowAnima);
    }
}
