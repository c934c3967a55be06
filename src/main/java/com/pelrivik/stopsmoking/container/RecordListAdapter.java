/*
 * Feeds a RecyclerView with record rows, inflating cardview_list_record into RecordListViewHolder
 * instances that all share the MainListClickListener passed to the constructor. The in-memory list
 * is changed through the add, delete, replace and clear methods, and the caller must notify the
 * RecyclerView afterwards. Binding hands each RecordData and the stored Context to the holder.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.RecordData;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<RecordData> recordDataList = new ArrayList<>();
    /**
     * Passed to every holder created here, so one listener handles taps for all rows.
     */
    public MainListClickListener clickListener;

    Context mContext;
    public RecordListAdapter(Context mContext, MainListClickListener clickListener){
        this.clickListener = clickListener;
        this.mContext = mContext;
    }

    public void addList(List<RecordData> list){
        recordDataList.addAll(list);
    }
    public void addListAtFirst(List<RecordData> list){
        recordDataList.addAll(0, list);
    }
    public void addData(RecordData recordData){
        recordDataList.add(recordData);
    }
    public void delData(RecordData recordData){
        // Removes the first element equal to recordData; nothing changes if none matches.
        recordDataList.remove(recordData);
    }

    public void clear(){
        recordDataList.clear();
    }

    public RecordData getItem(int index){
        return recordDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // record_id serves as the row id.
        return recordDataList.get(position).record_id;
    }

    @Override
    public int getItemCount() {
        return recordDataList.size();
    }

    public void addDataReplace(RecordData recordData, int position){
        // Replaces in place by removing and then inserting at the same index; a position outside 0
        // to size-1 throws.
        recordDataList.remove(position);
        recordDataList.add(position, recordData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_record, parent, false);
        return new RecordListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the list is empty.
        if(recordDataList.size() > 0){
            RecordListViewHolder vh = (RecordListViewHolder)holder;
            vh.setData(recordDataList.get(position), mContext);
        }
    }
}
