/*
 * Adapter base whose holders bind their own rows: onBindViewHolder hands each position to the
 * holder's onBindView. Holders are inner classes, so they read the adapter's context, its current
 * RecyclerView and its click listeners. The attach and detach callbacks keep that RecyclerView
 * field current. Each holder's single onClick sends a tap either to the item listener or, by the
 * tapped view's id, to a child listener.
 */
package com.fendadex.obberen.core.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 适配器基类: ViewHolder 自己绑定数据, 支持条目点击和条目内子 View 点击
 */
public abstract class BaseRecyclerViewAdapter<VH extends BaseRecyclerViewAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    /**
     * Keyed by child view id. A holder attaches its click handler only to children whose id is
     * already a key when the holder is built, so an id added later has no effect on existing
     * holders. Replacing the listener of a known id takes effect at once, because onClick looks it
     * up on each tap.
     */
    private final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Holders created or clicked after detaching see null here.
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int layoutRes) {
            // Inflates against the adapter's RecyclerView so the layout's root params resolve,
            // without attaching; before attachment that parent is null.
            this(LayoutInflater.from(context).inflate(layoutRes, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            for (int i = 0; i < childClickListeners.size(); i++) {
                View child = itemView.findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
        }

        public View getItemView() {
            return itemView;
        }

        public final <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        public abstract void onBindView(int position);

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row was removed or the adapter changed before layout caught
            // up, so the tap is dropped rather than reported with a stale index.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == itemView) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            // Setting a null listener for an id makes get return null here, which silences that
            // child.
            OnChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onChildClick(recyclerView, view, position);
            }
        }
    }
}
