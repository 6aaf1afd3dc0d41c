package com.veltefen.anfang.base.base_adapter.base;

/**
 * One row type for a list: its layout, which items match, and binding.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);


}
