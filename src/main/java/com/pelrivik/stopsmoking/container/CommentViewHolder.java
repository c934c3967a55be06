/*
 * Renders one comment in the short list as the author's nickname and one line made of a category
 * label followed by the text. A leading @-mention is stripped from the text before the label is
 * added.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.CommentData;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    TextView textNickname, textComment;

    CommentData commentData;
    Context mContext;

    public CommentViewHolder(View itemView) {
        super(itemView);

        textNickname = (TextView)itemView.findViewById(R.id.textNickname);
        textComment = (TextView)itemView.findViewById(R.id.textComment);

        MApp.getMAppContext().setNormalFontToView(textNickname, textComment);
    }

    public void setData(CommentData commentData, Context mContext){
        this.mContext = mContext;
        this.commentData = commentData;
        textNickname.setText(commentData.nickname);

        String msg = commentData.comment;
        // For "@lee thanks", the first token "@lee" and its trailing space are removed, leaving
        // "thanks".
        if(commentData.comment.startsWith("@")) {
            String[] array = commentData.comment.split(" ");
            String targetName = array[0];
            msg = commentData.comment.replace(targetName + " ", "");
        }
        String menuName = "", comment = "";
        // Menu codes 0 to 3 each map to a bracketed label; for example, menu 1 with "thanks" shows
        // the label for 1, a space and "thanks".
        if (commentData.menu == 0) {
            menuName = "[잡담]";
        } else if (commentData.menu == 1) {
            menuName = "[질문]";
        } else if (commentData.menu == 2) {
            menuName = "[응원/각오]";
        } else if (commentData.menu == 3) {
            menuName = "[금연일지]";
        }
        // 알 수 없는 메뉴면 내용을 비워 둔다
        if (!menuName.isEmpty()) {
            comment = menuName + " " + msg;
        }
        // The text is set on every bind, so a recycled holder never keeps a previous row's
        // comment.
        textComment.setText(comment);

    }
}
