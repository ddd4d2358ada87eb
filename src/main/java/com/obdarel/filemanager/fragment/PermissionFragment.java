/*
 * Shows the permission screen in one of two states. On the first request it shows a welcome state;
 * on a later request, as reported by PermissionUtil, it shows a denied state with the deny texts,
 * the deny image and the option buttons. onCreateView stores the context and inflates the layout
 * through createContentView. onViewCreated then binds the views, wires the exit and settings
 * controls and picks the state. showPermissionState can later switch a screen already shown to the
 * denied state.
 */
package com.obdarel.filemanager.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.PermissionUtil;

public class PermissionFragment extends Fragment {
    private TextView welcomeTitle, denyTitle,denyContent;
    private ImageView denyImage;
    private View optionButtonContainer, settingLayout;
    /**
     * Captured in onCreateView, which runs before onViewCreated, so it is set by the time the
     * permission check runs.
     */
    private Context context;
    private View settingExit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        return createContentView(inflater, container, savedInstanceState);
    }

    /**
     * A subclass may override this to inflate another layout. That layout must still contain the
     * ids looked up in onViewCreated, which calls methods on settingExit and settingLayout without
     * null checks.
     */
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        welcomeTitle = (TextView) view
                .findViewById(R.id.permission_welcome_title);
        denyTitle = (TextView) view.findViewById(R.id.permission_deny_title);
        denyImage = (ImageView) view.findViewById(R.id.permission_deny_img);
        denyContent = (TextView) view.findViewById(R.id.permission_deny_content);
        denyImage = (ImageView) view.findViewById(R.id.permission_deny_img);
        optionButtonContainer = view
                .findViewById(R.id.permission_option_btn_container);
        settingLayout = view
                .findViewById(R.id.permission_setting_layout);
        settingExit = view.findViewById(R.id.permission_setting_exit);
        // Exit closes the whole host activity. Taps on the settings layout go to the activity,
        // which must implement View.OnClickListener.
        settingExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        settingLayout.setOnClickListener((View.OnClickListener) getActivity());

        if (PermissionUtil.isSecondRequestPermission(context)) {
            showPermissionState(1);
        } else {
            // Welcome state: the welcome title and image are shown, while the deny texts and
            // option buttons are hidden.
            welcomeTitle.setVisibility(View.VISIBLE);
            denyTitle.setVisibility(View.GONE);
            denyContent.setVisibility(View.GONE);
            denyImage.setImageResource(R.drawable.permission_welcome);
            optionButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only type 1 has an effect: it switches to the denied state, and other values are ignored.
     * Each view is null-checked, so a call made before onViewCreated has bound them changes
     * nothing.
     */
    public void showPermissionState(int type) {
        switch (type) {
            case 1:
                if (welcomeTitle != null) {
                    welcomeTitle.setVisibility(View.GONE);
                }
                if (denyTitle != null) {
                    denyTitle.setVisibility(View.VISIBLE);
                }
                if (denyContent != null) {
                    denyContent.setVisibility(View.VISIBLE);
                }
                if (denyImage != null) {
                    denyImage.setImageResource(R.drawable.permission_deny);
                }
                if (optionButtonContainer != null) {
                    optionButtonContainer.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }
}
