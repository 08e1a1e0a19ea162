/*
 * Checks the about screen on Robolectric: its name and version labels, the link rows and email
 * button with the intents they start, and the language dialog that saves a choice and restarts the
 * screen. It also checks the buy rows, which follow the prices and owned purchases reported by
 * billing. Billing answers arrive on the main looper, so every step that asks billing is followed
 * by billingAnswers. tearDown resets owned purchases, the purchase cache and the default locale so
 * tests do not leak into each other.
 */
package com.norritec.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norritec.common.Activity_webview;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Locale;

import purchase.PurchaseCache;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    Myapp app;
    Locale locale;

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Owned purchases and the cache are static, so they would otherwise carry into the next
        // test. The locale is restored because the language test changes it.
        BillingClient.clearOwnedPurchases();
        PurchaseCache.load().clear();
        Locale.setDefault(locale);
    }

    Activity_about open() {
        Activity_about a = Robolectric.buildActivity(Activity_about.class).setup().get();
        billingAnswers();
        return a;
    }

    static void billingAnswers() {
        Ui.idle();
        // Runs pending main-looper work, then advances the looper clock 600 ms so that tasks
        // posted with a delay inside that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(Activity_about a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Intent clickRow(Activity_about a, int row) {
        ListView lv = a.findViewById(R.id.lv);
        // Clicks by position with no row view, and the id passed equals the position.
        lv.performItemClick(null, row, row);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheAppAndOpensItsLinks() {
        Activity_about a = open();
        // The name label carries a trailing space after the app name.
        assertEquals(app.getString(R.string.app_name) + " ", text(a, R.id.tv_appname));
        assertEquals("v 1.0", text(a, R.id.tv_appver));

        Intent features = clickRow(a, 0);
        assertEquals(Activity_webview.class.getName(), features.getComponent().getClassName());
        Activity_webview page = Robolectric.buildActivity(Activity_webview.class, features).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/features.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.Features), page.getTitle().toString());

        Intent friend = clickRow(a, 1);
        assertEquals(Intent.ACTION_CHOOSER, friend.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) friend.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=" + app.getPackageName(), clickRow(a, 2).getDataString());
        assertEquals("market://search?q=com.norritec", clickRow(a, 3).getDataString());

        a.findViewById(R.id.ibtn_email).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndReopensTheScreen() {
        Activity_about a = open();
        a.findViewById(R.id.btn_language).performClick();
        RadioGroup group = Ui.alert().findViewById(R.id.rg_lang);
        // The dialog holds 15 choices, including the system default, which is checked while no
        // language has been saved.
        assertEquals(15, group.getChildCount());
        assertEquals(R.id.rad_sys, group.getCheckedRadioButtonId());
        group.check(R.id.rad_fr);
        Ui.press(AlertDialog.BUTTON_POSITIVE);

        // Choosing French stores index 3 under PREF_LOCALE2 in the pref file and applies the
        // French locale to the resources. It also finishes the screen after starting it again, so
        // it reopens in the new language.
        assertEquals(3, app.getSharedPreferences("pref", 0).getInt("PREF_LOCALE2", -1));
        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().getLocales().get(0));
        assertTrue(a.isFinishing());
        assertEquals(Activity_about.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyRowsFollowBilling() {
        Activity_about a = open();
        Button lite = a.findViewById(R.id.btn_lite_to_pro), chart = a.findViewById(R.id.btn_buy_chart);
        assertTrue(lite.isEnabled());
        assertTrue(chart.isEnabled());
        assertEquals("$0.99", lite.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_chart).getVisibility());

        lite.performClick();
        billingAnswers();
        // Clicking buy alone does not complete a purchase: the app stays free and the upgrade row
        // stays visible.
        assertTrue(app.isFree());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_lite_to_pro).getVisibility());

        BillingClient.registerOwnedPurchase("sku_gsensor_chart");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        billingAnswers();
        // After a restore that reports the chart item owned, the chart row is hidden and the
        // upgrade row stays. Pro features also count as unlocked.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_chart).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_lite_to_pro).getVisibility());
        assertTrue(app.isProUnlocked());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the restore item stops at a no-internet alert, so no
        // billingAnswers call is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_restore));
        assertEquals(app.getString(R.string.No_internet), Ui.alertText());
    }
}
