/*
 * Declares a single method, refresh(), with no arguments or result; each implementer decides what
 * a refresh does.
 */
package com.youku.pgc.qssk.tpl;

public interface ListBaseHead {
    void refresh();
}
