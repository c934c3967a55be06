package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelrivik.stopsmoking.view.custom.DynamicImageView;

/**
 * Pager that shows an array of drawable resource ids, one image per page.
 */
public class ImageAdapter extends PagerAdapter {
    private int[] imageList = null;
    Context mContext;
    // Context 를 전달받아 mContext 에 저장하는 생성자.
    public ImageAdapter(Context context, int[] images)
    {
        mContext = context;

        imageList = images;
    }

    @Override
    public int getCount() { // 이미지 배열의 길이를 리턴한다.
        return imageList.length;
    }

    public Object instantiateItem( ViewGroup container, int position ) { // position 에 해당하는 View 를 생성하고
        // 만들어진 View 를 ViewGroup 인 container 에 추가한다.

        // position 에 해당하는 이미지를 Glide 로 읽어 DynamicImageView 에 표시한다.
        DynamicImageView iv = new DynamicImageView(mContext, null);

        // Each entry of imageList is loaded as a resource id.
        Glide.with(mContext).load(imageList[position]).into(iv);

        // Inserts at index 0. The pager positions pages itself, so child order does not matter.
        container.addView( iv, 0 );
        return iv;
    }

    public void destroyItem( ViewGroup container, int position, Object object ) { // position 에 해당하는 View 를 container 에서 제거한다.
        DynamicImageView iv = (DynamicImageView) object;
        container.removeView( iv );
        // Clears the drawable after removal, so the view no longer holds the image.
        iv.setImageDrawable(null);
    }

    public boolean isViewFromObject( View v, Object obj ) { // View 와 객체(Object) 가 같은지 확인한다.
        // instantiateItem returns the view itself, so comparing identity is enough.
        return v == obj;
    }
}
