package com.zallevan.zendevo.acitity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; each screen draws its own title bar.
 */
public class BaseActivity extends AppCompatActivity {
}
