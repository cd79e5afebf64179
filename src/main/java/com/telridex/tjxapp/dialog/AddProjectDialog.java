/*
 * Follows the same input-dialog pattern as the device step. A trimmed, non-empty project name is
 * sent with the parent category id through a new AddProjectListPresenter attached to the host
 * screen.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.presenter.AddProjectListPresenter;
import com.telridex.tjxapp.mvp.view.AddProjectListView;
import com.telridex.tjxapp.utils.ToastUtils;

/**
 * Names a custom project under the given category and adds it (action/add) for the screen that
 * opened the dialog; that screen lists it and closes the dialog in addSuccess.
 */
public class AddProjectDialog extends Dialog {
    private final Context mContext;
    /**
     * Id of the category the new project goes under; it is passed unchanged as the first argument
     * to presenter.add.
     */
    private final String mParentId;

    public AddProjectDialog(@NonNull Context context, String parentId) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
        mParentId = parentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.dialog_input_title)).setText("添加项目");
        final EditText name = findViewById(R.id.dialog_input_first);
        name.setHint("请输入项目名称");
        findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.dialog_input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before both the empty check and the
                // request, so " 跑步 " is sent as "跑步".
                String text = name.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.getInstance().show("请输入项目名称");
                    return;
                }
                // The host context must implement AddProjectListView, else the cast throws
                // ClassCastException. Each confirm tap creates a new presenter and sends a new
                // request.
                AddProjectListPresenter presenter = new AddProjectListPresenter();
                presenter.attachView((AddProjectListView) mContext);
                presenter.add(mParentId, text);
            }
        });
    }
}
