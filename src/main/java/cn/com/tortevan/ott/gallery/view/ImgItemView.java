/*
 * A list row that inflates view_btn_item into itself and shows an icon and a label, filled either
 * from resource IDs or from an image path and a string.
 */
package cn.com.tortevan.ott.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortevan.ott.gallery.R;

import com.bumptech.glide.Glide;

public class ImgItemView extends LinearLayout {
    private ImageView mImageView;
    private TextView mName;
    private Context mContext;

    public ImgItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ImgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_btn_item, this);

        mImageView = (ImageView) findViewById(R.id.item_img);
        mName = (TextView) findViewById(R.id.item_name);
    }

    /**
     * Both arguments are resource IDs; a value of 0 or less skips that part, so the row keeps what
     * it showed before.
     */
    public void setItemData(int imgResId, int name) {
        if (imgResId > 0) {
            mImageView.setImageDrawable(getResources().getDrawable(imgResId));
        }
        if (name > 0) {
            mName.setText(name);
        }
    }

    public void setItemData(String imgUrl, String nameStr) {
        if(imgUrl != null){
            // No size override is given here, unlike GvItemView, so Glide sizes the load itself.
            Glide.with(mContext).load(imgUrl).into(mImageView);
        }
        if(nameStr != null){
            mName.setText(nameStr);
        }
    }
}
