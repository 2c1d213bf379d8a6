/*
 * Shows the user's invitation code and a QR code for the invitation link, with a countdown of the
 * code's remaining time, and lets the link be shared or copied and the QR image saved.
 * InviteCodeGetter feeds onInfo with each new code and onTick2 with the remaining time; onFail
 * with id 1029 closes the screen. The QR is encoded on a background thread with logoBitmap
 * embedded, and that bitmap is shared with onDestroy under a lock on the activity. The code's
 * characters are laid out one per cell from onPreDraw, once the captcha row is measured and a code
 * has arrived.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yodoo.fkb.brcc.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.QRCodeMsg;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.InviteCodeGetter;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.QrCodeUtils;
import net.quanotec.app.yodoosaas.util.ShareUtils;
import net.quanotec.app.yodoosaas.util.SharePopupWindow;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class FaceToFaceActivity extends BaseActivity
        implements ViewTreeObserver.OnPreDrawListener, InviteCodeGetter.InviteCodeListener,
        SharePopupWindow.OnPlatformSelectedListener {

    @ViewInject(R.id.tv_face_to_face_code)
    private TextView codeText;
    @ViewInject(R.id.ll_captcha)
    private LinearLayout captchaLayout;
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrCodeImage;
    @ViewInject(R.id.btn_replace)
    private Button replaceButton;
    @ViewInject(R.id.tv_face_to_face_topnote)
    private TextView topNoteText;
    @ViewInject(R.id.tv_face_to_face_btnnoto)
    private TextView noteText;
    @ViewInject(R.id.lay_face_to_face_all)
    private LinearLayout allLayout;
    /**
     * False until the current code has been laid out; onInfo resets it so the next pre-draw pass
     * renders the new code.
     */
    private boolean captchaInflated;
    private String invitationCode;
    private InviteCodeGetter codeGetter;
    private ImageButton shareButton;
    private SharePopupWindow sharePopup;
    private String invitationPath;
    private Bitmap logoBitmap;
    /**
     * Stays null unless both the organisation name and the nickname are non-empty.
     */
    private String shareTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_to_face);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        codeGetter = new InviteCodeGetter(this);
        // The base screen's right image button is reused as the share button.
        shareButton = getRightImageButton();
        shareButton.setVisibility(View.VISIBLE);
        Drawable d = getResources().getDrawable(R.drawable.msg_share);
        shareButton.setImageDrawable(d);
        // Embedded in every QR code; recycled in onDestroy.
        logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_qrcode_log);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(getString(R.string.face_to_face_qrcode_title));
        setBackTitleRes(R.string.back);

        User user = YodooApplication.getInstance().getCurrentUser();
        String currentOrgName = user.getOrgName();
        String nickName = user.getNickname();
        if (!TextUtils.isEmpty(currentOrgName) && !TextUtils.isEmpty(nickName)) {
            shareTitle = getString(R.string.share_qrcode_title, nickName, currentOrgName);
        }
        // Offline, two characters of the top note turn red, starting where the sub_out_start text
        // is found.
        if (!NetworkUtil.isOnline(this)) {
            String topNote = getString(R.string.lable_face_to_face_tophint);
            int start = topNote.indexOf(getString(R.string.sub_out_start));
            SpannableStringBuilder builder = new SpannableStringBuilder(topNote);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, start, start + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            topNoteText.setText(builder);
        }
        int userRole = user.getType();
        // Only users whose type is not 0 see the button for a new code and its note.
        replaceButton.setVisibility(userRole != 0 ? View.VISIBLE : View.GONE);
        noteText.setVisibility(userRole != 0 ? View.VISIBLE : View.GONE);

        // Starts the code request with argument 0; replace sends 1 instead.
        codeGetter.startCountdownRequest(0, this);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Pre-draw runs after layout, so renderCode can read the row's measured width.
        captchaLayout.getViewTreeObserver().addOnPreDrawListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap.
                sharePopup = new SharePopupWindow(FaceToFaceActivity.this);
                sharePopup.setListener(FaceToFaceActivity.this);
                sharePopup.showAtLocation(allLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaceToFaceActivity.this);
                builder.setItems(new String[]{getResources()
                        .getString(R.string.save_picture_tonative)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The ImageView's drawing cache supplies the bitmap as drawn on
                                // screen; nothing is saved when it is null.
                                qrCodeImage.setDrawingCacheEnabled(true);
                                Bitmap bmp = qrCodeImage.getDrawingCache();
                                if (bmp != null) {
                                    saveBitmap(bmp, "fkb" + timestamp());
                                }
                            }
                        });
                builder.show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public void onFail(int requestId) {
        // Only request id 1029 closes the screen; other failures leave it as is.
        if (requestId == 1029) {
            finish();
        }
    }

    @Override
    public void onInfo(final QRCodeMsg msg) {
        captchaInflated = false;
        invitationCode = msg.getInvitationcode();
        invitationPath = msg.getInvitationPath();
        // Encoding runs off the main thread; the finished bitmap is posted back with
        // runOnUiThread, since views may only be changed there.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap qrCodeBitmap;
                synchronized (FaceToFaceActivity.this) {
                    // The recycled check sits inside the same lock onDestroy uses, so the logo is
                    // never encoded after it is recycled; in that case the thread ends without
                    // touching the view.
                    if (logoBitmap.isRecycled()) {
                        return;
                    }
                    qrCodeBitmap = QrCodeUtils.createQrCode(invitationPath, logoBitmap);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        qrCodeImage.setImageBitmap(qrCodeBitmap);
                    }
                });
            }
        });
        thread.start();

    }

    @Override
    public void onTick2(long millisUntileFinished) {
        // Whole seconds, rounded down.
        updateCountdownText(millisUntileFinished / 1000);
    }

    public void replace(View v) {
        codeGetter.startCountdownRequest(1, this);
    }

    @Override
    public boolean onPreDraw() {
        // Returning false cancels the current draw pass, so while no code has arrived the window
        // skips drawing; once a code is rendered it returns true. The empty check also keeps
        // renderCode from dividing by a length of zero.
        if (!captchaInflated && !TextUtils.isEmpty(invitationCode)) {
            captchaInflated = true;
            renderCode(captchaLayout, invitationCode);
        }
        return captchaInflated;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeGetter.cancelCountdown();
        // The logo is recycled after the countdown stops, under the same lock the QR thread holds
        // while encoding.
        synchronized (this) {
            logoBitmap.recycle();
        }
    }

    private void renderCode(LinearLayout layout, String code) {
        // The field codeText gets the full label; the loop below uses a local of the same name for
        // each cell.
        codeText.setText(getString(R.string.lable_face_to_face_code, code));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Usable width is the measured width less padding and margins. Example: 600 px left for a
        // 6-character code gives cells 100 px high, while width 0 with weight 1 shares the width
        // equally among them.
        int width = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight()
                - params.leftMargin - params.rightMargin;
        // Old cells are removed so a new code replaces rather than adds to the previous one.
        layout.removeAllViews();

        int count = code.length();
        int average = width / count;
        for (int i = 0; i < count; i++) {
            char c = code.charAt(i);
            TextView codeText = (TextView) View.inflate(self, R.layout.item_captcha, null);
            codeText.setText(String.valueOf(c));
            layout.addView(codeText, new LinearLayout.LayoutParams(0, average, 1));
        }
    }

    @Override
    public void onPlatformSelected(int resId) {
        // Ids 1 to 4 share the link with a preview image to WeChat, QQ, WeChat Moments and Sina
        // Weibo, Weibo using its own image string; 5 sends the link by SMS with the user's
        // nickname; 6 copies it. Any other id is ignored.
        switch (resId) {
            case 1:
                ShareUtils.shareWithDefaultTitle(this, shareTitle, invitationPath,
                        getString(R.string.share_image_url), Wechat.NAME);
                break;
            case 2:
                ShareUtils.shareWithDefaultTitle(this, shareTitle, invitationPath,
                        getString(R.string.share_image_url), QQ.NAME);
                break;
            case 3:
                ShareUtils.shareWithDefaultTitle(this, shareTitle, invitationPath,
                        getString(R.string.share_image_url), WechatMoments.NAME);
                break;
            case 4:
                ShareUtils.shareWithDefaultTitle(this, shareTitle, invitationPath,
                        getString(R.string.share_sina_image_url), SinaWeibo.NAME);
                break;
            case 5:
                ShareUtils.shareByShortMessage(this, YodooApplication.getInstance().getCurrentUser().getNickname(), null, invitationPath);
                break;
            case 6:
                ShareUtils.copy(this, invitationPath);
                break;

            default:
                break;
        }
    }

    private void updateCountdownText(long second) {
        // Splits seconds into whole hours and leftover minutes; remaining seconds are dropped.
        // Example: 5430 s gives 1 hour and 30 minutes.
        int hour = (int) second / (60 * 60);
        int minute = (int) second % (60 * 60) / 60;
        String content =
                getString(R.string.lable_face_to_face_captcha, hour, minute);
        // Offline, the text from two characters past the sub_index_start text up to the
        // sub_index_end text is shown in red.
        if (!NetworkUtil.isOnline(this)) {
            int start = content.indexOf(getString(R.string.sub_index_start));
            int end = content.indexOf(getString(R.string.sub_index_end));
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, start + 2, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            promptText.setText(builder);
        } else {
            promptText.setText(content);
        }
    }

    private void saveBitmap(Bitmap bitmap, String bitName) {
        // Writes the bitmap as a PNG into a picture folder under external storage, creating the
        // folder when needed; errors are only printed. PNG is lossless, so the quality of 100 has
        // no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] buffers = baos.toByteArray();
        String fileUrl =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture";
        File dirFile = new File(fileUrl);
        // mkdir on a folder that already exists just returns false.
        if (!dirFile.isFile()) {
            dirFile.mkdir();
        }
        File file = new File(dirFile, bitName + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffers, 0, buffers.length);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Month, day, hour, minute and second as ten digits, with no year; used to name saved images.
     */
    public String timestamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        return sdf.format(date);
    }

}
