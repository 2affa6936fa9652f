/*
 * Shows a splash layout for 2.5 seconds, then hands control to the host's permission handling,
 * while asking for storage access as soon as it is created. onCreate queues a delayed
 * SPLASH_FINISH message on MyHandler and, on Android M and later, requests both storage
 * permissions with code 321 if read access is missing. When the message arrives, onSplashFinish
 * clears the queue and calls MainActivity.processPermission, or posts a PermissionChangeEvent on
 * EventBus's default bus when the host is another activity. onActivityResult checks read access
 * again and either confirms with a toast or offers a dialog leading to this app's settings page.
 */
package com.zallevan.zendevo.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.MainActivity;
import com.zallevan.zendevo.model.PermissionChangeEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class TableScreenFragment extends Fragment {


    public static final String PERMISSION_KEY = "permission_key";

    /**
     * What code of the delayed splash message, matched in MyHandler.handleMessage.
     */
    private final static int SPLASH_FINISH = 10;
    /**
     * Built in field initialisation, so it binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new MyHandler(this);
    //申请权限
    public static final String[] STORAGE_GROUP = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String ALL_NEEDED[] = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After 2500 ms the handler calls onSplashFinish, whether or not the permission prompt has
        // been answered.
        mHandler.sendEmptyMessageDelayed(SPLASH_FINISH, 2500);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_EXTERNAL_STORAGE (index 1) is checked, yet both storage permissions are
            // requested together.
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), STORAGE_GROUP[1]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Requested through the activity, so the answer arrives in the activity's
                // onRequestPermissionsResult with request code 321, not in this fragment.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        321);

            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablescreen, container, false /* attachToRoot*/);
        // Replaces the params inflate derived from the container with match-parent RelativeLayout
        // params.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Static, with only a weak reference, so a message still queued does not keep a destroyed
     * fragment alive; a collected fragment makes the message a no-op.
     */
    private static class MyHandler extends Handler {

        private WeakReference<TableScreenFragment> mRef;

        public MyHandler(TableScreenFragment fragment) {

            mRef = new WeakReference<TableScreenFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TableScreenFragment fragment = mRef.get();
            switch (msg.what) {
                case SPLASH_FINISH:
                    Log.v("zdx", " handler  ----- SPLASH_FINISH ");
                    if (fragment != null) {
                        // Drops any duplicate SPLASH_FINISH still queued so the hand-off runs once
                        // per message.
                        fragment.mHandler.removeMessages(SPLASH_FINISH);
                        fragment.onSplashFinish(true);
                    }
                    break;
            }
        }
    }

    private void onSplashFinish(boolean hasGranted) {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The host activity gets a direct call; any other host relies on EventBus subscribers
        // receiving the event.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).processPermission(new PermissionChangeEvent());
        } else {
            EventBus.getDefault().post(new PermissionChangeEvent());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("zdx", "  fragment onresult     requestCode-> " + requestCode + "  resultCode-> " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // MainActivity passes the permission request's answer on with result code 321; the app
        // settings page opened by goToAppSetting comes back with request code 123.
        if ((resultCode == 321 || requestCode == 123) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//说明返回了权限
            // Reads the live permission state instead of trusting the result data, since the
            // settings page returns no permission information.
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), STORAGE_GROUP[1]);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "权限获取成功", Toast.LENGTH_SHORT).show();
            } else {
                showDialogTipUserGoToAppSettting();
            }
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private void showDialogTipUserGoToAppSettting() {

        // Not cancelable, so only the two buttons close it; the negative button just dismisses.
        new AlertDialog.Builder(getActivity())
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        goToAppSetting();
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .setCancelable(false)
                .show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        // Request code 123 makes onActivityResult recheck the permission when the user returns
        // from settings.
        startActivityForResult(intent, 123);
    }
}
