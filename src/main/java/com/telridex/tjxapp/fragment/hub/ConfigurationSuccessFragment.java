/*
 * Shows the end screen of hub configuration; its one button finishes the host activity.
 */
package com.telridex.tjxapp.fragment.hub;

import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;

public class ConfigurationSuccessFragment extends BaseFragment {

    private View button;

    @Override
    protected void initListeners() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity, not only this fragment, closes the whole configuration
                // flow.
                getActivity().finish();
            }
        });
    }

    @Override
    protected void initViews() {
        button = findViewById(R.id.button);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_configuration_success;
    }
}
