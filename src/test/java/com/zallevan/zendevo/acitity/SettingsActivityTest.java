/*
 * Exercises the settings screen and the screens it opens: nickname, gender, bound phone, avatar
 * cropping and upload, cache clearing, logging out, and a stale sign-in token. Robolectric does
 * not pass results between activities. Each flow therefore starts the next screen with next, keeps
 * the intent that started it, and later hands the finished screen's result back to the opener with
 * receiveResult. Checks then look at the opener's labels, the test server's store, and the user
 * info kept in local preferences. The Gallery provider is registered under the media store
 * authority so the image picker resolves to a file on disk.
 */
package com.zallevan.zendevo.acitity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.ShopTestBase;
import com.zallevan.zendevo.model.CheckLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import zendevo.zallevan.com.data.bean.UserInfo;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.widget.view.ClipImageLayout;

import static com.zallevan.zendevo.acitity.LoginRegisterActivityTest.click;
import static com.zallevan.zendevo.acitity.LoginRegisterActivityTest.type;
import static com.zallevan.zendevo.acitity.LoginRegisterActivityTest.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends ShopTestBase {

    /** The settings screen as the Me tab's settings icon opens it. */
    static SettingsActivity open() {
        // No extras are passed, so tests sign in first to give the screen a user to show.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen this one started, created from that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type, Intent[] intent) {
        // Takes the intent off the shadow's queue of started activities and stores it in the
        // caller's one-slot array. The caller needs that same intent later to deliver the result.
        intent[0] = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup runs the new screen through create, start and resume.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    @Test
    public void changeNicknameAndGender() throws Exception {
        signIn("1");
        SettingsActivity settings = open();
        assertEquals("小明", text(settings, R.id.tv_avatar_value));
        assertEquals("男", text(settings, R.id.tv_sex_value));

        click(settings, R.id.rl_name);
        Intent[] started = new Intent[1];
        ChangeUsernameActivity name = next(settings, ChangeUsernameActivity.class, started);
        assertEquals("小明", ((EditText) name.findViewById(R.id.et_username)).getText().toString());
        type(name, R.id.et_username, "大明");
        click(name, R.id.tv_sure);
        waitFor(name::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The name screen's result code is fed back by hand. The settings screen refreshes its
        // label only after this, which the next wait checks.
        shadowOf(settings).receiveResult(started[0], shadowOf(name).getResultCode(), null);
        waitFor(() -> "大明".equals(text(settings, R.id.tv_avatar_value)));
        assertEquals("大明", server.store.userById("1").optString("nickname"));

        click(settings, R.id.rl_sex);
        // Item 0 of the gender dialog is the female choice. It is stored as gender "0" both on the
        // server and in the local user info.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "女".equals(text(settings, R.id.tv_sex_value)));
        assertEquals("0", server.store.userById("1").optString("gender"));
        assertEquals("0", ToolUtils.getUserInfo(new ZendevoPreferences()).gender);
    }

    @Test
    public void genderPickedForAProfileWithoutOne() throws Exception {
        JSONObject user = signIn("1");
        // Gender is removed from the signed-in user, and the user is saved back to preferences.
        // The screen therefore opens with the not-chosen label.
        user.remove("gender");
        new ZendevoPreferences().setUserInfo(user.toString());
        SettingsActivity settings = open();
        assertEquals("未选择", text(settings, R.id.tv_sex_value));

        click(settings, R.id.rl_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "女".equals(text(settings, R.id.tv_sex_value)));
        assertEquals("0", server.store.userById("1").optString("gender"));
    }

    @Test
    public void changeBoundPhone() throws Exception {
        signIn("1");
        SettingsActivity settings = open();
        click(settings, R.id.rl_bind_phone);
        Intent[] started = new Intent[1];
        ChangeBindPhoneActivity bind = next(settings, ChangeBindPhoneActivity.class, started);
        // The bind screen shows the current number in full, while the settings row masks it.
        assertEquals("13800000001", text(bind, R.id.tv_phone_number));
        click(bind, R.id.tv_go_bind_new_phone);
        // The password has to be verified before the new-number fields are used.
        type(bind, R.id.et_password, "abc123");
        click(bind, R.id.tv_next);
        waitToast("验证成功");

        type(bind, R.id.et_new_phone, "13700000007");
        click(bind, R.id.tv_get_code);
        waitToast("发送成功");
        // The code is read straight from the server store, where it is kept under "bind:" plus the
        // number, so no message has to be received.
        type(bind, R.id.et_code, server.store.smsCodes.get("bind:13700000007"));
        click(bind, R.id.tv_bind);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700000007", server.store.userById("1").optString("telphone"));

        shadowOf(settings).receiveResult(started[0], shadowOf(bind).getResultCode(), null);
        // The settings row masks the middle of the number: 13700000007 keeps its first three and
        // last four digits, giving 137****0007.
        waitFor(() -> "137****0007".equals(text(settings, R.id.tv_phone_number_value)));
    }

    /** The gallery: answers the picked image's file path, as the media provider does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. The test sets the path before
         * any query runs.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always one row with only the DATA column, holding path whatever uri, projection or
            // selection is given. Any picked image id therefore resolves to the same file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void changeAvatar() throws Exception {
        signIn("1");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // An all-black 600x400 JPEG on disk gives the crop screen a real image to decode.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getAbsolutePath();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under the media store authority routes the content resolver's queries for
        // the picked uri to Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(info);

        SettingsActivity settings = open();
        click(settings, R.id.rl_change_avatar);
        Intent[] toChoose = new Intent[1];
        ChooseImageActivity choose = next(settings, ChooseImageActivity.class, toChoose);
        Intent pick = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker reply carries a media store uri with id 7. Gallery ignores the id, so it
        // resolves to the photo written above.
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        Intent[] toCut = new Intent[1];
        CutImgActivity cut = next(choose, CutImgActivity.class, toCut);
        // The crop layout is added to rl_root after start, so the test waits for it before
        // reaching in by child index.
        waitFor(() -> ((android.view.ViewGroup) cut.findViewById(R.id.rl_root)).getChildCount() > 0);
        // Turning the picture shows the turned one alone under the crop mask.
        android.view.ViewGroup root = cut.findViewById(R.id.rl_root);
        ClipImageLayout clip = (ClipImageLayout) root.getChildAt(0);
        waitFor(() -> clip.getmBitmap() != null);
        Bitmap shown = clip.getmBitmap();
        // The third child of rl_root is the turning control. Its click replaces the bitmap, and
        // the wait checks this by reference.
        root.getChildAt(2).performClick();
        waitFor(() -> clip.getmBitmap() != shown);
        assertEquals(2, clip.getChildCount());
        // Confirming the crop finishes the crop screen at once, so its result is ready to hand
        // back.
        click(cut, R.id.tv_right_btn);
        assertTrue(cut.isFinishing());
        // Results travel back in two hops: crop to chooser, then chooser to settings. The settings
        // screen then uploads the cropped file.
        shadowOf(choose).receiveResult(toCut[0], shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        assertTrue(choose.isFinishing());
        shadowOf(settings).receiveResult(toChoose[0], shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        waitToast("头像设置成功");
        String avatar = server.store.userById("1").optString("avatar");
        // The uploaded file is served under the server's uploads path, and the same URL is written
        // to the local user info.
        assertTrue(avatar.startsWith(server.baseUrl() + "uploads/"));
        assertEquals(avatar, ToolUtils.getUserInfo(new ZendevoPreferences()).avatar);
        File cropped = new File(shadowOf(choose).getResultIntent().getStringExtra("cut_result_pic_path"));
        try (InputStream in = new URL(avatar).openStream()) {
            // Fetching the avatar URL must return, byte for byte, the file the chooser reported as
            // cut_result_pic_path.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cropThatCannotBeWrittenIsNotReturned() throws Exception {
        signIn("1");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        SettingsActivity settings = open();
        click(settings, R.id.rl_change_avatar);
        // Skips the chooser. The extras of the intent that settings started are copied and the
        // local path is added, which is the input the crop screen needs.
        Intent toCut = new Intent().putExtras(shadowOf(settings).getNextStartedActivity())
                .putExtra(ChooseImageActivity.LOCAL_PATH, photo.getAbsolutePath());
        CutImgActivity cut = Robolectric.buildActivity(CutImgActivity.class, toCut).setup().get();
        waitFor(() -> ((android.view.ViewGroup) cut.findViewById(R.id.rl_root)).getChildCount() > 0);
        // a folder stands where the JPEG goes, so writing it fails
        assertTrue(new File(cut.getFilrPath()).mkdirs());
        click(cut, R.id.tv_right_btn);

        assertTrue(cut.isFinishing());
        // A failed write returns the chooser's cancel code instead of a path.
        assertEquals(ChooseImageActivity.ACTIVITY_RESULT_CANCEL, shadowOf(cut).getResultCode());
    }

    @Test
    public void clearCache() throws Exception {
        signIn("1");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/1.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes 2048 zero bytes under the cache's img folder. 2048 / 1024 is shown as 2.00KB.
            out.write(new byte[2048]);
        }
        SettingsActivity settings = open();
        assertEquals("2.00KB", text(settings, R.id.tv_catch_size));

        click(settings, R.id.rl_clear_cache);
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(settings, R.id.tv_catch_size));
        assertFalse(cached.exists());
    }

    @Test
    public void logOutStoresGuestToken() throws Exception {
        signIn("1");
        SettingsActivity settings = open();
        click(settings, R.id.tv_quit);

        waitFor(settings::isFinishing);
        assertEquals(LoginRegisterActivity.QUIT_SUCCESS, shadowOf(settings).getResultCode());
        String token = new ZendevoPreferences().getToken();
        // The token is searched with its quotes, so only a whole stored token matches and not part
        // of a longer one.
        assertTrue(server.store.table("guest_tokens").toString().contains("\"" + token + "\""));
        assertFalse(CheckLogin.hasLogin());
        // After logout the app keeps using the guest token the server issued, both in preferences
        // and through ToolUtils.
        assertEquals(token, ToolUtils.getToken());
    }

    @Test
    public void logOutRefusedByTheServerKeepsTheScreen() throws Exception {
        signIn("1");
        SettingsActivity settings = open();
        // Makes the server answer with status 503, so the logout request fails.
        server.answerAll(503, "");
        click(settings, R.id.tv_quit);

        waitToast("退出失败");
        assertFalse(settings.isFinishing());
    }

    @Test
    public void staleTokenIsRefused() throws Exception {
        signIn("1");
        UserInfo before = ToolUtils.getUserInfo(new ZendevoPreferences());
        // Changing the token on the server side makes the token the client holds stale.
        server.store.userById("1").put("token", "signed-in-elsewhere");
        ChangeUsernameActivity name = Robolectric.buildActivity(ChangeUsernameActivity.class).setup().get();
        type(name, R.id.et_username, "别人");
        click(name, R.id.tv_sure);

        waitToast("登录已失效，请重新登录");
        assertFalse(name.isFinishing());
        // Compared against the nickname captured before the attempt, so the server copy must be
        // unchanged.
        assertEquals(before.nickname, server.store.userById("1").optString("nickname"));
    }
}
