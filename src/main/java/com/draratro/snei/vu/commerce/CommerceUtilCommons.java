/*
 * Static helpers that open account-related screens from an Activity. Five of them send the action
 * "ACTION_SOLS_SHOW_CAM" with a different category and the matching CommerceUtil request code, so
 * the caller's onActivityResult can tell which page returned. The help helper records a page view
 * through GASessionManager and opens a web address with ACTION_VIEW, expecting no result. Each
 * helper only logs when activity is null. Launches go through a CommerceUtilActivityStarter taken
 * from CommerceUtilFactory rather than the Activity directly, so the object the factory returns
 * decides how the launch happens.
 */
package com.draratro.snei.vu.commerce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draratro.snei.vu.tracker.GASessionManager;

public class CommerceUtilCommons {

	/**
	 * Action to go to the legal page.
	 * @param activity	Calling activity instance.
	 */
	static void goToLegal(Activity activity)
	{
		// Priority 5 equals android.util.Log.WARN; nothing is launched on null.
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToLegal() - activity is null");
		}
		else
		{
			Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
			// The category picks the legal terms screen; its result comes back with request code
			// 16.
			intent.addCategory("CATEGORY_LEGAL_TERMS");
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			starter.startActivityForResult(activity, intent, CommerceUtil.COMMERCEUTIL_REQ_LEGAL_PAGE);
		}
	}

	/**
	 * Action to go to the Add Card web page.
	 * @param activity	Calling activity instance.
	 */
	static void goToCreditCardPage(Activity activity)
	{
		
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToCreditCardPage() - activity is null");
		}
		else
		{
			Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
			// The billing info category pairs with request code 4.
			intent.addCategory("CATEGORY_ENTER_EDIT_BILLING_INFO");
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			starter.startActivityForResult(activity, intent, CommerceUtil.COMMERCEUTIL_REQ_CREDITCARD_PAGE);
			
		}
	}

	/**
	 * Action to go to the Account page.
	 * @param activity	Calling activity instance.
	 */
	static void goToAccountPage(Activity activity)
	{
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToAccountPage() - activity is null");
		}
		else
		{
			Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
			intent.addCategory("CATEGORY_ACCOUNT_MANAGEMENT_HOME");
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			starter.startActivityForResult(activity, intent, CommerceUtil.COMMERCEUTIL_REQ_ACCOUNT_PAGE);
		}
	}
	
	/**
	 * Action to go to the Redeem Voucher page.
	 * @param activity	Calling activity instance.
	 */
	static void goToRedeemVoucherPage(Activity activity)
	{
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToRedeemVoucherPage() - Activity is null");
		}
		else
		{
			Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
			intent.addCategory("CATEGORY_REDEMPTION_VOUCHER_CODE");
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			starter.startActivityForResult(activity, intent, CommerceUtil.COMMERCEUTIL_REQ_REDEEM_VOUCHER_PAGE);
		}
	}

	/**
	 * Action to go to the Add Funds page.
	 * @param activity	Calling activity instance.
	 */
	static void goToAddFundsPage(Activity activity)
	{
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToAddFundsPage() - Activity is null");
		}
		else
		{
			Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
			// Despite the method name, this opens the payment method selection category and
			// returns under request code 6.
			intent.addCategory("CATEGORY_SELECT_PAYMENT_METHOD");
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			starter.startActivityForResult(activity, intent, CommerceUtil.COMMERCEUTIL_REQ_SELECT_PAYMENT_METHOD_PAGE);
		}
	}
	/**
	 * Action to go to the Help page.
	 * @param activity	Calling activity instance.
	 */
	static void goToHelpPage(Activity activity)
	{
		if(activity == null)
		{
			CommerceUtilLog.printLog(5, "CommerceUtilLog", "goToHelpPage() - activity is null");
		}
		else
		{
			// The page view is tracked before the launch is attempted.
			GASessionManager.getInstance().trackPageView("browse/help", activity);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.support.example/support"));	
			
			CommerceUtilActivityStarter starter = CommerceUtilActivityStarter.newInstance();
			// Plain startActivity, so no result reaches the caller for the help page.
			starter.startActivity(activity, intent);
		}
	}
	
	static class CommerceUtilActivityStarter
	{
		static CommerceUtilActivityStarter newInstance()
		{
			// Built by the factory from the class, not with new.
			CommerceUtilActivityStarter starter = CommerceUtilFactory.getInstance().create(CommerceUtilActivityStarter.class);
			return starter;
		}
		
		protected void startActivity(Activity activity, Intent intent)
		{
			// Protected so a subclass returned by the factory can replace the launch.
			activity.startActivity(intent);
		}
		
		protected void startActivityForResult(Activity activity, Intent intent, int requestCode)
		{
			activity.startActivityForResult(intent,  requestCode);
		}
		
		public CommerceUtilActivityStarter()
		{
		}
	}
	
}
