package com.soldevel.passport.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理Google Play支付的单例。
 *<p>{@link #startPayment}先查询未处理的购买，再由{@link #prePayment}从服务器获得订单号并启动购买流程{@link #initiatePurchaseFlow}
 *<p>购买结果在{@link #onPurchasesUpdated}中交给服务器验证，验证失败时按服务器返回的间隔进行补单{@link #remedy}
 */
public class BillingManager implements PurchasesUpdatedListener {

    // Billing client, connection, cached data
    private BillingClient mBillingClient;

    // Activity监听和配置的使用
    private BillingController mBillingController;
    /**
     * Replaced from the controller on every getBillingManager call with a non-null controller. It
     * receives the setup, purchase, redemption and consume events, and every call site checks it
     * for null first.
     */
    private IBillingUpdatesListener mBillingUpdatesListener;

    /**
     * Set only when the instance is first created, because later getBillingManager calls ignore
     * their activity argument. It is used to build the client, for toasts, for stored settings and
     * for the HTTP calls.
     */
    private Activity mActivity;

    /**
     * Used in place of the order endpoint built from the pay host when the stored APPID equals
     * "10000000". TEST_VERIFY_URL does the same for the verification endpoint.
     */
    private final String TEST_ORDER_URL = "https://pay.example/srv/getorder.ashx?";
    private final String TEST_VERIFY_URL = "https://pay.example/pay/googleplay/callback.ashx?format=json&";

    // 剩余补单次数
    private int mTimes;
    /**
     * Written only from the "interval" field of an order reply, through the clamp in getOrderID.
     * Zero stops remedies from being scheduled, and remedy resets it to zero when no user is
     * logged in.
     */
    private int interval;//补单间隔时间（s）
    /**
     * These are the message codes for mHandler. WHAT_REMEDY_ONCE runs remedyOnce, which leaves
     * mTimes alone, while WHAT_REMEDY runs remedy, which spends one attempt.
     */
    private final int WHAT_REMEDY_ONCE = 2;//补单一次
    private final int WHAT_REMEDY = 3;//补单
    /**
     * Bound to myHandlerThread's looper, so remedy, remedyOnce and the purchase query they start
     * all run on that background thread and not on the UI thread.
     */
    private Handler mHandler;
    /**
     * Started in initHandler and quit by destroy. After it quits, messages posted to mHandler are
     * no longer handled.
     */
    private HandlerThread myHandlerThread;

    /**
     * Keyed by SKU and filled in initiatePurchaseFlow just before the sheet opens. consumeAsync
     * reads it so the success callback can report the details of the item bought. Entries are
     * never removed, so it holds every SKU launched while this instance lives.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();//商品详情列表
    /**
     * Set by startPayment and cleared by invokeCancle, onBillingFinished and a finished
     * redemption. invoke only reaches a payment listener while this is non-null, so a purchase
     * settled by a remedy after it was cleared reports to no listener.
     */
    private Product mProduct = null;//当前选择的商品信息

    private static final String TAG = "SDK BillingManager";

    /**
     * The number of attempts granted whenever an order reply carries a positive interval. remedy
     * spends one attempt on each run.
     */
    private static final int REMEDY_TIMES = 10;// 补单次数

    /**
     * True only while the current query came from startPayment, and set only in
     * onQueryPurchasesFinished. It decides whether an empty result opens a new purchase and
     * whether showFail and showFailResetGame show anything, so background remedies stay silent.
     */
    private boolean mIsPurchasing = false;

    /**
     * Private so that instances come only from getBillingManager. The builder requires
     * enablePendingPurchases, and this object becomes the listener for every purchase-sheet
     * result.
     */
    private BillingManager(Activity activity) {
        LogUtil.v(TAG, "*** BillingManager() *** >>  初始化BillingManager 创建BillingClient");

        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();//不加enablePendingPurchases() 报错
        // The handler thread starts here, so remedy messages can be posted as soon as the instance
        // exists.
        initHandler();
    }

    private static BillingManager mBillingManager = null;

    /**
     * 获得单例，并设置当前的BillingController
     */
    public static BillingManager getBillingManager(Activity activity, BillingController controller) {
        // 如果mBillingManager未初始化则创建
        if (mBillingManager == null) {
            // 进入同步区块
            synchronized (BillingManager.class) {
                // The instance is built once and then shared. Later calls only swap the
                // controller. After destroy has cleared the static field, the next call builds a
                // new client and a new handler thread.
                mBillingManager = new BillingManager(activity);
            }
        }

        // 设置其他的初始数据mBillingController
        mBillingManager.setBillingController(controller);

        return mBillingManager;
    }

    /**
     *初始
     *{@link #mBillingController}
     *{@link IBillingUpdatesListener}
     */
    private void setBillingController(BillingController controller) {
        mBillingController = controller;
        // A null controller is still stored, but the previous update listener is kept, so events
        // keep going to the listener of the last non-null controller.
        if (controller != null) {
            mBillingUpdatesListener = controller.getUpdateListener();
        }
    }

    /**
     *连接支付服务，成功后执行一次补单查询
     */

    public void startConnectionToRemedy() {
        LogUtil.v(TAG, "*** startConnectionToRemedy() ***  开始连接服务 并执行一次查询补单");
        // The runnable runs only after setup returns OK. No failure listener is passed, so a
        // failed setup ends with the toasts and the cancel inside startServiceConnection.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "startConnectionToRemedy()>> billing SetupSuccess.");

                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished(true);
                }

                LogUtil.d(TAG, "startConnectionToRemedy()>> billing SetupSuccess. Querying inventory");
                // false marks a background query. An empty result then starts no purchase, and
                // failure toasts are suppressed because mIsPurchasing becomes false.
                queryPurchases(false);//补单
            }
        });
    }

    /**
     * 确定要购买的商品，先查询未处理的购买，再执行购买。
     * @param product   商品
     *
     */


    public void startPayment(Product product) {
        LogUtil.v(TAG, "*** startPayment() *** 点击购买");
        // Stored before the query because onPurchasesUpdated compares held purchases with this
        // product's ID, and prePayment later buys this product.
        mProduct = product;//初始化商品
        // The result reaches onPurchasesUpdated. A purchase Play still holds is settled there
        // first, and prePayment runs only when nothing blocks the new purchase.
        queryPurchases(true);//查询未处理的购买，之后执行prePayment
    }

    /**
     *
     * *** prePayment() *** 执行购买
     *
     */
    public void prePayment() {
        LogUtil.v(TAG, "*** prePayment() *** 执行购买");

        // mProduct can be null here when invokeCancle or onBillingFinished cleared it between
        // startPayment and this call. It then returns with no callback.
        if (mProduct == null) {
            LogUtil.d(TAG, "prePayment()>> mProductId is empty,return!  购买失败，product is null");
            return;
        }

        // 检查商品是否存在于商品中
        List<String> skuList = new ArrayList<>();
        if (mProduct != null && !TextUtils.isEmpty(mProduct.mProductID)) {
            LogUtil.i(TAG, "prePayment()>> mProduct  id: " + mProduct.mProductID);
            skuList.add(mProduct.mProductID);
        }

        // An empty product ID leaves the list empty, and the method ends here without any listener
        // callback.
        if (skuList.size() == 0) {
            LogUtil.d(TAG, "prePayment()>> skuList is empty, return! 购买失败，prouductId list is null");
            return;
        }

        // Asks Play for this one SKU, because getOrderID needs its price in micro-units and its
        // currency code.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                LogUtil.d(TAG, "billingResult.getResponseCode(): " + billingResult.getResponseCode());

                String logHead = "prePayment()>> ";
                // DEVELOPER_ERROR also arrives when querySkuDetailsAsync could not connect,
                // because it builds that code itself with a null list. Both codes end with a toast
                // and invokeCancle.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    LogUtil.e(TAG, logHead + "billingClient isReady == false! showFail(12)  ");
                    showFail("12");
                    invokeCancle();
                    return;
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    LogUtil.e(TAG, logHead + "Please fix the input params. SKU type can't be empty. ");
                    showFail("10");
                    invokeCancle();
                    return;
                }

                // The match is on the exact SKU string and the first match wins. A null list or a
                // list without the product goes to the code 10 branch below.
                SkuDetails tempSkuDetail = null;
                if (skuDetailsList != null && mProduct != null && !TextUtils.isEmpty(mProduct.mProductID)) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(mProduct.mProductID)) {
                            LogUtil.i(TAG, logHead + "存在此商品：" + skuDetails.getSku());
                            tempSkuDetail = skuDetails;
                            break;
                        }
                    }
                }

                if (tempSkuDetail != null) {
                    // 获取订单ID后调用initiatePurchaseFlow（购买）
                    getOrderID(tempSkuDetail, mProduct, new GetOrderIdListener() {
                        @Override
                        public void onGetOrderId(boolean isOrderIdSuccess, SkuDetails skuDetails) {
                            // With success but null details nothing happens. On failure invoke
                            // reports a cancel but, unlike invokeCancle, leaves mProduct set.
                            if (isOrderIdSuccess && skuDetails != null) {
                                LogUtil.d(TAG, logHead + "Get skuDetails , start purchase flow , 开始执行购买流");
                                initiatePurchaseFlow(skuDetails);
                            } else if (!isOrderIdSuccess) {
                                LogUtil.d(TAG, logHead + "Get skuDetails fail, end purchase flow , invokeCancle");
                                showFail("14");
                                invoke(false, null);
                            }
                        }
                    });
                } else {
                    LogUtil.d(TAG, logHead + "库存中查询欲购买商品失败");
                    showFail("10");
                    invokeCancle();
                }

            }
        });

        LogUtil.d(TAG, "prePayment()>>  --end--");
    }



    /**
     * 谷歌支付回调方法
     * <br/>
     *发起支付{@link #prePayment()}，购买完成后由{@link #handlePurchase(Purchase)}处理
     *<p>后续操作{@link IBillingUpdatesListener#onPurchaseUpdate(Purchase, boolean)}
     *
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        LogUtil.v(TAG, "*** onPurchasesUpdated() *** >>start-- 执行完查询。billingResult responseCode: " + billingResult.getResponseCode() + " debugMessage: " + billingResult.getDebugMessage());
        String logHead = "onPurchasesUpdated()>> ";
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());
        int resultCode = billingResult.getResponseCode();
        Purchase tempPurchase = null;

        // ITEM_ALREADY_OWNED is handled like OK, so an unconsumed item that Play still holds goes
        // through the same settle path before anything new is bought.
        if (resultCode == BillingClient.BillingResponseCode.OK || resultCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            LogUtil.d(TAG, logHead + "开始执行补单或者正常购买");
            // An empty list means Play holds nothing. A user-started flow goes on to buy, and a
            // background remedy just stops.
            if (purchases == null || purchases.size() == 0) {
                if (mIsPurchasing == true) {
                    LogUtil.v(TAG, logHead + "no hava purchase,start to prePayment() --start--");
                    prePayment();// 没有未处理的购买，开始购买
                    LogUtil.v(TAG, logHead + "no hava purchase,start to prePayment() --end--");
                    return;
                } else {
                    LogUtil.d(TAG, "不是主动点击，return!");
                    return;
                }
            }
            LogUtil.d(TAG, "查询到的购买项数量：" + purchases.size());

            // Looks for a held purchase of the product being bought. The loop does not break, so
            // with several matches the last one is used.
            if (mProduct != null) {
                for (Purchase purchase : purchases) {
                    LogUtil.d(TAG, logHead + "purchase.toString(): " + purchase.toString());

                    if (purchase != null && purchase.getSkus().contains(mProduct.mProductID)) {
                        tempPurchase = purchase;//如果相同替换补单商品对象
                        LogUtil.d(TAG, "优先处理主动购买：" + mProduct.mProductID);
                        LogUtil.e(TAG, "purchase.getSku(): " + tempPurchase.getSkus().size());
                    }
                }
            }

            // With no match, the first purchase with an order number in its profile id is taken as
            // a lost order. If none has one, the last purchase in the list is kept as a
            // redemption. Example: for [A without id, B with id], B is chosen; for [A, C], both
            // without id, C is chosen.
            if (tempPurchase == null) {
                LogUtil.d(TAG, "当前没发生主动购买，掉单项 或者 兑换项");

                for (Purchase purchase : purchases) {
                    LogUtil.d(TAG, logHead + "掉单项 或者 兑换项: " + purchase.getSkus().toString());

                    Purchase lostPurchase = lostOrder(purchase);

                    if (lostPurchase != null) {
                        LogUtil.v(TAG, "是掉单项");
                        tempPurchase = lostPurchase;
                        break;
                    } else {
                        LogUtil.v(TAG, "是兑换项");
                        tempPurchase = purchase;
                    }
                }
            }

            // The payload is the order number that initiatePurchaseFlow wrote into the profile id.
            // An empty payload marks a purchase that did not go through that flow.
            String payload = "";

            // tempPurchase is non-null whenever the list is non-empty, because the fallback loop
            // above always assigns it.
            if (tempPurchase != null) {
                if (tempPurchase.getAccountIdentifiers() != null) {
                    LogUtil.d(TAG, logHead + "有效负载：" + tempPurchase.getAccountIdentifiers().getObfuscatedProfileId());
                    payload = tempPurchase.getAccountIdentifiers().getObfuscatedProfileId();
                }

                LogUtil.d(TAG, logHead + "购买的商品信息：" + tempPurchase.toString());
                LogUtil.d(TAG, logHead + "购买的商品状态：" + tempPurchase.getPurchaseState());
            } else {
                LogUtil.d(TAG, logHead + "purchase is null!不应该看到该日志！");
            }

            // 没有负载的购买是兑换项
            if (TextUtils.isEmpty(payload)) {
                // A user-started purchase goes ahead over redemption items only when no held
                // purchase carries an order number. Otherwise the whole list, not only
                // tempPurchase, goes to OOAPPurchasesUpdated.
                if (mIsPurchasing == true && hasLostOrder(purchases) == false) {
                    LogUtil.d(TAG, "存在未消费的兑换，并且没有掉单，继续执行购买！");
                    prePayment();
                    return;
                } else {
                    LogUtil.i(TAG, logHead + "执行兑换流程");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.OOAPPurchasesUpdated(purchases);
                    }
                    return;
                }
            } else {
                // Only PURCHASED purchases are verified. PENDING and UNSPECIFIED_STATE are only
                // logged, so they stay with Play and show up again in a later query.
                int purchaseState = tempPurchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PENDING) {
                    LogUtil.i(TAG, logHead + "待处理的购买（应用外） ");
                }

                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    LogUtil.i(TAG, logHead + "已经完成购买 , handlePurchase start");
                    handlePurchase(tempPurchase);
                    LogUtil.d(TAG, logHead + "handlePurchase end");
                }

                if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    LogUtil.i(TAG, logHead + "未指明状态");
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.d(TAG, logHead + "user cancelled the purchase flow , skipping");
            // A cancel from the sheet reports onCancel to the payment listener and clears
            // mProduct, with no toast.
            invokeCancle();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            LogUtil.d(TAG, "打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
            // showFailResetGame uses the ERROR_INFO template instead of ERROR_INFO_RETRY. Both
            // show a toast only during a user-started flow.
            showFailResetGame("05");
            invokeCancle();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            // ERROR is only logged. The payment listener gets no callback and mProduct stays set.
            LogUtil.e(TAG, logHead + "resultCode: ERROR ");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            LogUtil.d(TAG, logHead + "resultCode: DEVELOPER_ERROR , 传入的SkuDetail is null. ");
            showFail("06");
            invokeCancle();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            LogUtil.d(TAG, logHead + "resultCode: SERVICE_TIMEOUT , 请求超时。 ");
            showFail("07");
            invokeCancle();
        } else {
            LogUtil.d(TAG, logHead + " get unknow resultCode: " + billingResult.getResponseCode());
            // 其他错误码提示 15-responseCode
            showFailResetGame("15-" + billingResult.getResponseCode());
            invokeCancle();
        }

        // For a non-OK code, a list that holds any purchase other than the android.test.purchased
        // SKU makes the method return right after logging the debug message. Null entries and
        // test-SKU entries are skipped in this check.
        boolean isFailure = false;
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase != null && purchase.getSkus() != null) {
                        if (purchase.getSkus().contains("android.test.purchased")) {
                            continue;
                        } else {
                            isFailure = true;
                            break;
                        }
                    }
                }
            }
            if (isFailure) {
                LogUtil.d(TAG, logHead + "失败：error02:" + billingResult.getDebugMessage() + "---" + billingResult.getResponseCode());
                return;
            }
        }

        LogUtil.d(TAG, logHead + "--end--");
    }



    /**
     * 判断是否有掉单
     * @param purchases
     * @return
     */
    private boolean hasLostOrder(List<Purchase> purchases) {
        String logHead = "hasLostOrder()";
        LogUtil.v(TAG, "判断是否有掉单 start");

        if (purchases != null) {
            for (Purchase purchase : purchases) {

                LogUtil.d(TAG, logHead + "purchase.toString(): " + purchase.toString());
                if (purchase.getAccountIdentifiers() != null) {
                    LogUtil.d(TAG, logHead + "有效负载：" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                        LogUtil.d(TAG, logHead + "查询到包含负载的产品项，说明有掉单 return true , end");
                        return true;
                    }
                }
            }

            LogUtil.d(TAG, "判断是否有掉单 return false ， end");
        } else {
            LogUtil.d(TAG, "判断是否有掉单 list is null , return false");
        }

        return false;
    }

    /**
     * 判断是否为掉单
     * @param purchase
     * @return
     */
    private Purchase lostOrder(Purchase purchase) {
        String logHead = "lostOrder()";
        LogUtil.v(TAG, "判断是否为掉单 start");

        // Applies the same test as hasLostOrder to one purchase. It returns the purchase when the
        // profile id is non-empty, and null otherwise, including for a null purchase.
        if (purchase != null) {
            LogUtil.d(TAG, logHead + "purchase.toString(): " + purchase.toString());
            if (purchase.getAccountIdentifiers() != null) {
                LogUtil.d(TAG, logHead + "有效负载：" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                String payload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                if (!TextUtils.isEmpty(payload)) {
                    LogUtil.d(TAG, logHead + "查询到是掉单项 , end");
                    return purchase;
                }
            }

            LogUtil.d(TAG, "判断是否为掉单 return null ， end");
        } else {
            LogUtil.d(TAG, "purchase is null , return null");
        }

        return null;
    }

    private boolean isOOAP(Purchase purchase) {
        LogUtil.v(TAG, "*** isOOAP() *** ");

        boolean isOOAP = false;

        if (purchase == null) {
            LogUtil.d(TAG, "isOOAP()>>  purchase is null, is not ooap");
        } else {
            String purchaseStr = purchase.toString();

            if (!purchaseStr.contains("developerPayload")) {
                LogUtil.d(TAG, "isOOAP()>>  purchaseStr not contains developerPayload, is ooap.");
                isOOAP = true;
            } else {
                LogUtil.d(TAG, "isOOAP()>>  purchaseStr contains developerPayload, is not ooap");
                isOOAP = false;
            }
        }

        return isOOAP;
    }

    /**
     * 执行购买流程
     * @param skuDetails
     *
     */

    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        LogUtil.v(TAG, "**** initiatePurchaseFlow() ****  开始执行购买流");

        // A null skuDetails returns with no callback and leaves mProduct set.
        if (skuDetails == null) {
            LogUtil.d(TAG, "initiatePurchaseFlow()>> skuDetails is null , return!");
            return;
        }

        // Stored so that consumeAsync can look these details up by the purchase's first SKU and
        // pass them to onPayment.
        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
        LogUtil.i(TAG, "initiatePurchaseFlow()>> skuDetails: " + skuDetails.toString());

        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // 订单号作为负载写入购买，用于补单时识别
                String developerPayload = "";
                // When mProduct has been cleared the payload stays empty. The purchase is then
                // later treated as a redemption and not as a lost order.
                if (mProduct != null) {
                    developerPayload = mProduct.mOrderId; // orderId
                    LogUtil.d(TAG, "initiatePurchaseFlow()>> 负载的内容串developerPayload: " + developerPayload);
                }

                LogUtil.i(TAG, "initiatePurchaseFlow(object , string)>> 执行购买弹框");
                // The order number goes into both the account id and the profile id, but
                // lostOrder, hasLostOrder and handlePurchase read back only the profile id.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(developerPayload).setObfuscatedProfileId(developerPayload).build();
                // launchBillingFlow returns at once. The outcome arrives later through
                // onPurchasesUpdated on this object.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                LogUtil.i(TAG, "initiatePurchaseFlow(object , string)>> end");
            }
        };

        // When the client is not ready, this reconnects first and opens the sheet from the setup
        // callback.
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * 查询 Google Play 商店中商品的上架详细信息，以请求项目明细的异步形式响应。
     * @param itemType
     * @param skuList
     * @param listener
     */

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        LogUtil.v(TAG, "*** querySkuDetailsAsync() *** 查询skuDetail");
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The caller's listener is called from Play's own callback, with Play's result and
                // list passed through unchanged.
                params.setSkusList(skuList).setType(itemType);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                LogUtil.d(TAG, "querySkuDetailsAsync()>> 查询skuDetail结束");
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        };

        // Only this caller passes a failure listener, so a failed connection still answers the
        // caller, with DEVELOPER_ERROR and a null list.
        executeServiceRequest(queryRequest, new ExecuteServiceRequestListener() {
            @Override
            public void onFaild() {
                LogUtil.e(TAG, "querySkuDetailsAsync >> startServiceConnection >> onBillingSetupFinished occurred error");
                BillingResult resultBean = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).setDebugMessage("An error occurred while BillingClient startConnection()").build();
                listener.onSkuDetailsResponse(resultBean, null);
            }
        });
    }

    /**

     * <br/>Handle a consumption async
     **/

    public void consumeAsync(final Purchase purchase) {
        LogUtil.v(TAG, "*** consumeAsync() *** 执行消费");
        // A null purchase returns without any callback and without resetting mProduct.
        if (purchase == null) {
            LogUtil.d(TAG, "consumeAsync()>> purchase is null , return! 执行消费失败！");
            return;
        }
        // The token is read once so that the request and the log refer to the same purchase.
        final String purchaseToken = purchase.getPurchaseToken();
        LogUtil.d(TAG, "consumeAsync()>> 执行消费 purchaseToken: " + purchaseToken);
        // 生成 Callback 的处理类
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtil.v(TAG, "consumeAsync()>> onConsumeResponse");
                // 将消费结果回调给购买监听
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.d(TAG, "consumeAsync()>> onConsumeResponse完成消费");
                    SkuDetails skuDetail = getSkuDetailsFromMap(purchase);
                    if (skuDetail == null) {
                        LogUtil.d(TAG, "consumeAsync()>> 消费成功，获得skuDetails失败，接入方得到的是null。如果是兑换或者补单(mProduct is null)，忽略该日志");
                    }

                    // skuDetail is null for redemptions and remedies whose SKU was never launched
                    // by this instance, and that null is handed on to BillingUtils.conversionSku.
                    invoke(true, skuDetail);
                } else {
                    LogUtil.d(TAG, "consumeAsync()>> onConsumeResponse消费失败");
                    invoke(false, null);
                }

                // 重置当前商品
                onBillingFinished();

                // callback
                if (mBillingUpdatesListener != null) {
                    // Runs after the reset for every consume result, successful or not, so the
                    // update listener always sees Play's response code and the token.
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        if (mProduct == null) {
            // 兑换或补单时mProduct为空
            LogUtil.d(TAG, "consumeAsync()>> 执行消费时mProduct is null , 兑换或者补单。");
        }

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder b = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
                mBillingClient.consumeAsync(b.build(), onConsumeListener);
            }
        };

        LogUtil.i(TAG, "consumeAsync()>> 执行消费：BillingClient.consumeAsync");
        // Goes through the same ready check and reconnect as every Play call. If the client was
        // destroyed, invoke reports a cancel and the consume never runs.
        executeServiceRequest(consumeRequest);
    }

    /**
     * 从mSkuDetailsMap中获得订单详情
     * @param purchase
     * @return SkuDetails
     */
    private SkuDetails getSkuDetailsFromMap(Purchase purchase) {
        LogUtil.v(TAG, "*** getSkuDetailsFromMap() ***");
        SkuDetails skuDetails = null;
        String logHead = "getSkuDetailsFromMap()>> ";

        if (purchase == null) {
            LogUtil.d(TAG, logHead + "purchase is null , return null!! 购买为null");
            return skuDetails;
        }

        if (skuDetailsMap == null || skuDetailsMap.size() == 0) {
            LogUtil.d(TAG, logHead + "skuDetailsMap is null or empty , return null!! 商品详情null");
            return skuDetails;
        }

        // Only the first SKU of a purchase is looked up, the same SKU that verifyDeveloperPayload
        // sends, so a purchase with several SKUs resolves to its first item.
        if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
            String sku = purchase.getSkus().get(0);

            if (skuDetailsMap.containsKey(sku)) {
                LogUtil.d(TAG, logHead + "skuDetailsMap containsKey , sku:" + sku);
                skuDetails = skuDetailsMap.get(sku);
            }
        }

        return skuDetails;
    }

    /**
     * 购买结束后重置当前商品mProduct
     */
    private void onBillingFinished() {
        LogUtil.v(TAG, "*** onBillingFinished() *** ");
        String logHead = "onBillingFinished()>>  ";
        // No listener is called here. Callers that need a callback call invoke before this reset.
        if (mProduct != null) {
            LogUtil.d(TAG, logHead + "mProduct not null ,reset mProduct to null "
                    + " mProductID: " + mProduct.mProductID
                    + " mOrderId: " + mProduct.mOrderId
            );
            mProduct = null;
            LogUtil.d(TAG, logHead + "mProduct reset null");
        }
    }

    // 将已完成的购买交给服务器验证
    private void handlePurchase(Purchase purchase) {
        LogUtil.v(TAG, "*** handlePurchase() *** 验证购买 callback");
        if (purchase == null) {
            LogUtil.e(TAG, "handlePurchase()>> purchase is null! return! ");
            return;
        }

        LogUtil.d(TAG, "handlePurchase()>> purchase.getOrderId():" + purchase.getOrderId());
        // Starts from the in-flight product's order number, and the order number stored in the
        // purchase wins whenever it is non-empty. With neither, verification is sent with an empty
        // order id.
        String developerPayload = ""; // orderId

        if (mProduct != null) {
            developerPayload = mProduct.mOrderId; // orderId
            LogUtil.d(TAG, "handlePurchase()>> mProduct.mOrderId: " + developerPayload);
        }

        if (purchase.getAccountIdentifiers() != null) {
            String payloadOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // 购买负载中有订单号时以负载为准（兑换或补单时mProduct为空）

            if (!TextUtils.isEmpty(payloadOrderId)) {
                LogUtil.d(TAG, "payloadOrderId: " + developerPayload);
                developerPayload = payloadOrderId;
            }

            LogUtil.d(TAG, "负载developerPayload: " + developerPayload);
        }

        // 按订单号进行服务端验证
        verifyDeveloperPayload(purchase, developerPayload, new OnVerifyListener() {
            @Override
            public void onVerifyFinished(boolean result, String msg) {
                if (result) {
                    LogUtil.i(TAG, "handlePurchase()>> onVerifyFinished()>> 服务端验证成功！");
                    LogUtil.d(TAG, "handlePurchase()>> onVerifyFinished()>> Got a verified purchase: " + String.valueOf(purchase));
                    if (mBillingUpdatesListener != null) {
                        // On success the purchase goes to the update listener together with the
                        // user-started flag. The payment listener is not called here.
                        mBillingUpdatesListener.onPurchaseUpdate(purchase, mIsPurchasing);
                    }
                } else {
                    LogUtil.d(TAG, "handlePurchase()>> 服务端验证失败! 执行补单或提示重试");
                    LogUtil.d(TAG, "handlePurchase()>> onVerifyFinished()>> fail msg:" + msg);
                    // A retry is scheduled only while attempts remain and the server gave a
                    // positive interval. Example: with mTimes 3 and interval 20, a remedy is
                    // posted after 20 s. Both branches fall back to the ERROR_PAY_RETRY text when
                    // the server sent no message.
                    if (mTimes > 0 && interval > 0) {
                        LogUtil.d(TAG, "handlePurchase()>> 符合补单次数限制，开始补单");
                        sendMessage(WHAT_REMEDY);
                        if (TextUtils.isEmpty(msg)) {
                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                        }
                        XDHelper.showToast(mActivity, msg);
                    } else {
                        LogUtil.d(TAG, "handlePurchase()>> 不符合补单次数限制，回调invokeCancle()");
                        if(TextUtils.isEmpty(msg)){
                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                        }
                        XDHelper.showToast(mActivity, msg);
                        // With no attempts left, the payment listener gets onCancel and mProduct
                        // is cleared.
                        invokeCancle();
                    }
                }
            }
        });
    }

    /**
     * 处理查询购买的结果。
     * @param result
     * @param isPurchasing
     *
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result, boolean isPurchasing) {

        LogUtil.v(TAG, "*** onQueryPurchasesFinished() ***  查询购买结束");
        String logHead = "onQueryPurchasesFinished()>>  ";
        // Set before the result is checked so that the failure toasts and, after dispatch,
        // onPurchasesUpdated know whether this query came from startPayment. The sheet's later
        // result is read under the same value.
        mIsPurchasing = isPurchasing;
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null //mBillingManager销毁时，会将mBillingClient置空
                || result.getResponseCode() != BillingResponseCode.OK) {
            LogUtil.d(TAG, logHead + "billingClient was null or result code (" + result.getResponseCode() + ") was bad -quitting");

            // 主动点击的补单
            if (isPurchasing == true) {
                // Failure toasts are chosen per code only for a user-started query. A null client
                // shows 11. Among non-OK codes, SERVICE_DISCONNECTED shows 12, SERVICE_TIMEOUT
                // shows 07 and ERROR shows 13, and other codes show nothing.
                if (mBillingClient == null) {
                    showFailResetGame("11");
                    LogUtil.d(TAG, logHead + "billingClient was null  -quitting ! showFail(11) ");
                } else {
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            LogUtil.e(TAG, logHead + "billingClient isReady == false! showFail(12)  ");
                            showFail("12");
                        } else if (result.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
                            LogUtil.d(TAG, logHead + "PurchasesResult>>  resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
                            showFail("07");
                        } else if (result.getResponseCode() == BillingResponseCode.ERROR) {
                            LogUtil.d(TAG, logHead + "PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
                            showFailResetGame("13");
                        }

                        LogUtil.d(TAG, logHead + "result code (" + result.getResponseCode() + ") was bad -quitting ! ");
                    }
                }
            }

            // Every failure ends here, background or not. It reports a cancel to any in-flight
            // product and clears it.
            invokeCancle();
            return;
        }

        LogUtil.d(TAG, logHead + "Query inventory was successful");

        List<Purchase> purchaseList = result.getPurchasesList();
        // Reuses the purchase-sheet callback, so held purchases found by a query and new purchases
        // from the sheet are settled along one path.
        onPurchasesUpdated(result.getBillingResult(), purchaseList);
    }

    /**
     * 查询已经购买但未处理的订单。
     * @param isPurchasing 是否为主动点击购买
     */
    public void queryPurchases(boolean isPurchasing) {
        LogUtil.v(TAG, "**** queryPurchases() **** 开始查询购买 " + " isPurchasing: " + isPurchasing);
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "queryPurchases()>>  Querying purchases start");
                // The synchronous queryPurchases returns the INAPP purchases Play still holds,
                // meaning items bought but not yet consumed. It runs on whichever thread runs this
                // runnable.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult != null) {

                    LogUtil.d(TAG, "queryPurchases()>>  purchasesResult: " + purchasesResult.toString());

                    if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                        LogUtil.d(TAG, "queryPurchases()>>  Got OK response code trying to query inapp purchases");
                    } else {
                        LogUtil.d(TAG, "queryPurchases()>>  Got an error response code: " + purchasesResult.getResponseCode());
                    }

                    // Called whether or not the code is OK. onQueryPurchasesFinished handles the
                    // failures.
                    onQueryPurchasesFinished(purchasesResult, isPurchasing);
                } else {
                    LogUtil.d(TAG, "queryPurchases()>>  purchasesResult is null! ");
                    invokeCancle();
                }
            }
        };

        // The runnable captures isPurchasing, so after a reconnect the query still runs with the
        // same flag.
        executeServiceRequest(queryToExecute);
    }

    /**
     * 执行一次补单
     * @param needCallBack
     */
    public void remedyOnce(boolean needCallBack) {
        LogUtil.v(TAG, "**** remedyOnce() **** 执行一次补单 needCallBack: " + needCallBack);
        // 根据服务器配置判断是否可以进行补单操作
        if (SP.getString(mActivity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            if (needCallBack) {
                invokeCancle();
            }
            return;
        }

        // Unlike remedy, this neither checks the login nor spends an attempt.
        queryPurchases(false);
    }

    /**
     * 补单
     */
    public void remedy(boolean needCallback) {
        LogUtil.v(TAG, "**** remedy *** 执行补单 " + needCallback);
        // A destroyed client stops the chain silently, with no cancel callback.
        if (mBillingClient == null) { //mBillingManager销毁时，会将mBillingClient置空
            return;
        }

        String logHead = "remedy()>> ";
        // 根据服务器配置判断是否可以进行补单操作
        if (SP.getString(mActivity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            LogUtil.d(TAG, logHead + "CAN_REPAYMENT is false , return");
            if (needCallback) {
                invokeCancle();
            }
            return;
        }

        // 有登录状态时才检查是否有订单付款才有意义。
        if (SP.getInt(mActivity, Constants.UID, 0) == 0) {
            // 没有登录状态时，确保补单信息被重新初始化
            interval = 0;
            // Clearing both values stops further scheduling, because handlePurchase and
            // sendMessage both require them to be positive.
            mTimes = 0;
            invokeCancle();
            LogUtil.d("SDK", logHead + "remedy user not login , return");
            return;
        }

        LogUtil.d(TAG, logHead + "补单次数:" + mTimes);
        // The attempt is spent after the query is issued. Example: an order reply with interval 30
        // sets mTimes to 10. Ten failed verifications each post a remedy after 30 s, counting down
        // from 10 to 0, and the next failure in handlePurchase takes the cancel branch.
        if (mTimes > 0 && interval > 0) {
            LogUtil.d(TAG, logHead + "开始补单");
            queryPurchases(false);
            mTimes--;
        } else {
            LogUtil.d(TAG, logHead + "invokeCancle()");
            // With no attempts left, the chain ends with a cancel callback.
            invokeCancle();
        }
    }

    /**
     * 连接支付服务，成功后执行excuteOnSuccess，失败时回调listener。
     */
    public void startServiceConnection(final Runnable excuteOnSuccess, final ExecuteServiceRequestListener listener) {
        LogUtil.v(TAG, "**** startServiceConnection() **** 开始连接Google play");
        // startConnection answers asynchronously. One branch below runs for each setup result, and
        // onBillingServiceDisconnected may fire later if the connection drops.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                LogUtil.d(TAG, "startServiceConnection()>>  onBillingSetupFinished()>> billing 设置完毕，返回code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The BillingClient is ready. You can query purchases here.
                    LogUtil.i(TAG, "startServiceConnection()>>  Service connection is valid ");
                    if (excuteOnSuccess != null) {
                        LogUtil.i(TAG, "startServiceConnection()>>  Service connection is valid,Action." );
                        // The pending request runs inside the setup callback, on the thread Play
                        // uses for that callback.
                        excuteOnSuccess.run();
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    // This likely happens if the client is already connecting to billing service.
                    LogUtil.e(TAG, "startServiceConnection()>>  Client is already in the process of connecting to billing service!");
                    LogUtil.e(TAG, "startServiceConnection()>>  稍后再试！");
                    // A DEVELOPER_ERROR during setup shows code 08 and leaves the client and
                    // mProduct as they are.
                    showFail("08");
                    if (listener != null) {
                        LogUtil.e(TAG, "BillingResponseCode.DEVELOPER_ERROR,listener.onFaild()");
                        listener.onFaild();
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    // The client was closed and can't be reused; destroy it so that it is recreated.
                    LogUtil.e(TAG, "startServiceConnection()>>  Client was already closed and can't be reused. Please create another instance.");
                    LogUtil.e(TAG, "startServiceConnection()>>  billingClent失效。");
                    try {
                        // destroy ends the connection, clears the client and the singleton and quits
                        // the handler thread.
                        destroy();
                        LogUtil.e(TAG, "startServiceConnection()>>  已经销毁client,重新执行购买时会重新实例client。");
                        showFail("09");
                    } catch (Exception e) {
                        if (e != null) {
                            LogUtil.e(TAG, e.toString());
                        }
                        LogUtil.e(TAG, "startServiceConnection()>>  发生严重错误，需要重启游戏才能继续充值");
                        showFailResetGame("11");
                    }
                    // end purchase flow
                    invokeCancle();
                    if (listener != null) {
                        LogUtil.e(TAG, "BillingResponseCode.SERVICE_DISCONNECTED,listener.onFaild()");
                        listener.onFaild();
                    }
                } else {
                    // Other setup codes only reach the failure listener, with no toast and no
                    // cancel.
                    LogUtil.e(TAG, "startServiceConnection()>>  An error occurred while BillingClient startConnection(), error code: " + billingResult.getResponseCode());
                    if (listener != null) {
                        LogUtil.e(TAG, "BillingResponseCode.OTHER_CODE,listener.onFaild()");
                        listener.onFaild();
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e(TAG, "startServiceConnection()>>  onBillingServiceDisconnected()");
                if (listener != null) {
                    // With no failure listener, a dropped connection is only logged. The next
                    // request reconnects through executeServiceRequest.
                    listener.onFaild();
                }
            }
        });

    }

    /**
     * 连接支付服务，成功后执行excuteOnSuccess。
     */
    public void startServiceConnection(final Runnable excuteOnSuccess) {
        // Passing null means setup failures are not reported back to the caller, apart from the
        // toasts and cancels inside the two-argument version.
        startServiceConnection(excuteOnSuccess, null);
    }

    /**
     * 执行任何 Google 商品购买操作
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        executeServiceRequest(runnable, null);
    }

    private void executeServiceRequest(Runnable runnable, ExecuteServiceRequestListener listener) {
        LogUtil.v(TAG, "*** executeServiceRequest() *** 执行任务");
        // A null client means destroy cleared it. invoke reports a cancel but, unlike
        // invokeCancle, keeps mProduct.
        if (mBillingClient == null) {//销毁时,mBillingcClient会被置空
            LogUtil.e(TAG, "mBillingClient is null,return!!");
            invoke(false, null);
            return;
        }

        LogUtil.d(TAG, "executeServiceRequest()>>  mBillingClient.isReady(): " + mBillingClient.isReady());
        // A ready client runs the request at once on the caller's thread. Otherwise the request
        // waits for a fresh connection and runs from its callback. Requests are not queued, so two
        // calls made while disconnected each start a connection.
        if (mBillingClient.isReady()) {
            LogUtil.d(TAG, "executeServiceRequest()>>   serviceConnected!");
            runnable.run();
        } else {
            // 如果billing服务未连接，重新连接。
            LogUtil.e(TAG, "executeServiceRequest()>>  billing Client setup failed,retry!");
            if (listener != null) {
                LogUtil.e(TAG, "executeServiceRequest()>> listener not null");
                startServiceConnection(runnable, listener);
            } else {
                startServiceConnection(runnable);
            }
        }
    }

    /**
     * 由服务器核对购买数据的合法性
     * @param purchase
     * @param productOrderid
     * @param listener
     */
    void verifyDeveloperPayload(final Purchase purchase, final String productOrderid, final OnVerifyListener listener) {
        LogUtil.v(TAG, "**** verifyDeveloperPayload() **** 检验数据合法性 callback");

        LogUtil.d(TAG, "verifyDeveloperPayload()>> --productOrderid:" + productOrderid);

        // The activity is captured before the thread starts, so the request uses the activity that
        // was current when the call was made.
        final Activity context = mActivity;
        // The network round trip runs on a new thread, off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                if (purchase == null) {
                    LogUtil.d(TAG, "verifyDeveloperPayload()>> --Purchase is null . return false");

                    listener.onVerifyFinished(false, "Purchase is null");
                    return;
                }

                String receipt = null;
                try {
                    // The receipt pairs Play's original purchase JSON with its signature, and this
                    // pair is what the server checks the purchase against.
                    JSONObject jo = new JSONObject();
                    jo.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    jo.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    receipt = jo.toString();
                    LogUtil.d(TAG, "receipt: " + receipt);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onVerifyFinished(false, "");
                    return;
                }
                // Only the first SKU is sent. sandbox is 1 only when that SKU is
                // android.test.purchased, and 0 otherwise.
                String productID = "";
                if (purchase.getSkus().size() > 0) {
                    productID = purchase.getSkus().get(0);
                }
                LogUtil.d(TAG, "verifyDeveloperPayload()>> --success: " + purchase.getOriginalJson());
                LogUtil.d(TAG, "verifyDeveloperPayload()>> --productId: " + productID
                        + " productOrderid: " + productOrderid);
                // The receipt is URL-encoded and the order id is sent as it stands. The format
                // uses the CometOptions.lang locale.
                String post = String.format(CometOptions.lang, "receipt=%s&sandbox=%d&orderid=%s&tapdb=1", CometUtility.urlencode(receipt), productID.equals("android.test.purchased") ? 1 : 0, productOrderid);

                post = CometUtility.setPost(context, post);
                String url = String.format("https://%s/pay/googleplay/callback.ashx?format=json&", CometOptions.getPayHost(context));
                // A stored APPID of "10000000" switches the endpoint to TEST_VERIFY_URL. Every other
                // value uses the pay host.
                if (SP.getString(context, Constants.APPID, "").equals("10000000")) {
                    url = TEST_VERIFY_URL;
                }
                HttpUrlConnectioHelper.doPost(context, url, post, new HttpCallbackModelListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (response != null && (response instanceof JSONObject)) {
                            JSONObject json = (JSONObject) response;
                            LogUtil.d(TAG, "verifyDeveloperPayload()>> --onFinish()>> SDK return json:" + json.toString());
                            // ret starts at 1, so a reply with neither ret nor code counts as a
                            // failure. When both fields are present, code overrides ret.
                            int ret = 1;
                            if (json.has("ret")) {
                                try {
                                    ret = json.getInt("ret");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (json.has("code")) {
                                try {
                                    ret = json.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The failure message uses "Msg" over "msg". Without either, it is the
                            // localized retry text prefixed with "00".
                            String message = "00" + XDHelper.getStringByLocale(context, "ERROR_PAY_RETRY");
                            if (json.has("msg")) {
                                try {
                                    message = json.getString("msg");
                                    LogUtil.d(TAG, "--msg--: " + message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (json.has("Msg")) {
                                try {
                                    message = json.getString("Msg");
                                    LogUtil.d(TAG, "--Msg--: " + message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Any non-zero result fails verification with the server message,
                            // which handlePurchase shows as a toast.
                            if (ret != 0) {
                                LogUtil.d(TAG, "verifyDeveloperPayload()>> --ret:" + ret);
                                listener.onVerifyFinished(false, message);
                            } else {
                                if (json.has("storeReview")) {
                                    try {
                                        // storeReview为1时显示评价提示
                                        if (json.getInt("storeReview") == 1) {
                                            // The review alert has to be shown on the UI thread,
                                            // so it is posted there from this background callback.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    XDHelper.showReviewAlert(context, false);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // currency defaults to USD and price to "ok". A reply without a
                                // price therefore skips the analytics event below.
                                String currency = "USD";
                                if (json.has("currency")) {
                                    try {
                                        currency = json.getString("currency");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                String price = "ok";
                                if (json.has("price")) {
                                    try {
                                        price = json.getString("price");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // 价格为ok或0时不记录paymentSuccess
                                if (!price.equals("ok") && !price.equals("0")) {
                                    try {
                                        String productId = "";
                                        if (purchase.getSkus().size() > 0) {
                                            productId = purchase.getSkus().get(0);
                                        }
                                        ThirdParty.paymentSuccess(mActivity, productId, Integer.valueOf(price), purchase.getOrderId(), currency);
                                        ThirdParty.parsePaySuccessEvents(mActivity, json);
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, e.getLocalizedMessage());
                                    }
                                }

                                LogUtil.d(TAG, "verifyDeveloperPayload()>> --onFinish()>> listener.onVerifyFinished() --start--");

                                // Called after the analytics step, so an exception there does not
                                // block the success callback.
                                listener.onVerifyFinished(true, "");


                                LogUtil.d(TAG, "verifyDeveloperPayload()>> --onFinish()>> listener.onVerifyFinished() --end--");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.d(TAG, "verifyDeveloperPayload()>> --onError:" + e.toString());
                        listener.onVerifyFinished(false, "");
                    }
                });
                LogUtil.d_permission(TAG, "verifyDeveloperPayload()>> -- SDK url:" + CometUtility.urldecode(url + post));

            }
        }.start();
    }

    /**
     * 添加Google支付失败时提醒信息，请重试
     * @param message
     */
    private void showFail(String message) {
        // Shows a toast only in a user-started flow. The code is put into the ERROR_INFO_RETRY
        // template with String.format, for example "12".
        if (mIsPurchasing == true) {
            LogUtil.v(TAG, "*** showFail() *** " + message);
            String msgBase = XDHelper.getStringByLocale(mActivity, "ERROR_INFO_RETRY");
            String msg = String.format(msgBase, message);
            XDHelper.showToast(mActivity, msg);
        }
    }

    /**
     * 无法充值，请重启游戏
     *
     * @param message
     */
    private void showFailResetGame(String message) {
        // Uses the same gate as showFail but the ERROR_INFO template. It is used for codes 05, 11,
        // 13 and the "15-" codes.
        if (mIsPurchasing == true) {
            LogUtil.v(TAG, "*** showFail() *** " + message);
            String msgBase = XDHelper.getStringByLocale(mActivity, "ERROR_INFO");
            String msg = String.format(msgBase, message);
            XDHelper.showToast(mActivity, msg);
        }
    }

    /**
     * 获得订单ID
    */
    private void getOrderID(final SkuDetails skuDetails, final Product product, final GetOrderIdListener orderIdListener) {
        LogUtil.v(TAG, "**** getOrderID() **** 服务端生成订单");

        // Both null checks cancel through invokeCancle, which reaches mProduct's listener and not
        // the listener of the product argument.
        if (skuDetails == null) {
            LogUtil.d(TAG, "getOrderID()>>  details is null ,return");
            invokeCancle();
            return;
        }

        if (product == null) {
            LogUtil.d(TAG, "getOrderID()>>  product is null ,return");
            invokeCancle();
            return;
        }

        LogUtil.d(TAG, "getOrderID()>>  开始从服务器获得订单号");

        // 请求参数
        String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s&tapdb=1",
                skuDetails.getPriceAmountMicros(),
                CometUtility.urlencode(skuDetails.getPriceCurrencyCode()),
                SP.getString(mActivity, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                "" + SP.getInt(mActivity, Constants.UID, 0),
                CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                SP.getString(mActivity, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark),
                product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID)
        );

        // The request carries the price in micro-units from SkuDetails (for example 990000 for
        // 0.99), the currency, the user's stored ids, the product's server, mark, level and ID,
        // and the SDK version.
        post = CometUtility.setPost(mActivity, post);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));
        if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
            url = TEST_ORDER_URL;
        }

        LogUtil.d(TAG, "getOrderID()>>  " + url + post);
        // 从服务器获得订单号
        HttpUrlConnectioHelper.doGet(mActivity, url + post, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && (response instanceof JSONObject)) {
                    JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "getOrderID()>>  " + json.toString());
                    // ret starts at 0 here, unlike in verification, so a reply without ret or code
                    // counts as success as long as it carries an order number.
                    int ret = 0;
                    if (json.has("ret"))
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String orderIdStr = "";
                    if (json.has("interval")) {
                        try {
                            // Clamp: values from 1 to 20 become 20, larger values are kept, and
                            // zero or negative values pass through. Example: 5 gives 20, 45 gives
                            // 45, 0 gives 0.
                            interval = (json.getInt("interval")) <= 0 || (json.getInt("interval")) > 20 ? json.getInt("interval") : 20;
                            // A positive interval restores the full ten attempts. A zero or
                            // negative interval leaves mTimes as it was.
                            if (interval > 0) {
                                mTimes = REMEDY_TIMES;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On success "msg" or "Msg" holds the order number. On failure the same field
                    // holds the error text that is shown as a toast.
                    if (json.has("msg")) {
                        try {
                            orderIdStr = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("Msg")) {
                        try {
                            orderIdStr = json.getString("Msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ret != 0) {
                        XDHelper.showToast(mActivity, orderIdStr);
                        orderIdListener.onGetOrderId(false, null);
                        return;
                    } else {
                        // An OK reply without an order number also fails, because the purchase
                        // could not be tagged with one.
                        if (orderIdStr.isEmpty()) {
                            orderIdListener.onGetOrderId(false, null);
                            return;
                        }

                        // The order number is written into the shared Product so that
                        // initiatePurchaseFlow and handlePurchase can read it through mProduct.
                        product.mOrderId = orderIdStr;
                        orderIdListener.onGetOrderId(true, skuDetails);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // An HTTP error cancels the payment through invokeCancle. orderIdListener is not
                // called.
                invokeCancle();
                LogUtil.d(TAG, "getOrderID()>>  HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }

    /**
     * Receives the outcome of getOrderID. skuDetails is passed non-null only on success.
     */
    public interface GetOrderIdListener {
        public void onGetOrderId(boolean result, SkuDetails skuDetails);
    }

    /**
     * Starts settling one redeemed item from an Inventory. It checks the arguments, fetches the
     * item's SkuDetails, wraps the arguments in a new Product and hands over to getOrderIDOOAP.
     * Invalid arguments return without calling the payment listener, and a failed details lookup
     * reports onCancel to it.
     */
    public void OOAPPurchase(final String productID, final String svrID, final String mark, final Inventory inventory, final SDKTxwyPassport.PaymentListener listener) {

        LogUtil.v(TAG, "*** OOAPPurchase() *** 完成查询，开始兑换流程   " + productID);
        LogUtil.d(TAG, "*** OOAPPurchase() *** productID: " + productID);
        LogUtil.d(TAG, "*** OOAPPurchase() *** svrID: " + svrID);

        if (TextUtils.isEmpty(productID)) {
            LogUtil.d(TAG, "OOAPPurchase()>>  --productID is null , return");
            return;
        }

        // A svrID of "0" is rejected in the same way as an empty one.
        if (TextUtils.isEmpty(svrID) || TextUtils.equals(svrID, "0")) {
            LogUtil.d(TAG, "OOAPPurchase()>>  --svrID is error , return");
            return;
        }

        if (inventory == null) {
            LogUtil.d(TAG, "OOAPPurchase()>>  --inventory is null , return");
            return;
        }

        final com.soldevel.passport.billing.util.Purchase purchase = inventory.getPurchase(productID);

        if (purchase == null) {
            LogUtil.d(TAG, "OOAPPurchase()>>  inventory getPurchase is null");
        }

        //查询商品
        List<String> skuList = new ArrayList<>();
        // The SKU comes from the inventory purchase, so a missing purchase leaves the list empty
        // and the method ends without a callback.
        if (purchase != null && !TextUtils.isEmpty(purchase.getSku())) {
            LogUtil.d(TAG, "OOAPPurchase()>>  purchase getSku(): " + purchase.getSku());
            skuList.add(purchase.getSku());
        }

        if (skuList.size() == 0) {
            LogUtil.d(TAG, "OOAPPurchase()>>  skuList is empty, return! 兑换补单失败");
            return;
        }

        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                String logHead = "OOAPPurchase()>>  querySkuDetailsAsync()>> onSkuDetailsResponse()";
                LogUtil.d(TAG, logHead + "billingResult getResponseCode():" + billingResult.getResponseCode());

                SkuDetails skuDetails = null;
                // 连接失败时列表为null
                if (skuDetailsList != null) {
                    // Only one SKU was requested, so the first returned entry is taken without
                    // comparing SKUs.
                    for (SkuDetails listed : skuDetailsList) {
                        skuDetails = listed;
                        LogUtil.d(TAG, logHead + "存在此商品：" + skuDetails.getSku());
                        break;
                    }
                }

                Product product = null;
                com.soldevel.passport.sdk.billing.SkuDetails details = null;

                if (skuDetails != null) {
                    LogUtil.d(TAG, logHead + "skuDetails is  not null,begin getOrderIdOOAP.");
                    // The product gets level 0 and belongs to this flow only. It is never stored
                    // in mProduct, so its results go through invokeOOAP and not invoke.
                    product = new Product(svrID, mark, productID, 0, listener);
                    details = BillingUtils.conversionSku(skuDetails);
                    getOrderIDOOAP(purchase, details, product);
                } else {
                    LogUtil.d(TAG, logHead + "库存中查询欲兑换商品失败");
                    invokeOOAP(false, details, product);
                }
            }
        });

    }

    /**
     * Requests an order number for a redeemed item, verifies the purchase against it and reports
     * the result through invokeOOAP. A verified purchase then goes to the update listener with the
     * user-started flag set to false, and a failed verification may schedule a remedy.
     */
    public void getOrderIDOOAP(final com.soldevel.passport.billing.util.Purchase purchase, final com.soldevel.passport.sdk.billing.SkuDetails details, final Product product) {
        LogUtil.v(TAG, "*** getOrderIDOOAP() ***  兑换的商品添加到服务器 并进行验证");

        if (purchase == null) {
            LogUtil.d(TAG, "getOrderIDOOAP()>>  purchase is null ,return");
            invokeOOAP(false, null, product);
            return;
        }

        if (details== null) {
            LogUtil.d(TAG, "getOrderIDOOAP()>>  details is null ,return");
            invokeOOAP(false, null, product);
            return;
        }

        if (product == null) {
            LogUtil.d(TAG, "getOrderIDOOAP()>>  product is null ,return");
            invokeOOAP(false, null, product);
            return;
        }

        LogUtil.d(TAG, "getOrderIDOOAP()>>  开始从服务器获得订单号");

        // 请求参数
        String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s&tapdb=1",
                details.getAmount(),
                CometUtility.urlencode(details.getCur()),
                SP.getString(mActivity, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                "" + SP.getInt(mActivity, Constants.UID, 0),
                CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                SP.getString(mActivity, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark),
                product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID)
        );

        // Builds the same request as getOrderID, except that the amount and currency come from the
        // converted details.
        post = CometUtility.setPost(mActivity, post);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));
        if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
            url = TEST_ORDER_URL;
        }

        LogUtil.d(TAG, "getOrderIDOOAP()>>  " + url + post);
        // 从服务器获得订单号
        HttpUrlConnectioHelper.doGet(mActivity, url + post, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                LogUtil.v(TAG, "getOrderIDOOAP()>>  onFinish()>>  getOrder");
                if (response != null && (response instanceof JSONObject)) {
                    JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "getOrderIDOOAP()>>  " + json.toString());
                    int ret = 0;
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String orderIdStr = "";

                    if (json.has("interval")) {
                        try {
                            interval = (json.getInt("interval")) <= 0 || (json.getInt("interval")) > 20 ? json.getInt("interval") : 20;
                            if (interval > 0) {
                                mTimes = REMEDY_TIMES;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("msg")) {
                        try {
                            orderIdStr = json.getString("msg");
                            LogUtil.d(TAG, "msg  product.mOrderId: " + orderIdStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("Msg")) {
                        try {
                            orderIdStr = json.getString("Msg");
                            LogUtil.d(TAG, "Msg: " + orderIdStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    LogUtil.d(TAG, "getOrderIDOOAP()>>  onFinish()>>  msg--product.mOrderId--: " + orderIdStr);

                    // The order number is stored before ret is checked, so after a failure
                    // mOrderId holds the error text.
                    product.mOrderId = orderIdStr;

                    if (ret != 0) {
                        XDHelper.showToast(mActivity, orderIdStr);
                        LogUtil.e(TAG, "getOrderIDOOAP()>>  ret !=0 invokeOOAP false!");
                        invokeOOAP(false, null, product);
                        return;
                    } else {
                        if (orderIdStr.isEmpty()) { // 这种情况不太可能发生
                            LogUtil.e(TAG, "getOrderIDOOAP()>>  msg isEmpty(orderId is empty) invokeOOAP false!");
                            invokeOOAP(false, null, product);
                            return;
                        }

                        LogUtil.d(TAG, "getOrderIDOOAP()>>  onFinish()>>  开始验证兑换的购买");
                        // 按订单号进行服务端验证
                        verifyDeveloperPayload(purchase, orderIdStr, new OnVerifyListener() {
                            @Override
                            public void onVerifyFinished(boolean result, String msg) {
                                LogUtil.d(TAG, "getOrderIDOOAP()>>   onVerifyFinished>>  兑换成功后，服务器验证是否成功：" + result);
                                // The payment listener hears the result before the shared state is
                                // reset.
                                invokeOOAP(result, details, product);

                                mProduct = null; //清空兑换和补单

                                if (result) {
                                    LogUtil.i(TAG, "getOrderIDOOAP()>>   onVerifyFinished>>  兑换成功，并通过验证，开始执行消费该商品");
                                    LogUtil.i(TAG, "getOrderIDOOAP()>>   onVerifyFinished>>  充值成功，到账可能会有数分钟延迟");
                                    if (mBillingUpdatesListener != null) {
                                        // false as the flag tells the update listener that this
                                        // purchase was not user-started.
                                        mBillingUpdatesListener.onPurchaseUpdate(purchase, false);
                                    }

                                } else {
                                    LogUtil.d(TAG, "getOrderIDOOAP()>>   onVerifyFinished>>  服务器校验失败，执行补单");

                                    // Unlike handlePurchase, this calls sendMessage unless both
                                    // values are zero. sendMessage still posts only when both are
                                    // positive, so mTimes 0 with interval 20 shows the toast but
                                    // schedules nothing.
                                    if (mTimes == 0 && interval == 0) {
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                                        }
                                        XDHelper.showToast(mActivity, msg);
                                    } else {
                                        LogUtil.d(TAG, "getOrderIDOOAP()>>   onVerifyFinished>>  兑换后验证失败，执行补单");
                                        sendMessage(WHAT_REMEDY);
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                                        }
                                        XDHelper.showToast(mActivity, msg);
                                    }
                                }
                            }
                        });

                    }

                }

            }

            @Override
            public void onError(Exception e) {

                // An HTTP error reports onCancel to the redemption's own listener.
                invokeOOAP(false, null, product);

                LogUtil.v(TAG, "getOrderIDOOAP()>>  onError()>>  HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }
    /**
     * Reports a redemption result to the product's own listener and not to mProduct's. A null
     * product or a null listener drops the result silently.
     */
    private void invokeOOAP(boolean purchaseSuccess, com.soldevel.passport.sdk.billing.SkuDetails details, Product product) {
        LogUtil.v(TAG, "*** invokeOOAP() ***");
        String logHead = "invokeOOAP()>>  ";

        if (product == null) {
            LogUtil.e(TAG, logHead + "product is null, return ！");
            return;
        }

        if (product.mListener == null) {
            LogUtil.e(TAG, logHead + "product mListener  is null, return ！");
            return;
        }

        if (purchaseSuccess) {
            LogUtil.d(TAG, logHead + "onPayment start");
            product.mListener.onPayment(details);
            LogUtil.d(TAG, logHead + "onPayment end");
        } else {
            LogUtil.d(TAG, logHead + "onCancel start");
            product.mListener.onCancel();
            LogUtil.d(TAG, logHead + "onCancel end");
        }
    }
    /**
     * 回调取消并清空当前商品
     */
    private void invokeCancle() {
        LogUtil.v(TAG, "*** invokeCancle() ***");
        invoke(false, null);
        // Cleared after the callback because invoke reads mProduct to find the listener. In the
        // reverse order the cancel would be dropped.
        mProduct = null;
    }

    /**
     * @param details
     */
    private void invoke(boolean purchaseSuccess, SkuDetails details) {
        LogUtil.v(TAG, "*** invoke() ***");
        String logHead = "invoke()>>  ";

        // With no in-flight product the result has nowhere to go. This is the usual case for
        // remedies and redemptions.
        if (mProduct == null) {
            LogUtil.e(TAG, logHead + "mProduct is null, return ！可能是ooap或者补单");
            return;
        }

        if (mProduct.mListener == null) {
            LogUtil.e(TAG, logHead + "mProduct mListener  is null, return ！");
            return;
        }

        if (purchaseSuccess) {
            LogUtil.d(TAG, logHead + "onPayment start");
            // The Play SkuDetails is converted to the SDK's own type before it reaches the payment
            // listener.
            mProduct.mListener.onPayment(BillingUtils.conversionSku(details));
            LogUtil.d(TAG, logHead + "onPayment end");
        } else {
            LogUtil.d(TAG, logHead + "onCancel start");
            mProduct.mListener.onCancel();
            LogUtil.d(TAG, logHead + "onCancel end");
        }
    }

    /**
     * 初始化处理补单命令的Handler
     * <br/>
     */

    private void initHandler() {
        LogUtil.v(TAG, "*** initHandler *** 初始Handler 用于接受补单命令");
        // 创建handlerThread
        myHandlerThread = new HandlerThread("handler-thread");
        myHandlerThread.start();//打开子线程
        mHandler = new Handler(myHandlerThread.getLooper()) {

            //接收传来的补单命令
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


                // 逻辑处理
                if (msg.what == WHAT_REMEDY_ONCE) {
                    // needCallBack set to true means a disabled repayment setting still reports a
                    // cancel to any in-flight product.
                    remedyOnce(true);
                } else if (msg.what == WHAT_REMEDY) {
                    remedy(true);
                }
            }
        };
    }

    /**
     * 发送补单命令
     */
    private void sendMessage(final int what) {
        LogUtil.v(TAG, "*** sendMessage() *** what:" + what);

        // 有登录状态时才检查是否有订单付款才有意义。
        if (SP.getInt(mActivity, Constants.UID, 0) == 0) {
            LogUtil.d("SDK", "rePayment user not login");
            // With no logged-in user, the attempt count drops to zero, so the chain cannot restart
            // until an order reply grants new attempts. interval is kept.
            resetTimes(0);
            return;
        }

        LogUtil.d(TAG, "sendMessage()>>  what:" + what);
        // One Message is built per call. For WHAT_REMEDY it is filled in and posted only after the
        // delay.
        final Message message = new Message();
        switch (what) {
            case WHAT_REMEDY_ONCE: { // 只执行一次的补单 补单后不计算补单次数。
                LogUtil.d(TAG, "sendMessage()>>  补单一次  what:" + what);

                message.what = WHAT_REMEDY_ONCE;
                // Posted at once, with no delay and no attempt check.
                mHandler.sendMessage(message);
                break;
            }
            case WHAT_REMEDY: { // 补单 补单时会记录补单次数，需要重置。
                LogUtil.d(TAG, "sendMessage()>>  补单  what:" + what);
                // Checked when the remedy is scheduled. remedy checks again when the message
                // arrives.
                if (interval > 0 && mTimes > 0) {
                    new Thread() {

                        @Override
                        public void run() {

                            LogUtil.d(TAG, "sendMessage()>>  补单间隔 interval : " + interval);
                            LogUtil.d(TAG, "sendMessage()>>  补单次数 mTimes : " + mTimes);
                            try {
                                // interval is in seconds, so 20 sleeps 20000 ms on this extra
                                // thread before posting, and the handler thread stays free
                                // meanwhile. An interrupt drops the retry.
                                sleep(interval * 1000);
                                message.what = WHAT_REMEDY; //消息(一个整型值）
                                mHandler.sendMessage(message);// 间隔interval秒后发送消息
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            }
        }

    }

    /**
     * 重置补单次数
     */

    public void resetTimes(int times) {
        LogUtil.d(TAG, "*** resetTimes() *** 重置补单次数");
        // Only the count changes. interval keeps its last server value, so resetTimes(0) is enough
        // to stop scheduling.
        mTimes = times;
        LogUtil.d(TAG, "resetTimes() >>补单次数:" + mTimes + " 补单间隔:" + interval);
    }


    /**
     * 测试用：只从服务器获得订单号
     **/
    public static void getOrderIDOnlyForCBT(final Activity context, final Product product) {
        LogUtil.d(TAG, "----getOrderIDOnlyForCBT----");

        LogUtil.d(TAG, "getOrderIDOnlyForCBT-->开始从服务器获得订单号");

        // 请求参数
        String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s&tapdb=1",
                "1",
                "tw",
                SP.getString(context, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                "" + SP.getInt(context, Constants.UID, 0),
                CometUtility.urlencode(SP.getString(context, Constants.USERNAME, "")),
                SP.getString(context, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark),
                product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(context, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID)
        );

        // A fixed amount of "1" and currency of "tw" replace the SkuDetails values, so no Play
        // query is needed before this request.
        post = CometUtility.setPost(context, post);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(context));
        if (SP.getString(context, Constants.APPID, "").equals("10000000")) {
            // The same stored APPID value selects a fixed endpoint here as well.
            url = "https://test.example/srv/getorder.ashx?";
        }

        LogUtil.d(TAG, "getOrderIDOnlyForCBT-->" + url + post);

        // 从服务器获得订单号
        HttpUrlConnectioHelper.doGet(context, url + post, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && (response instanceof JSONObject)) {
                    JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "getOrderIDOnlyForCBT-->" + json.toString());
                    int ret = 0;
                    if (json.has("ret"))
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String msg = "";
                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (json.has("Msg")) {
                        try {
                            msg = json.getString("Msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failure shows the server text and calls onCancel on the product's own
                    // listener. An OK reply without an order number returns with no callback at
                    // all.
                    if (ret != 0) {
                        XDHelper.showToast(context, msg);
                        product.mListener.onCancel();
                        return;
                    } else {
                        if (msg.isEmpty()) {
                            return;
                        }
                        // The order number is stored on the product, and onPayment(null) below
                        // reports success with no SkuDetails.
                        product.mOrderId = msg;
                    }

                }

                product.mListener.onPayment(null);
            }

            @Override
            public void onError(Exception e) {
                product.mListener.onCancel();//获取订单失败
                LogUtil.d(TAG, "getOrderID-->HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });


    }

    /**
     * 服务连接失败回调
     */
    public interface ExecuteServiceRequestListener {
        /**
         * Called for any setup result other than OK, and when onBillingServiceDisconnected fires.
         */
        public void onFaild();
    }

    public interface OnVerifyListener {
        /**
         * result is true only for a reply whose ret or code is zero. message carries the server
         * text on failure and is empty on success.
         */
        public void onVerifyFinished(boolean result, String message);
    }

    /**
     * The client is ended and both references cleared, ready or not, so the next
     * getBillingManager call builds a new instance. The handler thread quits, so pending remedy
     * messages are dropped.
     */
    public void destroy() {
        LogUtil.v(TAG, "*** destroy() *** >> BillingManager destroy. 销毁购买功能");
        // 销毁bilingClient
        if (mBillingClient != null) {
            this.mBillingClient.endConnection();
            mBillingClient = null;
            // Clearing the static field makes the next getBillingManager call build a new instance
            // with a new client and handler thread.
            mBillingManager = null;
        }
        if (myHandlerThread != null) {
            myHandlerThread.quit();//退出队列
        }
    }
}
