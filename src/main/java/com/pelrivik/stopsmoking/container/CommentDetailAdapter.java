/*
 * Feeds a RecyclerView with detailed comment rows, inflating listview_comment_details into
 * CommentDetailViewHolder instances that all share the CommentClickListener given to the
 * constructor. The comment list is edited through the add, insert, delete and clear methods, and
 * the caller must notify the RecyclerView afterwards. Binding passes each CommentData and the
 * stored Context to the holder, which formats the author, the age and the reply target.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<CommentData> commentDataList = new ArrayList<>();

    Context mContext;
    /**
     * Shared by every holder this adapter creates; those holders call it from their button and
     * text clicks.
     */
    public CommentClickListener cclickListener;
    public CommentDetailAdapter(Context mContext, CommentClickListener cclickListener){
        this.mContext = mContext;
        this.cclickListener = cclickListener;
    }

    public void addCommentList(List<CommentData> list){
        commentDataList.addAll(list);
    }
    public void addCommentListAtFirst(List<CommentData> list){
        commentDataList.addAll(0, list);
    }
    public void addCommentData(CommentData commentData){
        commentDataList.add(commentData);
    }
    public void addCommentDataAtPosition(CommentData commentData, int position){
        // Position may range from 0 to size inclusive; any other value throws.
        commentDataList.add(position, commentData);
    }
    public void delCommentData(CommentData commentData){
        commentDataList.remove(commentData);
    }
    public void delCommentDataAtPosition(int position){
        // Removal is by index; a position outside 0 to size-1 throws.
        commentDataList.remove(position);
    }

    public CommentData getCommentItem(int index){
        try {
            // Returns null rather than throwing for an index outside the list.
            return commentDataList.get(index);
        } catch ( java.lang.IndexOutOfBoundsException e ) {
            return null;
        }
    }
    public List<CommentData> getCommentList(){
        // Returns the live backing list, so changes made through it alter the adapter directly.
        return commentDataList;
    }

    @Override
    public long getItemId(int position) {
        // comment_id serves as the row id.
        return commentDataList.get(position).comment_id;
    }

    public void clear(){
        commentDataList.clear();
    }

    @Override
    public int getItemCount() {
        return commentDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_comment_details, parent, false);
        return new CommentDetailViewHolder(view, cclickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(commentDataList.size() > 0){
            CommentDetailViewHolder vh = (CommentDetailViewHolder)holder;
            vh.setData(commentDataList.get(position), mContext);
        }
    }
}
