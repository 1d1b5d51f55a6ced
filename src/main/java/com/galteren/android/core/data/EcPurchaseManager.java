/*
 * Manages in-app purchase validation for the active login as a lazily created singleton built on
 * EcBaseManager. Each validate or sync operation checks conditions, loads the active login's
 * account and builds a fresh EcPurchaseProcessor bound to this manager. It then passes the
 * processor the account and the current token. Processor failures are logged as warnings and
 * rethrown unchanged. The two subscription queries read the first stored subscription purchase and
 * do not call checkConditions.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcPurchaseProcessor;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.Date;
import java.util.List;

public class EcPurchaseManager extends EcBaseManager
{
	/**
	 * Created on the first getInstance call and never reset.
	 */
	private static EcPurchaseManager instance = null;

	private EcPurchaseManager()
	{
	}

	public static EcPurchaseManager getInstance()
	{
		if (instance == null)
			instance = new EcPurchaseManager();
		return instance;
	}

	/**
	 * Initialize values for singleton.
	 * 
	 * @param context application context.
	 */
    public void init(Context context)
    {
		// Delegates all setup to the base manager.
		super.init(context);
	}

	/**
	 * Fetch application license key.
	 * @param context Any context from application package.
	 * @return Return the license key.
	 * @throws EcException
	 */
	@Override
	public String loadApplicationLicenseKey(Context context) throws EcException
	{
		// Checks run before the key is fetched; any EcException they raise propagates to the
		// caller.
		checkConditions(context);
		return super.loadApplicationLicenseKey(context);
	}

	///////////////////////////////////////////////////////////////////////////
	/////////////////////////    IN APP VALIDATION     ////////////////////////
	///////////////////////////////////////////////////////////////////////////

	public EcInAppPurchase validateInAppPurchase(Context context, String receiptData,
												 EcConstants.PurchaseType purchaseType) throws EcException {
		// The checks come first, so loadActiveLogin and getToken run only after they pass; each
		// call gets its own processor instance.
		checkConditions(context);
		EcLogin activeLogin = loadActiveLogin(context);
		EcAccount ecAccount = activeLogin.getEcAccount();
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		try {
			EcInAppPurchase ecInAppPurchase = ecPurchaseProcessor.validateInAppPurchase(ecAccount, receiptData, purchaseType, getToken(context));
			return ecInAppPurchase;
		} catch (EcException e)
		{
			// Logged here, then rethrown so the caller still sees the original exception.
			EcLogger.warn(getClass(), "Failed validating in app purchase.", e);
			throw e;
		}
	}

	public EcInAppPurchase validateLastFailedInAppPurchase(Context context) throws EcException
	{
        checkConditions(context);
		EcLogin activeLogin = loadActiveLogin(context);
		EcAccount ecAccount = activeLogin.getEcAccount();
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		try
		{
			// Needs no receipt: only the account and the token are passed.
			EcInAppPurchase ecInAppPurchase = ecPurchaseProcessor.validateLastFailedInAppPurchase(
					ecAccount, getToken(context));
			return ecInAppPurchase;
		}
		catch (EcException e)
		{
			EcLogger.warn(getClass(), "Failed validating last failed in app purchase.", e);
			throw e;
		}
	}

	public EcInAppPurchase syncLastInAppPurchase(Context context) throws EcException
	{
        checkConditions(context);
        EcLogin activeLogin = loadActiveLogin(context);
		EcAccount ecAccount = activeLogin.getEcAccount();
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		try
		{
			// Same flow as the two validate methods; only the processor call differs.
			EcInAppPurchase ecInAppPurchase = ecPurchaseProcessor.syncLastInAppPurchase(ecAccount, getToken(context));
			return ecInAppPurchase;
		}
		catch (EcException ecException)
		{
			EcLogger.warn(getClass(), "Failed sync last in app purchase.", ecException);
			throw ecException;
		}
	}

	/**
	 * True only when a latest subscription exists and its validation status equals PASSED; with no
	 * stored subscription the result is false.
	 */
	public boolean isLatestSubscriptionValidated(Context context)
	{
		EcLogin activeLogin = loadActiveLogin(context);
		EcAccount ecAccount = activeLogin.getEcAccount();
		EcInAppPurchase latestSubscription = getLatestSubscriptionPurchase(context, ecAccount);

		if (latestSubscription != null &&
				latestSubscription.getValidationStatus() == EcConstants.ValidationStatus.PASSED.getValue())
			return true;
		return false;
	}

	public boolean isLatestSubscriptionUsable(Context context)
	{
		EcLogin activeLogin = loadActiveLogin(context);
		EcAccount ecAccount = activeLogin.getEcAccount();
		EcInAppPurchase latestSubscription = getLatestSubscriptionPurchase(context, ecAccount);

		// True when the latest subscription exists and either its validation FAILED or the current
		// time is before its expiration date. For example, a PASSED purchase that expired
		// yesterday gives false, while a FAILED one gives true without the date being read.
		if (latestSubscription != null &&
				(latestSubscription.getValidationStatus() == EcConstants.ValidationStatus.FAILED.getValue() ||
				new Date(System.currentTimeMillis()).before(latestSubscription.getExpirationDate())))
			return true;
		return false;
	}

	private EcInAppPurchase getLatestSubscriptionPurchase(Context context, EcAccount ecAccount)
	{
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		// Treats element 0 of the processor's list as the latest; an empty list yields null.
		List<EcInAppPurchase> subscriptions = ecPurchaseProcessor.loadInAppSubscriptionPurchases(ecAccount.getAccountId());

		if (subscriptions.size() < 1)
			return null;
		return subscriptions.get(0);
	}
}
