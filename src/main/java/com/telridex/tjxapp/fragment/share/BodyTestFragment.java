/*
 * Shows a shared body-test result by loading the bundled share.html into a WebView and passing the
 * data to the page's setData function once loading finishes. The data travels through the fragment
 * arguments: the one-argument constructor stores it, initViews reads it back into mData, and the
 * page callback serializes it to JSON. A checkbox shows or hides a mask view over the layout.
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
import com.telridex.tjxapp.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BodyTestFragment extends BaseFragment {

    private Object mData;

    /**
     * The system uses this constructor when it re-creates the fragment; mData comes back from the
     * arguments.
     */
    public BodyTestFragment() {
    }

    /**
     * The data must implement Serializable, or this cast throws ClassCastException; null passes
     * through and is stored as null.
     */
    public BodyTestFragment(Object data) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_test;
    }

    @Override
    protected void initViews() {
        // Needs the arguments set by the data constructor. An instance built only through the
        // empty constructor has no arguments, so getArguments() returns null here.
        mData = getArguments().getSerializable("data");
        WebView wb = findViewById(R.id.webView);
        Utils.setWebView(wb);
        wb.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("share.html"));
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keys "type" = "bodyTest" and "data". The JSON is placed unquoted inside a
                // javascript: URL, so setData receives an object literal and not a string, e.g.
                // javascript:setData({"type":"bodyTest","data":{...}}).
                Map map = new HashMap();
                map.put("type", "bodyTest");
                map.put("data", mData);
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
                // The mask is looked up only on the first change and cached in the checkbox tag,
                // so later changes reuse it. Checked makes the mask VISIBLE. Unchecked makes it
                // GONE, so it takes no layout space.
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
