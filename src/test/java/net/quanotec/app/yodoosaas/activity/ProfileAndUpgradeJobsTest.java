/*
 * Robolectric tests that drive the app's profile, avatar, QR-card and forced-upgrade flows against
 * the in-process Server, which is started once for the class and stopped after all its tests, with
 * the saved login cleared after each test. Each test registers its own user and opens the my tab
 * through openMyTab, which also leaves the tab's view in the static myTab for the test body to
 * use. Activity results are delivered by hand: the test writes the photo bytes into the file
 * behind the FileProvider URI (providedFile) first, then calls receiveResult, so the app finds the
 * file already in place. The upgrade test finds its dialog screen through upgradeStarted, which
 * reads the instrumentation behind the response-code handler's context.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;


import stubs.server.Server;

/**
 * From the my tab: edit the profile, change the avatar (picked, cropped and uploaded
 * through the upload policy to the storage endpoint) and show my QR card; the forced upgrade when
 * the server answers 90000 to the update check.
 */
@RunWith(RobolectricTestRunner.class)
// The server replacement's TLS endpoint runs on the JDK's own TLS, which fails under Conscrypt.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh", shadows = ProfileAndUpgradeJobsTest.NumericAddresses.class)
public class ProfileAndUpgradeJobsTest {

    /**
     * As on a device, only address literals are numeric addresses (the host's stand-in resolves
     * any name, so the storage SDK took the endpoint "localhost" for an IP and refused it).
     */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
    public static class NumericAddresses {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) {
            if (address == null || !address.matches("[0-9.]+|[0-9A-Fa-f:.%]*:[0-9A-Fa-f:.%]*")) {
                return null;
            }
            try {
                // Only a string that matched the pattern reaches this lookup; if it still fails,
                // the method returns null, the same answer a non-numeric string gets.
                return InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                return null;
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so both tests share the server and its records; each test
        // therefore registers its own mobile number.
        JobTestSupport.startServer();
        JobTestSupport.trustStorage();
    }

    @AfterClass
    public static void stopServer() {
        // Stopping the server and removing the storage trust here keeps later test classes in the
        // same JVM from inheriting either.
        Server.stop();
        JobTestSupport.forgetStorageTrust();
    }

    @After
    public void forgetSavedLogin() {
        // Runs after every test, so the next test's log-in never finds the previous user still
        // saved.
        JobTestSupport.logOut();
    }

    /**
     * Written by openMyTab and read afterwards by the test body; being static, it holds the tab
     * from the most recent openMyTab call.
     */
    private static View myTab;

    /** Registers, logs in and shows the my tab; returns the main screen (the tab's view is in myTab). */
    private static MainActivity openMyTab(String mobile, String nickname) throws Exception {
        // The order matters: the user must exist before logIn uses the same mobile, and the main
        // screen must exist before its my tab is shown.
        JobTestSupport.registerWithCompany(mobile, nickname);
        MainActivity main = JobTestSupport.logIn(mobile);
        myTab = JobTestSupport.showMyTab(main);
        return main;
    }

    @Test
    public void editProfileChangeAvatarAndShowMyQrCard() throws Exception {
        // A number no other test in this class uses, so the server's records for this user come
        // only from this test.
        String mobile = "13540000012";
        MainActivity main = openMyTab(mobile, "钱十二");
        // 职位 shows the user's position (none set yet), not the name.
        assertFalse(((TextView) myTab.findViewById(R.id.tv_post)).getText().toString().contains("钱十二"));

        // Avatar from the my tab through the camera: the first tap asks for the permissions, which
        // the device grants; then the picker's camera choice, the camera's photo and a square crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // At this point the permissions are not held, so the tap requests them instead of opening
        // the picker.
        JobTestSupport.tap(myTab.findViewById(R.id.iv_icon));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Granting them on the application shadow makes later permission checks succeed, which is
        // why the second avatar change below opens its picker without a request.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // One result per requested name, all PERMISSION_GRANTED, so the two arrays in the result
        // intent have equal length.
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The system's permission screen answers the request as Android does, through the activity result.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
        // Lets the permission callback run on the main looper and show the picker dialog before it
        // is read.
        JobTestSupport.idle();
        Dialog tabPicker = ShadowDialog.getLatestDialog();
        assertTrue("no picker after the permissions were granted", tabPicker != null && tabPicker.isShowing());
        JobTestSupport.tap(tabPicker.findViewById(R.id.btn_camera));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its photo where the app's FileProvider URI points.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.yodoo.fkb.brcc.android.fileprovider", shot.getAuthority());
        // The shot's URI maps to a file under the mounted external storage set above; without the
        // mounted state, that directory is not available.
        File shotFile = providedFile(shot);
        try (OutputStream out = new java.io.FileOutputStream(shotFile)) {
            // A real 40 by 40 PNG, so the camera file holds a decodable image when its result is
            // delivered.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty: the app finds the photo through the EXTRA_OUTPUT file, not
        // through the result data.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult tabCrop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", tabCrop.intent.getAction());
        byte[] cameraPhoto = "camera avatar bytes".getBytes("UTF-8");
        // Plain bytes stand in for the cropped image and are later checked only by length: "camera
        // avatar bytes" is 19 bytes in UTF-8.
        Files.write(providedFile(tabCrop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), cameraPhoto);
        shadowOf(main).receiveResult(tabCrop.intent, Activity.RESULT_OK, new Intent());
        // The upload and the profile update finish off the main thread, so this polls until the
        // server's user record has a non-empty avatarSmall.
        JobTestSupport.waitUntil(() -> !JobTestSupport.record("users", "mobile", mobile).optString("avatarSmall").isEmpty());
        // The upload is found by the URL that the user record now stores, which ties the avatar to
        // the uploaded bytes.
        JSONObject taken = JobTestSupport.record("uploads", "url",
                JobTestSupport.record("users", "mobile", mobile).getString("avatarSmall"));
        // On failure, the message is the whole uploads record list, showing what the server did
        // store.
        assertNotNull(Server.records("uploads"), taken);
        assertEquals(cameraPhoto.length, taken.getInt("length"));
        // The new avatar takes a tap again: the picker opens, and is cancelled.
        JobTestSupport.waitUntil(() -> taken.getString("url").equals(UserManager.getInstance(main).getCurrentUser().getAvatarSmall()));
        JobTestSupport.tap(myTab.findViewById(R.id.iv_icon));
        JobTestSupport.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("the changed avatar opened no picker", again.isShowing());
        JobTestSupport.tap(again.findViewById(R.id.btn_cancel));

        // Taps rl_info and builds MyInfoActivity from the intent it starts.
        final MyInfoActivity info = JobTestSupport.open(main, MyInfoActivity.class, myTab.findViewById(R.id.rl_info));
        assertEquals("钱十二", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(mobile, ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());

        // Name: the edit screen returns the new one, which the server keeps.
        JobTestSupport.tap(info, R.id.ll_name);
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        // The edit screen is built from the recorded intent, and its result intent is handed back
        // to info by hand below.
        EditActivity editor = JobTestSupport.start(EditActivity.class, edit.intent);
        JobTestSupport.type(editor, R.id.et_content, "钱小二");
        JobTestSupport.tap(editor.getRightButton());
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        JobTestSupport.waitUntil(() -> "钱小二".equals(UserManager.getInstance(info).getCurrentUser().getNickname()));
        assertEquals("钱小二", JobTestSupport.record("users", "mobile", mobile).getString("nickname"));
        assertEquals("钱小二", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        // Avatar here: the permissions are held now; a gallery pick and a square crop.
        String before = JobTestSupport.record("users", "mobile", mobile).getString("avatarSmall");
        JobTestSupport.tap(info, R.id.rl_avatar);
        JobTestSupport.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        JobTestSupport.tap(picker.findViewById(R.id.btn_photo));
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // 18 bytes in UTF-8, checked against the upload's recorded length.
        byte[] photo = "avatar photo bytes".getBytes("UTF-8");
        Files.write(providedFile(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), photo);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        JobTestSupport.waitUntil(() -> !before.equals(JobTestSupport.record("users", "mobile", mobile).optString("avatarSmall")));
        JSONObject me = JobTestSupport.record("users", "mobile", mobile);
        JSONObject upload = JobTestSupport.record("uploads", "url", me.getString("avatarSmall"));
        assertNotNull(Server.records("uploads"), upload);
        // The upload policy is requested with bizCode "head", which marks it as an avatar upload.
        assertEquals("head", upload.getString("bizCode"));
        assertEquals(photo.length, upload.getInt("length"));
        // The new avatar, full size.
        JobTestSupport.waitUntil(() -> me.getString("avatarSmall").equals(UserManager.getInstance(info).getCurrentUser().getAvatarSmall()));
        ShowBigImageActivity big = JobTestSupport.open(info, ShowBigImageActivity.class, info.findViewById(R.id.ib_avatar));
        assertEquals(me.getString("avatarSmall"), big.getIntent().getStringExtra("showBigImage"));

        // My QR card: the code of "userQrcode:" and my id, full screen.
        JobTestSupport.tap(info, R.id.rl_my_qrcode);
        // waitForStart returns the intent the tap started, and the card screen is then built from
        // it.
        Intent qr = JobTestSupport.waitForStart(info);
        ShowBigImageActivity card = JobTestSupport.start(ShowBigImageActivity.class, qr);
        // The QR text is "userQrcode:" followed by the easemobId from the server's user record.
        assertEquals("userQrcode:" + me.getString("easemobId"), qr.getStringExtra("qrcode"));
        // A BitmapDrawable shows that the screen rendered the code into a bitmap, rather than
        // leaving the image empty.
        assertTrue(((ImageView) card.findViewById(R.id.iv_forword)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * The screen the 90000 handler starts. It starts it on its own context: in a fresh app this
     * test's application, here (one JVM for all job tests) the application of the test that set up
     * the app's controller, whose Robolectric instrumentation keeps the record of it.
     */
    private static Intent upgradeStarted(Activity from) throws Exception {
        // The handler's context leads to its base context's main thread, and then to that thread's
        // Instrumentation, where started activities are recorded.
        Context handlerContext = ReflectionHelpers.getField(HttpRequest.getResponseCodeHandler(), "context");
        Object thread = ReflectionHelpers.getField(((ContextWrapper) handlerContext).getBaseContext(), "mMainThread");
        Instrumentation started = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
        // A one-element array, because the lambda below cannot assign a local variable.
        final Intent[] next = new Intent[1];
        // Screens an earlier test's app started on that record are passed over.
        JobTestSupport.waitUntil(() -> (next[0] = ReflectionHelpers.callInstanceMethod(shadowOf(started), "getNextStartedActivity")) != null
                && next[0].getComponent() != null && IOSDialogActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    @Test
    public void aboutUpdateCheckOfAnOutdatedVersionForcesTheUpgrade() throws Exception {
        // A user of its own, separate from the profile test's user.
        MainActivity main = openMyTab("13540000081", "钱八一");
        AboutActivity about = JobTestSupport.open(main, AboutActivity.class, myTab.findViewById(R.id.btn_about));
        // The server now reports a version ahead of the app's, and it is published before the
        // check is tapped, so the check's answer triggers the upgrade handler.
        Server.publishVersion("99.0", true, "旧版本停用");
        JobTestSupport.tap(about, R.id.ll_update_version);
        // The dialog screen is built from the intent that the handler started.
        IOSDialogActivity upgrade = JobTestSupport.start(IOSDialogActivity.class, upgradeStarted(about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前版本过低，请更新到最新版本",
                ((TextView) dialog.findViewById(R.id.tv_ios_dialog_message)).getText().toString());
        TextView update = (TextView) dialog.findViewById(R.id.btn_ios_dialog_positive);
        assertEquals("立即更新", update.getText().toString());

        // 立即更新 logs out and closes the app's screens.
        JobTestSupport.tap(update);
        // Lets the logout and the finish calls run before the screens are checked.
        JobTestSupport.idle();
        assertTrue(about.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(upgrade.isFinishing());
    }

    /** The file behind the app's FileProvider URI (sign_file_paths.xml: "sign_img" is the external storage root). */
    private static File providedFile(Uri uri) {
        // Drops the "/sign_img/" prefix and resolves the rest under external storage; for example,
        // "/sign_img/a/b.jpg" becomes the external storage directory plus "a/b.jpg".
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/sign_img/".length()));
    }
}
