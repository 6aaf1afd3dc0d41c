/*
 * Base for RecyclerView lists that use one row layout. The constructor wraps the layout id and the
 * subclass's convert in an ItemViewDelegate. onCreateViewHolder inflates that layout into a
 * ViewHolder for every row, and onBindViewHolder passes the item at the row's position in mDatas
 * to convert.
 */
package com.veltefen.anfang.base.base_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltefen.anfang.base.base_adapter.base.ItemViewDelegate;
import com.veltefen.anfang.base.base_adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with one row layout; subclasses fill a row in convert.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final ItemViewDelegate<T> delegate;

    public BaseAdapter(Context context, final int layoutId, List<T> datas) {
        mContext = context;
        setDatas(datas);
        delegate = new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Every item matches, so one layout serves all rows and the view type is never
                // consulted.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                BaseAdapter.this.convert(holder, t, position);
            }
        };
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * A null list shows no rows.
     */
    public void setDatas(List<T> datas) {
        // The list is kept as given, not copied. Later changes to it show up in the rows once the
        // RecyclerView is notified.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false leaves it to RecyclerView to add the row, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(delegate.getItemViewLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        delegate.convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
