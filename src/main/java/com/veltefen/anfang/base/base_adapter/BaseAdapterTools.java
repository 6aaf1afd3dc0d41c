/*
 * Sets up a RecyclerView as a plain list in one call: a LinearLayoutManager in its default
 * vertical orientation, then the given adapter.
 */
package com.veltefen.anfang.base.base_adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseAdapterTools {

    /**
     * A vertical list with the given adapter.
     */
    public static void setRecyclerView(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }
}
