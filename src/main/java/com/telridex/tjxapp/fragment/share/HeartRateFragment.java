/*
 * Shows shared heart-rate data, with an age and a date range, by loading share.html into a WebView
 * and calling the page's setData with a JSON object of type "heart" once loading finishes. The
 * constructor stores the values in the fragment arguments, and initViews reads them into fields
 * for the page callback. The JSON is logged before it is sent. A checkbox toggles a mask view.
 */
package com.telridex.tjxapp.fragment.share;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HeartRateFragment extends BaseFragment {

    private Object mData;
    private int mAge;
    private Object mBeginDate;
    private Object mEndDate;

    /**
     * Used when the system re-creates the fragment; the fields come back from the arguments.
     */
    public HeartRateFragment() {
    }

    /**
     * The age is stored as a primitive int. The data and both dates must be Serializable or null,
     * or the casts throw ClassCastException.
     */
    public HeartRateFragment(Object data, int age, Object beginDate, Object endDate) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        args.putInt("age", age);
        args.putSerializable("beginDate", (Serializable) beginDate);
        args.putSerializable("endDate", (Serializable) endDate);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heart_rate;
    }

    @Override
    protected void initViews() {
        mData = getArguments().getSerializable("data");
        // getInt returns 0 when the key is absent. Through the data constructor the key is always
        // present.
        mAge = getArguments().getInt("age");
        mBeginDate = getArguments().getSerializable("beginDate");
        mEndDate = getArguments().getSerializable("endDate");
        WebView wb = findViewById(R.id.webView);
        Utils.setWebView(wb);
        wb.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("share.html"));
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Map map = new HashMap();
                map.put("type", "heart");
                map.put("data", mData);
                map.put("age", mAge);
                map.put("beginDate", mBeginDate);
                map.put("endDate", mEndDate);
                // The JSON is built once, so the logged string is exactly the one passed to
                // setData, e.g. {"type":"heart","age":12,...}.
                String json = GsonUtil.getInstance().toJson(map);
                LogUtils.i(json);
                view.loadUrl(String.format("javascript:setData(%s)", json));
            }
        });
    }

    @Override
    protected void initListeners() {
        CheckBox cb = findViewById(R.id.checkBox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View mask;
                // The first toggle finds the mask and caches it in the checkbox tag. Each toggle
                // then sets it VISIBLE when checked and GONE when unchecked.
                if (buttonView.getTag() == null) {
                    mask = findViewById(R.id.mask);
                    buttonView.setTag(mask);
                } else {
                    mask = (View) buttonView.getTag();
                }
                mask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

}
