/*
 * Runs a clock-in or clock-out screen for a work site. The camera photo is stamped with the user,
 * organisation, title and location, saved locally and uploaded, and then submitted with a remark
 * as a sign record. initListener copies the launching bundle (site, coordinates, type, state,
 * address, working hours) into fields that the submit handler reads later. Each photo goes from
 * onActivityResult to uploadImage to ossUploadCallback; localPhotoPaths, uploadedImages and
 * photoContainer's children are removed by shared position, so an entry in one matches the same
 * position in the others. signCallback shows an animated stamp and closes the screen, and
 * onDestroy deletes the local photo files.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.QiNiuImgHelper;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechToTextImage;

public class SignCardActivity extends BaseActivity implements View.OnClickListener{
  protected static final String TAG = SignCardActivity.class.getSimpleName();
  /**
   * Passed unchanged as the signSource argument of every submitSignIn call.
   */
  protected static final int signSource = SignConstants.SIGN_SOURCE;

	@ViewInject(R.id.tv_sign_card_current_time) private TextView currentTimeView;
  @ViewInject(R.id.tv_sign_card_current_location)
      private TextView locationView;

  @ViewInject(R.id.iv_camera) private ImageView cameraView;
  @ViewInject(R.id.iv_speech) private SpeechToTextImage speechView;
  @ViewInject(R.id.bt_sign_card_submit) private Button submitButton;
  @ViewInject(R.id.ll_tack_photo) private LinearLayout photoContainer;
  @ViewInject(R.id.tv_add_remark) private EditText remarkEdit;
  @ViewInject(R.id.iv_sign_stamp) private ImageView stampView;
  @ViewInject(R.id.v_line_change) private View lineChangeView;


  /**
   * One entry per successful upload, appended by ossUploadCallback; submit sends this list as the
   * pictures.
   */
  private List<QiNiuImgHelper> uploadedImages;
  private ProgressDialog submitDialog;
  private ProgressDialog uploadDialog;

	private ArrayList<String> photoList = new ArrayList<String>();
	/**
	 * Appended in onActivityResult before the upload starts, trimmed from the end when an upload
	 * fails, and cleared with its files deleted by deleteLocalPhotos.
	 */
	private ArrayList<String> localPhotoPaths; //should be always sync with uploadedImages

	private WorkLocationAndTime site;
  private Double latitude;
  private Double longitude;
  private int type;

  private int signState;
  private User user;
  private String userNickname;
  private String orgName;
  private String gotoWorkTime;
  private String afterWorkTime;
  /**
   * Set in onDestroy; upload callbacks check it before dismissing uploadDialog.
   */
  private boolean destroyed;

  /**
   * Holds a single path, the one whose upload was started most recently; upload callbacks consume
   * it and reset it to null.
   */
  private String pendingPhotoPath = null;
  private String signImagePath = null; //相机照片的路径
  private Bitmap stampBitmap;
  private String address;
  private String locationLabel;

  /**
   * The camera is requested as soon as the layout is set, so the screen opens straight into
   * capture.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_card);
    takePhoto();
  }

	@Override public void initData(Bundle savedInstanceState) {
    // SIGN_IN_TYPE selects the card-sign title; any other value selects the sign-out title.
    type = getIntentBundle().getInt("type");
    setTitle(type==SignConstants.SIGN_IN_TYPE?
            R.string.sign_title_card_sign
           :R.string.sign_lable_sign_out);
    setBackTitleRes(R.string.sign_btn_back);
	}

	@Override public void initListener(Bundle savedInstanceState) {
    enableGps();
    user = UserManager.getInstance(this).getCurrentUser();
    userNickname = user.getNickname();
    orgName = user.getOrgName();
    // Both lists are created here, so taking a photo or submitting relies on this having run
    // first.
    localPhotoPaths = new ArrayList<String>();
    uploadedImages = new ArrayList<QiNiuImgHelper>();

    Bundle intentBundle = getIntentBundle();
    site = intentBundle.getParcelable("site");
    currentTimeView.setText(SignUtils.getCurrentHourMinute());
    latitude = intentBundle.getDouble("latitude",0);
    // A missing longitude defaults to 0.
    longitude = intentBundle.getDouble("longitude",0);
    type = intentBundle.getInt("type");
    signState = intentBundle.getInt("signState");
    address = intentBundle.getString("address");
    // locationLabel is only used in the photo watermark: it uses the passed address when present,
    // otherwise the site's address; the on-screen location always shows the site's address.
    if(address != null){
      locationLabel = getString(R.string.label_arrdess_local,address);
    }else{
      locationLabel = getString(R.string.label_arrdess_local,site.getAddress());
    }
    locationView.setText(site.getAddress());
    gotoWorkTime = intentBundle.getString("gotoWorkTime");
    afterWorkTime = intentBundle.getString("afterWorkTime");

	}

	@Override public void initEvents(Bundle savedInstanceState) {
    speechView.setEditText(remarkEdit);
    speechView.setIzBaseActivity(this);

    cameraView.setOnClickListener(new View.OnClickListener(){
        @Override public void onClick(View view) {
          // The check runs before adding, so sizes 0 to 3 still allow a capture: at most four
          // photos, and the toast appears from the fifth attempt.
          if(localPhotoPaths.size() > 3) {
          showToast(R.string.fkb_sign_in_photoNumberlimit);
          } else {
            takePhoto();
          }
        }
    });

    submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          //判断当前时间是否在规定的打卡时间内
            if(!SignUtils.isNowBetween(gotoWorkTime,afterWorkTime)){
              showToast(R.string.sign_toast_sign_time_error);
              finish();
              return;
            }

          // All three must be non-empty, so a photo whose upload has not yet succeeded leaves
          // uploadedImages empty and gives the must-have-photo toast.
          if(localPhotoPaths.size() > 0 && uploadedImages.size() > 0 && photoContainer.getChildCount() > 0){
            submitDialog = new ProgressDialog(SignCardActivity.this);
            submitDialog.setMessage(getString(R.string.fkb_sign_in_processing));
            submitDialog.setIndeterminate(true);
            submitDialog.setCancelable(false);
            // Not cancelable; only signCallback dismisses it.
            submitDialog.show();
            //signtype对应工作时间
            String signLocation = SignUtils.buildWorkTimeRange(site);

            //若 address 为空，则默认为考勤地址
            if(address == null){
              // The fallback is written back to the field, so later submits from this screen reuse
              // the site address.
              address = site.getAddress();
            }

            // Coordinates are sent as strings, so a bundle without latitude and longitude yields
            // "0.0" for each.
            AttendanceApi.getInstance(self)
            .submitSignIn("signin/createSignin",
                address, //address
                String.valueOf(longitude),//longitude
                String.valueOf(latitude), //latitude
                new ArrayList<Map<String, Integer>>(),
                type,  //type
                remarkEdit.getText().toString(), //content
                uploadedImages,//pictures
                signSource,    //signSource
                signState,     //signState
                signLocation,
                site.getId(),
                signCallback
            );

          }else{
            showToast(R.string.sign_toast_must_have_photo);
          }
        }
    });
	}

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed capture changes nothing.
    if(resultCode != Activity.RESULT_OK) return;
    Bitmap bitmap = null;
    // Cleared so a stamp left from an earlier capture cannot pass the bitmap check below.
    stampBitmap = null;
    switch (requestCode) {
      // Request code 0 is the one takePhoto uses.
      case 0:
        // Non-null data means the camera returned a bitmap in the "data" extra; with EXTRA_OUTPUT
        // set, the photo is read from the temp file instead.
        if (data != null) {
          if (data.hasExtra("data")) {
            bitmap = (Bitmap) data.getParcelableExtra("data");
            stampBitmap = SignUtils.drawWatermark(self,bitmap,userNickname,
                orgName,
                getString(R.string.sign_title_card_sign),
                locationLabel);
          }
        } else {
          // Same file that takePhoto passes to the camera as EXTRA_OUTPUT.
          File sdcardTempFile = new File(Environment.getExternalStorageDirectory(),"/_signImg.jpg");
          signImagePath = sdcardTempFile.getAbsolutePath();
          if(sdcardTempFile != null && sdcardTempFile.exists()){
            try {
              bitmap = SignUtils.decodeSampledBitmap(sdcardTempFile.getAbsolutePath());

              stampBitmap = SignUtils.drawWatermark(self,bitmap,userNickname,
                  orgName,
                  getString(R.string.sign_title_card_sign),
                  locationLabel
              );
            }catch (Exception e){
              e.printStackTrace();
            }
            finally {
              // Deleted whether decoding and stamping succeed or throw, so the next capture starts
              // without this file.
              sdcardTempFile.delete();
            }
          }else{
            // No temp file: storage permission is requested, and if the request reports false the
            // user is told and nothing is added.
            if(!NetworkUtil.requestPermission(this,
                4095,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            {
              showToast(R.string.toast_no_sdcard_no_rights);
              return;
            }
          }
        }
        // This branch runs only with a bitmap and a stampBitmap from this capture, and only when
        // the permission request reports true.
        if(bitmap != null && stampBitmap != null
            && NetworkUtil.requestPermission(this,
            4095,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
        {
          //生成本地路径
          String path = SignUtils.buildUniqueFileName() + ".jpg";
          // Saved at the root of external storage under a unique name ending in .jpg.
          String filePath = Environment.getExternalStorageDirectory() + "/" + path;
          try {
            //save bitmap to sdcard and add to localPhotoPaths
            SignUtils.saveBitmapAsJpeg(stampBitmap, filePath);
            // Set before the upload starts so the success callback can attach this path to the
            // uploaded image.
            pendingPhotoPath = filePath;
            localPhotoPaths.add(pendingPhotoPath);
            // A null bitmap makes uploadImage send the saved file by its path.
            uploadImage(pendingPhotoPath, null, path);
          }catch (Exception e){
            //if saving the image to sdcard fails, fall back to the camera photo path;
            //uploadImage() uploads the composed bitmap only when that path is empty.
            logError(getString(R.string.sign_lable_sign_save_fail));
            pendingPhotoPath = signImagePath; //重新返回本地相机照片
            localPhotoPaths.add(pendingPhotoPath);
            uploadImage(pendingPhotoPath, stampBitmap, path);
          }

          //将图片添加到页面显示
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SignUtils.dpToPx(this,50), SignUtils.dpToPx(this,50));

          // The new path was already added, so this is true for every thumbnail and each gets a
          // 10dp left margin.
          if(localPhotoPaths.size() > 0){
            layoutParams.leftMargin = SignUtils.dpToPx(this,10);
          }
          lineChangeView.setPadding(SignUtils.dpToPx(self,10), 0, 0, 0);
          ImageView imageView = new ImageView(this);
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          // The thumbnail shows the captured bitmap, while the stamped copy is what gets saved and
          // uploaded.
          imageView.setImageBitmap(bitmap);
          photoContainer.addView(imageView, layoutParams);
          // Clicks go to this activity's onClick, which opens the preview.
          imageView.setOnClickListener(this);
          photoContainer.setVisibility(View.VISIBLE);
        }
        else{
          // Also reached when the capture produced no bitmap, for example when decoding threw
          // above.
          showToast(R.string.toast_no_sdcard_no_rights);
          return;
        }
        break;
      default:
        break;
    }
    // Reached for other request codes and after a photo was added; it updates the visibility of
    // the photo row and the divider.
    SignUtils.showViewIfHasChildren(photoContainer,lineChangeView,getApplicationContext());
  }

  /**
   * Callback that uploadImage passes for both file and byte uploads; both paths post their work to
   * the UI thread before touching lists and views.
   */
  private HttpRequest.ResponseCallback<PostFile> ossUploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
    @Override
    public void onSuccess(final PostFile result) {
      logError("oss url ==" + result.getUrl());

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          QiNiuImgHelper newQnImgHelper = new QiNiuImgHelper(result.getUrl());
          // Keeps the etag with the URL in the entry that will be submitted.
          newQnImgHelper.setEtag(result.getEtag());

          // With no pending path, the entry gets no path, so onImagesSelected cannot match it to a
          // local photo.
          if(pendingPhotoPath != null) {
            newQnImgHelper.setPath(pendingPhotoPath);
            pendingPhotoPath = null;
          }
          uploadedImages.add(newQnImgHelper);
          // After onDestroy the dialog is no longer dismissed.
          if(!destroyed)uploadDialog.dismiss();
        }
      });
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
      // Posting through a view runs the rollback on the UI thread.
      photoContainer.post(new Runnable() {
        @Override
        public void run() {
          if(!destroyed)uploadDialog.dismiss();
          if(pendingPhotoPath != null) {
            // The failed photo is taken to be the last one added: its path, file and thumbnail are
            // each removed from the end.
            localPhotoPaths.remove(localPhotoPaths.size() - 1);
            new File(pendingPhotoPath).delete();
            pendingPhotoPath = null;
            int last = photoContainer.getChildCount() - 1;
            if(last >= 0) photoContainer.removeViewAt(last);
            SignUtils.showViewIfHasChildren(photoContainer,lineChangeView,getApplicationContext());
          }
          showToast(R.string.sign_img_upload_fail);
        }
      });
    }
  };

  /**
   * Upload callback that works directly in the calling thread; on failure it removes the last
   * thumbnail and hides the row when no uploads remain.
   */
  private HttpRequest.ResponseCallback<PostFile> photoUploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
    @Override
    public void onSuccess(final PostFile result) {
              QiNiuImgHelper newQnImgHelper = new QiNiuImgHelper(result.getUrl());
              if(pendingPhotoPath != null) {
                newQnImgHelper.setPath(pendingPhotoPath);
                pendingPhotoPath = null;
              }
              uploadedImages.add(newQnImgHelper);
              if(!destroyed)uploadDialog.dismiss();
  }

    @Override public void onFailure(int errCode, String errMsg) {
              if(!destroyed)uploadDialog.dismiss();
              ImageView view = (ImageView) photoContainer.getChildAt(photoContainer.getChildCount()-1);
              if (view != null) photoContainer.removeView(view);
              photoContainer.setVisibility(((uploadedImages==null || uploadedImages.size()==0))?View.GONE:View.VISIBLE);
              showToast(R.string.sign_img_upload_fail);
    }
  };
  /**
   * Deletes every local photo file that still exists and empties the list; uploadedImages and the
   * thumbnails are left as they are.
   */
  void deleteLocalPhotos() {
    if(localPhotoPaths.size() > 0) {
      for(String item : localPhotoPaths) {
        File file = new File(item);
        if(file.exists())
          file.delete();
      }
      localPhotoPaths.clear();
    }
  }

  @Override
  public void onImagesSelected(ArrayList<String> imageList) {
    // An empty selection clears every photo, thumbnail and uploaded entry.
    if(imageList != null && imageList.size() == 0) {
      photoContainer.removeAllViews();
      deleteLocalPhotos();
      photoContainer.setVisibility(View.GONE);
      uploadedImages.clear();
    } else {
      // The map starts with all local paths; removing those still in imageList leaves exactly the
      // deselected ones. For example, local [a,b,c] and selection [a,c] leave {b}.
      Map<String, String> changes = new HashMap<>();
      for(int i=0; i<localPhotoPaths.size(); i++) {
        changes.put(localPhotoPaths.get(i), localPhotoPaths.get(i));
      }
      for(int i=0; i<imageList.size(); i++) {
        if(changes.get(imageList.get(i)) != null) {
          changes.remove(imageList.get(i));
        }
      }
      // Walks backwards so removing position i does not shift the positions still to be checked;
      // for {b}, i=1 removes the second thumbnail, upload entry and path.
      for(int i=uploadedImages.size()-1; i>=0; i--) {
        if(changes.get(uploadedImages.get(i).getPath()) != null) {
          ImageView imageView = (ImageView) photoContainer.getChildAt(i);
          if(imageView != null)
            photoContainer.removeView(imageView);
          uploadedImages.remove(i);
          localPhotoPaths.remove(i);
        }
      }
    }
  }


  @Override public void onClick(View view) {
    // Each thumbnail is tagged with its current index on every click, so indexes stay right after
    // earlier removals.
    if(photoContainer.getChildCount() > 0) {
      for(int i=0; i<photoContainer.getChildCount(); i++) {
        photoContainer.getChildAt(i).setTag(i);
      }
    }
    int index = (Integer) view.getTag();
    String imageUrls[] = new String[localPhotoPaths.size()];
    // Opens the preview over all local photo paths, starting at the clicked one.
    previewPhotos(localPhotoPaths.toArray(imageUrls), index, true);
  }

  /**
   * Opens the camera with its output set to the shared temp file, or requests camera permission
   * under code 4095 and shows a toast if that request reports false.
   */
  private void takePhoto() {
    //检查拍照权限
    boolean hasPermission =
        (PackageManager.PERMISSION_GRANTED ==
            getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName())
        );
    if (hasPermission) {
      //启动相机拍照
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (checkStoragePermission()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          if (checkStoragePermission()) {
            final File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", sdcardTempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 0);
          }

        } else {
          intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/_signImg.jpg")));
          startActivityForResult(intent, 0);
        }
      }
    } else {
      if(!NetworkUtil.requestPermission(this, 4095/*takePhoto*/, new String[]{Manifest.permission.CAMERA})) {
        showToast(getString(R.string.sign_toast_please_start_pic));
      }
    }
  }

	/**
	 * Shows the upload dialog first; an empty nickname dismisses it and returns with no upload, so
	 * no callback runs.
	 */
	private void uploadImage(final String path, final Bitmap bitmap, final String fileName) {
    uploadDialog = new ProgressDialog(this);
    uploadDialog.setMessage(getString(R.string.fkb_sign_in_UPLOADIMAGE));
    uploadDialog.setIndeterminate(true);
    uploadDialog.setCancelable(false);
    uploadDialog.show();
    String nickName = user.getNickname();
    if(nickName==null || nickName.length()==0) {
      uploadDialog.dismiss();
      return;
    }
    YodooApi uploader = YodooApi.getInstance(this);
    // A non-empty path uploads that file; otherwise the bitmap is sent as PNG bytes under
    // fileName; with neither, the dialog stays open.
    if(!TextUtils.isEmpty(path))
      uploader.uploadFile(path, 10 /*SignCards*/, "sign", ossUploadCallback);
    else if(bitmap != null)
      uploader.uploadBytes(SignUtils.bitmapToPngBytes(bitmap), fileName, "sign", ossUploadCallback);
  }

  /**
   * When GPS is off, sends a broadcast aimed at the system settings widget provider; a cancelled
   * PendingIntent shows a failure toast.
   */
  private void enableGps() {
    if (!SignUtils.isGpsEnabled((SignCardActivity.this))) {
      Intent intent = new Intent();
      intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
      intent.addCategory("android.intent.category.ALTERNATIVE");
      intent.setData(Uri.parse("custom:3"));
      try {
        PendingIntent.getBroadcast(SignCardActivity.this, 0, intent, 0).send();
      } catch (CanceledException e) {
        e.printStackTrace();
        showToast(R.string.fkb_sign_in_OPEN_GPS_FAIL);
      }
    }
  }

  // 检查存储卡写权限
  public boolean checkStoragePermission() {
    // Returns true when storage permission is already granted or the request under code 62 reports
    // true; otherwise it shows a toast and returns false.
    boolean hasPermission = (PackageManager.PERMISSION_GRANTED ==
        getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()));
    if (!hasPermission
        && !NetworkUtil.requestPermission(this, /**requestCode:*/62, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
      showToast(getString(R.string.sign_toast_please_read_file));
      return false;
    }
    return true;
  }

  private HttpRequest.ResponseCallback<String> signCallback = new HttpRequest.ResponseCallback<String>() {
    @Override public void onSuccess(String result) {
      // A reply equal to this resource text is treated as the sign-count limit: the dialog closes,
      // a toast appears, and the screen stays open.
      if(result.equals(getString(R.string.sign_lable_sign_counts_tips))){
        submitDialog.dismiss();
        showToast(getResources().getString(R.string.sign_toast_most_sign_time_fail));
      }else{
        submitDialog.dismiss();
          Bitmap stampedBitmap = SignUtils.createStampedBitmap(SignCardActivity.this,userNickname.equals("")?"":userNickname);
          stampView.setImageBitmap(stampedBitmap);
          stampView.setVisibility(View.VISIBLE);

          // Stamp animation: scale from 1.2 to 1.0 and alpha from 0.5 to 1.0, both over 1000 ms;
          // the screen closes 2000 ms later.
          AnimationSet set = new AnimationSet(true);
          AlphaAnimation alpha= new AlphaAnimation(0.5f,1.0f);
          alpha.setDuration(1000);
          ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
          scale.setDuration(1000);
          set.addAnimation(scale);
          set.addAnimation(alpha);
          stampView.startAnimation(set);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              finish();
            }
          }, 2000 /*2 seconds*/);
      }
    }

    // On failure the screen stays open, so the user can submit again with the same photos.
    @Override public void onFailure(int errCode, String errMsg) {
      submitDialog.dismiss();
      showToast(getResources().getString(R.string.sign_toast_sign_fail));
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set before cleanup so that late upload callbacks skip dismissing their dialog. deleteLocalPhotos
    // then removes the local photo files.
    destroyed = true;
    deleteLocalPhotos();
  }

}
