/*
 * Wraps in-app billing for one activity. The constructor builds a billing service on the
 * application context and registers a purchase observer, and onDestroy must later undo both by
 * unregistering and unbinding. Between those calls, callers check support and then request
 * purchases or restores. Results come back asynchronously through the observer. A PURCHASED state
 * upgrades the app to pro, a failed purchase request starts one restore per instance and shows an
 * error dialog, and a successful restore is recorded in preferences.
 */
package com.midevan.babybump.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.UpSellUtils;
import com.midevan.babybumpcore.util.VersionUtils;
import com.midevan.community.util.GlobalConfig;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.Utils;

public class BabyBumpInAppPurchaseUtils {
    private static final String TAG = "InAppPurchaseUtils";
    
    //The sku for the babybump pro in app product
    public static final String BABYBUMP_PRO_IN_APP_PRODUCT_SKU = "babybump_pro";
    
    //Indicates whether or not we have attempted to restore purchases
    private static final String HAS_TRIED_TO_RESTORE_PURCHASES = "hasTriedToRestorePurchases";
    
    //Indicates whether or not we have restored purchases from the market
    public static final String IN_APP_HAS_RESTORED_PURCHASES = "InAppHasRestoredPurchases";

    //Android Context
    private Activity mActivity;
    private Context mAppContext;
    
    //Handler passed on to the purchase observer
    private Handler mHandler;

    /**
     * Created before registration in the constructor and unregistered in onDestroy, so the same
     * instance must be kept for the whole lifetime.
     */
    private SlipPurchaseObserver mSlipPurchaseObserver;
    private BillingService mBillingService;
    
    //Whether we have attempted to restore after a purchase failure.
    private boolean triedRestoringAfterFailure;

	/**
	 * The handler is passed to the observer, which receives the billing callbacks. Registering
	 * with ResponseHandler here means every instance needs a matching onDestroy call.
	 */
	public BabyBumpInAppPurchaseUtils(Activity aActivity,Handler aHandler){
        mActivity = aActivity;
        mAppContext = mActivity.getApplicationContext();
        mHandler = aHandler;
        mSlipPurchaseObserver = new SlipPurchaseObserver(mHandler, this);

        // Create the billing service
        mBillingService = new BillingService();
        mBillingService.setContext(mActivity.getApplicationContext());

        ResponseHandler.register(mSlipPurchaseObserver);
	}

	public boolean inAppPurchaseIsSupported() {
		// Both conditions must hold: the store name must be "google" or "dtpreinstall", and the
		// service must report "inapp" support. Because && short-circuits, the service is queried
		// only for those two stores.
		return (
				(GlobalConfig.getAppStore().equals("google") ||
				GlobalConfig.getAppStore().equals("dtpreinstall")) 
				&& mBillingService.checkBillingSupported("inapp"));
	}
	
	public void onDestroy() {
        ResponseHandler.unregister(mSlipPurchaseObserver);
        mBillingService.unbind();
	}
	
	public void purchaseProduct(String aSku) {
		// A purchase without a developer payload sends null.
		purchaseProduct(aSku,null);
	}

	public void purchaseProduct(String aSku, String payload) {
        mBillingService.requestPurchase(aSku, "inapp", payload);
	}

	public void restorePurchases() {
		mBillingService.restoreTransactions();
	}

	public void restorePurchasesOnFirstRun(Context aContext) {
		if (inAppPurchaseIsSupported()) {
			boolean hasTriedToRestorePurchases = Prefs.getBoolean(aContext, HAS_TRIED_TO_RESTORE_PURCHASES, false);
			// If billing is unsupported the flag stays unset, so a later run where billing is
			// supported will still attempt the restore.
			if (!hasTriedToRestorePurchases) {
				restorePurchases();
				Prefs.putBoolean(aContext, HAS_TRIED_TO_RESTORE_PURCHASES, true);
			}
		}
	}


    
    //Custom BillingService observer for BabyBump
    private class SlipPurchaseObserver extends PurchaseObserver {
    	
    	private BabyBumpInAppPurchaseUtils mInAppPurchaseUtils;
    	
        public SlipPurchaseObserver(Handler handler, BabyBumpInAppPurchaseUtils aInAppPurchaseUtils) {
            super(BabyBumpInAppPurchaseUtils.this.mActivity, handler);
            mInAppPurchaseUtils = aInAppPurchaseUtils;
        }
        
        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
            if (type != null) {
                if (type.equals("inapp")) {
                    // In-app billing support is not tracked.
                } else if (type.equals("subs")) {
                    // Subscription support is not tracked.
                }
            }
            
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            // Any other state, such as canceled or refunded, is only logged and does not change
            // the pro status.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	VersionUtils.upgradeToPro(mActivity, mAppContext);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
            } else {
                Log.i(TAG, "purchase failed");
                //Check for purchases:
                //1st occurrence only
                if ( ! triedRestoringAfterFailure ) {
                	triedRestoringAfterFailure = true;
                	mInAppPurchaseUtils.restorePurchases();
                }
                // The dialog appears on every failed request, including later ones where no
                // restore is triggered.
                showErrorWithLinkToAppStore();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                // An error response leaves this flag untouched, so it still reads false until some
                // restore succeeds.
                Prefs.putBoolean(mActivity.getApplicationContext(), IN_APP_HAS_RESTORED_PURCHASES, true);
            } else {
                Log.e(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
        
        protected void showErrorWithLinkToAppStore() {

        	AlertDialog.Builder builder = Utils.getAlertDialogBuilder(mActivity);
        	builder.setTitle(R.string.alert_header_error);
        	builder.setMessage(R.string.error_during_in_app_purchase);
        	builder.setPositiveButton(R.string.pro_version, new DialogInterface.OnClickListener() 
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			UpSellUtils.upSellSeparateApp(mActivity);
        		}
        	});
        	// A null listener just dismisses the dialog. Only the positive button leads to the
        	// separate pro app.
        	builder.setNegativeButton(R.string.cancel, null);
        	builder.create().show();
        }
    }
}
