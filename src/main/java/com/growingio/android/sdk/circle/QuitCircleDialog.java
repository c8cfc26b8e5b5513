/*
 * Shows a title-less dialog with two buttons for leaving circle mode: one dismisses the dialog and
 * then calls exit on the circle manager, the other dismisses it and then calls logout.
 */
package com.growingio.android.sdk.circle;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.growingio.android.sdk.R;

@TargetApi(11)
public class QuitCircleDialog extends DialogFragment {
    private Button mBtnHideFloatView;
    private Button mBtnLogout;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout's root view.
        View view = inflater.inflate(R.layout.growing_dialog_quit, null);

        // The window feature has to be requested before the dialog gets its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        initUIComponent(view);

        return view;
    }

    CircleManager getCircleManager() {
        return CircleManager.getInstance();
    }

    /**
     * Reuses the layout's positive and negative buttons and sets their labels here. Each handler
     * dismisses the dialog first, then hands off to the circle manager singleton.
     */
    void initUIComponent(View view) {
        mBtnHideFloatView = (Button) view.findViewById(R.id.btn_positive);
        mBtnHideFloatView.setText("隐藏悬框");
        mBtnHideFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getCircleManager().exit();
            }
        });

        mBtnLogout = (Button) view.findViewById(R.id.btn_negative);
        mBtnLogout.setText("注销");
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getCircleManager().logout();
            }
        });
    }

}
