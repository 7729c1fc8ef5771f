/*
 * Backs a picture grid: the list holds the picked images, getItemCount adds one trailing add cell
 * while the list is shorter than selectMax, and getItemViewType marks that last position. Cells
 * are built in code as square frames a quarter of the screen wide. Taps on the add cell go to the
 * id listener when it is set, otherwise to the constructor's listener. Delete taps remove the
 * image, refresh the grid and report the removed type and path with the grid's id.
 */
package com.qd.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.ui.data.LoadOrUnloadImages;
import com.qd.viewlibrary.GlideUtils;

import java.util.ArrayList;

/**
 * A grid of picked images, each with a delete button, followed by an add cell while fewer than
 * selectMax are picked.
 */
public class LoadOrUnloadImageAdapter extends RecyclerView.Adapter<LoadOrUnloadImageAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface onAddPicClickWithIdListener {
        void onAddPicClickWithId(int type);
    }

    public interface onDeletePicClickWithIdListener {
        void onDeletePicClickWithId(int which, int type, String path);
    }

    private static final int IMAGE = 1;
    private static final int ADD = 2;
    private final Context context;
    private final onAddPicClickListener addListener;
    /**
     * Held by reference: getList returns the live list, and setList swaps it without notifying, so
     * the grid shows a new list only after the next notify call.
     */
    private ArrayList<LoadOrUnloadImages> list = new ArrayList<>();
    /**
     * Handed back unchanged to onAddPicClickWithId, and as which to onDeletePicClickWithId.
     */
    private int id;
    private int selectMax = 9;
    private onDeletePicClickWithIdListener deleteListener;
    private onAddPicClickWithIdListener addWithIdListener;
    private OnItemClickListener itemClickListener;

    public LoadOrUnloadImageAdapter(Context context, onAddPicClickListener addListener) {
        this.context = context;
        this.addListener = addListener;
    }

    public ArrayList<LoadOrUnloadImages> getList() {
        return list;
    }

    public void setList(ArrayList<LoadOrUnloadImages> list) {
        this.list = list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setmOnDeletePicClickWithIdListener(onDeletePicClickWithIdListener listener) {
        deleteListener = listener;
    }

    public void setmOnAddPicClickWithIdListener(onAddPicClickWithIdListener listener) {
        addWithIdListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three images give four cells, the last being the add cell; nine images
        // give nine cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() exists only while the add cell is shown, so it is the add cell.
        return position == list.size() ? ADD : IMAGE;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;

        Holder(FrameLayout cell, ImageView image, TextView delete) {
            super(cell);
            this.image = image;
            this.delete = delete;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // For example, a screen 1080 px wide gives cells of 270 px.
        int size = context.getResources().getDisplayMetrics().widthPixels / 4;
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView delete = new TextView(context);
        delete.setText(viewType == ADD ? "+" : "×");
        delete.setTextColor(viewType == ADD ? Color.DKGRAY : Color.WHITE);
        delete.setBackgroundColor(viewType == ADD ? Color.LTGRAY : Color.RED);
        delete.setGravity(Gravity.CENTER);
        // The add label fills the cell; the delete badge is 48 by 48 pixels, not dp, in the top
        // end corner.
        cell.addView(delete, viewType == ADD ? new FrameLayout.LayoutParams(-1, -1)
                : new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        return new Holder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemViewType(position) == ADD) {
            holder.itemView.setOnClickListener(v -> {
                if (addWithIdListener != null) {
                    addWithIdListener.onAddPicClickWithId(id);
                } else if (addListener != null) {
                    addListener.onAddPicClick();
                }
            });
            // Stops before list.get, which would be out of range at this position.
            return;
        }
        LoadOrUnloadImages item = list.get(position);
        GlideUtils.initImageWithFileCache(context, item.path, holder.image);
        holder.delete.setOnClickListener(v -> {
            // Read at tap time, since removals shift items after binding; a position of -1 or past
            // the end is ignored.
            int index = holder.getAdapterPosition();
            if (index < 0 || index >= list.size()) {
                return;
            }
            LoadOrUnloadImages removed = list.remove(index);
            // A full refresh rebinds every cell and brings the add cell back once the count drops
            // below selectMax.
            notifyDataSetChanged();
            if (deleteListener != null) {
                deleteListener.onDeletePicClickWithId(id, removed.type, removed.path);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Passes the position unchecked, so it can be -1 while a layout is pending.
                itemClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }
}
