/*
 * A horizontal settings row built in code from a name text, a content text that takes the
 * remaining width, a switch and an arrow. The constructor reads its layout attributes by local
 * name and sets the texts and the visibility of the switch and the arrow once. Afterwards only the
 * content text and the switch listener can be changed.
 */
package com.tencent.qcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One settings line: a name, a content text and, as the layout asks, a switch or a forward arrow.
 * Layout attributes (any namespace): name, content (text or string reference), isSwitch, canNav.
 */
public class LineControllerView extends LinearLayout {

    private final TextView nameView;
    private final TextView contentView;
    private final Switch switchView;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        setPadding(pad, pad, pad, pad);

        String name = null;
        String content = null;
        boolean isSwitch = false;
        boolean canNav = false;
        // Attributes are matched by local name only, so the namespace prefix does not matter and
        // unknown names are ignored.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                switch (attrs.getAttributeName(i)) {
                    case "name":
                        name = text(context, attrs, i);
                        break;
                    case "content":
                        content = text(context, attrs, i);
                        break;
                    case "isSwitch":
                        isSwitch = attrs.getAttributeBooleanValue(i, false);
                        break;
                    case "canNav":
                        canNav = attrs.getAttributeBooleanValue(i, false);
                        break;
                    default:
                        break;
                }
            }
        }

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setText(name);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setGravity(Gravity.END);
        contentView.setText(content);
        // Zero width with weight 1 gives the content text all the space left between the name and
        // the trailing switch or arrow; its gravity pushes the text to the end.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchView = new Switch(context);
        // GONE rather than INVISIBLE, so a hidden switch takes no room in the row.
        switchView.setVisibility(isSwitch ? VISIBLE : GONE);
        addView(switchView);

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        arrow.setPadding((int) (8 * density), 0, 0, 0);
        arrow.setVisibility(canNav ? VISIBLE : GONE);
        addView(arrow);
    }

    private static String text(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        return res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
    }

    /**
     * Returns an empty string when no content was set, since the TextView holds empty text in that
     * case.
     */
    public String getContent() {
        return contentView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * A line given a check listener is a switch line, so its switch is shown.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        // Shows the switch even when the layout set isSwitch to false.
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }
}
