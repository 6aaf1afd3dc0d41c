/*
 * Fills one search-result row from a DataBean by writing text into six views of the row layout
 * given to the constructor. The views are the name, a staff-or-visitor label, the identity number,
 * time, remark and a partly masked phone number. A missing or empty value still sets its view to
 * an empty string, so each call to convert writes every view.
 */
package com.veltefen.anfang.fragment.search.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.veltefen.anfang.R;
import com.veltefen.anfang.base.base_adapter.BaseAdapter;
import com.veltefen.anfang.base.base_adapter.base.ViewHolder;
import com.veltefen.anfang.bean.DataBean;

import java.util.List;

public class SearchAdapter extends BaseAdapter<DataBean> {

    public SearchAdapter(Context ctx, int layoutId, List<DataBean> mDatas) {
        super(ctx, layoutId, mDatas);
    }

    @Override
    protected void convert(ViewHolder holder, DataBean bean, final int position) {
        // TextUtils.isEmpty treats both null and "" as empty, so a null name never reaches
        // setText.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.setText(R.id.tv_object_name, bean.getName());
        } else {
            holder.setText(R.id.tv_object_name, "");
        }
        // The isEmpty check comes first so that equals is never called on a null owner. Only the
        // exact value "Y" gives the internal-staff label; null, empty, lowercase "y" or any other
        // value gives the visitor label.
        if (!TextUtils.isEmpty(bean.getOwner()) && bean.getOwner().equals("Y")) {
            holder.setText(R.id.tv_status, "内部人员");
        } else {
            holder.setText(R.id.tv_status, "访客");
        }
        if (!TextUtils.isEmpty(bean.getIdnum())) {
            holder.setText(R.id.tv_identity, bean.getIdnum());
        } else {
            holder.setText(R.id.tv_identity, "");
        }
        if (!TextUtils.isEmpty(bean.getTime())) {
            holder.setText(R.id.tv_time, bean.getTime());
        } else {
            holder.setText(R.id.tv_time, "");
        }
        if (!TextUtils.isEmpty(bean.getRemark())) {
            holder.setText(R.id.tv_remarks, bean.getRemark());
        } else {
            holder.setText(R.id.tv_remarks, "");
        }
        if (!TextUtils.isEmpty(bean.getPhone())) {
            // Only numbers longer than 10 characters are masked, which also keeps substring(7) in
            // range. For "13812345678" the result is "138" + "****" + "5678", hiding indices 3 to
            // 6. Numbers of 10 characters or fewer are shown unchanged.
            if (bean.getPhone().length() > 10) {
                holder.setText(R.id.tv_phone, bean.getPhone().substring(0, 3) +
                        "****" +
                        bean.getPhone().substring(7));
            } else {
                holder.setText(R.id.tv_phone, bean.getPhone());
            }
        } else {
            holder.setText(R.id.tv_phone, "");
        }
    }
}
