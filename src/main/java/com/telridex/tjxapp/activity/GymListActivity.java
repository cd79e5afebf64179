/*
 * Shows the user's venues in a list and lets them add, edit and delete them. The presenter's
 * getList fills mVenues through getListSuccess, and the adapter reads that same list, so every
 * change to mVenues is followed by notifyDataSetChanged. Adding and editing happen in
 * AddGymActivity, which is started with request code 100; onActivityResult then merges the
 * returned venue back into the list. Deletion calls the venue service directly. On success it
 * removes the item locally and posts a VenueDelete event on the default EventBus.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.GymListAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.presenter.GymListPresenter;
import com.telridex.tjxapp.mvp.view.GymListView;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SimpleResponseSubscriber;
import com.telridex.tjxapp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GymListActivity extends BaseMVPActivity<GymListView, GymListPresenter> implements GymListView {

    /**
     * The value of getDefaultVenue that marks the default venue. When a venue comes back with this
     * value, every other venue in the list is reset to 0.
     */
    private static final Integer DEFAULT_VALUE = 1;
    private ListView mListView;
    private GymListAdapter mGymListAdapter;
    /**
     * The adapter is given this same list object, so the list must be changed in place rather than
     * replaced.
     */
    private List<Venue> mVenues = new ArrayList<>();
    private TitleBar titleBar;
    private View emptyView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titlebar);
        mListView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.ll_empty);
        mGymListAdapter = new GymListAdapter(getApplicationContext(), mVenues);
        mListView.setAdapter(mGymListAdapter);

        // The list starts empty and is filled only when the presenter reports back through
        // getListSuccess.
        mPresenter.getList();
    }

    @Override
    protected void initListeners() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The venue is captured here so that the delete callback removes this object, not
                // whatever sits at the position once the request completes.
                final Venue venue = mVenues.get(position);
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(mContext, AddGymActivity.class);
                                        intent.putExtra("venue", mVenues.get(position));
                                        startActivityForResult(intent, 100);
                                        break;
                                    case 1:
                                        AlertDialogCompat.newInstance(mContext)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The venue is removed from mVenues only inside
                                                        // onSuccess, so a request that does not succeed
                                                        // leaves the list as it was.
                                                        RetrofitUtils.getInstance()
                                                                .getService(VenueService.class)
                                                                .delete(venue.getVenueId())
                                                                .compose(RetrofitUtils.thread2Main())
                                                                .subscribe(new SimpleResponseSubscriber<Null>(mContext) {
                                                                    @Override
                                                                    public void onSuccess(Null aNull) {
                                                                        mVenues.remove(venue);
                                                                        mGymListAdapter.notifyDataSetChanged();
                                                                        // The empty view is shown when the last venue is
                                                                        // deleted, the same way getListSuccess shows it for
                                                                        // an empty result.
                                                                        if (mVenues.isEmpty()) {
                                                                            emptyView.setVisibility(View.VISIBLE);
                                                                        }
                                                                        // Subscribers elsewhere are told which venue was
                                                                        // deleted, with the venue object attached to the
                                                                        // event.
                                                                        EventBus.getDefault().post(
                                                                                EventBusBean.newInstance(
                                                                                        EventBusBean.Type.VenueDelete,
                                                                                        venue));
                                                                    }

                                                                });
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .setmsg("是否要删除?")
                                                .show();
                                        break;
                                }
                            }
                        })
                        .show();
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the same edit screen as the long-press edit option and uses
                // the same request code.
                startActivityForResult(new Intent(mContext, AddGymActivity.class)
                                .putExtra("venue", mVenues.get(position)),
                        100);
            }
        });

        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is started without a venue extra; its result still comes back through the
                // request code 100 path in onActivityResult.
                startActivityForResult(new Intent(mContext, AddGymActivity.class), 100);
            }
        });

        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AddGymActivity.class), 100);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gym_list;
    }

    @Override
    public void getListSuccess(List<Venue> venues) {
        // A null or empty result only shows the empty view; the existing list is left untouched.
        if (venues == null || venues.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Results are appended, not swapped in, so the list holds every batch delivered here.
        mVenues.addAll(venues);
        mGymListAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four launch points share request code 100, so added and edited venues arrive here
        // alike. A cancelled screen or a result without data changes nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Venue venue = data.getParcelableExtra("venue");
            // indexOf relies on Venue.equals to recognise an edited venue. When no match is found,
            // the venue is treated as new and placed at the top of the list.
            int index = mVenues.indexOf(venue);
            if (index == -1) {
                mVenues.add(0, venue);
                emptyView.setVisibility(View.GONE);
            } else {
                mVenues.set(index, venue);
            }
            // only one venue may be the default one
            if (DEFAULT_VALUE.equals(venue.getDefaultVenue())) {
                // For example, the list holds A with defaultVenue 1 and B with 0, and B comes back
                // with 1: A is set to 0 and B keeps 1. The identity check stops the returned
                // object itself from being reset.
                for (Venue item : mVenues) {
                    if (item != venue) {
                        item.setDefaultVenue(0);
                    }
                }
            }
            mGymListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteSuccess() {
    }

}
