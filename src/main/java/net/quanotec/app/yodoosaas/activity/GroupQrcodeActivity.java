/*
 * Shows a QR code for joining a group, together with its avatar, name and member count. The
 * intent's "qrcode" is the group's EaseMob id, which is used to find the group and load its
 * avatar. The code encodes the text "groupQrcode:" followed by a JSON object holding the group's
 * id, that EaseMob id and the intent's "inviteBy".
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.QrCodeUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.json.JSONObject;

/**
 * 群二维码界面
 */
public class GroupQrcodeActivity extends BaseActivity {

    @ViewInject(R.id.iv_qrcode)
    private ImageView qrcodeImage;

    @ViewInject(R.id.iv_group_avatar)
    private ImageView avatarImage;

    @ViewInject(R.id.tv_group_name)
    private TextView groupNameText;

    @ViewInject(R.id.tv_group_count)
    private TextView memberCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_group_qrcode);
        setBackTitleRes(R.string.back);
        String qrcode = getIntentBundle().getString("qrcode");
        Group group = GroupManager.getInstance(self).findGroup(qrcode);
        String inviteBy = getIntentBundle().getString("inviteBy");
        try {
            JSONObject json = new JSONObject();
            // Concatenating with an empty string stores the id as a JSON string, e.g. 12 becomes
            // "12".
            json.put("groupQrcodeId", "" + group.getId());
            json.put("groupEMcode", qrcode);
            json.put("inviteBy", inviteBy);

            // The prefix comes before the JSON text in the encoded string.
            Bitmap qrCode = QrCodeUtils.createQrCode("groupQrcode:" + json.toString());
            qrcodeImage.setImageBitmap(qrCode);
        } catch (Exception e) {
        }
        // The avatar and the texts below are set even when building the code threw, which leaves
        // the image empty.
        AvatarLoader.showGroupAvatarById(this, qrcode, avatarImage);
        groupNameText.setText(group.getGroupName());
        memberCountText.setText(getString(R.string.lable_group_total_people, group.getUserCount()));
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

}
