/*
 * Feeds a RecyclerView with comment rows, each inflated from listview_comment into a
 * CommentViewHolder that shows the nickname and a labelled comment. Callers fill and edit the
 * in-memory list with the add and delete methods, including insertion and removal by position.
 * None of these methods notifies the RecyclerView, so callers must do that themselves. Rows carry
 * no click listener.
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

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<CommentData> commentDataList = new ArrayList<>();

    Context mContext;
    public CommentAdapter(Context mContext){
        this.mContext = mContext;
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
    /**
     * Position may range from 0 to size inclusive; any other value throws
     * IndexOutOfBoundsException.
     */
    public void addCommentDataAtPosition(CommentData commentData, int position){
        commentDataList.add(position, commentData);
    }
    /**
     * Removes only the first element equal to commentData, using its equals.
     */
    public void delCommentData(CommentData commentData){
        commentDataList.remove(commentData);
    }
    /**
     * The argument is an int, so this removes by index, not by object.
     */
    public void delCommentDataAtPosition(int position){
        commentDataList.remove(position);
    }

    /**
     * An out-of-range index, including a negative one, returns null instead of throwing.
     */
    public CommentData getCommentItem(int index){
        try {
            return commentDataList.get(index);
        } catch ( java.lang.IndexOutOfBoundsException e ) {
            return null;
        }
    }
    public List<CommentData> getCommentList(){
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(commentDataList.size() > 0){
            CommentViewHolder vh = (CommentViewHolder)holder;
            vh.setData(commentDataList.get(position), mContext);
        }
    }
}
