// Stand-in for SmartRefreshLayout v1 SpinnerStyle: how a header or footer moves with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
