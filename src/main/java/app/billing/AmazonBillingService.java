/*
 * Connects the app to the Amazon Appstore licensing and in-app purchasing SDK for the single SKU
 * held in productSku, and keeps a local receipt table through helper. startBilling must run first:
 * it registers purchasingListener and asks for user data, and that response stores userId and
 * reports through helper.onUserDataResult. purchase and queryPurchaseUpdates only send requests,
 * and their results arrive later in the listener. The listener passes receipts through
 * handleReceipt, which saves and fulfills them, then recomputes the inherited entitled flag from
 * the table and reports it to helper. The entitlement query uses the userId field, so it depends
 * on the user data response having arrived.
 */
package app.billing;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Log;

import com.amazon.device.drm.LicensingListener;
import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.LicenseResponse;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;
import java.util.Set;

import app.store.ResponseCode;

import billing.BillingBase;
import common.InventoryListener;

public class AmazonBillingService extends BillingBase {

	private static final String TAG = "a"; 
	/**
	 * Holds the user id from the last successful user data response. It is null until that
	 * response arrives and after a FAILED or NOT_SUPPORTED one. Both entitlement checks in the
	 * listener query the table by this field.
	 */
	private String userId;
	
	public AmazonBillingService(Activity activity, InventoryListener host) {
		super(activity, host);
	}

	@Override
	protected void onResponseCode(int responseCode) {
		super.onResponseCode(responseCode);
	}

	@Override
	protected void reportError(String message) {
		Log.e(TAG, "**** Error: " + message);
		super.reportError(message);
	}

	/**
	 * Only sends the request, and the receipts arrive in onPurchaseUpdatesResponse. Passing true
	 * asks the SDK for the whole purchase history instead of only the changes since the last call.
	 */
	@Override
	public void queryPurchaseUpdates() {
		RequestId requestId = PurchasingService.getPurchaseUpdates(true);
		Log.d(TAG, "queryInventoryAsync: requestId (" + requestId + ")");
	}

	/**
	 * Requests a purchase of productSku. The outcome is delivered to onPurchaseResponse, not
	 * returned here.
	 */
	@Override
	public void purchase() {
		RequestId requestId = PurchasingService.purchase(productSku);
		Log.d(TAG, "purchase: requestId (" + requestId + ")");
	}

	@Override
	public void startBilling() {
		// Posts the setup to the UI thread, so a call from another thread returns before the
		// listener is registered.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	// Verifies the app's license with the Amazon Appstore.
                LicensingService.verifyLicense(activity.getApplicationContext(), new LicensingListener() {
                    @Override
                    public void onLicenseCommandResponse(LicenseResponse response) {
                        // The license result is only logged and does not change any billing state.
                        Log.d(TAG, "LicenseResponse: " + response.toString());
                    }
                });

                // Registers the PurchasingListener with the In-App Purchasing API.
                PurchasingService.registerListener(activity.getApplicationContext(), purchasingListener);
                Log.d(TAG, "Appstore SDK Mode: " + LicensingService.getAppstoreSDKMode());

                // Gets user id.
                RequestId requestId = PurchasingService.getUserData();
                Log.d(TAG, "queryUser: requestId (" + requestId + ")");

            }
        });
	}
	
	/**
	 * Receives the asynchronous SDK responses. Each handler logs, then updates userId, the receipt
	 * table or entitled, and reports to helper.
	 */
	private PurchasingListener purchasingListener = new PurchasingListener() {
	  @Override
	  public void onProductDataResponse(ProductDataResponse response) {
	    switch (response.getRequestStatus()) {
	      case SUCCESSFUL:
	        final Map<String, Product> products = response.getProductData();
	        final Set<String> unavailableSkus = response.getUnavailableSkus();
	        for (String sku : unavailableSkus) {
	          Log.d(TAG, "onProductDataResponse Unavailable SKU:" + sku);
	        }
	        // Only the entry whose key equals productSku is read, and unavailable SKUs are only
	        // logged.
	        for (Map.Entry<String, Product> product : products.entrySet()) {
	          if(!productSku.equals(product.getKey()))
	        	  continue;
	          
	          Product p = product.getValue();

	          p.getTitle();
	          p.getDescription();
	          p.getPrice();
	          // No product callback is available to receive the product details.
	          throw new NullPointerException();
	        }
	        break;
	      // A failed product data request is reported to the base class as ResponseCode.ERROR. Any
	      // other status is ignored.
	      case FAILED:
	        Log.d(TAG, "ProductDataRequestStatus: " + PurchaseUpdatesResponse.RequestStatus.FAILED);
	        onResponseCode(ResponseCode.ERROR);
	        break;
	      default:
	        break;
	    }
	  }
	
	  @Override
	  public void onPurchaseResponse(PurchaseResponse response) {
	    final String requestId = response.getRequestId().toString();
	    final String userId = response.getUserData().getUserId();
	    final PurchaseResponse.RequestStatus status = response.getRequestStatus();
	    Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
	
	    // Only SUCCESSFUL stores a receipt. ALREADY_PURCHASED and INVALID_SKU are only logged,
	    // while FAILED and NOT_SUPPORTED also report an error.
	    switch (status) {
	      case SUCCESSFUL:
	        final Receipt receipt = response.getReceipt();
	        // handleReceipt saves and fulfills the receipt only when it is an entitlement for
	        // productSku.
	        handleReceipt(receipt, userId);
	        Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
	        break;
	      case ALREADY_PURCHASED:
	        Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
	        break;
	      case INVALID_SKU:
	        Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
	        break;
	      case FAILED:
	      case NOT_SUPPORTED:
	    	Log.d(TAG, "Error purchasing: " + response.toString());  
	        reportError("Purchase failed!");
	        break;
	      default:
	        break;
	    }
	    
	    // Check to see if we've been entitled
	    entitled = hasActiveEntitlement(AmazonBillingService.this.userId);
	    // This runs after every status, so helper always gets a result. entitled comes from the
	    // table rows for the stored userId field, not the user id carried by this response.
	    helper.onPurchaseResult(entitled);
	  }
	
	  @Override
	  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	    final String userId = response.getUserData().getUserId();
	    Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + userId + ")");
	    // Keeps the last receipt in this response that handleReceipt accepted, and stays null when
	    // none matched.
	    Receipt receiptExists = null;
	    switch (response.getRequestStatus()) {
	      case SUCCESSFUL:
	        for (Receipt receipt : response.getReceipts()) {
	          if (handleReceipt(receipt, userId)) {
	        	receiptExists = receipt;
	          }
	        }

	        // When more receipts exist and none matched yet, this requests updates again and
	        // returns early. In that case helper is told nothing until a later response finds a
	        // match or reports no more receipts.
	        if (response.hasMore() && receiptExists == null) {
	          PurchasingService.getPurchaseUpdates(true);
	          return;
	        }
	        break;

	      case FAILED:
	      case NOT_SUPPORTED:
	        Log.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
	        break;
	    }
	    // FAILED or NOT_SUPPORTED leaves receiptExists null, so false is reported. A match also
	    // needs a fulfilled, uncancelled row for the stored userId.
	    entitled = receiptExists != null && hasActiveEntitlement(AmazonBillingService.this.userId);
	    helper.onPurchasesRestored(entitled);
	  }
	  
	  @Override
	  public void onUserDataResponse(UserDataResponse response) {
		  final UserDataResponse.RequestStatus status = response.getRequestStatus();  
	      final RequestId requestId = response.getRequestId();
		  
		  Log.d(TAG, "onGetUserDataResponse - requestId (" + requestId
                  + ") userIdRequestStatus: " + status + ")");
		  
		  // The user id is kept only on success, and FAILED or NOT_SUPPORTED clear it to null. Any
		  // other status leaves userId unchanged and does not call helper.
		  switch (status) {
          case SUCCESSFUL:
        	  final String userId = response.getUserData().getUserId(); 
    		  final String marketplace = response.getUserData().getMarketplace();
              Log.d(TAG, "onUserDataResponse: get user id (" + userId  + ", marketplace (" + marketplace + ") ");
              AmazonBillingService.this.userId = userId;
              helper.onUserDataResult(true);
              break;

          case FAILED:
          case NOT_SUPPORTED:
              Log.d(TAG, "onUserDataResponse failed, status code is " + status);
              AmazonBillingService.this.userId = null;
              helper.onUserDataResult(false);
              break;
		  }
	  }
	  
	};

	/**
	 * Accepts a receipt only when it is an ENTITLED product for productSku. It is saved before
	 * fulfillment because fulfillReceipt looks up that stored row by receipt id and user id. Any
	 * other receipt is reported to the store as UNAVAILABLE and returns false, which
	 * onPurchaseUpdatesResponse treats as no match.
	 */
	private boolean handleReceipt(Receipt receipt, String userId) {
		if (receipt.getProductType().equals(ProductType.ENTITLED) && receipt.getSku().equals(productSku)) {
			saveReceipt(receipt, userId);
			fulfillReceipt(receipt, userId);
			
			return true;
			
		} else {
			Log.w(TAG, "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
			return false;
		}
	}

	/**
	 * For a cancelled receipt, only its cancel time is written into the row, which removes it from
	 * hasActiveEntitlement. Otherwise, if there is a purchase date, the store is notified and the
	 * row is marked, but only while its FULFILLED column is 0. Any Throwable from these steps is
	 * logged and not rethrown.
	 */
	private void fulfillReceipt(Receipt receipt, String userId) {
		if (receipt.isCanceled()) {
			markCancelled(receipt.getReceiptId(), userId, receipt.getCancelDate().getTime());
		}
		else if (receipt.getPurchaseDate() != null) {
			try {
				if (isUnfulfilled(receipt.getReceiptId(), userId)) {
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					markFulfilled(receipt.getReceiptId(), userId);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Failed to grant entitlement purchase, with error " + t.getMessage());
			}
		}
	}

	private void saveReceipt(Receipt receipt, String userId) {
		// -1 stands for a missing purchase date or an uncancelled receipt, and
		// hasActiveEntitlement reads CANCEL_DATE = -1 as not cancelled.
		long purchaseTime = receipt.getPurchaseDate() != null ? receipt.getPurchaseDate().getTime() : -1;
		long cancelTime = receipt.isCanceled() ? receipt.getCancelDate().getTime() : -1;

		// save the receipt to have a local copy
		ContentValues values = new ContentValues();
		values.put("RECEIPT_ID", receipt.getReceiptId());
		values.put("USER_ID", userId);
		values.put("SKU", receipt.getSku());
		values.put("PURCHASE_DATE", purchaseTime);
		values.put("CANCEL_DATE", cancelTime);

		helper.insert(values);
	}

	/**
	 * Returns true when the user has any row with FULFILLED = 1 and CANCEL_DATE = -1. For example,
	 * a receipt saved with cancelTime -1 and then marked by markFulfilled counts, but one later
	 * passed to markCancelled does not.
	 */
	private boolean hasActiveEntitlement(String userId) {
		String[] columns = {"FULFILLED"};
		String[] args = {userId, String.valueOf(1), String.valueOf(-1)};
		return helper.exists("APP_RECEIPT", columns, "USER_ID = ? AND FULFILLED = ? AND CANCEL_DATE = ?", args);
	}

	/**
	 * Matches only rows whose FULFILLED column is 0, so a receipt already marked by markFulfilled
	 * is not notified to the store again.
	 */
	private boolean isUnfulfilled(String receiptId, String userId) {
		String[] columns = {"FULFILLED"};
		String[] args = {receiptId, userId, "0"};
		return helper.exists("APP_RECEIPT", columns, "RECEIPT_ID = ? AND USER_ID = ? AND FULFILLED = ?", args);
	}

	private boolean markFulfilled(String receiptId, String userId) {
		ContentValues values = new ContentValues();
		values.put("FULFILLED", 1);
		String[] args = {receiptId, userId};
		return helper.update("APP_RECEIPT", values, "RECEIPT_ID = ? AND USER_ID = ?", args);
	}

	/**
	 * Writes the real cancel time over the -1 placeholder, which takes the row out of
	 * hasActiveEntitlement.
	 */
	private boolean markCancelled(String receiptId, String userId, long cancelDate) {
		ContentValues values = new ContentValues();
		values.put("CANCEL_DATE", cancelDate);
		String[] args = {receiptId, userId};
		return helper.update("APP_RECEIPT", values, "RECEIPT_ID = ? AND USER_ID = ?", args);
	}
}
