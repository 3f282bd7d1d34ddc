/*
 * Adapts the overseas HLSdk to the AbstractChannelInterfaceImpl contract. applicationInit starts
 * AppsFlyer and the SDK with init and login listeners, prefetches the product list and asks
 * Facebook for deferred app links; onCreate then sets up ReYun, OpenInstall and Firebase from the
 * channel's extend JSON. A successful login either builds the UserLoginResponse locally (isGlobal)
 * or goes through validateSid, and both paths merge in the OpenInstall data stored by the wake-up
 * and install listeners. pay makes an order id and hands it to saveCallbackInfo, and
 * onSaveCallbackInfoSuccess starts the SDK purchase using prices cached in appstoreProducts and
 * role data kept by setUserExtData. Fields such as currency, mPrice, roleId and appstoreProducts
 * are shared across these asynchronous callbacks, so their values depend on which calls ran
 * earlier.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.applinks.AppLinkData;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.impl.af.AppsflyerUtil;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.reyun.ReYunUtils;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.google.game.GameUtil;
import com.belrevex.overseas.sdk.model.ActionType;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.share.ShareUtils;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.xgpush.PushCallback;
import com.belrevex.overseas.sdk.xgpush.PushNotifactionClickedResult;
import com.belrevex.overseas.sdk.xgpush.PushNotifactionResult;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;
import com.belrevex.overseas.sdk.xgpush.PushTextResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class BELREVEX_GLOBALChannelInterfaceImpl extends AbstractChannelInterfaceImpl {

	/**
	 * Static, so it can be set before any instance exists; onCreate reports it once through
	 * FastSdk.setUserExtData and then clears it.
	 */
	public static String gaid;
	/**
	 * Parsed from the channel's extend info; keys read from it are sdkType, reyunAppId,
	 * firebaseMessageSenderId and openInstallKey.
	 */
	private final JSONObject channelConfigJson;
	/**
	 * Set by special function 111; the deferred Facebook app-link handler only forwards data if
	 * this is already set when the fetch completes, otherwise it just logs it.
	 */
	private CommonCallback deepLinkCall;
	private String appsflyerId;
	private String openInstallKey;
	/**
	 * Latest OpenInstall data from the wake-up or install listener; copied into the login
	 * response's extend info as openInstall_appData and may still be null if OpenInstall has not
	 * answered by then.
	 */
	private String bindData;
	/**
	 * Latest OpenInstall channel, copied into the login response as openInstall_channelCode; null
	 * until a wake-up or install result arrives.
	 */
	private String channelCode;
	/**
	 * Chooses the login path in onLoginSuccess: true builds the response from the SDK user
	 * directly, false goes through validateSid. The constructor overwrites the default with the
	 * sdkType flag.
	 */
	boolean isGlobal = true;

	public BELREVEX_GLOBALChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		super(buildPackageInfo);
		ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();
		channelConfigJson = JSON.parseObject(channelInfo.getExtendInfo());
		// isGlobal is also passed to HLSdk.init, so the same flag drives both the SDK and this
		// adapter's login handling.
		isGlobal = channelConfigJson.getBoolean("sdkType");
		LogUtil.d("当前sdk 类型：" + isGlobal);
	}

	@Override
	public void applicationInit(Context context) {
		super.applicationInit(context);
		// Read from the nested "value" JSON of the init config; getInitResBooleanValue falls back
		// to true if that config can't be read, so AppsFlyer events stay on by default.
		mAfClient = getInitResBooleanValue(initConfigResponse, "afClient");
		AppsflyerUtil.start(context);
		// The config response is a JSON wrapper whose "value" field holds the payload HLSdk.init
		// expects; an empty response is passed through as it is.
		String initResponse = AbstractChannelInterfaceImpl.initConfigResponse;
		if (!TextUtils.isEmpty(initResponse)) {
			JSONObject initResJson = JSON.parseObject(initResponse);
			initResponse = initResJson.getString("value");
		}
		// The cast requires applicationInit to be given an Activity; any other Context throws
		// ClassCastException here.
		HLSdk.init((Activity) context, new InitCallback() {
			@Override
			public void onInitSuccess(com.belrevex.overseas.sdk.model.ChannelInfo channelInfo) {
				ReYunUtils.track("openapp");
				if(mAfClient){
					Map<String, Object> eventValue = new HashMap<>();
					eventValue.put("af_success", "true");
					AppsflyerUtil.logEvent(context, "af_initiated_checkout", eventValue);
				}
				// The caller's init callback fires before the access headers are copied into the
				// SDK's HTTP service, so a call made straight from onInitSuccess may run before
				// those headers are set.
				initCallback.onInitSuccess("init success");

				try {
					// Copies this layer's access headers (which include appsflyerId once onCreate
					// has run) into the SDK's own HTTP service; failures are only printed.
					com.belrevex.overseas.sdk.util.AccessHttpService.putAccessHeader(AccessHttpService.getHeaders());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInitFail(String msg) {
				initCallback.onInitFail(msg);
			}
		}, new LoginCallback() {
			@Override
			public void loginErrInfo(String code, String msg) {
				// Code and message are joined with no separator, e.g. code "1001" and msg
				// "timeout" give "1001timeout".
				sendLoginCallbck(code + msg);
			}

			@Override
			public void onLoginFailed(String msg) {
				sendLoginCallbck(msg);
				loginCallback2.onLoginFailed(msg);
			}

			@Override
			public void onLoginSuccess(final User user) {
				ReYunUtils.login(String.valueOf(user.getUid()));
				if(mAfClient){
					Map<String, Object> eventValue = new HashMap<>();
					eventValue.put("af_success", "true");
					eventValue.put("af_customer_user_id", user.getUid());
					eventValue.put("af_channel", user.getChannel());
					AppsflyerUtil.logEvent(context, "af_login", eventValue);
				}

				// Global mode builds the login response locally from the SDK user, while the other
				// mode fills the inherited session fields and validates them with validateSid
				// before reporting success.
				if (isGlobal){
					EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);
					final UserLoginResponse userLoginResponse = new UserLoginResponse();
					userLoginResponse.setUid(user.getUid());
					userLoginResponse.setChannelUid(user.getChannelUid());
					userLoginResponse.setChannel(user.getChannel());
					userLoginResponse.setAccessToken(user.getAccessToken());
					userLoginResponse.setNickName(user.getNikeName());
					// The round trip through a JSON string turns the SDK's extend info into a
					// fastjson map, so it can later be read back as Map<String,Object>.
					userLoginResponse.setExtendInfo( JSON.parseObject(JSON.toJSONString(user.getExtendInfo())));
					// Stored in the shared static before the player lookup finishes; pay reports
					// read the uid from this static.
					AbstractChannelInterfaceImpl.userLoginResponse = userLoginResponse;
					LogUtil.d(JSON.toJSONString(userLoginResponse));

					// Login success reaches the caller only after the Google player lookup ends;
					// onError calls onNext(null), so a failed lookup still completes login, just
					// without googlePlayerId.
					GameUtil.getGamePlayer((Activity) context, new AbsObserverOnNextAndErrorListener2<String>() {
						@Override
						public void onNext(String playerId) {
							if (!TextUtils.isEmpty(playerId)){
								LogUtil.e("Google playerId： ",playerId);
								Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
								if (null==extendInfo){
									extendInfo = new HashMap<>();
								}
								extendInfo.put("googlePlayerId",playerId);
								userLoginResponse.setExtendInfo(extendInfo);
							}

							// Read again instead of reusing the map from the branch above, because
							// that branch only runs for a non-empty player id.
							Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
							if (null==extendInfo){
								extendInfo = new HashMap<>();
							}
							extendInfo.put("openInstall_channelCode",channelCode);
							extendInfo.put("openInstall_appData",bindData);
							userLoginResponse.setExtendInfo(extendInfo);

							loginCallback2.onLoginSuccess(userLoginResponse);
							try {
								org.json.JSONObject reyunData = new org.json.JSONObject();
								reyunData.put("uid",user.getUid());
								reyunData.put("channel",user.getChannel());
								ReYunUtils.track("login",reyunData);
							} catch (Exception e) {
								LogUtil.reyun("reyun action:Login,Exception:" + e.getMessage());
							}
						}

						@Override
						public void onError(BelrevexException e) {
							LogUtil.e("Google getGamePlayer fail ",e);
							onNext(null);
						}
					});

				}else{
					// extendInfo becomes a query-string fragment, e.g.
					// "&hoolaioverseas_product_id=12&hoolaioverseas_channel=gp&hoolaioverseas_access_token=abc&hoolaioverseas_uid=9".
					channelUid = ""+user.getUid();
					nickName = user.getUsername();
					sessionId = user.getAccessToken();
					extendInfo = "&hoolaioverseas_product_id=" + com.belrevex.overseas.sdk.model.BuildPackageInfo.getInstance().getProductId()
							+ "&hoolaioverseas_channel=" + com.belrevex.overseas.sdk.model.BuildPackageInfo.getInstance().getChannel()
							+ "&hoolaioverseas_access_token=" + user.getAccessToken()
							+ "&hoolaioverseas_uid=" + user.getUid();
					validateSid(context, new ILoginResponse() {
						@Override
						public void success(UserLoginResponse userLoginResponse) {
							// validateSid returns its own response object, so the OpenInstall
							// fields are merged here too, just as in the global path.
							Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
							if (null==extendInfo){
								extendInfo = new HashMap<>();
							}
							extendInfo.put("openInstall_channelCode",channelCode);
							extendInfo.put("openInstall_appData",bindData);
							userLoginResponse.setExtendInfo(extendInfo);

							LogUtil.i("userLoginResponse.getChannel()"+userLoginResponse.getChannel());
							loginCallback2.onLoginSuccess(userLoginResponse);
							try {
								org.json.JSONObject reyunData = new org.json.JSONObject();
								reyunData.put("uid",user.getUid());
								reyunData.put("channel",user.getChannel());
								ReYunUtils.track("login",reyunData);
							} catch (Exception e) {
								LogUtil.reyun("reyun action:Login,Exception:" + e.getMessage());
							}
						}

						@Override
						public void fail(String msg) {
							loginCallback2.onLoginFailed(msg);
						}
					});
				}
			}

			@Override
			public void onLogout() {
				// ReYun is logged out before the caller is told, so later ReYun events aren't tied
				// to the old uid.
				ReYunUtils.logout();
				loginCallback2.onLogout();
			}
		},isGlobal,initResponse);

		// Prefetches the charge server's product list at startup; on success it also asks Google
		// for local prices so later pay and getProductInfo calls can use the cache.
		getItemsList(""+buildPackageInfo.getChannelInfo().getId(),new AsyncHttpResponse() {
			@Override
			public void getMsg(int type, String msg) {
				LogUtil.i("msg" + msg);
				// Type 1 means the HTTP task succeeded; any other type is ignored at startup and
				// leaves appstoreProducts null.
				if (type != 1) {
					return;
				}
				try {
					org.json.JSONObject json = new org.json.JSONObject(msg);
					String code = json.getString("code");
					// A code of "1" or a missing appstoreProducts array leaves the cache
					// unchanged.
					if (!"1".equals(code) && !json.isNull("appstoreProducts")) {
						JSONArray appStoreProductsArray = json.getJSONArray("appstoreProducts");
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the List<Item> generic type at
						// runtime so Gson can build Item objects instead of maps.
						appstoreProducts = gson.fromJson(appStoreProductsArray.toString(), new TypeToken<List<Item>>() {}.getType());
						if (appstoreProducts!=null && !appstoreProducts.isEmpty() ){
							getGoogleItemInfo(new ProductCallback() {
								@Override
								public void onProductInfo(List<PayProduct> productInfo) {
									if (productInfo==null || productInfo.isEmpty() ){
										// Calls this callback's own onFail, so an empty Google
										// answer is only logged.
										this.onFail("productInfo is empty");
									}else {
										LogUtil.i("getGoogleItemInfo", JSON.toJSONString(productInfo));
									}
								}

								@Override
								public void onFail(String msg) {
									LogUtil.e("getGoogleItemInfo fail:"+msg);
								}
							});
						}


						LogUtil.i("appstoreProductsArray" + appStoreProductsArray.toString());
						LogUtil.i("appstoreProducts" + appstoreProducts.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// Facebook deferred app links are fetched once per applicationInit; the result is
			// turned into JSON with requestURI added from the target URI and passed to
			// deepLinkCall with code 111.
			AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					if(appLinkData!=null){
						try {
							String info = JSON.toJSONString(appLinkData);
							JSONObject tempJson = JSON.parseObject(info);
							Uri targetUri = appLinkData.getTargetUri();
							if (targetUri!=null){
								tempJson.put("requestURI",targetUri.toString());
							}
							info = tempJson.toJSONString();

							LogUtil.d("appLinkData :" + info);
							if (deepLinkCall != null) {
								deepLinkCall.process(111, true, info);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(Context context, Object params) {
		super.login(context, params);
		// Without an SDK instance login returns silently and no callback fires.
		if (HLSdk.getApi()==null){
			return;
		}
		// Reports the channel-login attempt before the SDK login UI opens; the outcome comes back
		// through the LoginCallback given in applicationInit.
		sendInvokeChannelLogin();
		HLSdk.getApi().login((Activity)context);
		LogUtil.d("是否显示悬浮窗"+BelrevexChannelInfo.getInstance().isShowFloatWindow());
	}

	@Override
	public void logout(Context context, Object params) {
		// Non-Activity contexts get a toast and return before super.logout, so the base class
		// never sees the call.
		if (!(context instanceof Activity)) {
			T.show(context, "logout参数请传入Activity", true);
			return;
		}
		if (HLSdk.getApi()==null){
			return;
		}
		super.logout(context, params);
		HLSdk.getApi().logout((Activity) context);
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(context, requestCode, resultCode, intent);
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().onActivityResult((Activity) context, requestCode, resultCode, intent);
	}

	/**
	 * Static reference to the last Activity passed to onCreate.
	 */
	public static Activity activity;
	private boolean mAfClient;
	@Override
	public void onCreate(Context context) {
		if (!(context instanceof Activity)) {
			T.show(context, "onCreate参数请传入Activity", true);
			return;
		}
		super.onCreate(context);
		setCurrentContext(context);
		activity = (Activity)context;

		// Sends the stored gaid as a reyunOverSeaOpenApp event once, then clears it so a later
		// onCreate doesn't send it again.
		if (!TextUtils.isEmpty(gaid)){
			HashMap<String, String> userExtData = new HashMap<>();
			userExtData.put("ACTION","reyunOverSeaOpenApp");
			userExtData.put("CLASSFIELD",gaid);
			FastSdk.setUserExtData(activity,userExtData);
			gaid = null;
		}

		// The AppsFlyer UID is kept for the extend3 field of saved callback info and sent as an
		// HTTP header on this layer's requests.
		appsflyerId = AppsflyerUtil.getAppsFlyerUID(context);
		LogUtil.d("fastaccess","海外全球版sdk设置appsflyer请求头："+appsflyerId);
		AccessHttpService.putHeader("appsflyerId", appsflyerId);
		HLSdk.onCreate(context);
		String reyunAppId = channelConfigJson.getString("reyunAppId");
		if (!Strings.isNullOrEmpty(reyunAppId)) {
			ReYunUtils.init(context, reyunAppId, String.valueOf(buildPackageInfo.getChannelInfo().getId()));
		}
		//openinstall初始化
		openInstallInit(context);
		//firebase注册
		firebaseFCM();
	}

	/**
	 * Only fetches and logs the FCM registration token, and only when a sender id is configured;
	 * any exception is logged instead of thrown.
	 */
	private void firebaseFCM(){
		try {
			String firebaseMessageSenderId = channelConfigJson.getString("firebaseMessageSenderId");
			if (!Strings.isNullOrEmpty(firebaseMessageSenderId)) {
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								if (!task.isSuccessful()) {
									Log.w("fastaccess", "Fetching FCM registration token failed", task.getException());
									return;
								}
								// Get new FCM registration token
								String token = task.getResult();
								LogUtil.d("Firebase FCM:"+token);
							}
						});
			}

		}catch (Exception e){
			LogUtil.e("firebase fcm exception:"+e);
		}
	}

	/**
	 * Registers the wake-up listener for the launch intent and the install listener; both write
	 * channelCode and bindData, so whichever answers last wins. The context must be an Activity
	 * for getIntent.
	 */
	private void openInstallInit(Context context) {
		try {
			openInstallKey = channelConfigJson.getString("openInstallKey");
			if (!Strings.isNullOrEmpty(openInstallKey)) {
				LogUtil.d("openInstall init key:" + openInstallKey);
				OpenInstall.init(context);
				// onNewIntent registers the same kind of listener for later intents, so wake-ups
				// that arrive while the Activity is already running also update these fields.
				OpenInstall.getWakeUp(((Activity) context).getIntent(), new AppWakeUpAdapter() {
					@Override
					public void onWakeUp(AppData appData) {
						channelCode = appData.getChannel();
						bindData = appData.getData();
						LogUtil.d("openInstall onWakeUp params:"+appData.toString());
					}

				});
				LogUtil.d("openInstall start getInstall");
				OpenInstall.getInstall(new AppInstallAdapter() {
					@Override
					public void onInstall(AppData appData) {
						channelCode = appData.getChannel();
						bindData = appData.getData();
						LogUtil.d("openInstall installData:" + appData.toString());
					}
				});
			}
		}catch (Exception e){
			LogUtil.e("openInstall exception:"+e);
		}


	}

	@Override
	public void onDestroy(Context context) {
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().onDestroy(context);
		super.onDestroy(context);
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		if (HLSdk.getApi()==null){
			return;
		}
		try {
			HLSdk.getApi().onPause(context);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().onResume(context);
	}

	@Override
	public void exit(Context context, Object object, final ExitCallback exitCallback) {
		if (!(context instanceof Activity)) {
			T.show(context, "exit参数请传入Activity", true);
			return;
		}
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().exit((Activity)context, new com.belrevex.overseas.sdk.api.ExitCallback() {
			@Override
			public void onExitSuccess() {
				exitCallback.onExitSuccess("Exit success");
			}
		});
	}

	/**
	 * Used only by pay to stamp order ids.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSSS");


	@Override
	public void pay(Context context, PayParams params, PayCallback payCallback) {
		if (!(context instanceof Activity)) {
			T.show(context, "pay参数请传入Activity", true);
			return;
		}

		// saveCallbackInfo receives the new order id; onSaveCallbackInfoSuccess below receives an
		// order id with the params and starts the SDK purchase.
		super.pay(context,params,payCallback);
		// The order id is 15 time digits (24-hour), "_", then a random int.
		String cp_order_id = dateFormat.format(System.currentTimeMillis()) + "_" + Math.abs(new Random().nextInt());
		// Removes every run of spaces from the item name, e.g. "Gold  Pack 1" becomes "GoldPack1",
		// and this changes the caller's params object.
		params.setItemName(params.getItemName().replaceAll(" +",""));
		saveCallbackInfo(context, cp_order_id, params);
	}

	@Override
	public String getSaveCallbackExInfo(PayParams params, boolean reissue) {
		String saveCallbackExInfo = super.getSaveCallbackExInfo(params, reissue);
		saveCallbackExInfo = saveCallbackExInfo+"&extend3="+appsflyerId;
		return saveCallbackExInfo;
	}

	/**
	 * Price and name of the item being bought, copied from appstoreProducts by sendItemIdReplcace
	 * and used in ReYun pay reports.
	 */
	private Long mPrice;
	private String mItemName;
	/**
	 * Role data for ReYun pay reports, updated by setUserExtData; each defaults to "1" and falls
	 * back to "1" when empty at report time.
	 */
	private String serverId = "1";
	private String roleLevel = "1";
	private String roleId = "1";
	private int mVip = 0;
	/**
	 * Cached product list from the charge server, filled at startup or by getProductInfo; Google
	 * price data is merged into its items by the functionCode variant of getGoogleItemInfo.
	 */
	List<Item> appstoreProducts;
	/**
	 * Updated from Google product info as a local price value; used when the pay params don't
	 * carry their own currency.
	 */
	private String currency;

	@Override
	protected void onSaveCallbackInfoSuccess(final Context context, final String orderId, final PayParams params) {
		super.onSaveCallbackInfoSuccess(context, orderId, params);

		String itemId = params.getItemId();
		String itemName = params.getItemName();
		// Stays 0 if the amount can't be turned into a long.
		long amount=0;

		try {
			amount = Long.parseLong(""+params.getAmount());
		}catch (Exception e){
			e.printStackTrace();
		}

		String paramCurrency = params.getExtendParam("currency");
		// An empty or missing "currency" extend param keeps the value left by the last
		// product-info call.
		currency = TextUtils.isEmpty(paramCurrency) ? currency : paramCurrency;

		String isSupportThirdPayment = params.getExtendParam("isSupportThirdPayment");

		GoodsInfo goodsInfo = new GoodsInfo();
		goodsInfo.setItemId(itemId);
		goodsInfo.setItemName(itemName);
		goodsInfo.setItemAmount(amount);
		goodsInfo.setCurrencyCode(currency);
		goodsInfo.setExtInfo(orderId);
		goodsInfo.setCallbackUrl(buildPackageInfo.getNotifyUrl());
		try {
			// Only payType "2" selects cashcard; anything else, or an exception, gives wallet.
			goodsInfo.setPayType("2".equals(params.getExtendParam("payType")) ? "cashcard" : "wallet");
		}catch (Exception e){
			goodsInfo.setPayType( "wallet");
		}

		boolean bIsSupportThirdPayment = true;
		try {
			// Only the exact string "false" turns third-party payment off; null, "0" or "no" leave
			// it on.
			bIsSupportThirdPayment = !"false".equals(isSupportThirdPayment);
		}catch (Exception e){
			e.printStackTrace();
		}

		LogUtil.i("buildPackageInfo.getNotifyUrl()="+buildPackageInfo.getNotifyUrl());
		LogUtil.i("onSaveCallbackInfoSuccess orderId"+orderId);
		// Must run before HLSdk pay so mPrice and mItemName match this item when the result
		// callback builds its reports.
		sendItemIdReplcace(params);
		HLSdk.getApi().pay(
				(Activity)context,
				goodsInfo,
				bIsSupportThirdPayment,
				new com.belrevex.overseas.sdk.api.PayCallback() {
					@Override
					public void onSuccess() {
						// Builds the ReYun sdk_pay event from the state cached earlier (mPrice,
						// mItemName, role fields, vip level); the currency sent to ReYun is fixed
						// at "USD".
						org.json.JSONObject json = new org.json.JSONObject();
						try{
							json.put("itemId",params.getItemId());
							json.put("amount",mPrice);
							mItemName = TextUtils.isEmpty(mItemName)?"":mItemName;
							json.put("itemName",mItemName);
							roleId = TextUtils.isEmpty(roleId)?"1":roleId;
							json.put("roleId", roleId);
							json.put("callbackInfo",params.getCallbackInfo());
							json.put("count","1");
							serverId = TextUtils.isEmpty(serverId)?"1":serverId;
							json.put("server_id", serverId);
							json.put("userId",userLoginResponse.getUid());
							roleLevel = !TextUtils.isEmpty(roleLevel)?roleLevel:"1";
							json.put("role_level", roleLevel);
							json.put("order_id",orderId);
							json.put("pay_status","success");
							json.put("fail_reason","");
							json.put("currency", "USD");
							json.put("vip_level", mVip);
							ReYunUtils.track(UserExtDataKeys.Action.sdk_pay.name(),json);
						}catch (Exception e){
							LogUtil.e("send reyun error:"+e.getMessage());
						}

						// AppsFlyer gets the amount divided by 100 as revenue, the item id as
						// af_order_id and the cached currency.
						if(mAfClient) {
							Map<String, Object> eventValues = new HashMap<>();
							eventValues.put("af_success", "true");
							eventValues.put("af_revenue", params.getAmount() / 100);
							eventValues.put("af_order_id", params.getItemId());
							eventValues.put("af_currency", currency);
							AppsflyerUtil.logEvent(context, "af_purchase", eventValues);
						}

						payCallback.onSuccess("Payment success.");

					}
					@Override
					public void onFail(String msg) {
						// The caller learns of the failure before the ReYun failure event is
						// built, so errors in that report never delay the callback.
						payCallback.onFail(msg);
						org.json.JSONObject json = new org.json.JSONObject();
						try{
							json.put("itemId",params.getItemId());
							json.put("amount",mPrice);
							mItemName = TextUtils.isEmpty(mItemName)?"":mItemName;
							json.put("itemName",mItemName);
							roleId = TextUtils.isEmpty(roleId)?"1":roleId;
							json.put("roleId", roleId);
							json.put("callbackInfo",params.getCallbackInfo());
							json.put("count","1");
							serverId = TextUtils.isEmpty(serverId)?"1":serverId;
							json.put("server_id", serverId);
							json.put("userId",userLoginResponse.getUid());
							roleLevel = !TextUtils.isEmpty(roleLevel)?roleLevel:"1";
							json.put("role_level", roleLevel);
							json.put("order_id",orderId);
							json.put("pay_status","fail");
							json.put("fail_reason",!TextUtils.isEmpty(msg)?msg:"");
							json.put("currency", "USD");
							ReYunUtils.track(UserExtDataKeys.Action.sdk_pay.name(),json);
						}catch (Exception e){
							LogUtil.e("send reyun error:"+e.getMessage());
						}
					}
				});
	}

	/**
	 * Copies price and name from the cached product whose item id matches; if several match, the
	 * last one wins. A null cache or a price that isn't a whole number lands in the catch, which
	 * sets price 0 and uses the params' item name.
	 */
	private void sendItemIdReplcace(PayParams fromParams){
		try {
			String itemId = fromParams.getItemId();
			for (Item appstoreProduct : appstoreProducts) {
				if (itemId.equals(appstoreProduct.getItemId())) {
					mPrice = Long.parseLong(appstoreProduct.getPrice());
					mItemName = appstoreProduct.getItemName();
				}
			}
		}catch (Exception e){
			LogUtil.e("ItemId error:"+e.getMessage());
			mPrice = 0L;
			mItemName = fromParams.getItemName();
		}

	}



	/**
	 * Asks Google for prices of every cached item id, writes price, local price and tag into the
	 * matching Items (first match per product) and returns the whole list as JSON through a
	 * BELREVEX_GLOBALCommonCallback built on params[0]. With no SDK instance it returns without a
	 * callback.
	 */
	private void getGoogleItemInfo(final int functionCode, final Object... params) {
		if (appstoreProducts==null){
			new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, false, "商品id列表为空");
			return;
		}
		// The list of ids sent to Google is built from the cache in order, so a cache with no
		// items sends an empty list.
		final List<String> googleItemIDs = new ArrayList<>();
		for (Item j : appstoreProducts) {
			googleItemIDs.add(j.getItemId());
			LogUtil.i("googleItemID = "+j.getItemId());
		}
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().productInfo((Activity) getCurrentContext(), googleItemIDs, new com.belrevex.overseas.sdk.api.ProductCallback() {
			@Override
			public void onProductInfo(List<com.belrevex.overseas.sdk.model.PayProduct> productInfo) {
				for (com.belrevex.overseas.sdk.model.PayProduct p:productInfo){
					for (Item j : appstoreProducts) {
						if (p.getItemId().equals(j.getItemId())){
							// currency ends up holding the local price value of the last product
							// that matched.
							currency = p.getPriceLocal();
							j.setPrice(p.getPrice());
							j.setPriceLocal(p.getPriceLocal());
							j.setPriceTag(p.getPriceTag());
							break;
						}
					}
				}
				String appStoreProducts = new Gson().toJson(appstoreProducts);
				LogUtil.i("appStoreProducts :"+ appStoreProducts);
				new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, true, appStoreProducts);

			}

			@Override
			public void onFail(String msg) {
				LogUtil.i("productInfo onFail = "+msg);
				new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, false, msg);
			}
		});
	}

	/**
	 * Returns Google product data as PayProduct objects in the order the SDK gives them; with no
	 * SDK instance it returns without calling productCallback.
	 */
	private void getGoogleItemInfo(final ProductCallback productCallback) {
		if (appstoreProducts==null){
			productCallback.onFail("商品id列表为空");
			return;
		}
		List<String> googleItemIDs = new ArrayList<>();
		for (Item j : appstoreProducts) {
			googleItemIDs.add(j.getItemId());
			LogUtil.i("googleItemID = "+j.getItemId());
		}
		if (HLSdk.getApi()==null){
			return;
		}
		HLSdk.getApi().productInfo((Activity) getCurrentContext(), googleItemIDs, new com.belrevex.overseas.sdk.api.ProductCallback() {
			@Override
			public void onProductInfo(List<com.belrevex.overseas.sdk.model.PayProduct> productInfo) {
				List<PayProduct> payProducts = new ArrayList<>();
				for (com.belrevex.overseas.sdk.model.PayProduct p:productInfo){
					PayProduct	payProduct = new PayProduct();
					payProduct.setItemId(p.getItemId());
					payProduct.setPrice(p.getPrice());
					payProduct.setPriceLocal(p.getPriceLocal());
					payProduct.setPriceTag(p.getPriceTag());
					payProducts.add(payProduct);
					// Overwritten for every product, so currency holds the last product's local
					// price value.
					currency = p.getPriceLocal();
				}

				LogUtil.i("ProductInfo :"+ new Gson().toJson(payProducts));
				productCallback.onProductInfo(payProducts);

			}

			@Override
			public void onFail(String msg) {
				LogUtil.i("productInfo onFail = "+msg);
				productCallback.onFail(msg);
			}
		});
	}

	@Override
	public void accountManage(Context context, Object o) {
		super.accountManage(context, o);
		HLSdk.getApi().accountManage();
	}

	@Override
	public boolean hasAccountManage() {
		return true;
	}

	@Override
	public void setUserExtData(Context context, Map<String, String> originKvMap) {
		super.setUserExtData(context, originKvMap);
		Map<String, String> userExtData = new HashMap<>(originKvMap);
		String serverId = null;
		String serverName = null;
		String zoneId = null;
		String zoneName = null;
		// The ZONE_* values are read into the server variables and the SERVER_* values into the
		// zone variables, then written back under the opposite keys; empty values leave the
		// original entries in place.
		if (userExtData.containsKey("ZONE_ID")) {
			serverId = userExtData.get("ZONE_ID");
		}
		if (userExtData.containsKey("ZONE_NAME")) {
			serverName = userExtData.get("ZONE_NAME");
		}
		if (userExtData.containsKey("SERVER_ID")) {
			zoneId = userExtData.get("SERVER_ID");
		}
		if (userExtData.containsKey("SERVER_NAME")) {
			zoneName = userExtData.get("SERVER_NAME");
		}
		if (!TextUtils.isEmpty(serverId)){
			userExtData.put("SERVER_ID",serverId);
		}
		if (!TextUtils.isEmpty(serverName)){
			userExtData.put("SERVER_NAME",serverName);
		}
		if (!TextUtils.isEmpty(zoneId)){
			userExtData.put("ZONE_ID",zoneId);
		}
		if (!TextUtils.isEmpty(zoneName)){
			userExtData.put("ZONE_NAME",zoneName);
		}

		String action = userExtData.get("ACTION");
		if (action != null && userExtData.containsKey("ACTION")) {
			String vip = userExtData.get("VIP");
			try {
				// A missing VIP gives 0, "12" gives 12, and anything that isn't a number, such as
				// "v3", is logged and gives 0.
				mVip = TextUtils.isEmpty(vip)?0:Integer.parseInt(vip);
			}catch (Exception e){
				LogUtil.e("vip error:"+e.getMessage());
				mVip = 0;
			}
			if ("1".equals(action)) {
				// The value read from ZONE_ID becomes the cached serverId used in pay reports.
				this.serverId = serverId;
				this.roleId = userExtData.get("ROLE_ID");
				this.roleLevel = userExtData.get("ROLE_LEVEL");
				userExtData.put("ACTION", ActionType.ENTER_SERVER.getType());
			} else if ("2".equals(action)) {
				this.roleLevel = userExtData.get("ROLE_LEVEL");
				userExtData.put("ACTION", ActionType.LEVEL_UP.getType());
			}else if ("3".equals(action)) {
				this.roleId = userExtData.get("ROLE_ID");
				userExtData.put("ACTION", ActionType.CREATE_ROLE.getType());
			}else if ("oversea_custom".equals(action)) {
				userExtData.put("ACTION", ActionType.CUSTOM.getType());
			}
		}

		// Events named like "af_xxx" or "xxx_af" go only to AppsFlyer and return early, skipping
		// ReYun and the SDK's setUserExtData.
		if (action != null && (action.startsWith("af_") ||  action.endsWith("_af"))) {
			appSfylerDataSend(context, userExtData, action);
			return;
		}
		// Base SDK actions get fixed AppsFlyer event names in appSfylerBasisData; any other action
		// is sent to AppsFlyer with the action itself as the event name and the whole map as
		// values.
		if(UserExtDataKeys.BASE_ATION_LIST.contains(action)){//sdk基础action
			appSfylerBasisData(context, userExtData,action);
		}else {
			appSfylerDataSend(context, userExtData, action);
		}
		reyunDataSend(userExtData,action);
		try {
			HLSdk.getApi().setUserExtData(((Activity) context),userExtData);
		}catch (Exception e){
			LogUtil.e("unknown error:"+e.getMessage());
		}




	}

	/**
	 * Only the original codes 1, 2 and 3 become ReYun events (enter_server, level_up,
	 * create_role); other actions send nothing. The whole map is sent as event data.
	 */
	public void reyunDataSend(Map<String, String> userExtData,String action) {
		try {
			org.json.JSONObject reyunData = new org.json.JSONObject(userExtData);
			if ("1".equals(action)) {
				ReYunUtils.track("enter_server",reyunData);
			} else if ("2".equals(action)) {
				ReYunUtils.track("level_up",reyunData);
			}else if ("3".equals(action)) {
				ReYunUtils.track("create_role",reyunData);
			}
		} catch (Exception e) {
			LogUtil.e("reyun basis Exception:" + e.getMessage());
		}
	}

	/**
	 * Sends only an af_success flag, not the map, under a fixed event name for codes 1, 2 and 3,
	 * and only when AppsFlyer client events are on.
	 */
	public void appSfylerBasisData(Context context, Map<String, String> userExtData,String action) {
		if (mAfClient) {
			try {
				LogUtil.i("AF基础报送(含af_)送参数:key="+action+"，value="+userExtData);
				Map<String, Object> eventValue = new HashMap<>();
				eventValue.put("af_success", "true");
				if ("1".equals(action)) {
					AppsflyerUtil.logEvent(context, "enter_server", eventValue);
				} else if ("2".equals(action)) {
					AppsflyerUtil.logEvent(context, "level_up", eventValue);
				}else if ("3".equals(action)) {
					AppsflyerUtil.logEvent(context, "create_role", eventValue);
				}
			} catch (Exception e) {
				LogUtil.e("appsflyer BasisData send Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Sends the map's entries as event values under the given key; exceptions are logged and not
	 * passed on.
	 */
	public void appSfylerDataSend(Context context, Map<String, String> userExtData,String key) {
		try {
			LogUtil.i("AF扩展报送(含af_)送参数:key="+key+"，value="+userExtData);
			Map<String, Object> eventValue = new HashMap<>(userExtData);
			AppsflyerUtil.logEvent(currentContext, key,  eventValue);
		} catch (Exception e) {
			LogUtil.e("appsflyer data send Exception:"+e.getMessage());
		}
	}


	/**
	 * POSTs channelId to the charge API's getItemsList.hl with no progress dialog; the current
	 * context must be an Activity, and the result reaches the given AsyncHttpResponse.
	 */
	private void getItemsList(String channelId, AsyncHttpResponse mAsyncHttpResponse) {
		LogUtil.i("getItemsList");
		LogUtil.i(buildPackageInfo.getChargeOpenApiUrl() + "/getItemsList.hl");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId);
		new HttpTask((Activity)getCurrentContext(), mAsyncHttpResponse).setUrl(buildPackageInfo.getChargeOpenApiUrl() + "/getItemsList.hl")
				.setPost(true)
				.setParams(map)
				.setShowProgressDialog(false)
				.executeOnHttpTaskExecutor();

	}
	/**
	 * Flattens a JSON object into a key-sorted map of strings, mapping null to "", e.g.
	 * {"b":1,"a":null} gives {a="", b="1"}.
	 */
	private TreeMap<String,String> json2TreeMap(String json){
		JSONObject msg1 = JSON.parseObject(json);
		Map<String,Object> m = new HashMap<>(msg1);
		TreeMap<String, String> map = new TreeMap<>();
		for (Map.Entry<String, Object> entry : m.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value == null ? "" : value.toString());
		}
		return map;
	}


	@Override
	public void getProductInfo(final List<String> ids, final ProductCallback productCallback) {
		super.getProductInfo(ids, productCallback);

		try {
			AsyncHttpResponse mAsyncHttpResponse = new AsyncHttpResponse() {
				@Override
				public void getMsg(int type, String msg) {
					LogUtil.i("msg" + msg);
					if (type != 1) {
						productCallback.onFail(msg);
						return;
					}
					try {
						org.json.JSONObject json = new org.json.JSONObject(msg);
						String code = json.getString("code");
						if (!"1".equals(code) && !json.isNull("appstoreProducts")) {
							JSONArray appStoreProductsArray = json.getJSONArray("appstoreProducts");
							Gson gson = new Gson();
							appstoreProducts = gson.fromJson(appStoreProductsArray.toString(), new TypeToken<List<Item>>() {}.getType());
							for(Item j : appstoreProducts){
								LogUtil.i("去中文版服务器 获取的googleItemID = "+j.getItemId());
							}

							LogUtil.i("appStoreProductsArray" + appStoreProductsArray.toString());
							LogUtil.i("appStoreProducts" + appstoreProducts.toString());
							getGoogleItemInfo(productCallback);
						} else {
							productCallback.onFail(json.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						productCallback.onFail(e.getMessage());
					}
				}
			};
			if (appstoreProducts!=null){
				getGoogleItemInfo(productCallback);
			}else {
				getItemsList(""+buildPackageInfo.getChannelInfo().getId(),mAsyncHttpResponse);
			}

		} catch (Exception e) {
			e.printStackTrace();
			productCallback.onFail(e.getMessage());
		}
	}

	@Override
	public void reportData(String eventName, TreeMap<String, String> data) {
		super.reportData(eventName, data);
		try {
			HLSdk.getApi().reportData(eventName,data);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void supportShortterm(final ThirdPayCallback callback) {
		super.supportShortterm(callback);
		try {
			HLSdk.getApi().supportThirdPayShorttermOrCashcard(getCurrentContext(), new com.belrevex.overseas.sdk.api.ThirdPayCallback() {
				@Override
				public void result(boolean isSupportThirdPayment) {
					callback.result(isSupportThirdPayment);
				}
			});
		}catch (Exception e){
			callback.result(false);
			e.printStackTrace();
		}
	}

	@Override
	public void facebookShare(FacebookShareType type, FaceBookShareData data, final FacebookShareCallback callback) {
		super.facebookShare(type, data, callback);
		if (callback==null){
			return;
		}
		if (type==null || data==null){
			callback.onError("data err");
			return;
		}

		FaceBookShare faceBookShare = getFaceBookShare(type, data);
		if (faceBookShare==null){
			callback.onError("data err");
			return;
		}
		com.belrevex.overseas.sdk.api.FacebookShareCallback facebookShareCallback = new com.belrevex.overseas.sdk.api.FacebookShareCallback() {
			@Override
			public void onSuccess(String s) {
				callback.onSuccess(s);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(String s) {
				callback.onError(s);
			}
		};
		if (type==FacebookShareType.IMAGE){
			try {
				HLSdk.getApi().FacebookShareImage(faceBookShare,facebookShareCallback);
			}catch (Exception e){
				callback.onError(e.getMessage());
			}
		}else if (type==FacebookShareType.LINK){
			try {
				HLSdk.getApi().FacebookShareLink(faceBookShare,facebookShareCallback);
			}catch (Exception e){
				callback.onError(e.getMessage());
			}
		}else if (type==FacebookShareType.VIDEO){
			try {
				HLSdk.getApi().FacebookShareVideo(faceBookShare,facebookShareCallback);
			}catch (Exception e){
				callback.onError(e.getMessage());
			}
		}

	}

	@Override
	public void facebookShare(FacebookShareType type, String path, final FacebookShareCallback callback) {
		super.facebookShare(type, path, callback);



		com.belrevex.overseas.sdk.api.FacebookShareCallback facebookShareCallback = new com.belrevex.overseas.sdk.api.FacebookShareCallback() {
			@Override
			public void onSuccess(String s) {
				callback.onSuccess(s);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(String s) {
				callback.onError(s);
			}
		};

		if (type==FacebookShareType.IMAGE){
			try {
				Bitmap bitmap =  BitmapFactory.decodeFile(path);
				FaceBookShare faceBookShare = new FaceBookShare();
				faceBookShare.andPhotos(bitmap);
				HLSdk.getApi().FacebookShareImage(faceBookShare,facebookShareCallback);
			}catch (Exception e){
				callback.onError(e.getMessage());
			}
		}else if (type==FacebookShareType.LINK){
			try {
				FaceBookShare faceBookShare = new FaceBookShare();
				faceBookShare.setUrl(path);
				HLSdk.getApi().FacebookShareLink(faceBookShare,facebookShareCallback);
			}catch (Exception e){
				callback.onError(e.getMessage());
				e.printStackTrace();
			}
		}else if (type==FacebookShareType.VIDEO){
			Uri uri;

			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(getCurrentContext(), getCurrentContext().getPackageName() + ".file.global", new File(path));
			} else {
				uri = Uri.fromFile(new File(path));
			}
			facebookShareVideo(uri,facebookShareCallback);
		}
	}


	/**
	 * Sends a video share built from the URI; any exception goes to the callback's onError.
	 */
	private void facebookShareVideo(Uri uri, com.belrevex.overseas.sdk.api.FacebookShareCallback callback){
		try {
			FaceBookShare faceBookShare = new FaceBookShare();
			faceBookShare.setUri(uri);
			HLSdk.getApi().FacebookShareVideo(faceBookShare,callback);
		}catch (Exception e){
			e.printStackTrace();
			callback.onError(e.getMessage());
		}
	}

	@Override
	public void onConfigurationChanged(Context context, Configuration newConfig) {
		super.onConfigurationChanged(context, newConfig);
		IHLSdk api = HLSdk.getApi();
		if (api!=null){
			api.onConfigurationChanged(context,newConfig);
		}
	}

	@Override
	public Map<Integer, String> getSpecialFunctionCodes() {
		Map<Integer, String> ret = new HashMap<>();
		ret.put(111, "设置深度链接回调");
		ret.put(112, "系统分享文字与链接");
		ret.put(113, "系统分享单张图片");
		ret.put(114, "系统分享多张图片");
		ret.put(115, "系统分享其他文件");
		ret.put(8, "AF报送");
		ret.put(120, "XG初始化");
		ret.put(121, "XG更新标签");
		ret.put(122, "XG删除标签");
		ret.put(123, "XG查询标签");
		ret.put(124, "XG清空标签");
		ret.put(125, "XG取消推送");
		ret.put(126, "XG上传日志");
		ret.put(127, "XG获取token");
		ret.put(128, "XG设置CRM用户信息");
		return ret;
	}

	@Override
	public void invokeSpecialFunction(final int functionCode, final Object... params) {
		super.invokeSpecialFunction(functionCode, params);
		LogUtil.d("functionCode"+functionCode + ",params:" + (params==null? "null" : ""+params.length) );
		if(functionCode == 111 && params!=null && params.length>0 && params[0]!=null && params[0] instanceof CommonCallback){
			deepLinkCall =  (CommonCallback)params[0];
		}
		try {
			//系统分享
			if (functionCode == 112 && params != null && params.length > 0) {
				LogUtil.d("分享文字与链接 params: title:" + params[0] + ",TextContext:" + params[1]);
				// params[0] is the title and params[1] the text; both are cast to String.
				ShareUtils.Builder ShareBuilder = new ShareUtils.Builder(((Activity) currentContext));
				ShareBuilder.setContentType("text/plain")
						.setShareTitle((String) params[0])
						.setShareTextContent((String) params[1])
						.build().shareBySystem();
			}

			if (functionCode == 113) {
				LogUtil.d("分享单张图片 params: title:" + params[0] + ",TextContext:" + params[1]);
				ShareUtils.Builder ShareBuilder = new ShareUtils.Builder(((Activity) currentContext));
				ShareBuilder.setContentType("image/*")
						.setShareTitle((String) params[0])
						.setShareFileUri((Uri) params[1])
						.build().shareBySystem();

			}

			if (functionCode == 114) {
				LogUtil.d("分享多张图片 params: title:" + params[0] + ",TextContext:" + ((ArrayList<Uri>) params[1]).size());
				ShareUtils.Builder ShareBuilder = new ShareUtils.Builder(((Activity) currentContext));
				ShareBuilder.setContentType("image/*")
						.setShareTitle((String) params[0])
						.setShareUriList((ArrayList<Uri>) params[1])
						.build().shareBySystem();

			}

			if (functionCode == 115) {
				LogUtil.d("分享其他文件 params: title:" + params[0] + ",TextContext:" + params[1]);
				ShareUtils.Builder ShareBuilder = new ShareUtils.Builder(((Activity) currentContext));
				ShareBuilder.setContentType("*/*")
						.setShareTitle(String.valueOf(params[0]))
						.setShareFileUri((Uri) params[1])
						.build().shareBySystem();

			}
			// params[0] is both the AppsFlyer event name and the single value key, e.g.
			// ("lvl","5") logs event "lvl" with {lvl=5}.
			if (functionCode == 8 && params != null && params.length>=1) {
				LogUtil.i("AF报送参数:"+ params.toString());
				String key = (String) params[0];
				String value = (String) params[1];
				Map<String, Object> eventValues = new HashMap<>();
				eventValues.put(key, value);
				AppsflyerUtil.logEvent(currentContext, key, eventValues);
			}

			if (functionCode == 120 && params != null && params.length > 0 && params[0] != null && params[0] instanceof CommonCallback) {
				final CommonCallback callback = (CommonCallback) params[0];
				LogUtil.i("调用了信鸽初始化");
				//信鸽使用初始化
				HLSdk.onPushCallback(((Activity)currentContext), new PushCallback() {
					@Override
					public void onNotifactionClickedResult(PushNotifactionClickedResult pushNotifactionClickedResult) {
						org.json.JSONObject info = new org.json.JSONObject();
						try {
							info.put("title", pushNotifactionClickedResult.getTitle());
							info.put("content", pushNotifactionClickedResult.getContent());
							info.put("customContent", pushNotifactionClickedResult.getCustomContent());
							info.put("activityName", pushNotifactionClickedResult.getActivityName());
							info.put("msgId", pushNotifactionClickedResult.getMsgId());
							LogUtil.i("信鸽推送带点击通知");
							callback.process(1,true,info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onNotifactionMessage(PushNotifactionResult pushNotifactionResult) {
						org.json.JSONObject info = new org.json.JSONObject();
						try {
							info.put("title", pushNotifactionResult.getTitle());
							info.put("content", pushNotifactionResult.getContent());
							info.put("customContent", pushNotifactionResult.getCustomContent());
							info.put("activity", pushNotifactionResult.getActivity());
							LogUtil.i("信鸽推送消息通知");
							callback.process(2,true,info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onTextMessage(PushTextResult pushTextResult) {
						org.json.JSONObject info = new org.json.JSONObject();
						try {
							info.put("title", pushTextResult.getTitle());
							info.put("content", pushTextResult.getContent());
							info.put("customContent", pushTextResult.getCustomContent());
							LogUtil.i("信鸽推送文字通知");
							callback.process(3,true,info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			//上传标签
			if(functionCode == 121 && params!=null && params.length>=1){
				if(params[0] instanceof String[]) {
					String[] tags = (String[]) params[0];
					HLSdk.updateTags(((Activity) currentContext), tags);
				}
			}
			//移除标签
			if(functionCode == 122 && params!=null && params.length>=1){
				if(params[0] instanceof String[]) {
					String[] tags = (String[]) params[0];
					HLSdk.removeTags(((Activity) currentContext), tags);
				}
			}
			//查询标签
			if(functionCode == 123 && params != null && params.length > 0 && params[0] != null && params[0] instanceof CommonCallback) {
				final CommonCallback callback = (CommonCallback)params[0];
				HLSdk.queryTags(((Activity)currentContext), new PushTagsCallback() {
					@Override
					public void onTagsResult(String tags) {
						// Tags come back as the SDK's single string with code 0.
						callback.process(0,true,tags);
					}
				});
			}
			//清空标签
			if(functionCode == 124){
				HLSdk.clearTags(((Activity)currentContext));
			}
			//取消推送
			if(functionCode == 125){
				HLSdk.cancelAllNotifaction(((Activity)currentContext));
			}
			//上传日志
			if(functionCode == 126){
				HLSdk.uploadXGLog(((Activity)currentContext));
			}
			//获取token
			if(functionCode == 127){
				// The token is fetched even when no callback is given.
				String token = HLSdk.getXGToken(((Activity)currentContext));
				if (params != null && params.length > 0 && params[0] != null && params[0] instanceof CommonCallback) {
					CommonCallback callback = (CommonCallback)params[0];
					callback.process(0,true,token);
				}
			}
			//设置AI_HELP客户服务CRM信息
			if(functionCode == 128 && params!=null && params.length>=1){
				// params[0] holds the user info map and params[1] the Boolean passed to the SDK as
				// contactWithServer; the call is skipped when the types don't match.
				if(params[0] instanceof Map && params[1] instanceof Boolean) {
					Map<String, String> userInfo = (Map<String, String>) params[0];
					Boolean contactWithServer = (Boolean) params[1];
					HLSdk.setAiHelpCRMUserInfo(((Activity) currentContext), userInfo, contactWithServer);
				}
			}

		}catch (Exception e){
			LogUtil.e("系统分享异常:"+e);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent!=null &&  getCurrentContext() instanceof Activity) {
			((Activity)getCurrentContext()).setIntent(intent);
		}
		try {
			openInstallKey = channelConfigJson.getString("openInstallKey");
			if (!Strings.isNullOrEmpty(openInstallKey)) {
				OpenInstall.getWakeUp(intent, new AppWakeUpAdapter() {
					@Override
					public void onWakeUp(AppData appData) {
						channelCode = appData.getChannel();
						bindData = appData.getData();
						LogUtil.d("onNewIntent openInstallAppdata:" + appData.toString());
					}
				});
			}
		}catch (Exception e){
			LogUtil.e("openInstall onNewIntent exception:" + e);
		}
	}

	/**
	 * Copies matching fields from the share data by a JSON round trip, then adds the media. IMAGE
	 * needs at least one bitmap path and returns null if any decode throws; VIDEO needs a path,
	 * adds only the first bitmap and ignores its failure.
	 */
	private FaceBookShare getFaceBookShare(FacebookShareType type,FaceBookShareData data){
		FaceBookShare share = JSON.parseObject(JSON.toJSONString(data), FaceBookShare.class);
		if (type==FacebookShareType.IMAGE){
			List<String> bitMap = data.getBitMap();
			if (bitMap==null || bitMap.isEmpty()){
				return null;
			}
			for (String s:bitMap){
				try {
					share.andPhotos(BitmapFactory.decodeFile(s));
				}catch (Exception e){
					e.printStackTrace();
					return null;
				}
			}
		}

		if (type==FacebookShareType.VIDEO){
			String videoPath = data.getVideoPath();
			if (TextUtils.isEmpty(videoPath)){
				return null;
			}
			List<String> bitMap = data.getBitMap();
			if (bitMap!=null && bitMap.size()>0){
				try {
					share.andPhotos(BitmapFactory.decodeFile(bitMap.get(0)));
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			Uri uri;

			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(getCurrentContext(), getCurrentContext().getPackageName() + ".file.global", new File(videoPath));
			} else {
				uri = Uri.fromFile(new File(videoPath));
			}
			share.setUri(uri);
		}

		return share;
	}

	/**
	 * Reads a flag nested as JSON inside the "value" string, e.g.
	 * {"value":"{\"afClient\":\"TRUE\"}"} gives true; "false" or a missing key gives false, while
	 * any parse or read failure gives true.
	 */
	private boolean getInitResBooleanValue(String initConfigResponse,String key) {
		try {
			JSONObject initConfigResJson = JSON.parseObject(initConfigResponse);
			JSONObject valueJson = JSON.parseObject(initConfigResJson.getString("value"));
			String rs = valueJson.getString(key);
			return "true".equalsIgnoreCase(rs);
		} catch (Exception e) {
			return true;
		}
	}

}
