/*
 * Turns billing callbacks into SDK actions: the nested listener is handed to a billing layer, and
 * each callback either logs, shows a toast, or calls back into the shared BillingManager obtained
 * through getBillingManager with this controller. A null purchase with success starts prePayment,
 * a returned purchase is consumed, and a failed consume stores a repayment flag and triggers one
 * remedy pass. Non-zero status codes become short toast texts through getAlertByCode. Purchase
 * lists for the second constructor are passed to the stored query listener.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.List;

/**
 * 订单控制器
 * 主要回调订单处理状态
 */
public class BillingController {
    private final String TAG = "SDK BillingManager BillingController";
    /**
     * Only stored and returned by the accessors below; nothing in this class reads it to choose a
     * path.
     */
    private boolean isOOAP=false;
    private Activity mActivity;
    private BillingUpdateListener mUpdateListener;
    private AlertDialog mDialog;
    /**
     * Set only by the second constructor and null otherwise, in which case OOAPPurchasesUpdated
     * only logs and returns.
     */
    private SDKTxwyPassport.QueryListener OOAPQueryListener;

    public BillingController(Activity activity) {
        this.mActivity = activity;
        mUpdateListener = new BillingUpdateListener();
    }
    public BillingController(Activity activity,SDKTxwyPassport.QueryListener queryListener) {
        this.mActivity = activity;
        mUpdateListener = new BillingUpdateListener();
        this.OOAPQueryListener=queryListener;
    }

    public boolean isOOAP() {
        return isOOAP;
    }

    public void setOOAP(boolean OOAP) {
        isOOAP = OOAP;
    }

    public BillingUpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    /**
     * Maps a billing status code to a short uppercase text for a toast. Codes outside the listed
     * cases fall to the default branch.
     */
    private String getAlertByCode(int erroCode){
        String alertStr="";
        switch (erroCode){
            case BillingResponseCode.USER_CANCELED:
                alertStr = ""; //"用户取消";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                alertStr = "SERVICE_UNAVAILABLE"; //  "未连接上谷歌服务";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                alertStr = "BILLING_UNAVAILABLE"; //"当前设备不支持Google支付";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                alertStr = "ITEM_UNAVAILABLE"; // "购买的商品不存在";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                alertStr = "DEVELOPER_ERROR"; // "参数出错";
                break;
            case BillingResponseCode.ERROR:
                alertStr = "ERROR"; //  "发生致命错误";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                alertStr = "ITEM_ALREADY_OWNED"; // "该商品已购买";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                // "未购买该商品";
                alertStr = "ITEM_NOT_OWNED";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                //  "服务已断联";
                alertStr = "SERVICE_DISCONNECTED";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                //  "不支持GooglePay接口";
                alertStr = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingResponseCode.SERVICE_TIMEOUT:
                // "Google服务超时";
                alertStr = "SERVICE_TIMEOUT";
                break;
            default:
                // Unknown codes keep their number, so code 12 gives "PAY_EXCEPTION12".
                alertStr = "PAY_EXCEPTION" + erroCode;
                break;
        }
        return alertStr;
    }

    /**
     * The private constructor means only this controller creates it, and its callbacks reach back
     * to the outer activity, TAG and query listener.
     */
    class BillingUpdateListener implements IBillingUpdatesListener {
        private BillingUpdateListener() {
        }

        @Override
        public void onBillingClientSetupFinished(boolean successed) {
            LogUtil.v(TAG, "*** onBillingClientSetupFinished() ***");
        }

        /**
         * 消耗结束后回调
         *
         */
        @Override
        public void onConsumeFinished(String token, int result) {
            LogUtil.v(TAG, "*** onConsumeFinished() ***");
            final String TAGPURCHASE = "onConsumeFinished>>  ";

            LogUtil.d(TAG, TAGPURCHASE + "Consumtion finished."
                                + "Purchase token: " + token + ", result: "
                                + result);

            // Zero is the only success value here; any other result starts the repayment path
            // below.
            if (result == BillingResponseCode.OK) {
                LogUtil.i(TAG, TAGPURCHASE + "Consumption successful! \u5b8c\u6210\u6d88\u8d39");

            } else {
                LogUtil.i(TAG, TAGPURCHASE + "Consume fail! \u6d88\u8d39\u5931\u8d25");
                // The flag is written before remedyOnce runs, so the remedy pass can read the
                // value that matches this result: -1010 stores "false", every other failure code
                // stores "true".
                if (result == -1010) {
                    SP.putString(mActivity, Constants.CAN_REPAYMENT, "false"); // 可以补单的标识
                } else {
                    SP.putString(mActivity, Constants.CAN_REPAYMENT, "true"); // 可以补单的标识
                }
                LogUtil.d(TAG, TAGPURCHASE + "消费失败，重新执行补单");
                // 补单
                BillingManager.getBillingManager(mActivity, BillingController.this).remedyOnce(false);
            }

        }

        /**
         * 结束购买后回调
         *
         */
        @Override
        public void onPurchaseUpdate(Purchase purchase, boolean successed) {
            LogUtil.v(TAG, "*** onPurchasesUpdated() ***" + successed);
            final String TAGPURCHASE = "onPurchasesUpdated()>>  ";

            // purchase整体数据实例
            if (purchase != null) {
                LogUtil.d(TAG, TAGPURCHASE + "purchase: " + purchase.getOriginalJson());
            } else {
                LogUtil.d(TAG, TAGPURCHASE + "purchases is null ");
            }

            // 拉起购买窗口,准备阶段
            if (purchase == null && successed) {
                LogUtil.d(TAG, TAGPURCHASE + "\u5f00\u59cb\u8d2d\u4e70");

                BillingManager.getBillingManager(mActivity, BillingController.this).prePayment();

            } else {
                // 消费掉
                LogUtil.d(TAG, TAGPURCHASE
                        + "Consume purchase...purchase.getOrderId(): " + purchase.getOrderId());
                LogUtil.d(TAG, TAGPURCHASE
                        + "Consume purchase...purchase.getOriginalJson(): "
                        + purchase.getOriginalJson());

                // 消费商品(如果是已经购买过的消耗类商品，那就需要消费才能继续下次购买)
                BillingManager.getBillingManager(mActivity, BillingController.this).consumeAsync(purchase);
            }
        }

        @Override
        public void onBillingStates(int code) {
            LogUtil.v(TAG, "Billing: onBillingStates()"+code);
            // Zero means success and shows nothing; for example code 3 shows "BILLING_UNAVAILABLE"
            // and code -3 shows "SERVICE_TIMEOUT".
            if(code != 0) {
                // 有异常就报
                LogUtil.e(TAG, "Billing: 支付过程发生异常："+code);
               XDHelper.showToast(mActivity,getAlertByCode(code));
            }
        }
        @Override
        public void OOAPPurchasesUpdated(List<Purchase> purchaseList) {
            LogUtil.v(TAG, "*** OOAPPurchasesUpdated() *** ");
            final String TAGPURCHASE = "OOAPPurchasesUpdated()>>  ";
            // With a listener but a null list the method returns without calling it; an empty list
            // skips the loop and likewise never calls it.
            if (OOAPQueryListener!= null) {
                if (null != purchaseList) {
                    LogUtil.d(TAG, TAGPURCHASE
                            + "OOAPQueryListener not null, purchaseList size:"
                            + purchaseList.size());
                }
                else {
                    LogUtil.d(TAG, TAGPURCHASE + "OOAPQueryListener not null, purchaseList is null");
                    return;
                }

                // 只回调第一个带有商品ID的订单
                for( Purchase purchase : purchaseList){
                    LogUtil.d(TAG, TAGPURCHASE + " purchase.getOrderId(): " + purchase.getOrderId()
                            +"  purchase.getOriginalJson(): "+purchase.getOriginalJson());
                    // Each purchase gets its own fresh Inventory holding only that purchase,
                    // always converted with type "inapp", so the listener never receives the other
                    // purchases.
                    Inventory inventory = new Inventory();
                    inventory.addPurchase(BillingUtils.conversionPurchase(purchase, BillingClient.SkuType.INAPP));

                    String productID ="";
                    // Only the first SKU is used; with no SKUs the id stays empty and the purchase
                    // is skipped.
                    if(purchase.getSkus()!=null && purchase.getSkus().size()>0){
                        productID = purchase.getSkus().get(0);
                    }
                    LogUtil.d(TAG, TAGPURCHASE + "productId: "+productID);
                    if (!TextUtils.isEmpty(productID)) {
                        OOAPQueryListener.onPurcharing(productID, inventory);
                        break;
                    }
                }

            }
            else {
                LogUtil.d(TAG, TAGPURCHASE + "OOAPQueryListener is null return!!");
            }

        }
    }

    private void showDiaolog() {
        LogUtil.v(TAG, "*** showDiaolog() ***");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage(XDHelper.getStringByLocale(mActivity, "ERROR_PAY_AGAIN")).setCancelable(true)
                        .setPositiveButton(XDHelper.getStringByLocale(mActivity, "ERROR_CONFIRM"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });

    }

}
