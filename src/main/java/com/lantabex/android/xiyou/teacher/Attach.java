package com.lantabex.android.xiyou.teacher;

import java.io.Serializable;

/**
 * A kind of attachment a task group can ask students for (label, and the value sent for it), and
 * whether it is picked.
 */
public class Attach implements Serializable {
    private String label;
    private String value;
    private boolean isSelect;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
