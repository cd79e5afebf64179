/*
 * Title bar that inflates its own layout and sets up the title, back button, "more" image and
 * text, and a divider from XML attributes. The constructor reads the attributes, then setUpView
 * applies them to the inflated child views. The public setters later change those same views in
 * place. The back button finishes the hosting activity unless setBackListener replaces that
 * handler.
 */
package com.telridex.tjxapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telridex.tjxapp.R;

public class TitleBar extends LinearLayout {

    private String titleText;
    private String moreText;
    private boolean canBack, showLine;

    private int moreImg;
    private int backImg;

    private String backText;

    private ImageView moreImgView;
    private TextView tvMore;
    private LinearLayout backBtn;
    private View line, btn_more;

    private int moreTextColor = 0xFF333333;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this);
        // Attribute defaults are canBack true and showLine false. Both image resources default to
        // 0, which setUpView treats as unset.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBar, 0, 0);
        try {
            titleText = a.getString(R.styleable.TitleBar_titleText);
            canBack = a
                    .getBoolean(R.styleable.TitleBar_canBack, true);
            backText = a.getString(R.styleable.TitleBar_backText);
            moreImg = a.getResourceId(R.styleable.TitleBar_moreImg, 0);
            backImg = a.getResourceId(R.styleable.TitleBar_backImg, 0);
            moreText = a.getString(R.styleable.TitleBar_moreText);
            showLine = a.getBoolean(R.styleable.TitleBar_showLine, false);
            setUpView();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
        // A bar given no id in XML gets R.id.titlebar, so it can still be found by that id.
        if (getId() == NO_ID) {
            this.setId(R.id.titlebar);
        }
    }

    private void setUpView() {
        // set titleText
        TextView title = findViewById(R.id.title);
        title.setText(titleText);
        // set backBtn
        backBtn = findViewById(R.id.title_back);
        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        backBtn.setVisibility(canBack ? VISIBLE : INVISIBLE);
        if (canBack) {
            // set backBtn image
            if (backImg != 0) {
                backBtn.setVisibility(VISIBLE);
                ImageView img_back = backBtn
                        .findViewById(R.id.img_back);
                View img_more = findViewById(R.id.img_more);
                img_back.setImageResource(backImg);
                // A custom back icon takes the same layout width and height as the more icon.
                img_back.getLayoutParams().width = img_more.getLayoutParams().width;
                img_back.getLayoutParams().height = img_more
                        .getLayoutParams().height;
            }
            TextView txt_back = findViewById(R.id.txt_back);
            txt_back.setText(backText);
            // backBtn closes the hosting activity
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });
        }
        // set moreImg
        if (moreImg != 0) {
            moreImgView = findViewById(R.id.img_more);
            moreImgView.setImageDrawable(getContext().getResources().getDrawable(moreImg));
        }
        // set moreText
        tvMore = findViewById(R.id.txt_more);
        tvMore.setText(moreText);

        showLine(showLine);
        // The background is always set to app_color here, whatever the layout or attributes give.
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color));
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        TextView title = findViewById(R.id.title);
        title.setText(titleText);
    }

    /**
     * Replaces the more icon by resource id on the img_more view directly, without needing
     * moreImgView.
     */
    public void setMoreImg(int moreImg) {
        this.moreImg = moreImg;
        ImageView image = findViewById(R.id.img_more);
        image.setImageDrawable(getContext().getResources().getDrawable(this.moreImg));
    }

    public void setMoreAction(OnClickListener l) {
        if (btn_more == null) {
            btn_more = findViewById(R.id.btn_more);
        }
        btn_more.setOnClickListener(l);
    }

    public void setMoreImgAction(OnClickListener l) {
        if (moreImgView == null) {
            moreImgView = findViewById(R.id.img_more);
        }
        moreImgView.setOnClickListener(l);
    }

    public void setMoreTextAction(OnClickListener l) {
        // tvMore is assigned in setUpView, so this relies on the constructor's setup having
        // reached that point.
        tvMore.setOnClickListener(l);
    }

    public void setMoreTextContext(String text) {
        tvMore.setText(text);
    }

    public void setBackListener(OnClickListener l) {
        // When canBack is false the call is ignored, and the button keeps no click handler at all.
        if (canBack) {
            if (backBtn == null) {
                backBtn = findViewById(R.id.title_back);
            }
            backBtn.setOnClickListener(l);
        }

    }

    public void showLine(boolean b) {
        showLine = b;
        if (line == null) {
            line = findViewById(R.id.line);
        }
        // Hiding uses INVISIBLE, so the divider keeps its space.
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);
    }

    public ImageView getMoreImgView() {
        return moreImgView;
    }
}
