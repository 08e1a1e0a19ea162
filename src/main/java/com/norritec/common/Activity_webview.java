/*
 * Displays either a bundled HTML asset or a web address in a WebView, using options read from
 * intent extras under the EXTRA_ keys. onCreate enables JavaScript, zoom controls and file access,
 * then picks the source from the EXTRA_ASSET flag. It sets the title from EXTRA_TITLE on both the
 * activity and the toolbar.
 */
package com.norritec.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.gsensor_debug.R;

import app.util.WindowInsetsHelper;

public class Activity_webview extends AppCompatActivity {
    Context context = this;
    /**
     * These fields start empty so that the loading code below can call isEmpty and startsWith even
     * when there are no extras.
     */
    String content = "", d_asset = "", title = "";
    boolean is_asset = false;
    /**
     * Callers use these static fields as the extra keys when they build the launching intent.
     */
    public static String EXTRA_HTML_IN_ASSET = "HTML_IN_ASSET";
    public static String EXTRA_HTML_IN_ASSET_DARK = "HTML_IN_ASSET_DARK";
    public static String EXTRA_TITLE = "TITLE";
    public static String EXTRA_ASSET = "ASSET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The result is set before anything else, so the caller receives RESULT_OK whenever this
        // activity closes.
        setResult(RESULT_OK);

        WebView web_main = findViewById(R.id.webView1);
        web_main.getSettings().setJavaScriptEnabled(true);
        web_main.getSettings().setBuiltInZoomControls(true);
        web_main.getSettings().setAllowFileAccess(true);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            content = bundle.getString(EXTRA_HTML_IN_ASSET);
            d_asset = bundle.getString(EXTRA_HTML_IN_ASSET_DARK);

            // Bundle.getString returns null for an absent key, and each null is replaced with an
            // empty string here.
            if (content == null) {
                content = "";
            }
            if (d_asset == null) {
                d_asset = "";
            }

            title = bundle.getString(EXTRA_TITLE);
            if (title == null) {
                title = "";
            }

            // If the key is missing this reads false, which selects the URL branch.
            is_asset = bundle.getBoolean(EXTRA_ASSET);
        }

        // Asset mode loads the EXTRA_HTML_IN_ASSET_DARK name, or the EXTRA_HTML_IN_ASSET one when
        // no dark name is given.
        if (is_asset) {
            web_main.loadUrl("file:///android_asset/" + (d_asset.isEmpty() ? content : d_asset));
        } else {
            if (!(content.startsWith("http"))) {
                content = "http://" + content;
            }
            web_main.loadUrl(content);
        }
        // toolbar related
        setTitle(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);

        WindowInsetsHelper.setupEdgeToEdge(this);
    }
}
