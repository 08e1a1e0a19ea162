/*
 * Shows an about screen with the app name and version, the chosen language, a menu list and two
 * in-app purchase buttons. Billing runs as a chain. onResume builds a new BillingClient and
 * connects. On success, queryProductPrice loads product details and applies prices to iapItems,
 * then queryPurchases marks owned items, merges them with cached purchases into the app and posts
 * a delayed message. UiHandler passes that message to updateUi, which sets button prices,
 * visibility and the title. startPurchase records selectedPosition, and onPurchasesUpdated passes
 * each result to handlePurchase, which acknowledges only a matching, purchased, unacknowledged
 * item.
 */
package com.norritec.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norritec.common.Activity_webview;
import com.norritec.gsensor_debug.R;
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.myapp.Myapp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import appinfo.AppInfoHelper;
import purchase.PurchaseCache;
import purchase.PurchaseMerger;
import app.dialog.DialogCallback;
import ui.ItemListAdapter;
import ui.ListItem;
import app.util.AlertHelper;
import app.util.AppUtils;
import app.util.WindowInsetsHelper;

public class Activity_about extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    Context context = this;
    TextView appVersionText, appNameText;
    Button languageButton;  //language
    ImageButton emailButton;  //email
    PreferenceData preferences;
    Myapp app;

    //list
    ListView listView;
    ItemListAdapter adapter;
    /**
     * Message code carried in arg2, not in what; UiHandler ignores messages with any other arg2.
     */
    static final int MSG_UPDATE_LIST = 1000;
    UiHandler handler;
    ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
    /**
     * These values equal the row positions built by initMenuItems, because onListItemClick
     * compares the clicked position directly with them.
     */
    final int ITEM_FEATURES = 0;
    final int ITEM_TELL_FRIEND = 1;
    final int ITEM_RATE_US = 2;
    final int ITEM_MORE_APP = 3;

    //iap
    ArrayList<DemoData> iapItems = new ArrayList<>();
    /**
     * Replaced by a new instance on every startBillingConnection call, so later calls in the chain
     * use whichever client was built last.
     */
    private BillingClient billingClient;
    LinearLayout liteToProLayout, chartLayout;
    Button liteToProButton, buyChartButton;   //buy button in list
    /**
     * Null until the first product details query succeeds with a non-empty list; startPurchase
     * relies on this to decide whether to reconnect instead of launching a flow.
     */
    List<ProductDetails> productDetails; //all product details in play market
    /**
     * Stays -1 until startPurchase runs; while it is out of range of iapItems, handlePurchase
     * ignores every purchase.
     */
    int selectedPosition = -1; //selected position in list.
    List<Purchase> purchases; //purchase history


    /**
     * Holds the activity through a WeakReference, so a delayed message still queued after the
     * screen closes does not keep the activity reachable; such a message is then dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference activityRef;

        public UiHandler(Activity_about activity_about) {
            activityRef = new WeakReference(activity_about);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.arg2 == MSG_UPDATE_LIST) {
                    Activity_about activity = (Activity_about) activityRef.get();
                    // Null once the finished activity is collected.
                    if (activity != null) activity.updateUi(msg);
                }
            }
        }
    }

    public void OnBtnSupport_Click(View v) {
        AppUtils.sendEmail(context, new String[]{"support@app.example"}, AppUtils.getAppInfoString(context), "");
    }


    /**
     * The locale is applied and persisted first, then the activity finishes and restarts from its
     * own intent so every string is loaded again in the new language.
     */
    public void changeLanguage(int languageIndex) {
        preferences.languageIndex = languageIndex;
        preferences.applyLocale(context, app);
        preferences.save(context);

        finish();
        startActivity(getIntent());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Any non-OK response or a null list ends here, so a cancelled or failed purchase flow
        // changes nothing.
        if (billingResult.getResponseCode() != 0 || list == null) return;

        for (int i = 0; i < list.size(); i++) {
            handlePurchase(list.get(i));
        }
    }

    /**
     * Only the first product id of the purchase is checked, and only against the item chosen in
     * startPurchase. The state checks come after that match, so a purchase that is pending or
     * already acknowledged leaves iapItems unchanged here.
     */
    public void handlePurchase(Purchase purchase) {
        List<String> list = purchase.getProducts();
        if (list.size() == 0) return;
        String sku = list.get(0);

        //verify
        boolean sku_item_matched = false;

        if (selectedPosition < 0) return;
        if (selectedPosition >= iapItems.size()) return;

        if (iapItems.get(selectedPosition).iapData.sku.equals(sku)) sku_item_matched = true;
        if (sku_item_matched == false) return;

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        if (purchase.isAcknowledged()) return;

        //acknowledge purchase
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // When the acknowledgement is OK, the item at selectedPosition (read when the callback
        // runs) is flagged as purchased, and a UI refresh is scheduled 500 ms later through the
        // handler.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    iapItems.get(selectedPosition).iapData.purchased = true;
                    Message msg = new Message();
                    msg.arg2 = MSG_UPDATE_LIST;
                    handler.sendMessageDelayed(msg, 500);
                    Log.d("gsensor", "onQueryPurchasesResponse: send_msg");
                }
            }
        });
    }

    /**
     * The callback is set after show(), which is enough because LanguageDialog only calls it from
     * its button clicks; on OK the chosen index is read back from the dialog's field.
     */
    public void showLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog();
        dialog.init(context, this, getString(R.string.LANGUAGE), preferences.languageIndex);
        dialog.show();
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(String result, int code) {
                if (code == LanguageDialog.RESULT_OK) {
                    changeLanguage(dialog.languageIndex);
                }
            }
        });
    }

    /**
     * Appends an enabled entry, so positions in iapItems follow the order of the calls.
     */
    public void addIapItem(int pos, IAPData data) {
        DemoData d = new DemoData();
        d.iapData = data;
        d.enabled = true;
        iapItems.add(d);
    }

    /**
     * names has two entries, so getSkus must return at most two SKUs. Index 0 pairs with the
     * lite-to-pro label and index 1 with the chart label, matching startPurchase(0) and
     * startPurchase(1) in onClick and the button array in updateUi.
     */
    public void loadIapItems() {
        String[] skus = app.getSkus();
        String[] names = new String[]{context.getString(R.string.lite_to_pro), getString(R.string.chart)};
        int i = 0;
        for (i = 0; i < skus.length; i++) {
            addIapItem(i, new IAPData(names[i], skus[i], getString(R.string.thanks_for_buying), false));
        }
    }

    /**
     * The clicked position is compared with the ITEM_ constants; a position with no matching
     * constant does nothing.
     */
    public void onListItemClick(int pos) {
        ListItem item = menuItems.get(pos);
        Log.d("gsensor", "list_item_click: pos=" + pos);

        if (pos == ITEM_FEATURES) {
            openFeatures();
        } else if (pos == ITEM_TELL_FRIEND) {
            AppInfoHelper.tellFriend(context);
        } else if (pos == ITEM_RATE_US) {
            AppInfoHelper.rateUs(context);
        } else if (pos == ITEM_MORE_APP) {
            AppInfoHelper.moreApps(context);
        }

    }

    /**
     * Runs on the handler's thread after a purchase query or an acknowledgement. Button i shows
     * the price of iapItems[i], and an empty price keeps the current text. Both buy layouts are
     * hidden first and then shown again as needed.
     */
    public void updateUi(Message msg) {
        Log.d("gsensor", "onAsync_update_listview: ");

        Button[] buttons = new Button[]{liteToProButton, buyChartButton};
        for (int i = 0; i < iapItems.size(); i++) {
            DemoData d = iapItems.get(i);
            if (d.iapData.price.length() != 0) {
                buttons[i].setText(d.iapData.price);
            }
        }

        //decide the layout of button
        int owned_tier = DemoData.getEdition(iapItems);
        // Needs at least two items in iapItems, with the chart item at index 1.
        boolean chart_bought = iapItems.get(1).iapData.purchased;

        liteToProLayout.setVisibility(View.INVISIBLE);
        chartLayout.setVisibility(View.INVISIBLE);

        // The lite-to-pro row is shown only when getEdition returns 0, and the chart row only
        // while the chart item is not purchased. For example, once the chart is owned,
        // chart_bought is true and its row stays invisible.
        if (owned_tier == 0) {
            liteToProLayout.setVisibility(View.VISIBLE);
            liteToProButton.setEnabled(true);
        }
        if (chart_bought == false) {
            chartLayout.setVisibility(View.VISIBLE);
            buyChartButton.setEnabled(true);
        }

        updateTitle();

        app =  (Myapp) getApplication();
        // Hands the updated iapItems back to the application object after every refresh.
        app.loadDemoData(iapItems);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) getApplication();

        initViews();
        setTitle(getString(R.string.ABOUT));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ABOUT);
        WindowInsetsHelper.setupEdgeToEdge(this);

        // If the package lookup fails, version stays empty and the label reads just "v ".
        String pkg = context.getPackageName();
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkg, 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }

        appNameText.setText(getString(R.string.app_name));
        appVersionText.setText("v " + version);
        // The constructor reads the stored language index, which the button label below depends
        // on.
        preferences = new PreferenceData(context);
        String lan = context.getString(R.string.LANGUAGE) + " : ";
        String lan_name = preferences.getLanguageName(context, preferences.languageIndex);
        lan += preferences.getLanguageName(context, preferences.languageIndex);
        languageButton.setText(lan);  //show language in button
        Log.d("gsensor", "Language index = " + preferences.languageIndex + ", name=" + lan_name);

        initMenuItems();
        adapter = new ItemListAdapter(context, this, menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick(i);
            }
        });

        // The handler and iapItems are set up here, before onResume starts billing, so both exist
        // before any billing callback can post or read them.
        handler = new UiHandler(this);

        loadIapItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Restore starts the same connect, price and purchase chain that onResume uses.
        if (id == R.id.menu_restore) {
            restorePurchases();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reconnects and queries prices and purchases again, so returning to the
        // screen refreshes ownership.
        startBillingConnection();
    }

    /**
     * Restore reuses the full chain of connect, price query and purchase query. queryPurchases
     * marks owned items and updates the app's cached purchases.
     */
    public void restorePurchases() {
        // Without a network connection only a message is shown and no query starts.
        if (AppUtils.isNetworkConnected(context) == false) {
            AlertHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }
        startBillingConnection();
    }

    public void startBillingConnection() {
        // setListener(this) routes results of launched purchase flows to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a successful setup continues to the price query; nothing happens on a
                // disconnect.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductPrice();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // disconnected
            }
        });
    }

    //start purchase
    public void startPurchase(int pos) {
        // selectedPosition is set before the checks below, so handlePurchase matches against this
        // item even when no flow is launched.
        selectedPosition = pos;
        String sku = iapItems.get(pos).iapData.sku;

        //make sure some item in store.
        if (AppUtils.isNetworkConnected(context) == false) {
            AlertHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }
        // With no product details loaded yet, the connection chain restarts and purchases are
        // queried instead of buying; the user has to tap again once prices arrive.
        if (productDetails == null) {
            startBillingConnection();
            queryPurchases();
            return;
        }
        // Looks up the loaded details whose id equals this item's SKU.
        ProductDetails p = DemoData.findProductDetails(sku, productDetails);

        //launch flow
        p.getProductId();
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(p)
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    public void queryProductPrice() {
        // If the client is not connected, only a toast is shown and the chain stops here.
        if (billingClient.isReady()) {
            Log.d("gsensor", "query_product_price: ready");

            List productList = DemoData.getProductList(iapItems);
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    // A failed or empty response keeps productDetails as it was, so startPurchase
                    // can still take the reconnect path.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    if (productDetailsList.isEmpty()) return;

                    productDetails =  productDetailsList;
                    int i = 0;
                    for (i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails pd = productDetailsList.get(i);
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = pd.getOneTimePurchaseOfferDetails();

                        Log.d("gsensor", "sku=" + pd.getProductId() + ", price=" + offerDetails.getFormattedPrice());
                    }

                    // Prices are applied before purchases are queried, so the single UI refresh
                    // posted by queryPurchases shows both.
                    DemoData.applyProductDetails(productDetails, iapItems);
                    queryPurchases();
                }
            });

        } else {

            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
        }

    }

    //update purchase history
    public void queryPurchases() {
        //inapp items
        QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Keeps the latest list in the purchases field and maps it onto the items'
                // purchased flags.
                purchases = list;

                //map purchase to demo iap array
                DemoData.applyPurchases(iapItems, purchases);
                // App-level purchase state is updated from the cached purchases, separately from
                // the flags in iapItems.
                ArrayList cachedPurchaseList = PurchaseCache.load();
                PurchaseMerger.merge(app, cachedPurchaseList, purchases);

                // Only logs ownership, skipping entries with no IAP data or an empty SKU.
                for (int i = 0; i < iapItems.size(); i++) {
                    DemoData d = iapItems.get(i);
                    if (d.iapData == null) continue;
                    if (d.iapData.sku.length() == 0) continue;
                    Log.d("gsensor", "load_existing_purchase sku=" + d.iapData.sku + ", " + (d.iapData.purchased ? "buy" : "NOT buy"));
                }
                // The 500 ms delay posts the refresh through UiHandler, so updateUi runs on the
                // handler's thread and not inside this billing callback.
                Message msg = new Message();
                msg.arg2 = MSG_UPDATE_LIST;
                handler.sendMessageDelayed(msg, 500);
                Log.d("gsensor", "onQueryPurchasesResponse: send_msg");

            }
        });
    }

    /**
     * Opens the web view activity on the bundled features.htm asset, using the same file for light
     * and dark themes.
     */
    public void openFeatures() {
        Bundle extra = new Bundle();
        extra.putString(Activity_webview.EXTRA_HTML_IN_ASSET, "features.htm");
        extra.putString(Activity_webview.EXTRA_HTML_IN_ASSET_DARK, "features.htm");
        extra.putString(Activity_webview.EXTRA_TITLE, getString(R.string.Features));
        extra.putBoolean(Activity_webview.EXTRA_ASSET, true);
        Intent intent = new Intent(context, Activity_webview.class);
        intent.putExtras(extra);
        startActivity(intent);
    }

    public void initViews() {
        appVersionText = findViewById(R.id.tv_appver);
        appNameText = findViewById(R.id.tv_appname);

        languageButton = findViewById(R.id.btn_language);
        languageButton.setOnClickListener(this);

        emailButton = findViewById(R.id.ibtn_email);
        emailButton.setOnClickListener(this);

        liteToProLayout = findViewById(R.id.ll_lite_to_pro);
        liteToProButton = findViewById(R.id.btn_lite_to_pro);
        liteToProButton.setOnClickListener(this);
        // Both buy buttons start disabled, and only updateUi enables them once the purchase state
        // is known.
        liteToProButton.setEnabled(false);

        listView = findViewById(R.id.lv);


        chartLayout = findViewById(R.id.ll_chart);
        buyChartButton = findViewById(R.id.btn_buy_chart);
        buyChartButton.setOnClickListener(this);
        buyChartButton.setEnabled(false);
    }

    /**
     * Cleared first so that calling it again does not duplicate rows; the order of the add calls
     * must match the ITEM_ constants.
     */
    public void initMenuItems() {
        menuItems.clear();
        menuItems.add(new ListItem(ITEM_FEATURES, getString(R.string.Features), "features_en.htm", null));
        menuItems.add(new ListItem(ITEM_TELL_FRIEND, getString(R.string.tell_a_friend), "", null));
        menuItems.add(new ListItem(ITEM_RATE_US, getString(R.string.rate_us), "", null));
        menuItems.add(new ListItem(ITEM_MORE_APP, getString(R.string.MOREAPP_DEVELOPER), "", null));
    }

    /**
     * Appends the status text built from iapItems to the app name.
     */
    public void updateTitle() {
        String s = DemoData.getStatusString(iapItems);
        appNameText.setText(context.getString(R.string.app_name) + " " + s);
    }

    /**
     * Maps each view to its action; the two buy buttons map to iapItems positions 0 and 1.
     */
    @Override
    public void onClick(View view) {
        if (view == languageButton) {
            showLanguageDialog();
        }
        if (view == emailButton) {
            OnBtnSupport_Click(view);
        }
        if (view == liteToProButton) {
            startPurchase(0);
        }
        if (view == buyChartButton) {
            startPurchase(1);
        }
    }
}
