package com.zallevan.zendevo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the app's launcher activity under Robolectric with the shop server,
 * printing the text the screen shows and, as [picture WxH], each picture loaded from the server. Not part of the test run (the pom leaves it out).
 */
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zallevan.zendevo");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        // A tall screen, so that the whole home page (header sections and recommended goods) is laid out.
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h4000dp");
        final Activity activity = Robolectric.buildActivity(launcher).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves with real time, so the splash's 2.5 s delay runs out.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("=== " + name + " shows:\n" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        android.graphics.drawable.Drawable picture = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (picture != null && picture.getClass().getSimpleName().equals("PicassoDrawable")) {
            text.append("[picture ").append(picture.getIntrinsicWidth()).append('x').append(picture.getIntrinsicHeight()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
