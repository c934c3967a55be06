/*
 * Feeds a RecyclerView with health milestone rows, inflating cardview_list_health into
 * HealthListViewHolder instances that have no click handling. The list is changed through the add,
 * delete, replace and clear methods, and the caller must notify the RecyclerView after each
 * change. Binding passes each HealthData and the stored Context to the holder, which reads its
 * text and target from string resources keyed by health_id.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.HealthData;

import java.util.ArrayList;
import java.util.List;

public class HealthListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<HealthData> healthDataList = new ArrayList<>();

    Context mContext;
    public HealthListAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void addList(List<HealthData> list){
        healthDataList.addAll(list);
    }
    public void addListAtFirst(List<HealthData> list){
        healthDataList.addAll(0, list);
    }
    public void addData(HealthData healthData){
        healthDataList.add(healthData);
    }
    public void delData(HealthData healthData){
        healthDataList.remove(healthData);
    }

    public void clear(){
        healthDataList.clear();
    }

    public HealthData getItem(int index){
        return healthDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // health_id is the row id and also picks the string resources that the holder reads.
        return healthDataList.get(position).health_id;
    }


    @Override
    public int getItemCount() {
        return healthDataList.size();
    }

    public void addDataReplace(HealthData healthData, int position){
        // Replaces in place by removing and then inserting at the same index; a position out of
        // range throws.
        healthDataList.remove(position);
        healthDataList.add(position, healthData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_health, parent, false);
        return new HealthListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(healthDataList.size() > 0){
            HealthListViewHolder vh = (HealthListViewHolder)holder;
            vh.setData(healthDataList.get(position), mContext);
        }
    }
}
