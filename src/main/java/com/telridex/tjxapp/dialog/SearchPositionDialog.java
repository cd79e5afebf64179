/*
 * Lets the user search map points of interest within one city while typing, and returns the result
 * they tap. Each text change either clears the list (when the box is empty) or starts a new
 * asynchronous PoiSearch. onPoiSearched accepts only the response to the latest query and feeds it
 * through updateListView into the adapter. A tapped row goes to the OnCallBack and closes the
 * dialog.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.SearchResultAdapter;
import com.telridex.tjxapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPositionDialog extends Dialog implements PoiSearch.OnPoiSearchListener {

    private OnCallBack onCallBack;
    /**
     * The search area passed to every query. Because city limiting is switched on, results stay
     * inside it.
     */
    private String city = "";

    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    public SearchPositionDialog(@NonNull Context context, String city) {
        super(context, R.style.ActionSheetDialogStyle);
        this.city = city;
    }

    private SearchResultAdapter searchResultAdapter;
    private List<PoiItem> resultData = new ArrayList<>();
    private ListView listView;

    private EditText search_keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_position);
        listView = findViewById(R.id.listView);
        searchResultAdapter = new SearchResultAdapter((getContext()));
        // The value -1 leaves no row highlighted until the first result set arrives, when
        // updateListView sets it to 0.
        searchResultAdapter.setSelectedPosition(-1);
        listView.setAdapter(searchResultAdapter);

        search_keyword = findViewById(R.id.search_keyword);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no callback registered, taps are ignored and the dialog stays open.
                if (onCallBack != null) {
                    PoiItem item = (PoiItem) searchResultAdapter.getItem(i);
                    onCallBack.onCallBack(item);
                    cancel();
                }
            }
        });

        //注册这个改变数据的监听
        search_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //每次输入框中输入文字之后的回调，在这里可以进行您的逻辑业务

                if (TextUtils.isEmpty(charSequence)) {
                    // Clearing the box empties the list at once instead of searching with an empty
                    // keyword.
                    updateListView(new ArrayList<PoiItem>());
                } else {
                    search(charSequence.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // The back key and touches outside the dialog do nothing. Only the cancel button or a tap
        // on a result closes it.
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
    }

    /**
     * Holds the latest query sent. onPoiSearched compares each response against it, so replies to
     * older keystrokes are dropped.
     */
    private PoiSearch.Query query;

    public void search(String criteria) {
        LogUtils.i("开启搜索");

        query = new PoiSearch.Query(criteria, "",
                city);
        // keyWord 表示搜索字符串，第二个参数表示查询类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setCityLimit(true);
        // Only the first page, up to 40 items, is fetched, and no later pages are requested.
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        poiSearch = new PoiSearch(getContext(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private PoiSearch poiSearch;
    private ArrayList<PoiItem> poiItems;

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A response that arrives after the box was cleared is dropped, so the emptied list stays
        // empty.
        if (TextUtils.isEmpty(search_keyword.getText())) return;
        if (rCode == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Typing "ab" quickly sends a query for "a" and then one for "ab". If the reply
                // for "a" arrives last, it no longer equals query and is ignored.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        updateListView(poiItems);
                    } else {
                        Toast.makeText(getContext(), "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getContext(), "无搜索结果", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any rCode other than 1000 shows nothing to the user and is only logged.
            LogUtils.i(rCode + "----");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    private void updateListView(ArrayList<PoiItem> poiItems) {
        // The items are copied into resultData, and that list, not the one passed in, is handed to
        // the adapter.
        resultData.clear();//清空上一次的数据
        searchResultAdapter.setSelectedPosition(0);//设置默认第0个数据被选中
        resultData.addAll(poiItems);//下一次数据添加进去，此时的数据已经不是上一次的数据了
        searchResultAdapter.setData(resultData);
        searchResultAdapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    public interface OnCallBack {
        void onCallBack(PoiItem poiItem);
    }
}
