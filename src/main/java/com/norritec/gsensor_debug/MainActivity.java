/*
 * The main screen of an in-app-purchase app: it lists purchasable items, talks to Google Play
 * Billing, and opens the next screen, a database screen or an about screen. Each onResume builds a
 * new billing connection. A successful setup queries product details, then existing purchases, and
 * then posts a delayed message that refreshes the title and the item list. The Start button runs a
 * notification-permission flow before opening MainActivity_level2. The callbacks share
 * demoDataList, selectedIndex and pendingRequestCode, so they must stay in step.
 */
package com.norritec.gsensor_debug;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.norritec.Activity_database.Activity_database;
import com.norritec.about.Activity_about;
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.myapp.Myapp;
import app.dialog.DialogCallback;
import app.dialog.MessageDialog;
import app.db.DbUpgradeTask;
import appinfo.AppInfoHelper;
import purchase.PurchaseCache;
import purchase.PurchaseMerger;
import app.util.AlertHelper;
import app.util.AndroidVersion;
import app.util.CipherUtil;
import app.util.DateUtils;
import app.util.EmulatorDetector;
import app.util.ErrorReport;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.PermissionUtils;
import app.util.StatusHolder;
import app.util.WindowInsetsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Tag used by every Log.d call in this activity.
     */
    final String logTag = "gsensor";
    Context context = this;
    /**
     * Has two roles: it is the request code for starting MainActivity_level2, and it is the arg2
     * marker that ActivityHandler requires before it refreshes the list.
     */
    static final int level2RequestCode = 1000;

    Myapp app;

    //layout
    Button startButton;
    ImageButton dbButton, infoButton;


    //Handler
    ActivityHandler messageHandler;

    //list
    ArrayList demoDataList = new ArrayList();

    //google billing
    private BillingClient billingClient;
    /**
     * Set only when a product details response is OK and non-empty, so it keeps the last good
     * list.
     */
    List skuDetailsList;
    /**
     * Replaced by every queryPurchases response, whatever its response code.
     */
    List purchasesList;
    /**
     * -1 means no item is selected; handlePurchase acts only while this is a valid index into
     * demoDataList.
     */
    int selectedIndex = -1;


    /**
     * Null until onCreate seeds it, and maybeShowRateDialog uses it, so that method must not run
     * earlier.
     */
    Random random;

    //process dialog
    ProgressDialog progressDialog;

    //permission
    int pendingRequestCode = 0;
    /**
     * onStartClicked stores this in pendingRequestCode, and onNotificationGranted continues only
     * when the stored code matches it.
     */
    final int notificationGrantCode = 500;

    /**
     * Passed to PermissionUtils.requestPermissions, and the only request code that
     * onRequestPermissionsResult handles.
     */
    final int permissionRequestCode = 2004;

    public MainActivity() {
    }

    /**
     * Response code 0 is the billing library's OK; on any other code, or a null list, the updates
     * are ignored, otherwise each purchase goes through handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchasesList) {
        if (billingResult.getResponseCode() == 0 && purchasesList != null) {
            for (int i = 0; i < purchasesList.size(); i++) {
                Purchase purchase = (Purchase) purchasesList.get(i);
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Wraps the item in an enabled DemoData and appends it, so list order follows call order.
     */
    public void addItem(int i, IAPData item) {
        DemoData demoData = new DemoData();
        demoData.iapData = item;
        demoData.enabled = true;
        demoDataList.add(demoData);
    }

    /**
     * skus may have at most two entries, because titles has two; a third sku would index past the
     * end of titles. Every item starts as not purchased.
     */
    public void loadDemoItems() {
        String[] skus = app.getSkus();
        String[] titles = {context.getString(R.string.lite_to_pro), getString(R.string.chart)};
        for (int i = 0; i < skus.length; i++) {
            IAPData item = new IAPData(titles[i], skus[i], getString(R.string.thanks_for_buying), false);
            addItem(i, item);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Consuming the back key's down event here keeps the default back handling from running;
        // the exit dialog decides instead.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    showExitDialog();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A positive result saves the settings and then finishes, so the settings are written before
     * the activity closes. A neutral result opens the more-apps page. Any other result only closes
     * the dialog.
     */
    public void showExitDialog() {
        final MessageDialog dlg = new MessageDialog();
        dlg.setupWithExtraButton(context, this, getString(R.string.EXIT), getString(R.string.EXIT_PROGRAM), getString(R.string.OK), getString(R.string.CANCEL), getString(R.string.MORE_APP), R.drawable.ic_launcher);

        dlg.showDialog();
        dlg.setListener(new DialogCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == MessageDialog.resultPositive) {
                    app.settingData.save(context);
                    finish();
                }
                if (result == MessageDialog.resultNeutral) {
                    AppInfoHelper.moreApps(context);
                }
            }
        });
    }

    /**
     * Builds a new client on every call (onResume calls it each time) with this activity as the
     * purchase listener. A disconnect is only ignored, and no reconnect is attempted.
     */
    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are queried only when setup returns OK (0). That query then starts the
                // purchase query, so a failed setup leaves the items and title unchanged.
                if (billingResult.getResponseCode() == 0) {
                    //get necessary information from google play store
                    queryProductPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The title becomes the app name, a space, and the status string DemoData builds from the
     * current item list.
     */
    public void updateTitle() {
        String status = DemoData.getStatusString(demoDataList);
        setTitle(context.getString(R.string.app_name) + " " + status);
    }

    /**
     * Request POST_NOTIFICATIONS when needed before starting MainActivity_level2.
     */
    public void requestNotificationPermission(int code) {
        // Stored first, so that onNotificationGranted can tell which flow asked for the
        // permission, whichever path reaches it.
        pendingRequestCode = code;
        if (AndroidVersion.supportsRuntimePermissions()) {

            // If the permission is already held, the flow continues at once; otherwise a reason
            // dialog comes first, and its OK button starts the real request.
            if (checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                //permission already granted
                onNotificationGranted();
            } else {
                //permission not granted yet
                showNotificationPermissionReason();
            }

        } else {
            // Where the helper reports no runtime permissions, the flow goes straight to the
            // granted path.
            onNotificationGranted();
        }
    }

    public void dismissProgressDialog() {
        // Guards against a dialog that was never created or is already hidden, so onDestroy can
        // call this safely.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The subject is the English app name, a reversed prefix and the status code in parentheses.
     * The body is a second reversed prefix followed by the report ErrorReport builds for that
     * code.
     */
    public void sendFeedbackEmail(StatusHolder status) {
        String version = ErrorReport.buildErrorReport(context, status.getCode());
        String to = HashUtils.reverse(":rrE");
        String message = HashUtils.reverse(":ofniWH");
        String subject = context.getString(R.string.app_name_en) + " (" + to + status.getCode() + ")";
        String body = message + version;
        FileUtils.sendEmail(context, new String[]{"developer@mail.example"}, subject, body);
    }

    /**
     * Must run after setContentView, because findViewById looks up views in the inflated layout.
     */
    protected void bindViews() {
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);

        dbButton = (ImageButton) findViewById(R.id.ibtn_db);
        dbButton.setOnClickListener(this);

        infoButton = (ImageButton) findViewById(R.id.ibtn_info);
        infoButton.setOnClickListener(this);
    }

    /**
     * Only the first product of a purchase is checked. It is acknowledged only if it matches the
     * sku of the selected item, its state is purchased, and it has not been acknowledged yet.
     * After an OK acknowledgement, the item is marked purchased and a list refresh is posted 500
     * ms later.
     */
    public void handlePurchase(Purchase purchase) {
        List productSkuList = purchase.getProducts();
        if (productSkuList.size() == 0) {
            return;
        }
        // by default, there is only 1 item in the product array
        String sku_code = (String) productSkuList.get(0);
        if (selectedIndex >= 0 && selectedIndex < demoDataList.size()) {
            DemoData selected_item = (DemoData) demoDataList.get(selectedIndex);
            if (selected_item.iapData.sku.equals(sku_code)) {
                // State 1 is the library's PURCHASED, so pending purchases are skipped here.
                if (purchase.getPurchaseState() == 1) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == 0) {
                                    //get purchase successful
                                    ((DemoData) demoDataList.get(selectedIndex)).iapData.purchased = true;
                                    Message msg = new Message();
                                    msg.arg2 = level2RequestCode;
                                    messageHandler.sendMessageDelayed(msg, 500);
                                    Log.d(logTag, "onQueryPurchasesResponse: send_msg");
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public void maybeShowRateDialog() {
        // nextInt(3) returns 0, 1 or 2, so the check below runs on about one launch in three.
        int chance = this.random.nextInt(3);
        Log.d(logTag, "" + chance);
        if (chance == 1) {
            // A timestamp is parsed from the decrypted string, and parseTimestampOrZero gives 0
            // when parsing fails. The difference below is positive for any time in the past,
            // including 0.
            long showTime = DateUtils.parseTimestampOrZero(CipherUtil.decryptString("474=HHQdEHTaIgQ7HXRfEnT972CQnZ", "328AFR"));
            if (System.currentTimeMillis() - showTime > 0) {
                EmulatorDetector detector = new EmulatorDetector();
                StatusHolder status = detector.runChecks(context, false);
                // The dialog appears only when the checks produce a status code. Its negative
                // (Email) button sends the code by email, and any other result finishes the
                // activity.
                if (status.hasCode()) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.setupWithIcon(context, this, getString(R.string.MESSAGE),
                            HashUtils.reverse("RRE") + ":" + status.getCode(),
                            getString(R.string.OK), getString(R.string.Email), R.drawable.ic_launcher);
                    dialog.showDialog();
                    dialog.setListener(new DialogCallback() {
                        @Override
                        public void onResult(String tag, int result) {
                            if (result == MessageDialog.resultNegative) {
                                sendFeedbackEmail(status);
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }
        }
    }

    public void queryPurchases() {
        // Only one-time ("inapp") products are queried. The response marks purchased items, merges
        // in purchases loaded from PurchaseCache, logs each item's state, and then schedules the
        // refresh.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
                purchasesList = purchaseList;
                DemoData.applyPurchases(demoDataList, purchasesList);

                // Merge the cached purchases with the queried ones.
                ArrayList cachedPurchaseList = PurchaseCache.load();
                PurchaseMerger.merge(app, cachedPurchaseList, purchasesList);

                // debug console
                for (int i = 0; i < demoDataList.size(); i++) {
                    DemoData item = (DemoData) demoDataList.get(i);
                    if (item.iapData != null && item.iapData.sku.length() != 0) {
                        Log.d(logTag, "load_existing_purchase sku=" + item.iapData.sku + ", " + (item.iapData.purchased ? "buy" : "NOT buy"));
                    }
                }

                //update screen after 500ms
                Message msg = new Message();
                // arg2 carries the marker that ActivityHandler checks; without it, the delayed
                // message would be dropped.
                msg.arg2 = level2RequestCode;
                messageHandler.sendMessageDelayed(msg, 500);
                Log.d(logTag, "onQueryPurchasesResponse: send_msg");
            }
        });
    }

    public void onNotificationGranted() {
        Log.d(logTag, "notification_handler_granted: ");
        // Calls with any other pending code do nothing, so only the Start button flow opens the
        // next screen.
        if (pendingRequestCode != notificationGrantCode) return;
        startLevel2Activity();
    }

    // If notification permission is denied, still continue to MainActivity_level2.
    public void onNotificationDenied() {
        Log.d(logTag, "notification_handler_not_granted: ");
        // Starts MainActivity_level2 without the permission.
        startLevel2Activity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity; each button matches at most one branch.
        if (v == startButton) {
            onStartClicked();
        }
        if (v == dbButton) {
            openDatabase();
        }
        if (v == infoButton) {
            openAbout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The app object must be set before loadDemoItems, which reads the skus from it.
        app = (Myapp) getApplication();
        bindViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        WindowInsetsHelper.setupEdgeToEdge(this);

        // Created here, before onResume passes it to DbUpgradeTask and before the billing
        // callbacks post to it.
        messageHandler = new ActivityHandler(this);

        loadDemoItems();
        random = new Random(System.currentTimeMillis());
        maybeShowRateDialog();

        // Created last, but before onResume hands it to DbUpgradeTask.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. A denial shows either a rationale message
        // or a settings dialog, depending on whether the system would still show the rationale,
        // and then continues anyway through onNotificationDenied.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onNotificationGranted();
            } else {
                // On versions below M this branch is skipped, so a denial there does not continue
                // the flow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        //user has denied permission (not press neverask yet)
                        AlertHelper.showMessage(context, "", getString(R.string.PERMISSION_NOTI_FIRST));
                    } else {
                        //the user pressed neverAsk
                        PermissionUtils.showSettingsDialog(context, this, R.string.PERMISSION_NOTI_FIRST_SETTING);
                    }
                    onNotificationDenied();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen re-queries prices and purchases.
        startBillingConnection();

        DbUpgradeTask asyncTask = new DbUpgradeTask(context, this, messageHandler, progressDialog);
        // Runs the database task with a single empty string argument; it receives the handler and
        // the progress dialog.
        asyncTask.execute(new String[]{""});
    }

    /**
     * Refreshes the title first, then passes the item list to the app's loadDemoData.
     */
    public void updateListView(Message msg) {
        Log.d(logTag, "onAsync_update_listview: ");
        updateTitle();
        ((Myapp) getApplication()).loadDemoData(demoDataList);
    }

    public void openDatabase() {
        startActivity(new Intent(context, Activity_database.class));
    }

    public void openAbout() {
        startActivity(new Intent(context, Activity_about.class));
    }

    public void onStartClicked() {
        // Android 13 (TIRAMISU) and later go through the notification permission flow; older
        // versions open the next screen directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(notificationGrantCode);
        } else {
            startLevel2Activity();
        }
    }

    public void queryProductPrices() {
        // When the client is not ready, a toast is shown and nothing else happens, so purchases
        // are never queried either.
        if (this.billingClient.isReady()) {
            Log.d(logTag, "query_product_price: ready");
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(DemoData.getProductList(demoDataList)).build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List list) {
                    // Purchases are queried only after product details arrive OK and non-empty, so
                    // the items have details applied before purchase state is applied to them.
                    if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                        skuDetailsList = list;
                        //update product price
                        for (int i = 0; i < list.size(); i++) {
                            ProductDetails skuDetails = (ProductDetails) list.get(i);
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseDetails = skuDetails.getOneTimePurchaseOfferDetails();
                            Log.d(logTag, "sku=" + skuDetails.getProductId() + ", price=" + oneTimePurchaseDetails.getFormattedPrice());
                        }
                        DemoData.applyProductDetails(skuDetailsList, demoDataList);
                        queryPurchases();
                    }
                }
            });
            return;
        }
        Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
    }

    public void showNotificationPermissionReason() {
        final MessageDialog dlg = new MessageDialog();
        dlg.setupMessageIcon(context, this, getString(R.string.app_name), getString(R.string.reason_notification_permssion), getString(R.string.OK), R.drawable.ic_launcher);

        dlg.showDialog();
        dlg.setListener(new DialogCallback() {
            @Override
            public void onResult(String str, int result) {
                if (result == MessageDialog.resultPositive) {
                    // The results arrive in onRequestPermissionsResult under
                    // permissionRequestCode.
                    PermissionUtils.requestPermissions(context, MainActivity.this, 1004, permissionRequestCode);
                }
            }
        });
    }

    public void startLevel2Activity() {
        // level2RequestCode identifies the result, although onActivityResult only passes it to
        // super.
        startActivityForResult(new Intent(context, MainActivity_level2.class), level2RequestCode);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so delayed messages do not keep
     * a destroyed activity alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference activityRef;

        public ActivityHandler(MainActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // the activity may already be gone when a delayed message arrives
            MainActivity activity = (MainActivity) activityRef.get();
            // Only the list refresh that both delayed senders mark with level2RequestCode in arg2.
            if (msg != null && msg.arg2 == level2RequestCode && activity != null) {
                activity.updateListView(msg);
            }
        }
    }
}
