// Stand-in for the Amazon Appstore SDK (IAP; not served by Maven Central): PurchasingService.
// There is no Appstore here: one local user, and a purchase is paid only when a test has said so
// with setPurchase; otherwise a purchase answers FAILED and no receipt exists (unpaid). Answers go
// to the registered listener on the main thread, as the SDK sends them.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    /**
     * A random user id per process and the default locale's country; the SDK answers with the
     * Appstore account's user id and marketplace.
     */
    private static final UserData USER = new UserData(UUID.randomUUID().toString(), Locale.getDefault().getCountry());
    /** Receipts of the SKUs paid for, by SKU. */
    private static final Map<String, Receipt> paidReceipts = new LinkedHashMap<>();
    /** Receipt ids already sent in a purchase-updates answer. */
    private static final Set<String> reportedReceipts = new HashSet<>();
    private static final Map<String, FulfillmentResult> fulfillments = new HashMap<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * Test hook (not in the SDK): the user has paid for sku (true) or not (false). Nothing is paid
     * until a test says so.
     */
    public static synchronized void setPurchase(String sku, boolean paid) {
        if (paid) {
            paidReceipts.put(sku, new Receipt(UUID.randomUUID().toString(), sku, ProductType.ENTITLED, new Date(), null));
        } else {
            paidReceipts.remove(sku);
        }
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        // The context is ignored here, while the SDK uses it.
        listener = purchasingListener;
    }

    public static synchronized RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        post(new Runnable() {
            @Override
            public void run() {
                target.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, USER));
            }
        }, target);
        return requestId;
    }

    /** reset true sends every receipt; false only those not sent before. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        final List<Receipt> receipts = new ArrayList<>();
        for (Receipt receipt : paidReceipts.values()) {
            if (reset || !reportedReceipts.contains(receipt.getReceiptId())) {
                receipts.add(receipt);
            }
            reportedReceipts.add(receipt.getReceiptId());
        }
        post(new Runnable() {
            @Override
            public void run() {
                // hasMore is always false, so every receipt arrives in one answer, where the SDK
                // may page them.
                target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
            }
        }, target);
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        final Receipt receipt = paidReceipts.get(sku);
        final PurchaseResponse.RequestStatus status = receipt != null
                ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED;
        post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(new PurchaseResponse(requestId, USER, status, receipt));
            }
        }, target);
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // Only stores the result, and nothing here reads it; the SDK reports it to the Appstore.
        fulfillments.put(receiptId, result);
    }

    /** Answers reach only a registered listener. */
    private static void post(Runnable answer, PurchasingListener target) {
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
