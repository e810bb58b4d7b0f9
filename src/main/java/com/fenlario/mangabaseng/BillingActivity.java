/*
 * Lets the user buy in-app products listed by the app's server and credits each purchase through
 * that server. onCreate sets up the list and calls loadProductIds, which fetches product IDs and a
 * license key and then calls setupListeners and setupBilling. setupBilling binds the Play billing
 * service, whose SKU details fill the list, and starts IabHelper, whose inventory query consumes a
 * product the user still owns. Tapping a row starts a purchase; a successful purchase is consumed,
 * and a successful consume is reported by saveOrder, whose dialog closes the activity.
 */
package com.fenlario.mangabaseng;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlario.mangabaseng.adapters.SkuListAdapter;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.user.UserSession;
import com.fenlario.mangabaseng.util.IabHelper;
import com.fenlario.mangabaseng.util.IabResult;
import com.fenlario.mangabaseng.util.Inventory;
import com.fenlario.mangabaseng.util.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingActivity extends ListActivity
{

	/**
	 * Set when the service connects and cleared when it disconnects; onDestroy unbinds only while
	 * it is non-null.
	 */
	IInAppBillingService billingService;
	IabHelper helper;
	private ProgressBar progressBar;
	/**
	 * Filled by loadProductIds; querySkuDetails and queryListener both read it, so it must be set
	 * before billing setup begins.
	 */
	String[] skuIds;
	SkuListAdapter adapter;
	ArrayList<String> skuList = new ArrayList<String>();
	ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();
	/**
	 * Written on a background thread by querySkuDetails and read on the UI thread by
	 * populateProducts once onPostExecute runs.
	 */
	Bundle bundle;
	/**
	 * Map keys of productList entries that the adapter is told to display.
	 */
	String[] displayKeys = new String[] { "title", "price" };
	/**
	 * One builder serves every dialog, so each path sets its own title, message and button before
	 * calling show.
	 */
	AlertDialog.Builder dialogBuilder;
	/**
	 * Set when a row is tapped and compared in purchaseListener, so only the tapped product's
	 * purchase is consumed.
	 */
	private String pendingProductId;

	private IabHelper.OnPurchaseFinishedListener purchaseListener;
	IabHelper.OnQueryInventoryListener queryListener;
	IabHelper.OnConsumeFinishedListener consumeListener;
	ServiceConnection serviceConnection;

	/**
	 * Must run before setupBilling, which binds with serviceConnection and whose setup callback
	 * passes queryListener to the inventory query.
	 */
	private void setupListeners()
	{
		purchaseListener = new IabHelper.OnPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info)
			{
				Log.e("PURCHASE", result.isFailure() ? "failed" : "success");
				if (result.isFailure())
					return;
				// A purchase for any other SKU is left unconsumed.
				if (info.getSku().equals(pendingProductId))
				{
					Log.e("PURCHASE", pendingProductId);
					try
					{
						helper.consumeAsync(info, consumeListener);
					}
					catch (IabHelper.IabAsyncInProgressException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// Consumes the first known product that is still owned
		queryListener = new IabHelper.OnQueryInventoryListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				if (result.isFailure())
					return;
				// Products are checked in server order, and the break stops after the first owned
				// one, so each inventory query starts at most one consume.
				for (String skuid : skuIds)
				{
					if (inventory.hasPurchase(skuid))
					{
						try
						{
							helper.consumeAsync(inventory.getPurchase(skuid), consumeListener);
						}
						catch (IabHelper.IabAsyncInProgressException e)
						{
							e.printStackTrace();
						}
						break;
					}
				}
			}
		};

		consumeListener = new IabHelper.OnConsumeFinishedListener()
		{
			@Override
			public void onConsumeFinished(Purchase info, IabResult result)
			{
				Log.e("CONSUME", result.isSuccess() ? "success" : "failed");
				// A successful consume goes to saveOrder for crediting; a failed one shows an
				// error but leaves the activity open.
				if (result.isSuccess())
				{
					saveOrder(info);
					return;
				}
				dialogBuilder.setTitle(R.string.oops)
					.setMessage(R.string.generic_error)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
		};

		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				billingService = IInAppBillingService.Stub.asInterface(service);

				// getSkuDetails is a blocking remote call, so it runs off the main thread, and
				// only its response code crosses back to the UI thread.
				AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
				{
					@Override
					protected Integer doInBackground(Void... params)
					{
						return querySkuDetails();
					}

					@Override
					protected void onPostExecute(Integer integer)
					{
						populateProducts(integer);
					}
				};

				task.execute();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				billingService = null;
			}
		};
	}

	public static void start(final Context context)
	{
		context.startActivity(new Intent(context, BillingActivity.class));
	}

	/**
	 * Sends the purchase's type, order ID, SKU and token to the save_order endpoint. A
	 * purchase_state of 0 updates the user's dpts and shows the reward, 1 reports a cancellation,
	 * and 2 a refund. A null response shows a generic error, and the dialog's OK button finishes
	 * the activity.
	 */
	private void saveOrder(Purchase purchase)
	{
		new ApiRequest(this, "save_order")
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					if (response != null)
						switch (response.getInt("purchase_state"))
						{
						case 0:
							UserSession.getInstance(BillingActivity.this).updateDpts(response.optJSONObject("dpts"));
							dialogBuilder.setMessage(getString(R.string.reward_success, response.optString("reward"))).setTitle(R.string.horray);
							break;
						case 1:
							dialogBuilder.setMessage(R.string.purchase_cancelled).setTitle(R.string.oops);
							break;
						case 2:
							dialogBuilder.setMessage(R.string.purchase_refunded).setTitle(R.string.oops);
							break;
						}
					else dialogBuilder.setMessage(R.string.generic_error).setTitle(R.string.oops);
					dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).show();
				}
				catch (JSONException e)
				{
				}
			}
		}.addParam("kind", purchase.getItemType())
			.addParam("order_id", purchase.getOrderId())
			.addParam("product", purchase.getSku())
			.addParam("token", purchase.getToken())
			.execute();
	}

	private void populateProducts(Integer integer)
	{
		try
		{
			// 0 is the billing API's OK code; any other code leaves the list empty and the
			// progress bar showing.
			if (integer == 0)
			{
				ArrayList<String> list = bundle.getStringArrayList("DETAILS_LIST");
				if (list != null)
					for (String response : list)
					{
						JSONObject object = new JSONObject(response);
						HashMap<String, String> item = new HashMap<String, String>();
						// Drop the app name from the product title
						item.put("title", object.getString("title").replace("(MangaBaseNG)", "").trim());
						item.put("description", object.getString("description"));
						item.put("productId", object.getString("productId"));
						item.put("price", object.getString("price"));
						productList.add(item);
					}
				progressBar.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void setupBilling(String licenseKey)
	{
		// Naming the package restricts the bind to the Play Store's billing service. The binding
		// serves getSkuDetails, while IabHelper runs its own setup alongside it.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		helper = new IabHelper(this, licenseKey);
		helper.startSetup(new IabHelper.OnSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				// A setup failure shows a dialog whose OK button closes the activity.
				if (!result.isSuccess())
				{
					dialogBuilder.setTitle(R.string.oops)
						.setMessage(R.string.generic_error)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						})
						.show();
				}
				// Looks for products still owned from earlier purchases, so queryListener can
				// consume one.
				try
				{
					helper.queryInventoryAsync(queryListener);
				}
				catch (IabHelper.IabAsyncInProgressException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private Integer querySkuDetails()
	{
		Collections.addAll(skuList, skuIds);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try
		{
			// Queries billing API version 3 for managed "inapp" products in this app's package.
			bundle = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return bundle.getInt("RESPONSE_CODE");
	}

	private void loadProductIds()
	{
		new ApiRequest(this, "product_ids")
		{
			@Override
			public void onResponse(JSONObject response)
			{
				JSONArray array = response.optJSONArray("products");
				if (array != null)
				{
					// Product IDs come from the server response; billing is set up only when the
					// response contains a "products" array.
					skuIds = new String[array.length()];
					for (int i = 0; i < array.length(); i++)
						skuIds[i] = array.optString(i);
					setupListeners();
					// The license key from the same response is handed to IabHelper.
					setupBilling(response.optString("license_key"));
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// IabHelper sees the result first; only results it does not handle reach the superclass.
		if (!helper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dummy_no_refresh);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_left);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		toolbar.setTitle(R.string.get_more_points);
		getListView().setDividerHeight(0);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Built once here and reused by every listener.
		dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_CustomDialog);
		adapter = new SkuListAdapter(this, productList, displayKeys);
		setListAdapter(adapter);
		// The rest of the flow starts from this request's response.
		loadProductIds();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// helper is still null if the product list never arrived.
		if (helper != null)
		{
			try
			{
				helper.dispose();
			}
			catch (IabHelper.IabAsyncInProgressException e)
			{
				e.printStackTrace();
			}
		}
		helper = null;
		if (billingService != null)
			unbindService(serviceConnection);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// Request code 10001 comes back through onActivityResult, and the Firebase instance token
		// is passed to the purchase as its extra data.
		pendingProductId = productList.get(position).get("productId");
		try
		{
			helper.launchPurchaseFlow(this, pendingProductId, 10001, purchaseListener, FirebaseInstanceId.getInstance().getToken());
		}
		catch (IabHelper.IabAsyncInProgressException e)
		{
			e.printStackTrace();
		}
	}
}
