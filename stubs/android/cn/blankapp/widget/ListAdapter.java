// Stand-in for the unserved cn.blankapp library, written from the app's callers: a BaseAdapter
// over a list of data that creates and binds view holders, in the manner of a RecyclerView adapter.
package cn.blankapp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.blankapp.annotation.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<VH extends ListAdapter.ViewHolder, Data> extends BaseAdapter {

    private final List<Data> mData = new ArrayList<Data>();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public List<Data> getData() {
        return mData;
    }

    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Data getItem(int position) {
        return getData().get(position);
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /** Creates a holder through onCreateViewHolder and records its view type. */
    public VH createViewHolder(ViewGroup parent, int viewType) {
        VH holder = onCreateViewHolder(parent, viewType);
        holder.mItemViewType = viewType;
        return holder;
    }

    /** Reuses the holder kept in convertView when its view type matches, then binds it. */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        VH holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).mItemViewType == viewType)
            holder = (VH) convertView.getTag();
        if (holder == null) {
            holder = createViewHolder(parent, viewType);
            holder.itemView.setTag(holder);
        }
        holder.mPosition = position;
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public static class ViewHolder {
        public final View itemView;
        int mItemViewType;
        int mPosition = -1;

        /** Keeps the row view and fills the holder's @ViewById fields from it. */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ViewInjector.inject(this, itemView);
        }

        public int getItemViewType() {
            return mItemViewType;
        }

        /** The position this holder was last bound to. */
        public int getPosition() {
            return mPosition;
        }
    }
}
