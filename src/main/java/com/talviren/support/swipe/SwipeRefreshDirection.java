/*
 * Passed to SwipeRefreshLayout's listener to tell a top pull from a bottom load.
 */
package com.talviren.support.swipe;

/**
 * 刷新的方向：TOP下拉刷新，BOTTOM上拉加载更多
 */
public enum SwipeRefreshDirection {
    TOP, BOTTOM
}
