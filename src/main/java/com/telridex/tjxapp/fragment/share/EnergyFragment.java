/*
 * Shows a shared calorie report by loading share.html into a WebView and, once the page has
 * finished loading, passing it four values as JSON through its setData function. The data, begin
 * date, end date and calorie value travel through the fragment arguments: the four-argument
 * constructor stores them, initViews reads them back into fields, and the page callback packs them
 * with type "calorie". A checkbox shows or hides a mask view.
 */
package com.telridex.tjxapp.fragment.share;

import android.annotation.SuppressLint;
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
import com.telridex.tjxapp.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnergyFragment extends BaseFragment {

    private Object mData;
    private Object mBeginDate;
    private Object mEndDate;
    private Object mCalorie;

    public EnergyFragment() {
    }

    /**
     * Lint flags fragments with argument constructors: re-creation goes through the empty one, and
     * these fields come back from the arguments.
     */
    @SuppressLint("ValidFragment")
    public EnergyFragment(Object data, Object beginDate, Object endDate, Object calorie) {
        // Each value must be Serializable or null. Any other type throws ClassCastException here,
        // before the fragment is attached.
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        args.putSerializable("beginDate", (Serializable) beginDate);
        args.putSerializable("endDate", (Serializable) endDate);
        args.putSerializable("calorie", (Serializable) calorie);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_energy;
    }

    @Override
    protected void initViews() {
        // Reads the four values back. This needs the arguments from the data constructor, since
        // getArguments() is null for an instance made only with the empty constructor. A value
        // stored as null comes back as null.
        mData = getArguments().getSerializable("data");
        mBeginDate = getArguments().getSerializable("beginDate");
        mEndDate = getArguments().getSerializable("endDate");
        mCalorie = getArguments().getSerializable("calorie");
        WebView wb = findViewById(R.id.webView);
        Utils.setWebView(wb);
        wb.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("share.html"));
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The fields are read when the page finishes loading, after initViews has filled
                // them. The map becomes a JSON object literal spliced into a javascript: URL, so
                // setData receives an object with the keys type, data, beginDate, endDate and
                // calorie.
                Map map = new HashMap();
                map.put("type", "calorie");
                map.put("data", mData);
                map.put("beginDate", mBeginDate);
                map.put("endDate", mEndDate);
                map.put("calorie", mCalorie);
                view.loadUrl(String.format("javascript:setData(%s)", GsonUtil.getInstance().toJson(map)));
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
                // The mask view is found on the first toggle and kept in the checkbox tag, and
                // later toggles reuse it. Checked gives VISIBLE and unchecked gives GONE.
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
