/*
 * Stand-in for the XRecyclerView library (pull-to-refresh RecyclerView), which no registry here
 * serves. It is a plain RecyclerView: the search page turns both pull gestures off, so only the
 * two switches are kept.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    /**
     * Never read, unlike XRecyclerView's switches.
     */
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }
}
