/*
 * Bottom dialog that shows the device's newest JPEG and PNG images as a horizontal strip of up to
 * 36 thumbnails and hands the checked ones to the chat screen. Construction sizes the items,
 * builds the views and starts a background MediaStore scan; the result replaces the shared
 * imagePaths on the main thread and the strip is rebuilt from it. show() checks the read storage
 * permission first, and onRequestPermissionsResult resumes loading or showing by request code.
 * Checking items updates selectedPictures and the send labels, tapping an image opens a preview,
 * and pre-draw listeners square the images and size the send area once.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.activity.SelectImageActivity;
import net.quanotec.app.yodoosaas.util.FileSizeUtils;
import net.quanotec.app.yodoosaas.util.ImageViewUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

/**
 * <pre>
 *     desc    : 选择图片对话框
 * </pre>
 */

public class PictureSelectDialog extends Dialog {

    /**
     * Shared by every instance; each background scan fills its own list, whose contents replace
     * this one on the main thread.
     */
    public static final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Formats totals with up to four decimals and no trailing zeros, e.g. 1.75 prints as "1.75"
     * and 2.0 as "2".
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("0.####");

    /**
     * The constructor casts its activity to ChatActivity, so any other BaseActivity fails with
     * ClassCastException.
     */
    private ChatActivity chatActivity;
    private LinearLayout containerLayout;
    private LinearLayout pictureLayout;
    private HashSet<String> pathSet = new HashSet<>();

    private View divider;
    private Button sendPictureButton;
    private Button sendResourceButton;
    private LinearLayout sendLayout;
    private List<Object> pendingItems = new ArrayList<>();
    private List<String> tempPaths = new ArrayList<>();

    /**
     * Item size and gap in pixels, computed once in setUp from the screen width.
     */
    private int itemWidth;
    private int itemHeight;
    private int spacing;

    /**
     * Paths the user checked, in check order; the send buttons iterate it and showPictures clears
     * it.
     */
    private ArrayList<String> selectedPictures = new ArrayList<>();

    /**
     * Bound to the constructing thread's looper; message 272 rebuilds the thumbnails.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 272:
                    refreshPictureViews();
                    break;
            }
            return false;
        }
    });

    public PictureSelectDialog(BaseActivity baseActivity) {
        super(baseActivity, R.style.bottom_menu);
        setUp(baseActivity);
    }

    /**
     * @param baseActivity Context
     */
    private void setUp(BaseActivity baseActivity) {
        chatActivity = ((ChatActivity) baseActivity);
        spacing = chatActivity.getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
        // Four items with five gaps fill the screen width: a 1080 px screen and 20 px spacing give
        // (1080 - 100) / 4 = 245 px wide items, and 245 * 4 / 3 = 326 px tall with integer
        // division.
        itemWidth = (chatActivity.screenWidth - spacing * 5) / 4;
        itemHeight = itemWidth * 4 / 3;
        // Views must exist before the load starts, because the load ends by rebuilding
        // pictureLayout.
        setContentView(createContentView(baseActivity));
        loadPicturesSilently();
    }

    /**
     * 创建View
     *
     * @return View
     */
    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_more_dialog, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has no case, so it only reaches the dismiss below.
                switch (view.getId()) {
                    case R.id.btn_send_picture:
                        for (String path : selectedPictures) {
                            // Each checked path is handed to the chat screen separately, in check
                            // order.
                            chatActivity.sendImage(path);
                        }
                        break;
                    case R.id.btn_send_resource_picture:
                        for (String path : selectedPictures) {
                            // Same loop, but through sendImageMessage with its flag set to true.
                            chatActivity.sendImageMessage(path, true);
                        }
                        break;
                }
                dismiss();
            }
        };
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(onClickListener);
        sendPictureButton = (Button) view.findViewById(R.id.btn_send_picture);
        sendResourceButton = (Button) view.findViewById(R.id.btn_send_resource_picture);
        sendPictureButton.setOnClickListener(onClickListener);
        sendResourceButton.setOnClickListener(onClickListener);
        pictureLayout = (LinearLayout) view.findViewById(R.id.ll_picture);
        divider = view.findViewById(R.id.line);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        sendLayout = (LinearLayout) view.findViewById(R.id.ll_send);

        // Must run after the views above are found, because it walks containerLayout's first
        // child, that child's first child and then its first child; the layout must keep that
        // nesting.
        observeFirstItemLayout();
        return view;
    }

    /**
     * 显示对话框前，先判断权限
     */
    public void onMoreClick(View view) {
        show();
    }

    @Override
    public void show() {
        // Request code 55 pairs with onRequestPermissionsResult, where a grant loads the pictures
        // and calls show() again; the dialog opens here only when the check returns true.
        if (NetworkUtil.checkPermissions(chatActivity, 55, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            showPictures();
        }
    }

    /**
     * 显示图片
     */
    public void showPictures() {
        //初始化sendLayout
        selectedPictures.clear();
        // Hiding the send area matches the cleared selection before the items are rebuilt.
        sendLayout.setVisibility(View.GONE);
        refreshPictureViews();

        // 设置从屏幕底部弹出
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // Calls the base show directly, since this class's show() would repeat the permission
        // check.
        super.show();
        // The dialog stays open either way; the toast only reports that external storage is not
        // mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            chatActivity.showToast(R.string.quanotec_lable_no_sdcard);
        } else if (imagePaths == null) {
            chatActivity.showToast(R.string.quanotec_lable_no_picture);
        }
    }

    /**
     * 用户权限处理,
     * 如果全部获取, 则直接加载加载图片
     * 如果权限缺失, 则直接显示对话框
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied permission still opens the dialog, just without new pictures; when all are
        // granted, code 50 reloads quietly and code 55 reloads and then shows the dialog.
        if (!NetworkUtil.isAllGranted(grantResults)) {
            // 没有获取到权限
            showPictures();
        } else if (requestCode == 50) {
            loadPicturesSilently();
        } else if (requestCode == 55) {
            loadPictures(true);
        }
    }

    /**
     * 加载图片(静默)
     */
    private void loadPicturesSilently() {
        loadPictures(false);
    }

    /**
     * 加载图片
     */
    private void loadPictures(final boolean showAfterLoad) {
        // Without mounted storage or the read permission no thread starts and imagePaths keeps its
        // old contents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (NetworkUtil.hasPermissions(chatActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                // The MediaStore query and file checks run off the main thread; only the finished
                // list is handed back.
                new Thread(new Runnable() {
                    public void run() {
                        Uri uri = Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = chatActivity.getContentResolver();
                        // Matches three MIME types and orders rows newest first by date added.
                        Cursor cursor = contentResolver.query(uri, null, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                                new String[]{"image/jpeg", "image/png", "image/jpg"}, Media.DATE_ADDED + " DESC");
                        final ArrayList<String> foundPaths = new ArrayList<>();
                        // A null cursor skips the loop and leaves the result empty.
                        while (cursor != null && cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            File file = new File(path);
                            // Keeps a path only once, only if the file exists and is readable, and
                            // only if FileSizeUtils reports a size of at least 1 for argument 2.
                            if (!TextUtils.isEmpty(path) && !foundPaths.contains(path) && file.exists() && file.canRead() && !(FileSizeUtils.getFileSize(path, 2) < 1)) {
                                foundPaths.add(path);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        pathSet = null;
                        // Message 272 makes the handler call refreshPictureViews on its looper
                        // thread.
                        handler.sendEmptyMessage(272);
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and refilling happen together on the main thread, so a
                                // refresh there never sees a half-filled list.
                                imagePaths.clear();
                                imagePaths.addAll(foundPaths);
                                refreshPictureViews();
                                // show() rechecks the permission, which has just passed, and then
                                // calls showPictures.
                                if (showAfterLoad) {
                                    show();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 更新图片
     */
    private synchronized void refreshPictureViews() {
        // An empty list leaves the current thumbnails and their visibility as they are.
        if (imagePaths.size() == 0) {
            return;
        }
        refreshPictures(imagePaths);
    }


    /**
     * 打开图片的预览或大图
     *
     * @param paths         文件路径
     * @param selectedPaths 已选择的图片
     * @param position      最新选则的图片
     */
    private void openPreview(ArrayList<String> paths, ArrayList<String> selectedPaths, int position) {
        // Opens SelectImageActivity with request code 4089, passing the tapped position and the
        // current selection.
        Bundle options = new Bundle();
        options.putInt("currentPosition", position);
        options.putStringArrayList("selectedPictures", selectedPaths);
        chatActivity.openActivity(SelectImageActivity.class, options, 4089);
    }


    /**
     * 刷新图片
     *
     * @param paths List<String>
     */
    private synchronized void refreshPictures(final ArrayList<String> paths) {
        // Old items are removed first, so each call rebuilds the strip from scratch.
        pictureLayout.removeAllViews();
        int imageCount = paths.size();
        // At most 36 thumbnails are built: 50 paths give 36 items, 10 give 10.
        if (imageCount > 36) {
            imageCount = 36;
        }
        // With no items, both the divider and the strip are hidden.
        if (imageCount == 0) {
            divider.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            pictureLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < imageCount; i++) {
            View imageLayout = View.inflate(chatActivity, R.layout.item_more_image, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.leftMargin = spacing;
            // Every item has a left gap and only the last adds a right gap, so n items have n + 1
            // gaps.
            if (i == imageCount - 1) {
                layoutParams.rightMargin = spacing;
            }
            imageLayout.setLayoutParams(layoutParams);
            pictureLayout.addView(imageLayout);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_image);
            final CheckedTextView checkedTextView = (CheckedTextView) imageLayout.findViewById(android.support.design.R.id.checkbox);
            checkedTextView.setChecked(false);
            final String path = paths.get(i);
            Picasso picasso = Picasso.with(chatActivity);
            // Picasso decodes the file at item size and center-crops it to fill the cell.
            picasso.load(new File(path)).resize(itemWidth, itemHeight).centerCrop().into(imageView);
            ImageViewUtil.scaleImage(imageView);
            final int position = i;

            // 设置点击大图预览
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    openPreview(paths, selectedPictures, position);
                }
            });

            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling first means isChecked reflects the new state when deciding to add
                    // or remove the path.
                    checkedTextView.toggle();
                    if (checkedTextView.isChecked()) {
                        selectedPictures.add(path);
                    } else {
                        selectedPictures.remove(path);
                    }

                    // Labels show the count and, on the second button, the summed FileSizeUtils
                    // sizes for argument 3; e.g. two files of 1.25 and 0.5 give "1.75".
                    boolean selected = selectedPictures.size() > 0;
                    if (selected) {
                        sendLayout.setVisibility(View.VISIBLE);

                        int num = selectedPictures.size();
                        sendPictureButton.setText(chatActivity.getString(R.string.btn_send_picture, num));
                        double sum = 0;
                        for (String tmpPath : selectedPictures) {
                            sum += FileSizeUtils.getFileSize(tmpPath, 3);
                        }
                        sendResourceButton.setText(chatActivity.getString(R.string.btn_send_resource_picture, num, sizeFormat.format(sum)));
                    } else {
                        // Unchecking the last item hides the send area.
                        sendLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 监听第一个图片布局,绘制前同步所有图片的尺寸
     */
    private void observeFirstItemLayout() {
        View firstItemView = ((ViewGroup) ((ViewGroup) containerLayout.getChildAt(0)).getChildAt(0)).getChildAt(0);
        ViewTreeObserver vto = firstItemView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ImageSizeListener(firstItemView));
    }

    /**
     * 监听容器布局,绘制前将sendLayout的高度设为容器高度
     */
    private void observeContainerLayout() {
        ViewTreeObserver vto = containerLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new SendHeightSyncListener());
    }

    /**
     * 发送布局高度同步监听器,只同步一次
     */
    private class SendHeightSyncListener implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Set on the first pre-draw so later passes change nothing, though the listener stays
         * registered.
         */
        private boolean laidOut = false;

        @Override
        public boolean onPreDraw() {
            if (!laidOut) {
                laidOut = true;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendLayout.getLayoutParams();
                // sendLayout's params must be RelativeLayout params, so it must sit in a
                // RelativeLayout; its height becomes the container's measured height.
                layoutParams.height = containerLayout.getMeasuredHeight();
                sendLayout.setLayoutParams(layoutParams);
            }
            return true;
        }
    }

    /**
     * 图片尺寸监听器,将所有可见项的图片设为与第一张相同宽度的正方形并重绘,只执行一次
     */
    private class ImageSizeListener implements ViewTreeObserver.OnPreDrawListener {

        private boolean laidOut = false;
        private View firstItemView;

        private ImageSizeListener(View firstItemView) {
            this.firstItemView = firstItemView;
        }

        @Override
        public boolean onPreDraw() {
            if (!laidOut) {
                laidOut = true;
                // Every visible row's image becomes a square with the first item's measured width.
                int width = firstItemView.getMeasuredWidth();
                for (int i = 0; i < containerLayout.getChildCount(); i++) {
                    View linear = containerLayout.getChildAt(i);
                    // GONE rows are skipped and keep their sizes.
                    if (linear.getVisibility() != View.GONE) {
                        // 选择图片布局的线性布局
                        View imageViewArea = ((ViewGroup) linear).getChildAt(0);
                        View imageView = ((ViewGroup) imageViewArea).getChildAt(0);
                        // Requires each row's first child to be a ViewGroup whose first child is
                        // an ImageView inside a RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = width;
                        imageView.setLayoutParams(layoutParams);
                        // 重绘
                        ImageViewUtil.scaleImage((ImageView) imageView);
                    }
                }
                // 图片尺寸同步后,再同步发送布局的高度
                observeContainerLayout();
            }
            return true;
        }
    }
}
