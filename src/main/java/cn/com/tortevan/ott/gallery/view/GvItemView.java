/*
 * A grid cell that inflates view_gv_item into itself and holds an image, a name and a count line.
 * The three-argument setItemData shows a drawable resource with a visible count, as folder cells
 * do; the two-argument one loads an image path through Glide and hides the count. Both
 * constructors run initView, so the child views exist before either setter is called.
 */
package cn.com.tortevan.ott.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.gallery.R;

import com.bumptech.glide.Glide;

public class GvItemView extends LinearLayout {
    private ImageView mImageView;
    private TextView mName;
    private TextView mNumber;
    private Context mContext;

    public GvItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public GvItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_gv_item, this);

        mImageView = (ImageView) findViewById(R.id.item_img1);
        mName = (TextView) findViewById(R.id.item_name1);
        mNumber = (TextView) findViewById(R.id.item_number);
    }

    public void setItemData(int imgResId, String name, String number) {
        // A non-positive ID leaves the previous drawable in place, and a null name keeps the old
        // text.
        if (imgResId > 0) {
            mImageView.setImageDrawable(getResources().getDrawable(imgResId));
        }
        if (name != null) {
            mName.setText(name);
        }
        if (number != null) {
            mNumber.setText(number);
            mNumber.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the count line's space, so cells with and without a count line up
            // the same.
            mNumber.setVisibility(INVISIBLE);
        }
    }

    public void setItemData(String imgUrl, String nameStr) {
        if(imgUrl != null){
            DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
            int width = metric.widthPixels;             // 屏幕宽度（像素）
            int height = metric.heightPixels;           // 屏幕高度（像素）

            // Decodes at a fifth of the screen width and a third of its height; a 1920 by 1080
            // screen gives 384 by 360.
            width = width / 5;
            height = height / 3;
            Glide.with(mContext).load(imgUrl)
                    .override(width, height)
                    .into(mImageView);
        }
        if(nameStr != null){
            mName.setText(nameStr);
        }
        mNumber.setVisibility(INVISIBLE);
    }
}
