package com.talviren.support.floatingbutton;

/**
 * Declares no methods; the list, recycler and scroll view detectors implement it.
 */
public interface ScrollDirectionListener {
}
