/*
 * Generic ListView adapter whose getView inflates the subclass layout only when no recycled row is
 * given. It stores the holder the subclass builds in the row's tag and binds data through that
 * holder on every call.
 */
package com.talviren.clouddocumentary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局、创建ViewHolder并绑定数据
 */
public abstract class BaseAdapter<T, VH extends BaseAdapter.ViewHolder> extends android.widget.BaseAdapter {
    protected List<? extends T> datas;

    public BaseAdapter(List<? extends T> datas) {
        this.datas = datas;
    }

    public abstract int getLayoutId();

    public abstract VH createViewHolder(View convertView);

    protected abstract void bindViewHolder(VH holder, Context context, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes when rows before it are
        // added or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row was inflated by the branch above earlier, so its tag holds the holder
            // created for it then.
            holder = (VH) convertView.getTag();
        }
        bindViewHolder(holder, parent.getContext(), position);
        return convertView;
    }

    /**
     * Base holder with no state; both constructors ignore their arguments, so subclasses look up
     * their own views.
     */
    public static class ViewHolder {
        public ViewHolder(View view) {
        }

        public ViewHolder(BaseAdapter<?, ?> adapter, View view) {
        }
    }
}
