/*
 * Generic RecyclerView adapter over a caller-supplied list. It inflates one fixed layout, or the
 * layout id returned as the view type when viewTypeProvider is non-null. Each row is wrapped in a
 * ViewHolder that caches child lookups, and click listeners are attached when the holder is
 * created. Subclasses do the per-row binding by overriding the two-argument onBindViewHolder,
 * which the payload variant reaches through bindHolder. Listeners must be set before holders are
 * created, because only createHolder reads them.
 */
package com.us.idc.messenger.bean;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount never sees null when the constructor gets a null list.
     */
    private List<?> items = new ArrayList<>();
    private int layoutRes;
    private ViewTypeProvider viewTypeProvider;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * The list is kept by reference, not copied, so a caller that changes it must notify the
     * adapter.
     */
    protected BaseListAdapter(List<?> data, int layoutId) {
        layoutRes = layoutId;
        if (data != null) {
            items = data;
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Each listener reads getAdapterPosition at click time, so the position reflects later inserts
     * and removals; it can be RecyclerView.NO_POSITION (-1) while layout changes are pending.
     */
    private void bindClickListeners(final ViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }

        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemLongClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    /**
     * Only a full bind happens here; a call that carries payloads leaves the row as it is.
     */
    public void bindHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    public final ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Without a view type provider every item uses the single layout
        int layoutId;
        if (viewTypeProvider == null) {
            layoutId = layoutRes;
        } else {
            // With a provider, the view type doubles as the layout resource id, so getViewType
            // must return layout ids.
            layoutId = viewType;
        }
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        bindClickListeners(holder);
        return holder;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeProvider == null) {
            // The superclass returns 0 here, so every row shares one view type.
            return super.getItemViewType(position);
        } else {
            return viewTypeProvider.getViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder((ViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private SparseArrayCompat<View> views = new SparseArrayCompat<>();

        private ViewHolder(View v) {
            super(v);
        }

        // Looks a child view up once and caches it by id
        public <T extends View> T findView(int id) {
            // A child that findViewById could not find is cached as null and is looked up again on
            // the next call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: a wrong type argument fails with a ClassCastException in the caller.
            return (T) view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    /**
     * Returns a layout resource id for a position; createHolder inflates that id.
     */
    public interface ViewTypeProvider {
        int getViewType(int position);
    }
}
