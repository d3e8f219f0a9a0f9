// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh): how a header moves while pulled (Translate: down with the content).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
