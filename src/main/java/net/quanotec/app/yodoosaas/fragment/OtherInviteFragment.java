/*
 * Shows three ways to invite people and opens the matching activity when a row is tapped. The
 * layout is inflated in onCreateView, and initEvents registers the fragment itself as the click
 * listener for the three rows, so onClick dispatches by view id.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.FaceToFaceActivity;
import net.quanotec.app.yodoosaas.activity.PhoneInviteActivity;
import net.quanotec.app.yodoosaas.activity.WebBatchActivity;

/**
 * 其他方式邀请：手机号邀请、面对面邀请、网页版批量邀请
 */
public class OtherInviteFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_invite, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        findView(R.id.rl_phone_invite).setOnClickListener(this);
        findView(R.id.rl_face_to_face).setOnClickListener(this);
        findView(R.id.rl_web_batch_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three registered rows fall through the switch without any action.
        switch (v.getId()) {
            case R.id.rl_phone_invite: // 手机号邀请
                openActivity(PhoneInviteActivity.class);
                break;
            case R.id.rl_face_to_face: // 面对面邀请
                // Only the face-to-face screen gets extras: a "title" string taken from the
                // company invite code label.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.lable_company_invite_code));
                openActivity(FaceToFaceActivity.class, bundle);
                break;
            case R.id.rl_web_batch_invite: // 网页版批量邀请
                openActivity(WebBatchActivity.class);
                break;
        }
    }
}
