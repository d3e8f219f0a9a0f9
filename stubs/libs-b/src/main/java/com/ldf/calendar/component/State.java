// Stand-in for com.ldf.calendar.component.State: how a day cell stands to the page's month and
// the selection.
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
