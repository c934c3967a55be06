/*
 * Holds one background thumbnail row and forwards taps on the whole row to the shared
 * MainListClickListener with the holder's adapter position. setData turns the entry's bg_name into
 * an android.resource URI under the drawable folder of the package named by the app_package
 * string, and Glide loads it center-cropped into the square image.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.model.Common.BackgroundData;
import com.pelrivik.stopsmoking.view.custom.SquareImageView;

public class BackgroundListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    SquareImageView imgContents;

    public MainListClickListener clickListener;

    public BackgroundListViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        // The whole row is the click target, so onClick receives the root view.
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v){
        imgContents = (SquareImageView)v.findViewById(R.id.imgContents);
    }
    public void setBtnClickListener(){

    }

    public void setData(BackgroundData data, Context mContext){

        String bg_name = data.bg_name;

        Uri uriImage = Uri.parse("android.resource://"+mContext.getString(R.string.app_package)+"/drawable/" + bg_name);
        Glide.with(mContext)
                .load(uriImage)
                .thumbnail(.5f)
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .into(imgContents);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no current
        // position, so the listener should check for it.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
