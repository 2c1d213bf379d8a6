/*
 * Runs the field sign-in screen: it shows a clock ticking every second, an address that starts
 * from the launching intent and is then replaced by live location fixes, up to four watermarked
 * photos, an optional list of colleagues, and a remark, then submits them all through
 * AttendanceApi. initData reads the intent extras and starts the clock and location updates. Each
 * camera result is watermarked, saved and uploaded at once, and uploadCallback5 adds the uploaded
 * image to uploadedImages. imagePaths, uploadedImages and the thumbnails in imageContainer share
 * indexes, which onClick and onImagesSelected rely on. pendingImagePath links a saved photo to its
 * upload reply. onDestroy deletes the local photos and stops the clock and location updates.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.QiNiuImgHelper;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechToTextImage;

/**
 * 注释：外勤签到
 */
public class SignOutSideActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.tv_sign_outsite_address)
    TextView addressView;

    @ViewInject(R.id.tv_sign_out_location_litter_set)
    TextView fineTuningView;

    @ViewInject(R.id.tv_sign_outside_time)
    TextView timeView;

    @ViewInject(R.id.iv_outside_speech)
    SpeechToTextImage speechView;

    @ViewInject(R.id.iv_tack_Photo)
    ImageView photoButton;

    /**
     * Holds one thumbnail per photo, in the same order as imagePaths and uploadedImages, so a
     * child's index is also its position in both lists.
     */
    @ViewInject(R.id.ll_outside_img)
    LinearLayout imageContainer;

    @ViewInject(R.id.bt_outside_submit)
    Button submitButton;

    @ViewInject(R.id.tv_outside_add_remark)
    EditText remarkEdit;

    @ViewInject(R.id.sign_outside_nominator)
    RelativeLayout colleagueLayout;

    @ViewInject(R.id.tv_sign_select_colleage)
    TextView colleagueView;

    /**
     * Hidden until a sign-in succeeds; signCallback then shows a stamp bitmap drawn with the
     * user's nickname and animates it.
     */
    @ViewInject(R.id.sign_iv_stemp)
    ImageView stampView;

    /**
     * Divider passed, with imageContainer, to SignUtils.showViewIfHasChildren after each accepted
     * activity result.
     */
    @ViewInject(R.id.line)
    View lineView;

    /**
     * Passed unchanged to submitSignIn as the sign type of every submission from this screen.
     */
    protected static final int signType = SignConstants.SIGN_TYPE_OUTSIDE;
    private static final String TAG = SignOutSideActivity.class.getSimpleName();
    /**
     * Serves two purposes: it is the request code for the colleague picker, and it is also the
     * result code this screen returns from onBackClick and after a successful sign-in.
     */
    private int chooseRequestCode = 3;
    // 位置
    private String fineTuningScope;

    /**
     * Starts as the intent's "currentLocation" and is overwritten by every successful location
     * fix; it feeds both addressView and localAddressLabel.
     */
    private String currentAddress;
    /**
     * Only the value 1 enables the fine-tuning link; any other value, including a missing extra
     * (read as 0), greys the link out.
     */
    private int fineTuning;

    /**
     * Local file paths of the captured photos, in thumbnail order; every listed file is deleted
     * when the screen is destroyed.
     */
    private ArrayList<String> imagePaths;
    /**
     * User ids handed in by the caller; they seed chatIds, signMembers and memberMaps.
     */
    private ArrayList<Integer> checkedIds;
    /**
     * A value of -1 in either coordinate blocks submission; a missing intent extra reads as 0.0,
     * not -1.
     */
    private Double longitude;
    private Double latitude;

    private ProgressDialog progressDialog;
    private User user;
    private String nickname;
    private String orgName;
    private String title;
    private String location;
    private String locationTitle = "";
    private String localAddressLabel;
    private String memberIdsText = "";
    /**
     * Path of the photo whose upload is in flight; the upload callback copies it into the new
     * helper and resets it to null.
     */
    private String pendingImagePath = null;
    private List<String> memberNames;
    /**
     * The intent's members kept apart, so that signMembers can be reset to them before each
     * colleague pick is added.
     */
    private List<Map<String, Integer>> memberMaps = new ArrayList<Map<String, Integer>>();
    /**
     * The last ids the colleague picker returned, sent back to the picker as "oldmembers"; null
     * until a pick returns.
     */
    private String[] newMembers;

    /**
     * One helper per finished upload, holding its URL and local path; submit sends only these, so
     * a photo whose upload has not finished is not included.
     */
    private List<QiNiuImgHelper> uploadedImages;
    private List<Map<String, Integer>> signMembers = new ArrayList<Map<String, Integer>>();
    /**
     * Each checked id prefixed with "chat", e.g. 42 becomes "chat42"; the colleague branch strips
     * the four-character prefix again.
     */
    private String[] chatIds;

    private String tempImagePath = null;
    private Bitmap photoBitmap;
    /**
     * Set in onDestroy so that upload callbacks arriving later skip dismissing the progress
     * dialog.
     */
    private boolean destroyed;
    /**
     * Default text for colleagueView, shown at start and again when the colleague picker returns
     * nothing.
     */
    private String userState;
    /**
     * Started once as a thread, then reposted to timeHandler; onDestroy removes it from that
     * handler to stop the ticking.
     */
    private Thread timeUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_outside);
        // Kept in a field because drawWatermark stamps it onto every photo.
        title = getResources().getString(R.string.sign_title_outside_sign);
        setTitle(title);
        setBackTitleRes(R.string.sign_btn_back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 更新时间
        timeUpdater = new Thread() {
            // The first run happens on the new thread; each run posts this object to timeHandler
            // again, so every later tick runs on the handler's thread once a second and sends
            // message 0 with the current hour and minute.
            public void run() {
                Message datemsg = timeHandler.obtainMessage(0, SignUtils.getCurrentHourMinute());
                timeHandler.sendMessage(datemsg);
                timeHandler.postDelayed(this, 1000);
            }
        };
        timeUpdater.start();

        imagePaths = new ArrayList<String>();
        uploadedImages = new ArrayList<QiNiuImgHelper>();

        // nickname and orgName are cached here for the watermark; uploadImage reads the nickname
        // from user again.
        user = UserManager.getInstance(this).getCurrentUser();
        nickname = user.getNickname();
        orgName = user.getOrgName();

        // The fine-tuning scope is only passed on to SignLocationLitterSet when that screen is
        // opened.
        fineTuningScope = getIntentBundle().getString("fineTuningScope");
        currentAddress = getIntentBundle().getString("currentLocation");
        fineTuning = getIntentBundle().getInt("fineTuning");
        longitude = getIntentBundle().getDouble("longitude");
        latitude = getIntentBundle().getDouble("latitude");
        checkedIds = getIntentBundle().getIntegerArrayList("all_checked_ids");
        userState = getIntentBundle().getString("userState");
        // When userState is empty, colleagueView keeps its layout text.
        if (!TextUtils.isEmpty(userState))
            colleagueView.setText(userState);

        List<String> tempList = new ArrayList<String>();
        if (checkedIds != null) {
            for (Integer userId : checkedIds) {
                tempList.add("chat" + userId);
            }
        }
        // If no ids were passed, chatIds is an empty array rather than null, so the array code in
        // the picker branch can use it directly.
        chatIds = tempList.toArray(new String[0]);

        logError("lon==" + longitude + "==lat==" + latitude);

        // A single space stands in for a missing address so the view is never set to null.
        addressView.setText(currentAddress == null ? " " : currentAddress);
        timeView.setText(SignUtils.getCurrentHourMinute());

        // The link's color, clickability and listener all follow fineTuning, so a disabled link
        // neither reacts nor has a listener.
        if (fineTuning != 1) {
            fineTuningView.setTextColor(Color.parseColor("#cccccc"));
            fineTuningView.setClickable(false);
            fineTuningView.setFocusable(false);
        } else {
            fineTuningView.setTextColor(Color.parseColor("#0094ff"));
            fineTuningView.setClickable(true);
            fineTuningView.setFocusable(true);
            fineTuningView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fineTuningScope", fineTuningScope);
                    // Request code 0 routes the chosen point back to the requestCode == 0 branch
                    // of onActivityResult.
                    openActivity(SignLocationLitterSet.class, bundle, 0);
                }
            });
        }

        // The address line drawn on watermarks; the location callback rebuilds it, so a photo
        // taken later carries the newer address.
        localAddressLabel = getResources().getString(R.string.label_arrdess_local, currentAddress);
        // 签到对象
        for (int i = 0; checkedIds != null && i < checkedIds.size(); i++) {
            Integer id = checkedIds.get(i);
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("userId", id);
            signMembers.add(map);
            memberMaps.add(map);
        }
        // Location updates keep running every five seconds until stopLocation, either from a
        // fine-tuned result or from onDestroy.
        startLocation();
    }

    @Override
    public void onBackClick(View v) {
        // location and locationTitle are only set by the fine-tuning screen; until then the caller
        // receives null and an empty title.
        Intent intent = new Intent();
        intent.putExtra("locationTitle", locationTitle);
        intent.putExtra("location", location);
        setResult(chooseRequestCode, intent);
        finish();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        speechView.setEditText(remarkEdit);
        speechView.setIzBaseActivity(this);
        photoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A count of zero to three opens the camera, so at most four thumbnails can exist.
                if (imageContainer.getChildCount() <= 3) {
                    openCamera();
                } else {
                    showToast(R.string.sign_toast_most_have_four_pic);
                }
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled at once so that repeated taps cannot send duplicate sign-ins; every
                // early exit and the failure callback enable it again, and success enables it just
                // before finish.
                v.setClickable(false);
                if (longitude == -1 || latitude == -1) {
                    showToast(getResources().getString(R.string.sign_toast_get_location_fail));
                    v.setClickable(true);
                } else {
                    final String remark = remarkEdit.getText().toString();
                    if (NetworkUtil.containsSpecialChars(remark)) {
                        showToast(R.string.label_input_special);
                        v.setClickable(true);
                    } else {
                        // The address is taken from what addressView shows, so a fine-tuned
                        // location sent as its text is what gets submitted; the literal arguments
                        // are passed as they stand.
                        AttendanceApi.getInstance(SignOutSideActivity.this).submitSignIn("signin/createSignin", addressView.getText().toString().trim(),
                                String.valueOf(longitude), String.valueOf(latitude), signMembers, 2, TextUtils.isEmpty(remark) ? "" : remark, uploadedImages, signType, 0, "", "",
                                signCallback);
                    }
                }
            }
        });
        colleagueLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The picker receives the intent's members as chat ids, with the current user
                // removed by SignUtils.excludeCurrentUser.
                bundle.putStringArray("signOutSide", SignUtils.excludeCurrentUser(chatIds, self));
                bundle.putStringArray("oldmembers", newMembers);
                openActivity(ChooseColleaguesActivity.class, bundle, chooseRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap = null;
        // Request 0 (fine-tuning) is handled whatever its result code; every other request needs
        // RESULT_OK. Inside the gate, the switch only handles the camera request 1.
        if (resultCode == RESULT_OK || requestCode == 0) {
            // 拍照
            switch (requestCode) {
                // Non-null data with a "data" extra carries a small bitmap. Null data means the
                // camera wrote to the file given as EXTRA_OUTPUT. Non-null data without that extra
                // leaves bitmap null and ends at the toast below.
                case 1:
                    photoBitmap = null;
                    if (data != null) {
                        if (data.hasExtra("data")) {
                            bitmap = (Bitmap) data.getParcelableExtra("data");
                            photoBitmap = SignUtils.drawWatermark(self, bitmap, nickname, orgName, title, localAddressLabel);
                        }
                    } else {
                        // 照片文件
                        File file = new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg");
                        tempImagePath = file.getAbsolutePath();
                        if (file != null && file.exists()) {
                            try {
                                bitmap = SignUtils.decodeSampledBitmap(file.getAbsolutePath());
                                photoBitmap = SignUtils.drawWatermark(self, bitmap, nickname, orgName, title, localAddressLabel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The capture file is deleted whether decoding succeeded or not.
                                file.delete();
                            }
                        } else if (!NetworkUtil.checkPermissions(SignOutSideActivity.this, 0x0fff, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            showToast(R.string.toast_no_sdcard_no_rights);
                            return;
                        }
                    }

                    // Needs both the raw and the watermarked bitmap plus storage permission; the
                    // watermarked copy is saved as a JPEG under a unique name in external storage.
                    if (bitmap != null && photoBitmap != null
                            && NetworkUtil.checkPermissions(this, 0x0fff, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        String fileName = SignUtils.buildUniqueFileName() + ".jpg";
                        String path = Environment.getExternalStorageDirectory() + "/" + fileName;
                        try {
                            SignUtils.saveBitmapAsJpeg(photoBitmap, path);
                            // Set before the upload starts so that the upload callback can attach
                            // this path to the helper it creates.
                            pendingImagePath = path;
                            imagePaths.add(pendingImagePath);
                            uploadImage(pendingImagePath, null, fileName);
                        } catch (FileNotFoundException e) {
                            logError(getString(R.string.sign_lable_sign_save_fail));
                            // 如保存图片失败，则上传拍照文件
                            pendingImagePath = tempImagePath;
                            imagePaths.add(pendingImagePath);
                            uploadImage(pendingImagePath, photoBitmap, fileName);
                        }
                        // Thumbnails are 50 dp squares. imagePaths already holds the new photo at
                        // this point, so every thumbnail, including the first, gets a 10 dp left
                        // margin.
                        LayoutParams param = new LayoutParams(SignUtils.dpToPx(this, 50), SignUtils.dpToPx(this, 50));
                        if (imagePaths.size() > 0) {
                            param.leftMargin = SignUtils.dpToPx(this, 10);
                        }
                        ImageView imageView = new ImageView(this);
                        imageView.setScaleType(ScaleType.CENTER_CROP);
                        // The thumbnail shows the unwatermarked bitmap; the watermark only appears
                        // in the uploaded image.
                        imageView.setImageBitmap(bitmap);
                        // Taps go to this activity's onClick, which opens the preview at the
                        // thumbnail's index.
                        imageView.setOnClickListener(this);
                        imageContainer.addView(imageView, param);
                        imageContainer.setVisibility(View.VISIBLE);
                    } else {
                        showToast(R.string.toast_no_sdcard_no_rights);
                        return;
                    }
            }
            // The fine-tuned point replaces the coordinates (0 if an extra is absent) and the
            // shown address. Location updates are then stopped, so later fixes cannot overwrite
            // the chosen point.
            if (data != null && requestCode == 0) {
                location = data.getStringExtra("location");
                locationTitle = data.getStringExtra("locationTitle");
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude", 0);
                addressView.setText(location);
                stopLocation();
            }
            // 选择同事
            if (requestCode == chooseRequestCode && resultCode == RESULT_OK) {
                newMembers = data.getStringArrayExtra("newmembers");
                // Resetting to the intent members and then adding the picks means that picking
                // again replaces the earlier picks instead of adding to them.
                signMembers.clear();
                signMembers.addAll(memberMaps);
                if (newMembers != null && newMembers.length != 0) {
                    // Picked ids first, then the intent's chat ids; this combined list drives the
                    // id text, the names and the total count.
                    List<String> allEasemobIds = new ArrayList<String>(Arrays.asList(newMembers));
                    allEasemobIds.addAll(Arrays.asList(chatIds));

                    for (int i = 0; i < newMembers.length; i++) {
                        String tId = new ArrayList<String>(Arrays.asList(newMembers)).get(i);
                        Map<String, Integer> map = new HashMap<String, Integer>();
                        // Strips the four-character prefix, e.g. "chat42" becomes 42; an id whose
                        // remainder is not digits makes parseInt throw.
                        map.put("userId", Integer.parseInt(tId.substring(4, tId.length())));
                        signMembers.add(map);
                    }

                    // 获取消息接收人的Id集合
                    ArrayList<String> ids = new ArrayList<String>();
                    for (String id : allEasemobIds) {
                        if (id.length() > 4) {
                            ids.add(id.substring(4, id.length()));
                        }
                    }

                    // 转换为[x],[x]的形式
                    StringBuilder sb = new StringBuilder();
                    for (String str : ids) {
                        sb.append("[");
                        sb.append(str);
                        sb.append("]");
                        sb.append(",");
                    }

                    if (sb.length() > 0) {
                        memberIdsText = sb.substring(0, sb.lastIndexOf(","));
                    }

                    StringBuilder tempName = new StringBuilder();
                    memberNames = new ArrayList<String>();
                    UserManager instance = UserManager.getInstance(getApplicationContext());
                    User currentUser = instance.getCurrentUser();

                    int count = 0;
                    // 获取消息接收人的Name集合
                    for (int i = 0; i < allEasemobIds.size(); i++) {
                        // getUser is called for every id, and its nickname is logged before the
                        // current-user check.
                        User info = UserManager.getInstance(this).getUser(allEasemobIds.get(i));
                        logError("test===" + info.getNickname());
                        if (allEasemobIds.get(i).equals(currentUser.getEasemobId())) {
                            continue;
                        }

                        // 截取不大于3个的名字
                        if (count < 3) {
                            tempName.append(info.getNickname());
                            tempName.append(",");
                        }
                        count++;
                        memberNames.add(info.getNickname());
                    }

                    String members;
                    // With more than three names, a tempName longer than 10 characters is cut to
                    // 7, e.g. "aaaa,bbbb,cccc," becomes "aaaa,bb" followed by "..." and the count.
                    // The count is the size of allEasemobIds, which includes the current user's id
                    // if present.
                    if (memberNames.size() > 3) {
                        // 超过十个字取前7个
                        if (tempName.length() > 10) {
                            StringBuilder sb1 = new StringBuilder(tempName.substring(0, 7));
                            sb1.append("...").append(getString(R.string.lable_etc) + allEasemobIds.size() + getString(R.string.lable_person));
                            members = sb1.toString();
                        } else {
                            members = tempName.toString().subSequence(0, tempName.lastIndexOf(",")) + getString(R.string.lable_etc) + allEasemobIds.size()
                                    + getString(R.string.lable_person);
                        }
                        colleagueView.setText(members);
                        colleagueView.setTextColor(Color.BLACK);
                    } else {
                        // Three names or fewer are shown as joined by tempName, with the trailing
                        // comma removed.
                        colleagueView.setText(tempName.toString().subSequence(0, tempName.lastIndexOf(",")));
                        colleagueView.setTextColor(Color.BLACK);
                    }
                } else {
                    // An empty pick restores the default label and returns before the divider
                    // check below.
                    colleagueView.setText(userState);
                    return;
                }
            }
            SignUtils.showViewIfHasChildren(imageContainer, lineView, getApplicationContext());
        }
    }

    /**
     * Used both on destroy and when every image is cleared; the list is emptied afterwards so
     * paths are not deleted twice.
     */
    private void deleteTempImages() {
        if (imagePaths.size() > 0) {
            for (String path : imagePaths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            imagePaths.clear();
        }
    }

    @Override
    public void onImagesSelected(ArrayList<String> delList) {
        if (delList != null && delList.size() == 0) {
            imageContainer.removeAllViews();
            deleteTempImages();
            imageContainer.setVisibility(View.GONE);
            uploadedImages.clear();
        } else {
            Map<String, String> tempHashMap = new HashMap<String, String>();
            for (int i = 0; i < imagePaths.size(); i++) {
                tempHashMap.put(imagePaths.get(i), imagePaths.get(i));
            }
            for (int i = 0; i < delList.size(); i++) {
                if (tempHashMap.get(delList.get(i)) != null) {
                    tempHashMap.remove(delList.get(i));
                }
            }
            // Walks backwards so that removing index i does not shift the indexes still to be
            // checked; it depends on the three collections sharing order. A helper with a null
            // path never matches.
            for (int i = uploadedImages.size() - 1; i >= 0; i--) {
                if (tempHashMap.get(uploadedImages.get(i).getPath()) != null) {
                    ImageView iv = (ImageView) imageContainer.getChildAt(i);
                    if (iv != null) {
                        imageContainer.removeView(iv);
                    }
                    uploadedImages.remove(i);
                    imagePaths.remove(i);
                }
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled; the upload callbacks close it. An empty
     * nickname closes it at once and nothing is uploaded. The arguments 10 and "sign" are passed
     * as they stand.
     */
    private void uploadImage(String path, Bitmap bitmap, String fileName) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fkb_sign_in_UPLOADIMAGE));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String uname = user.getNickname();
        if (uname == null || uname.length() == 0) {
            progressDialog.dismiss();
        } else {
            YodooApi api = YodooApi.getInstance(this);
            if (!TextUtils.isEmpty(path)) {
                api.uploadFile(path, 10, "sign", uploadCallback5);
            } else if (bitmap != null) {
                api.uploadBytes(SignUtils.bitmapToPngBytes(bitmap), fileName, "sign", uploadCallback5);
            }
        }
    }

    /**
     * A permission check result of 0 means the camera permission is granted. The capture result
     * comes back to onActivityResult as request 1, with the image written to the fixed file.
     */
    private void openCamera() {
        boolean result = getPackageManager().checkPermission("android.permission.CAMERA", getPackageName()) == 0;
        if (result) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            boolean isApkRight = checkStoragePermission();
            if (isApkRight) {
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    if (checkStoragePermission()) {
                        File file = new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg");
                        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg")));
                    startActivityForResult(intent, 1);
                }
            }
        } else {
            // Without the camera permission, it is requested through NetworkUtil.checkPermissions,
            // and a toast appears if that reports it is still not granted.
            boolean isSelfGranted = NetworkUtil.checkPermissions(SignOutSideActivity.this, 4095, new String[]{android.Manifest.permission.CAMERA});
            if (!isSelfGranted) {
                showToast(getString(R.string.sign_toast_please_start_pic));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that upload callbacks arriving after teardown leave the dialog alone.
        destroyed = true;
        deleteTempImages();
        // Removing the reposted runnable stops the once-a-second clock updates.
        timeHandler.removeCallbacks(timeUpdater);
        stopLocation();
    }

    @Override
    public void onClick(View v) {
        // Tags are refreshed on every tap so that, after thumbnails are removed, each tag still
        // matches the view's current index in imagePaths.
        int count = imageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            imageContainer.getChildAt(i).setTag(Integer.valueOf(i));
        }
        int index = (Integer) v.getTag();
        String[] imgArray = new String[imagePaths.size()];
        previewPhotos(imagePaths.toArray(imgArray), index, true);
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * timeView is therefore updated on the UI thread.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String date = (String) msg.obj;
                    timeView.setText(date);
                    break;
            }
        }
    };

    /**
     * 签到
     */
    private ResponseCallback<String> signCallback = new ResponseCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // A reply equal to the sign-count tip string is treated as having reached the sign-in
            // limit; only a toast is shown and the screen stays open.
            if (result.equals(getString(R.string.sign_lable_sign_counts_tips))) {
                showToast(R.string.sign_toast_most_sign_time_fail);
            } else {
                String nickname = SignOutSideActivity.this.nickname.equals("") ? "" : SignOutSideActivity.this.nickname;
                Bitmap bitmap = SignUtils.createStampedBitmap(SignOutSideActivity.this, nickname);
                stampView.setImageBitmap(bitmap);
                stampView.setVisibility(View.VISIBLE);
                // The stamp scales from 1.2 to 1.0 and fades from half to full opacity over one
                // second.
                AnimationSet animSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(1000);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
                scaleAnimation.setDuration(1000);
                animSet.addAnimation(scaleAnimation);
                animSet.addAnimation(alphaAnimation);
                stampView.startAnimation(animSet);

                // The two-second delay lets the one-second stamp animation finish before the
                // screen returns its location and title with result code 3 and closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("locationTitle", locationTitle);
                        intent.putExtra("location", location);
                        setResult(chooseRequestCode, intent);
                        submitButton.setClickable(true);
                        finish();
                    }
                }, 2000);
            }
        }

        @Override
        public void onFailure(int i, String msg) {
            // A message matching sign_int_error adds a service-error toast; the generic failure
            // toast is always shown after it.
            submitButton.setClickable(true);
            String error_int = getResources().getString(R.string.sign_int_error);
            if (error_int.equals(msg)) {
                showToast(R.string.sign_service_error);
            }
            showToast(R.string.sign_toast_sign_fail);
            Log.i("test", i + msg);
        }
    };

    /**
     * 上传图片
     */
    private ResponseCallback<PostFile> uploadCallback5 = new ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile data) {
            logError("oss url ==" + data.getUrl());
            // The helper is built and the list changed inside runOnUiThread, so uploadedImages and
            // the dialog are only touched on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    QiNiuImgHelper helper = new QiNiuImgHelper(data.getUrl());
                    helper.setEtag(data.getEtag());
                    // pendingImagePath is cleared after use so that a later upload without a path
                    // does not reuse it.
                    if (pendingImagePath != null) {
                        helper.setPath(pendingImagePath);
                        pendingImagePath = null;
                    }
                    uploadedImages.add(helper);
                    if (!destroyed) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onFailure(int code, String msg) {
            // On failure no helper is added, so the photo stays in imagePaths and among the
            // thumbnails but is not submitted.
            if (!destroyed) {
                progressDialog.dismiss();
            }
            showToast(R.string.sign_img_upload_fail);
        }
    };

    /**
     * 注释：文件上传
     */
    private ResponseCallback<PostFile> uploadFileCallback = new ResponseCallback<PostFile>() {

        // Same bookkeeping as uploadCallback5 but without the etag, and it runs on whatever thread
        // invokes it.
        @Override
        public void onSuccess(final PostFile data) {
            QiNiuImgHelper helper = new QiNiuImgHelper(data.getUrl());
            if (pendingImagePath != null) {
                helper.setPath(pendingImagePath);
                pendingImagePath = null;
            }
            uploadedImages.add(helper);
            if (!destroyed) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (!destroyed) {
                progressDialog.dismiss();
            }
            showToast(R.string.sign_img_upload_fail);
        }
    };

    /**
     * 注释： 定位
     */
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes are ignored once stopLocation has cleared locationClient, so a fix that
            // arrives late cannot overwrite a fine-tuned point.
            if (aMapLocation != null) {
                if (locationClient != null) {
                    // Only error code 0 updates the coordinates and address; other codes are just
                    // logged, so the previous values stay.
                    if (aMapLocation.getErrorCode() == 0) {
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();

                        currentAddress = aMapLocation.getAddress();

                        // With no formatted address, the province, city, district, street and
                        // number are joined with no separators.
                        if (TextUtils.isEmpty(currentAddress)) {
                            String province = aMapLocation.getProvince();
                            String city = aMapLocation.getCity();
                            String region = aMapLocation.getDistrict();
                            String street = aMapLocation.getStreet();
                            String streetNumber = aMapLocation.getStreetNum();
                            currentAddress = province + city + region + street + streetNumber;
                        }

                        // Rebuilt so that photos taken after this fix carry the new address in
                        // their watermark.
                        localAddressLabel = getResources().getString(R.string.label_arrdess_local, currentAddress);
                        addressView.setText(currentAddress == null ? " " : currentAddress);
                    } else {
                        // 定位失败则打印定位错误信息
                        String errText = "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo();
                        logError(errText);
                    }
                }
            }
        }
    };

    /**
     * 注释：启动定位
     */
    private void startLocation() {
        // The client and option are created only once and reused on later calls.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
        }
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(5 * 1000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 注释：停止定位
     */
    private void stopLocation() {
        // Stops and destroys the client and sets it to null; the null also makes the listener
        // ignore fixes, and the next startLocation creates a fresh client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 拍照方面权限处理
     */
    public boolean checkStoragePermission() {
        // Returns true when the storage permission is already granted or
        // NetworkUtil.checkPermissions reports it granted; otherwise it shows a toast and returns
        // false.
        boolean result = getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == 0;
        if (!result) {
            boolean isSelfGranted = NetworkUtil.checkPermissions(SignOutSideActivity.this, 0x00000003e, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!isSelfGranted) {
                showToast(getString(R.string.sign_toast_please_read_file));
                return result;
            }
        }
        return true;
    }
}
