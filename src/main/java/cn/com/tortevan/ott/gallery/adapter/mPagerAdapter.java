/*
 * Supplies a pager with one full-size ImageView per picture path. instantiateItem creates the
 * view, adds it to the container, starts a Glide load and returns the view itself as the page key;
 * destroyItem clears that load and removes the view, and isViewFromObject matches pages by
 * identity.
 */
package cn.com.tortevan.ott.gallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class mPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Must be non-null before the pager asks for getCount, which calls size on it.
     */
    private List<String> mPicList = null;

    public mPagerAdapter(Context context, List<String> plist) {
        mContext = context;
        mPicList = plist;
    }

    @Override
    public int getCount() {
        return mPicList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        System.out.println("pos:" + position);
        ImageView imageView = new ImageView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setLayoutParams(layoutParams);
        container.addView(imageView);

        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        int width = metric.widthPixels;             // 屏幕宽度（像素）
        int height = metric.heightPixels;           // 屏幕高度（像素）

        // Glide decodes at 720 by 576 pixels whatever the screen size read above.
        Glide.with(mContext).load(mPicList.get(position))
                .override(720, 576)
                .into(imageView);

        return imageView;//反回真实的图片的view的对象
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView)object;//将imageView从container移除
        if (imageView != null) {
            //告诉Glide清除相关的显示
            Glide.clear(imageView);
            container.removeView(imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
