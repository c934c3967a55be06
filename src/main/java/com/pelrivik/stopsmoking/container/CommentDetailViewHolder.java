/*
 * Renders one comment in the detail list: the author with a smoke time value, a relative age
 * string, an optional @-reply target and the remaining text. The row background depends on whether
 * the author's nickname equals the stored NICKNAME preference. Taps on the menu button, the reply
 * text and the nickname become CommentClickListener calls that carry the current adapter position.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.CommentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommentDetailViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout layoutBackground;
    TextView textRecommentName, textComment, textRecomment, textDate, textNickname;
    Button btnMenu;

    CommentData commentData;
    Context mContext;
    public CommentClickListener cclickListener;
    public CommentDetailViewHolder(View itemView, CommentClickListener cclickListener) {
        super(itemView);

        this.cclickListener = cclickListener;

        textNickname = (TextView)itemView.findViewById(R.id.textNickname);
        textDate = (TextView)itemView.findViewById(R.id.textDate);
        textComment = (TextView)itemView.findViewById(R.id.textComment);
        textRecommentName = (TextView)itemView.findViewById(R.id.textRecommentName);
        textRecomment = (TextView)itemView.findViewById(R.id.textRecomment);
        layoutBackground = (RelativeLayout)itemView.findViewById(R.id.layoutBackground);
        btnMenu = (Button)itemView.findViewById(R.id.btnMenu);

        // Applies the app's normal font to all five text views once, when the holder is created.
        MApp.getMAppContext().setNormalFontToView(textNickname, textDate, textComment, textRecomment, textRecommentName);

        // Listeners are set once here, and getAdapterPosition at click time gives the row the
        // holder shows now, which can be RecyclerView.NO_POSITION (-1).
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentDetailViewHolder.this.cclickListener.onItemMenu( getAdapterPosition(), view );
            }
        });
        textRecomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fixed value 1 as the type.
                CommentDetailViewHolder.this.cclickListener.onItemType( getAdapterPosition(), 1 );
            }
        });
        textNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentDetailViewHolder.this.cclickListener.onItemProfile( getAdapterPosition(), 1 );
            }
        });
    }

    public void setData(CommentData commentData, Context mContext){
        this.mContext = mContext;
        this.commentData = commentData;

        String nick = commentData.nickname;
        // The nickname and smokeTime are joined with a single space.
        textNickname.setText(nick + " " + commentData.smokeTime);


        String my_nick = MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, "");

        // With no stored nickname the default is the empty string, which matches only an empty
        // author nickname.
        if(commentData.nickname.contentEquals(my_nick)){
            layoutBackground.setBackgroundResource(R.drawable.ad_background);
        }
        else {
            layoutBackground.setBackgroundResource(R.drawable.post_background);
        }


        // The stored date must follow this pattern. On a ParseException the current time is used
        // instead, so the age is measured from now.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        java.util.Date date = null;
        try {
            date = formatter.parse(commentData.date);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new java.util.Date();
        }

        java.util.Date today = new java.util.Date();

        // The gap from the comment date to now goes through UtilManager to produce the age text.
        long diff = UtilManager.getDiffDate(date, today);

        textDate.setText(UtilManager.getBeforeTime(diff));


        String comment = commentData.comment;

        // For "@kim see you", the first space-split token "@kim" becomes the target label and "see
        // you" is shown as the comment.
        if(commentData.comment.startsWith("@")) {
            String[] array = commentData.comment.split(" ");
            String targetName = array[0];

            textRecommentName.setText(targetName);
            textRecommentName.setVisibility(View.VISIBLE);
            String msg = commentData.comment;
            // replace removes every occurrence of the target token followed by a space, not only
            // the leading one.
            comment = msg.replace(targetName+" ","");
        }
        else {
            // The view is set to GONE so that a recycled holder does not keep an earlier row's
            // reply target.
            textRecommentName.setVisibility(View.GONE);
        }
        textComment.setText(comment);
    }
}
