/*
 * Feeds a RecyclerView with background image entries, keeping them in an in-memory list that
 * callers fill and reorder through the add, delete, replace and clear methods. Each row is
 * inflated from cardview_list_bg into a BackgroundListViewHolder that shares the adapter's click
 * listener, and binding hands the entry and the stored Context to that holder. None of the list
 * mutators notifies the RecyclerView, so callers must call a notify method after changing the
 * data.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.BackgroundData;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Backing list for every row; an index in this list is the adapter position the click listener
     * receives.
     */
    List<BackgroundData> bgDataList = new ArrayList<>();
    public MainListClickListener clickListener;

    Context mContext;
    public BackgroundListAdapter(Context mContext, MainListClickListener clickListener){
        this.clickListener = clickListener;
        this.mContext = mContext;
    }

    public void addList(List<BackgroundData> list){
        bgDataList.addAll(list);
    }
    public void addListAtFirst(List<BackgroundData> list){
        bgDataList.addAll(0, list);
    }
    public void addDataAtFirst(BackgroundData bgData){
        bgDataList.add(0, bgData);
    }
    public void addData(BackgroundData bgData){
        bgDataList.add(bgData);
    }
    public void delData(BackgroundData bgData){
        bgDataList.remove(bgData);
    }

    public void clear(){
        bgDataList.clear();
    }

    public BackgroundData getItem(int index){
        return bgDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The entry's bg_id serves as the row id.
        return bgDataList.get(position).bg_id;
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter shows.
     */
    public List<BackgroundData> getList(){
        return bgDataList;
    }

    @Override
    public int getItemCount() {
        return bgDataList.size();
    }

    public void addDataReplace(BackgroundData bgData, int position){
        // Removing and then inserting at the same index swaps the entry in place; a position
        // outside 0 to size-1 makes remove throw.
        bgDataList.remove(position);
        bgDataList.add(position, bgData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bg, parent, false);
        return new BackgroundListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(bgDataList.size() > 0){
            BackgroundListViewHolder vh = (BackgroundListViewHolder)holder;
            vh.setData(bgDataList.get(position), mContext);
        }
    }
}
