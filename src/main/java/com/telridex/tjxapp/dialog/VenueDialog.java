/*
 * Lists the user's venues fetched from VenueService and passes the one the user picks to the
 * callback. It also offers an entry that opens AddGymActivity from the given CourseFragment. The
 * list is filled asynchronously into mList, which the adapter displays directly. add() lets the
 * caller push a new venue to the top once the dialog has been created.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddGymActivity;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SimpleResponseSubscriber;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VenueDialog extends Dialog {

    /**
     * The constructor casts the passed Context, so it must be a BaseActivity.
     */
    private final BaseActivity mContext;
    private final CourseFragment mCourseFragment;
    /**
     * Called on every tap with no null check, so it must not be null.
     */
    private final OnCallBack onCallBack;

    public interface OnCallBack {
        void onCallBack(Venue venue);
    }

    public VenueDialog(@NonNull Context context, CourseFragment courseFragment, OnCallBack onCallBack) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = (BaseActivity) context;
        this.mCourseFragment = courseFragment;
        this.onCallBack = onCallBack;
    }

    private ListView listView;
    private List<Venue> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_venue);
        listView = findViewById(R.id.listView);
        TextView tvAdd = findViewById(R.id.tv_add);
        // Each call to onCreate issues a fresh request and appends its result to mList.
        RetrofitUtils.getInstance().getService(VenueService.class).list()
                .compose(RetrofitUtils.<List<Venue>>thread2Main())
                .subscribe(new SimpleResponseSubscriber<List<Venue>>(mContext, false) {
                    @Override
                    public void onSuccess(List<Venue> t) {
                        // This handler casts listView's adapter, which is only set further down in
                        // this method. It therefore relies on the result being delivered after
                        // onCreate has returned.
                        if (t != null) {
                            mList.addAll(t);
                            ((CommonAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started through the fragment with request code 0, so the result goes to the
                // fragment's onActivityResult rather than to this dialog.
                mCourseFragment.startActivityForResult(new Intent(mContext, AddGymActivity.class), 0);
            }
        });

        // Built over mList itself, so entries added by the request or by add() appear after a
        // notify, without rebuilding the adapter.
        CommonAdapter<Venue> adapter = new CommonAdapter<Venue>(mContext.getApplicationContext(), R.layout.adapter_dialog_venue, mList) {
            @Override
            protected void convert(ViewHolder holder, Venue venue, int position) {
                holder.setText(R.id.tv, venue.getName());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onCallBack.onCallBack(mList.get(i));
                dismiss();
            }
        });

    }

    /**
     * Inserts at index 0 so the newest venue comes first. This needs onCreate to have run, since
     * listView is set there.
     */
    public void add(Venue venue) {
        mList.add(0, venue);
        ((CommonAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
