/*
 * Tests the paywall and in-app purchase validation against a ReplacementServer, with user id 1
 * stored in the "userinfo" preferences. After paywall hits are recorded for dialogs 17381 to
 * 17383, EcPayWallUtils is expected to block dialog 17384 for learning and speaking but not for
 * watching. Validating the receipt while its order is unpaid fails with UNHANDLED, stores the
 * purchase as FAILED and grants no role. Once CoreApi marks the order paid, retrying the last
 * failed purchase is expected to pass, grant role type 2 and lift the paywall.
 */
package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galteren.android.core.data.db.EcContentDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcPayWallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CoreApi;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EcPurchaseManagerTest {

    /**
     * The orderId here is the one markPaid refers to later.
     */
    private static final String RECEIPT = "{\"orderId\":\"GPA.3301\",\"packageName\":\"com.dalvoto.fanxi\","
            + "\"productId\":\"fanxi.premium.monthly\",\"purchaseTime\":1780000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"token-3301\"}";

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        context = RuntimeEnvironment.getApplication();
        // User id 1 is the account whose purchase and role matches are read back below.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", 1).commit();
        EcPurchaseManager.getInstance().init(context);
        EcProgressManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paywallHitsAfterTheFreeDialogs() throws Exception {
        // Records paywall hits for the three dialogs before 17384.
        for (long dialogId = 17381; dialogId <= 17383; dialogId++) {
            EcProgressManager.getInstance().addDialogPaywallHit(context, load(dialogId));
        }
        EcDialog fourth = load(17384);

        assertTrue(EcPayWallUtils.getInstance().isPaywallHit(context, fourth, EcConstants.ActivityType.DIALOG_LEARN));
        // The same dialog stays open for watching.
        assertFalse(EcPayWallUtils.getInstance().isPaywallHit(context, fourth, EcConstants.ActivityType.DIALOG_WATCH));
        // A dialog that already has a recorded hit is not blocked, even in speak mode.
        assertFalse(EcPayWallUtils.getInstance().isPaywallHit(context, load(17382), EcConstants.ActivityType.DIALOG_SPEAK));
    }

    @Test
    public void purchaseValidationComesBackUnpaid() throws Exception {
        EcDialog fourth = load(17384);
        for (long dialogId = 17381; dialogId <= 17383; dialogId++) {
            EcProgressManager.getInstance().addDialogPaywallHit(context, load(dialogId));
        }
        try {
            // The stub rejects validation while the order is unpaid.
            EcPurchaseManager.getInstance().validateInAppPurchase(context, RECEIPT, EcConstants.PurchaseType.SUBSCRIPTION);
            fail();
        } catch (EcException e) {
            assertEquals(EcException.Code.UNHANDLED, e.getCode());
        }
        EcInAppPurchase stored = EcContentDb.getInstance(context).loadLastInAppSubscriptionPurchase(1);
        // The receipt was still stored, with status FAILED.
        assertEquals(EcConstants.ValidationStatus.FAILED.getValue(), stored.getValidationStatus().intValue());
        // A failed validation grants no role to user 1.
        assertTrue(EcContentDb.getInstance(context).loadAccountRoleTypeMatches(1).isEmpty());
        assertTrue(EcPayWallUtils.getInstance().isPaywallHit(context, fourth, EcConstants.ActivityType.DIALOG_SPEAK));

        // Once the store has the order paid, the retry of the failed validation grants the role.
        CoreApi.last().markPaid("GPA.3301");
        EcInAppPurchase validated = EcPurchaseManager.getInstance().validateLastFailedInAppPurchase(context);

        assertEquals(EcConstants.ValidationStatus.PASSED.getValue(), validated.getValidationStatus().intValue());
        // The retry validates the stored purchase instead of creating a new one.
        assertEquals(stored.getInAppPurchaseId(), validated.getInAppPurchaseId());
        // Role type 2 is granted to user 1, and the fourth dialog is no longer blocked.
        assertEquals(2, EcContentDb.getInstance(context).loadAccountRoleTypeMatches(1).get(0).getRoleTypeId());
        assertFalse(EcPayWallUtils.getInstance().isPaywallHit(context, fourth, EcConstants.ActivityType.DIALOG_SPEAK));
    }

    private EcDialog load(long dialogId) throws EcException {
        return EcContentManager.getInstance().loadDialog(context, dialogId, "zh");
    }
}
