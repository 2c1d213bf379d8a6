/*
 * Bottom menu that takes a photo with the camera or picks one from the gallery, passes it through
 * the system crop activity, and hands the cropped file's path to SaveListener. Every activity is
 * started through the host with request codes 1111 (camera), 2222 (album) and 3333 (crop), and
 * permissions use code 50. So the host must forward its results to onActivityResult and
 * onPermissionResult. onClick creates a fresh imageFile for each pick. The camera writes into it,
 * the crop reuses it as output, and deleteImageFile removes it when asked.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

public class PhotoPickDialog extends Dialog implements View.OnClickListener {

	private SaveListener saveListener;
	private View contentLayout;
	private QuanotecBaseActivity activity;
	private PhotoPickListener pickListener;
	private File imageFile;
	private Toast toast;

	public interface SaveListener {
		void onSave(String path);
	}

	public interface PhotoPickListener {
		void onPickStarted();

		void onCropStarted();

		void onPickFailed();
	}

	public PhotoPickDialog(QuanotecBaseActivity activity) {
		super(activity, R.style.bottom_menu);
		this.activity = activity;
		final View view = View.inflate(activity, R.layout.view_pop_icon, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		contentLayout = view.findViewById(R.id.ll_content);
		Button cameraButton = (Button) view.findViewById(R.id.btn_camera);
		cameraButton.setOnClickListener(this);
		Button photoButton = (Button) view.findViewById(R.id.btn_photo);
		photoButton.setOnClickListener(this);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		try {
			// A result other than RESULT_OK, such as a cancelled camera or crop, only calls
			// onPickFailed and shows no toast, unlike the other failure paths below.
			if (resultCode != Activity.RESULT_OK) {
				if (pickListener != null) {
					pickListener.onPickFailed();
				}
				return;
			}
			Uri uri;
			switch (requestCode) {
			case 2222: // album
				if (result != null) {
					uri = result.getData();
					cropImage(uri);
				} else {
					if (pickListener != null) {
						pickListener.onPickFailed();
					}
					showToastRes(R.string.toast_no_sdcard);
				}
				break;

			case 1111: // camera
				// imageFile is set only in onClick, so it is null if no pick was started from this
				// instance, and missing if the camera wrote nothing.
				if (imageFile == null || !imageFile.exists()) {
					if (pickListener != null) {
						pickListener.onPickFailed();
					}
					showToastRes(R.string.toast_no_sdcard);
					break;
				}
				NetworkUtil.processCapturedImage(imageFile.getAbsolutePath());
				uri = getFileUri(imageFile);
				cropImage(uri);
				break;

			case 3333: // crop

				if (result != null) {
					handleCropResult(result);
				} else {
					if (pickListener != null) {
						pickListener.onPickFailed();
					}
					showToastRes(R.string.toast_no_sdcard);
				}
				break;
			}
		} catch (Exception e) {
			if (pickListener != null) {
				pickListener.onPickFailed();
			}
			showToastRes(R.string.toast_no_sdcard);
			e.printStackTrace();

		}
	}

	public void setSaveListener(SaveListener saveListener) {
		this.saveListener = saveListener;
	}

	public void setPickListener(PhotoPickListener pickListener) {
		this.pickListener = pickListener;
	}

	/** 裁剪图片 */
	private void cropImage(Uri uri) {
		// Asks for a square 80x80 JPEG written into imageFile, the file created in onClick for
		// either source. ClipData and the grant flags pass read/write access on that URI to the
		// crop app. If no activity handles the action, startActivityForResult throws and the catch
		// reports a failed pick.
		try {
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);// 头像识别
			intent.putExtra("scale", true);
			Uri outputUri = getFileUri(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.setClipData(ClipData.newRawUri("", outputUri));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, 3333);
			if (pickListener != null) {
				pickListener.onCropStarted();
			}
		} catch (Exception e) {
			if (pickListener != null) {
				pickListener.onPickFailed();
			}
			showToastRes(R.string.toast_no_sdcard);
			e.printStackTrace();

		}
	}

	private Uri getFileUri(File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/** 删除缓存图片 */
	public void deleteImageFile() {
		try {
			// Does nothing when no pick has created a file yet or it is already gone.
			if (imageFile != null && imageFile.exists()) {
				imageFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 处理截取图片结果 */
	private void handleCropResult(Intent data) {
		if (pickListener != null) {
			pickListener.onPickFailed();
		}
		try {
			// The reported path is imageFile's, the crop output target, not anything read from
			// data, which only decides whether onSave runs.
			if (data != null) {
				if (saveListener != null) {
					saveListener.onSave(imageFile.getAbsolutePath());
				}
			} else {
				showToastRes(R.string.toast_no_sdcard);
			}
		} catch (Exception e) {
			showToastRes(R.string.toast_no_sdcard);
			e.printStackTrace();

		}
	}

	@Override
	public void onClick(View v) {

		// Each button, cancel included, passes this check and gets a new imageFile named from the
		// current time with a .png extension. Cancel matches no case and goes straight to
		// onPickStarted and dismiss.
		if (!PhoneUtils.hasSdcard()) {
			showToastRes(R.string.toast_no_sdcard);
			return;
		}
		try {
			String packageName = activity.getPackageName();
			long time = System.currentTimeMillis();
			String cameraName = packageName + "_" + time + ".jpg";
			imageFile = new File(PhoneUtils.getImageDir(), System.currentTimeMillis()
					+ ".png");
			switch (v.getId()) {
			case R.id.btn_photo:
				if (!PhoneUtils.hasSdcard()) {
					showToastRes(R.string.toast_no_sdcard);
					return;
				}
				final Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				activity.startActivityForResult(intent, 2222);
				break;
			case R.id.btn_camera:
				final Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri uri;
				// From API 24 on, the camera gets a content URI of the manifest's FileProvider (as
				// SignCardActivity does); older versions pass the file URI.
				if (Build.VERSION.SDK_INT >= 24) {
					uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
					cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(imageFile);
				}
				// The camera writes the full image into imageFile, which the 1111 branch of
				// onActivityResult then checks for.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(cameraIntent, 1111);
				break;
			}
			if (pickListener != null) {
				pickListener.onPickStarted();
			}
			dismiss();
		} catch (Exception e) {
			showToastRes(R.string.toast_no_sdcard);
			e.printStackTrace();

		}
	}

	/** 弹出信息 */
	@SuppressLint("NewApi")
	protected void showToast(String message) {
		if (message == null || message.isEmpty()) {
			return;
		}
		// Cancelling the previous toast lets a new message replace it instead of queuing behind
		// it.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToastRes(int res) {
		showToast(activity.getString(res));
	}

	// 权限请求
	@Override
	public void show() {
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA };
		// super.show runs here only when checkPermissions returns true; otherwise it can run later
		// from onPermissionResult.
		if (!NetworkUtil.checkPermissions(activity, 50, permissions)) {
			return ;
		}
		super.show();
	}

	public void onPermissionResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Other request codes belong to the host. On success super.show is called directly, so the
		// check in show is not repeated.
		if (requestCode != 50) {
			return;
		}
		if (!NetworkUtil.isAllGranted(grantResults)) {
			activity.showToast(R.string.toast_not_permission);
		} else {
			super.show();
		}
	}
}
