/*
 * Shows a choice between sending a picture from the camera or from the image library, and reports
 * the tap to its host as an integer code through onChoiceListener. The listener is resolved in
 * onAttach, and onCreateView wires both text views to this fragment's onClick, which maps the
 * tapped view to its code.
 */
package com.cyvelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

import android.support.v4.app.Fragment;

/**
 * 发送图片、照片方式选择
 */

public class ChatByOtherFragment extends Fragment implements View.OnClickListener {
    private onChoiceListener listener;
    private View view;
    private TextView tvChatByCamera;
    private TextView tvChatByImg;

    @SuppressLint("ValidFragment")
    public ChatByOtherFragment() {
    }

    public static ChatByOtherFragment getInstance() {
        return new ChatByOtherFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked first and the parent fragment second. If neither implements
        // onChoiceListener, attaching throws IllegalArgumentException, so the fragment cannot run
        // without a receiver.
        if (activity instanceof onChoiceListener) {
            listener = (onChoiceListener) activity;
        } else {
            if (getParentFragment() instanceof onChoiceListener) {
                listener = (onChoiceListener) getParentFragment();
            } else {
                throw new IllegalArgumentException(activity + " must implement interface "
                        + onChoiceListener.class.getSimpleName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_layout_chat_by_other"), null, false);
        tvChatByCamera = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_camera"));
        tvChatByCamera.setOnClickListener(this);
        tvChatByImg = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_image"));
        tvChatByImg.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against those stored in onCreateView. The camera view
        // sends 1, the image view sends 2, and any other view is ignored.
        if (v == tvChatByCamera) {
            if (listener != null) {
                listener.onChoice(1);
            }
        } else if (v == tvChatByImg) {
            if (listener != null) {
                listener.onChoice(2);
            }
        }
    }

    /**
     * The host receives type 1 for the camera choice and 2 for the image choice.
     */
    public interface onChoiceListener {
        void onChoice(int type);
    }
}
