// Stand-in for SmartRefreshLayout 1.x (not served by any registry): how a header or footer moves while pulled.
// The callers only use Translate, the style this layout implements.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header moves down together with the content. */
    Translate
}
