/*
 * Serves as the single entry point a game calls for the overseas SDK. The static init builds one
 * HLSdk and fetches channel config from the server. Only after that succeeds does it set
 * initSuccess, which most public methods check before doing anything. Login and payment are handed
 * to OverseaLoginImp and OverseaPayImp, loaded by class name through the activity's class loader,
 * so either module can be absent; their static handles and the useLogin and usePay flags are
 * shared by every call. Player context (zone, server, role) comes in through setUserExtData and is
 * reused by BI data, orders and GM activation reports, while push, tag and global reporting are
 * reached by reflection with failures only logged.
 */
package com.belrevex.overseas.sdk;

import OpenUDID.OpenUDID_manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.api.ExitCallback;
import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.api.ThirdPayCallback;
import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.ActionType;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.module.facebookshare.FacebookHelper;
import com.belrevex.overseas.sdk.module.googlefirebase.GoogleFirebase;
import com.belrevex.overseas.sdk.observer.AdjustReportObserver;
import com.belrevex.overseas.sdk.observer.FacebookReportObserver;
import com.belrevex.overseas.sdk.observer.FirebaseReportObserver;
import com.belrevex.overseas.sdk.reflection.AIHelperReflectUtil;
import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;
import com.belrevex.overseas.sdk.reflection.FacebookReflectUtil;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.subject.EventReporter;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.ThrowableUtil;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.xgpush.PushCallback;
import com.belrevex.overseas.sdk.xgpush.PushHandler;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;
import com.belrevex.overseas.sdk.xgpush.PushTagsHandler;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps one live object in the static field instance, which getApi returns. onDestroy clears it,
 * so init has to run again before the guarded calls work.
 */
public class HLSdk implements IHLSdk {
	/**
	 * These flags decide whether the login and pay modules are loaded and used. setImp can turn
	 * them off, and login or pay turns its own flag back on when its module is still missing.
	 */
	private static boolean useLogin=true;
	private static boolean usePay=true;

	/**
	 * 自身实例
	 */
	public static HLSdk instance;

	/**
	 * Loaded by reflection at most once while it stays non-null, and kept in a static field so it
	 * outlives onDestroy; it stays null if loading throws.
	 */
	private static OverseaLogin overseaLogin;

	private static OverseaPay overseaPay;

	/**
	 * 游戏的Activity，初始化时传入
	 */
	public static Activity mGameActivity;

	/**
	 * 登录回调接口
	 */
	private LoginCallback mLoginCallback;

	/**
	 * Holds the last map accepted by setUserExtData and is read by googlePay and reportSDKEvent.
	 * The caller's map object itself is stored, after checkUserExtData has changed it in place.
	 */
	private static Map<String, String> userExtData;

	/**
	 * 初始化成功才能进行下一步操作
	 */
	public static boolean initSuccess=false;

	/**
	 * 用户行为上报
	 */
	private EventReporter eventReporter;

	// 客户端自定义的打点用的reporter
	public static EventReporter userExtReporter;

	/**
	 * Zone and server from the last setUserExtData or reportSDKEvent; empty until then and cleared
	 * again by logout. sendBIData sends SERVER_ID as clientid and falls back to ZONE_ID.
	 */
	private static String ZONE_ID="";
	private static String SERVER_ID="";
	/**
	 * Per-instance role id from setUserExtData; sendBIData adds it as roleid to the JSON when it
	 * is not empty.
	 */
	private String ROLE_ID="";
	/**
	 * Only read in this class, by reportData for Adjust events as bi_gps_adid.
	 */
	public static String googleADID;
    /**
     * When false, the init success path starts BI polling and onDestroy stops it.
     */
    private boolean isGlobal = false;//是否是全球版本

	/**
	 * 构造函数中初始化网络服务和上报模块
	 * @param activity
	 */
	private HLSdk(Activity activity, LoginCallback loginCallback,boolean isglobal) {
		// The activity is kept in a static field so that static helpers such as the Facebook share
		// methods and reportData can reach it.
		mGameActivity = activity;
		mLoginCallback = loginCallback;
        this.isGlobal = isglobal;

        Util.getGoogleAdid(activity);

		// A language saved earlier under hl_language in the belrevexSPInfo preferences becomes the
		// HTTP language header before the HTTP services are set up; an empty value leaves the
		// header unset.
		SharedPreferences sp = activity.getSharedPreferences("belrevexSPInfo", Activity.MODE_PRIVATE);
		String hlglanguage = sp.getString("hl_language","");
		if (!TextUtils.isEmpty(hlglanguage)) {
			AccessHttpService.putLanguageHeader(hlglanguage);
		}

		// 初始化基本的网络服务
		AccessHttpService.init(activity, BuildPackageInfo.init(activity,isglobal),isglobal);
        BelrevexHttpMethods.init(isglobal);
		AccountManager.init(activity);
		// 初始化上报模块
		userExtReporter = new EventReporter();
		eventReporter = new EventReporter();
		if(null != (AdjustReflectUtil.getInstance())){
			new AdjustReportObserver(eventReporter);
		}
		new FacebookReportObserver(eventReporter);
		new FacebookReportObserver(userExtReporter);
		new FirebaseReportObserver(activity, userExtReporter);

	}

	public static String getZoneId() {
		return ZONE_ID;
	}

	public static String getServerId() {
		return SERVER_ID;
	}

	/**
	 * Call this before init so the flags decide which modules init(IHLSdk, ...) loads.
	 */
	public static void setImp(Activity activity, boolean login, boolean pay) {
		useLogin=login;
		usePay=pay;
	}

	/**
	 * 初始化
	 */
	public static synchronized void init(
			final Activity activity,
			final InitCallback initCallback,
			final LoginCallback loginCallback,
			final boolean isglobal,
			String initResponse) {
		LogUtil.print("init: ");

		// The saved locale is applied first, before any dialog in this method reads its strings.
		setLanguage(activity); // 应用级国际化

		FacebookReflectUtil.getInstance().init(activity);//facebook分享的需要先初始化,不受gm开关的控制
		// Only the first call builds the object. A retry from the failure dialog reuses it,
		// keeping the first activity, login callback and global flag stored in the constructor.
		if (instance == null) {
			instance = new HLSdk(activity, loginCallback, isglobal);
		}
        // A non-null BelrevexChannelInfo means success. A null one, or an error from the request,
        // ends in onError.
        BelrevexHttpMethods.getInstance().init(activity, initResponse, new ObserverOnNextAndErrorListener<BelrevexChannelInfo>() {
            @Override
            public void onNext(BelrevexChannelInfo belrevexChannelInfo) {
            	if(null != belrevexChannelInfo){
            		BelrevexChannelInfo.init(belrevexChannelInfo);
					// Modules load as soon as channel info is stored, and initSuccess is raised
					// only afterwards, so the guarded methods stay blocked while loading runs.
					instance.init(instance, activity, loginCallback);
					LogUtil.setDebug(BelrevexChannelInfo.getInstance().isDebug());
					initSuccess = true;
					// The ChannelInfo handed to the game carries only the channel id and product
					// id from the build package.
					ChannelInfo channelInfo = new ChannelInfo();
					channelInfo.setId(BuildPackageInfo.getInstance().getChannelId());
					channelInfo.setProductId(BuildPackageInfo.getInstance().getProductId());
					BuildPackageInfo.getInstance().setChannelInfo(channelInfo);
					initCallback.onInitSuccess(channelInfo);
					LogUtil.print("belrevexChannelInfo="+belrevexChannelInfo.toString());
					// 推送大数据
                    if (!isglobal) {
						BIPollingHandler.startPollingService(activity, BIPollingHandler.BEAT_SECONDS);
                    }
                    // 初始化客服组件
                    if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
                    	// The three AIHelp settings come from the build package's third-party
                    	// info. If any is empty or the reflect helper is missing, onNext simply
                    	// returns, after the game has already been told init succeeded.
                    	String AIHelp_appSecret = (String) BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpAppSecret");
						String AIHelp_domain = (String) BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpDomain");
						String AIHelp_appId = (String) BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpAppId");
                    	if(TextUtils.isEmpty(AIHelp_appSecret)||TextUtils.isEmpty(AIHelp_domain)||TextUtils.isEmpty(AIHelp_appId)){
                    		return ;
                    	}
                    	AIHelperReflectUtil instance = AIHelperReflectUtil.getInstance();
                    	if(null == instance){
                    		return ;
                    	}
                    	instance.init(activity,AIHelp_appSecret,AIHelp_domain,AIHelp_appId);
                    }
            	}else{
					try {
						// A null config becomes an error with code -1001 and goes down the same
						// onError path, so the game gets onInitFail and the retry dialog. If
						// building that error throws, the exception is only printed.
						onError(new BelrevexException(-1001, new Throwable(activity.getResources().getString(R.string.hl_init_fail_dialog_msg))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            }

            @Override
            public void onError(BelrevexException e) {
            	LogUtil.e("init fail error msg is :"+e.getMessage(), e);
				// The game's fail callback runs first. Then a dialog appears whose retry button
				// calls the static init again with the same arguments, so each failure adds
				// another callback and another dialog.
				initCallback.onInitFail("init Exception: code=["+ e.getCode() + "],msg=[" + ThrowableUtil.toClassfiled(e) + "]");
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
				dialog.setTitle(R.string.hl_init_fail_dialog_title);
				dialog.setMessage(R.string.hl_init_fail_dialog_msg);
				dialog.setPositiveButton(R.string.hl_init_fail_dialog_retry, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	init(activity, initCallback, loginCallback, isglobal, initResponse);
		            }
		        });
				AlertDialog dia= dialog.create();
				dia.show();
				Util.setDialogFullScreen(dia);
            }
        });
	}

	/**
	 * 获取联运支持语言
	 *
	 * zh-tw(繁体中文),zh-cn（简体中文）,en英文,de德语,fr法语,pt葡萄牙语,tr土耳其语,ru俄语,ja日语
	 */
	public static Map<String, String> getSupportLanguage(final Activity activity) {
		LogUtil.print("cp 获取语言支持");
		// A new HashMap is built on every call, so iteration order does not follow the order of
		// the put calls.
		Map<String, String> defLanMap = new HashMap<String, String>();
		defLanMap.put("zh-tw", "繁中");
		defLanMap.put("zh-cn", "简中");
		defLanMap.put("en", "English");
		defLanMap.put("de", "Deutsch");
		defLanMap.put("fr", "Français ");
		defLanMap.put("pt", "Português");
		defLanMap.put("tr", "Türkçe");
		defLanMap.put("ru", "Русский");
		defLanMap.put("ja", "日本語");
		return defLanMap;
	}

	/**
	 * Returns null before the first init and again after onDestroy.
	 */
	public static IHLSdk getApi() {
		return instance;
	}

	@Override
	public void init(IHLSdk hlsdk, Activity activity,LoginCallback loginCallback) {
		// Login is loaded only when it is enabled, not yet loaded, and a login callback exists.
		// The static getInstance(Activity, IHLSdk) of the named class is invoked. Any failure,
		// including a missing class, is printed and leaves overseaLogin null, which later calls
		// treat as having no login module.
		if (useLogin&&overseaLogin == null&&null!=loginCallback) {
			try {
				overseaLogin = (OverseaLogin) activity.getClassLoader()
						.loadClass("com.belrevex.overseas.sdk.login.OverseaLoginImp").getMethod("getInstance", Activity.class,
								IHLSdk.class).invoke(null, activity, hlsdk);
				overseaLogin.init(instance, activity, loginCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Pay loading does not need a login callback, but the pay module's init still receives
		// that callback, which may be null.
		if (usePay&&overseaPay == null) {
			try {
				overseaPay = (OverseaPay) activity.getClassLoader()
						.loadClass("com.belrevex.overseas.sdk.pay.OverseaPayImp").getMethod("getInstance", Activity.class,
								IHLSdk.class).invoke(null, activity, hlsdk);
				overseaPay.init(instance, activity, loginCallback);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onCreate(Context context) {
		// Does nothing but obtain the GoogleFirebase singleton for this context, and it has no
		// init guard.
		GoogleFirebase.getInstance(context);
	}

	@Override
	public void accountManage() {
		LogUtil.print("accountManage: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("accountManage: 必须先进行初始化");
			return;
		}
		if(useLogin&&overseaLogin != null){
			overseaLogin.accountManage();
		}
	}

	/**
	 * Time in milliseconds of the last login call that passed the throttle. The value 0 lets the
	 * first call through.
	 */
	long spent=0;
	@Override
	public void login(Activity activity) {
		LogUtil.print("login: ");
		// A call within 5000 ms of the last accepted one shows a warning toast and stops. For
		// example, after an accepted call at 10000, a call at 14000 gives 4000 < 5000 and is
		// refused, while one at 15000 is accepted. The stamp is stored before the init check, so a
		// call stopped by that check still starts a new window.
		long cur=System.currentTimeMillis();
		if(cur-spent<5000){
			T.show(activity, activity.getString(R.string.hl_login_text_warnig), false);
			return;
		}
		spent=cur;
		if (!initSuccess || instance == null) {
			LogUtil.print("login: 必须先进行初始化");
			return;
		}
		// If login was turned off or failed to load, this forces useLogin on and tries loading
		// again with the stored callback. Loading is skipped when that callback is null.
		if(overseaLogin == null){
			//不预加载登陆模块，在需要登陆的时候才初始化
			useLogin=true;
			this.init(this, activity, mLoginCallback);
		}
		if(useLogin&&overseaLogin != null){
			overseaLogin.login(activity);
		}
	}

	@Override
	public void logout(Activity activity) {
		LogUtil.print("belrevex oversea logout");
		if (!initSuccess || instance == null) {
			LogUtil.print("logout: 必须先进行初始化");
			return;
		}
		// The player context is cleared here. If AIHelp is on but its helper is missing, the
		// method returns right after this, and the login module's logout is not called.
		ZONE_ID = "";
		SERVER_ID = "";
		ROLE_ID="";
		// 重置AIHelper
        if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
        	AIHelperReflectUtil instance = AIHelperReflectUtil.getInstance();
        	if(null == instance){
        		return ;
        	}
        	instance.resetUserInfo();
        }
		if(useLogin&&overseaLogin != null){
			overseaLogin.logout(activity);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void exit(final Activity activity, final ExitCallback exitCallback) {
		LogUtil.print("exit: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("exit: 必须先进行初始化");
			return;
		}

		// The dialog is shown first. Its window content is then replaced by the hl_sdk_exit layout
		// and button ids, all found by name in the host app's resources.
		final AlertDialog dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.show();

		Window window = dialog.getWindow();
		if (window != null) {
			final Resources resources = activity.getResources();
			int hl_sdk_exit = resources.getIdentifier("hl_sdk_exit", "layout", activity.getPackageName());
			final int hlexit_btn = resources.getIdentifier("hl_exit_btn", "id", activity.getPackageName());
			final int hlcancel_bth = resources.getIdentifier("hl_cancel_btn", "id", activity.getPackageName());

			window.setContentView(hl_sdk_exit);
			window.setGravity(Gravity.CENTER);

			// One listener serves both buttons. Only the exit button triggers onExitSuccess, and
			// either button closes the dialog.
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (exitCallback != null && view != null) {
						if (view.getId() == hlexit_btn) {
							exitCallback.onExitSuccess();
						}
					}
					dialog.dismiss();
				}
			};

			window.findViewById(hlexit_btn).setOnClickListener(l);
			window.findViewById(hlcancel_bth).setOnClickListener(l);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void googlePay(final Activity activity, final String itemId,final String callBackInfo, final PayCallback payCallback) {
		LogUtil.print("pay: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("pay: 必须先进行初始化");
			return;
		}
        // Needs login info whose user reports isLoginedUser; otherwise the method returns without
        // calling payCallback.
        if( BelrevexChannelInfo.getInstance().getUserLoginInfo() == null || !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
            LogUtil.print("accountManage: 必须先登录");
            return;
        }
       
        // Fills the shared OrderInfo singleton before the pay module runs, with callBackInfo
        // serving as both ext info and order id. The isSandBox entry is parsed with
        // Integer.valueOf, so a missing or non-numeric value throws out of this method.
        OrderInfo orderInfo = OrderInfo.getInstance();
        orderInfo.setItemId(itemId);
        orderInfo.setItemName("");
        orderInfo.setExtInfo(callBackInfo);
        orderInfo.setOrderId(callBackInfo);
        orderInfo.setSanbox(Integer.valueOf((String)BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox")));
        orderInfo.setChannel("google");
        orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
        // Server and zone come from the last stored user data. If none was stored, these fields
        // keep whatever the singleton held before.
        if (userExtData != null) {
            orderInfo.setServerId(userExtData.get("SERVER_ID"));
            orderInfo.setZoneId(userExtData.get("ZONE_ID"));
        }
		// Only the module call is posted to the UI thread; the checks and order setup above run on
		// the caller's thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(usePay&&overseaPay != null){
					overseaPay.googlePay(activity,itemId,  callBackInfo,  payCallback);
				}
			}
		});
	}
	
	@Override
	public void pay(Activity activity, GoodsInfo goodsInfo, boolean useThirdPay, final PayCallback payCallback) {
		// Like login, pay forces its module to load before any init check. The loading step also
		// runs when init has not succeeded.
		if(overseaPay == null){
			usePay = true;
			this.init(this, activity, mLoginCallback);
		}
		// The parameters are shown through showParams2Check before any check, so they appear even
		// when the call is refused later.
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.put("interface", "pay");
		printMap.put("itemId", goodsInfo.getItemId());
		printMap.put("itemName", goodsInfo.getItemName());
		printMap.put("amount", goodsInfo.getItemAmount() + "");
		printMap.put("currency", goodsInfo.getCurrencyCode());
		printMap.put("callBackInfo", goodsInfo.getExtInfo());
		printMap.put("payType", goodsInfo.getPayType());
		printMap.put("useThirdPay", ""+useThirdPay);
		printMap.put("callbackUrl", goodsInfo.getCallbackUrl());
		Util.showParams2Check(activity, printMap);
		
		// Wraps the game's callback so that a null payCallback is tolerated. Only the wallet route
		// uses this wrapper; the third-party route passes payCallback directly.
		PayCallback myPayCallback=new PayCallback() {
			
			@Override
			public void onSuccess() {
				if(null != payCallback){
					payCallback.onSuccess();
				}
			}
			
			@Override
			public void onFail(String msg) {
				if(null != payCallback){
					payCallback.onFail(msg);
				}
			}
		};
		
	    
		LogUtil.print("pay: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("pay: 必须先进行初始化");
			return;
		}
        if( BelrevexChannelInfo.getInstance().getUserLoginInfo() == null || !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
            LogUtil.print("accountManage: 必须先登录");
            return;
        }
		// TO_PURCHASE is reported to the GM server before the pay route is chosen.
		reportSDKEvent(activity, ActionType.TO_PURCHASE.getType());
		// Cash card payments always take the third-party route, so the flag is forced to true
		// here.
		if("cashcard".equals(goodsInfo.getPayType())&& !useThirdPay){
			LogUtil.print("选择点卡、短代类支付时，支付接口参数useThirdPay必须为true");
			useThirdPay = true;
		}
        // The third-party route runs only when both the caller and the channel config allow it,
        // and the method then returns whether or not a pay module exists. The test1 entry is
        // parsed as JSON only to be logged.
        if(useThirdPay && BelrevexChannelInfo.getInstance().isUseThirdPay()) {
            String str = (String) BuildPackageInfo.getInstance().getThirdInfo().get("test1");
            Log.i("molPay", "test1==>" + str);
            Map<String, String> map = new Gson().fromJson(str, Map.class);
            Util.logMap(map);

            if(usePay && overseaPay != null){
                overseaPay.pay(activity,goodsInfo, useThirdPay, payCallback);

            }
            return;
        }
        // Otherwise only the wallet pay type goes on to googlePay, with the goods ext info as
        // callBackInfo. Any other type shows an unsupported-payment toast.
        if("wallet".equals(goodsInfo.getPayType())){
        	googlePay(activity, goodsInfo.getItemId(),  goodsInfo.getExtInfo(), myPayCallback);
		}else{
			 T.show(activity,activity.getString(R.string.hl_pay_unspport),false);
		}
        
        
	}
	
	@Override
	public void thirdPartyPay(Activity activity,GoodsInfo goodsInfo,
			String payChannel, ServerPayType payType,
			PayCallback payCallback) {
		// There is no init or login check here. The call is forwarded only when the pay module is
		// loaded, and otherwise payCallback is never called.
		if(usePay && overseaPay != null){
			overseaPay.thirdPartyPay(activity, goodsInfo, payChannel, payType, payCallback);
		}
	}

	@Override
	public void setUserExtData(final Activity activity, Map<String, String> userData) {
		LogUtil.print("setUserExtData: ");
		// Without init, a toast is shown and nothing is stored or reported.
		if (!initSuccess || instance == null) {
			Toast.makeText(activity, R.string.hl_error_init, Toast.LENGTH_LONG).show();
			LogUtil.print("setUserExtData: 必须先进行初始化");
			return;
		}
		if (!checkUserExtData(activity, userData)) {
			return;
		}
		// The map is stored after checkUserExtData has filled defaults into it, so the stored map
		// carries "unknown" and "0" values and the lowercase custom_key.
		setUserExtData(userData);
		ZONE_ID = userData.get("ZONE_ID");
		SERVER_ID = userData.get("SERVER_ID");
		ROLE_ID = userData.get("ROLE_ID");
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.putAll(userData);
		Util.showParams2Check(activity, printMap);
		
		if (userExtReporter != null) {
			// A sorted copy is used so that the stored map keeps ACTION. ACTION is removed from
			// the copy and sent as the event name, with the remaining entries as params.
			TreeMap<String, String> params = new TreeMap<String, String>(userData);
			String action = params.remove("ACTION");
			userExtReporter.report(action, params);
		}


		// 创建角色时更新推送标签和客服用户信息
		if (userData.get("ACTION").equals("2")) {
            // For ACTION "2", the push tags are replaced by a role-created tag and a VIP tag, and
            // AIHelp user info is updated without CRM import. For example, VIP "5" gives 创建角色:是
            // and VIP等级:5, and an empty VIP gives VIP等级:0.
            String roleInfo = "创建角色:是";
            String level = "VIP等级:" + (TextUtils.isEmpty(userData.get("VIP")) ? "0" : userData.get("VIP"));
			String[] tags = {roleInfo,level};
			updateTags(activity, tags);

            setAiHelpCRMUserInfo(activity,userData,false);
		}
	}

	/**
	 * 检查设置用户数据对MAP对象
	 * @param activity
	 * @param userData
	 */

	private boolean checkUserExtData(Context activity, Map<String, String> userData) {

		// Returns false with a toast for a null map or one without ACTION. Otherwise it normalises
		// the map in place and returns true.
		if(null == userData){
			Toast.makeText(activity, R.string.hl_error_init, Toast.LENGTH_LONG).show();
			LogUtil.print("userExtData不能为空");
			return false;
		}

		if(!userData.containsKey("ACTION")){
			Toast.makeText(activity, R.string.hl_actiontype_null, Toast.LENGTH_LONG).show();
			LogUtil.print("数据报送ActionType不能为空");
			return false;
		}

		// Choosing a role or a server checks only SERVER_ID, as a string. Every other action runs
		// the full BI field check.
		if(userData.get("ACTION").equals(ActionType.CHOOSE_ROLE.getType())
				||userData.get("ACTION").equals(ActionType.CHOOSE_SERVER.getType())){
			checkActivation(userData);
		}else{
			checkBiData(userData);
		}

		if(userData.containsKey("CUSTOM_KEY")){
			// CUSTOM_KEY is copied under the lowercase key custom_key, and both keys stay in the
			// map.
			userData.put("custom_key", userData.get("CUSTOM_KEY"));
		}
		return true;
	}

	/**
	 * 检查上报bi大数据的相关字段
	 * @param userData
     */
	private void checkBiData(Map<String, String> userData) {
		//ZONE_ID
		checkInteger(userData, "ZONE_ID");
		//ZONE_NAME
		checkString(userData, "ZONE_NAME");
		// SERVER_ID
		checkInteger(userData, "SERVER_ID");
		//SERVER_NAME
		checkString(userData, "SERVER_NAME");
		// ROLE_ID
		checkString(userData, "ROLE_ID");
		// ROLE_NAME
		checkString(userData, "ROLE_NAME");
		// ROLE_LEVEL
		checkInteger(userData, "ROLE_LEVEL");
		// VIP
		checkInteger(userData, "VIP");

	}

	/**
	 * 检查是否是String类型的data，不是或无效的话设置为默认值
	 *
	 * @param userData
	 * @param value
     */
	private void checkString(Map<String, String> userData, String value){
		// A missing or empty value becomes "unknown"; any other string, even all spaces, is kept.
		String temp = userData.get(value);
		if(temp == null || temp.equals(""))
			userData.put(value, "unknown");
	}

	/**
	 * 检查是否是Integer类型的Data，不是则设置为默认值
	 *
	 * @param userData
     * @param value
     */
	private void checkInteger(Map<String, String> userData, String value){
		// Any value Integer.valueOf rejects becomes "0". That includes a missing key, since null
		// throws, a decimal, or a number outside int range. For example, "12" stays, "12.5"
		// becomes "0" and "3000000000" becomes "0".
		try{
			Integer.valueOf(userData.get(value));
		}catch (Exception e){
			userData.put(value, "0");
		}
	}

	/**
	 * 检查选服、选角时必须的字段
	 *
	 * @param userData
	 */
	private void checkActivation(Map<String, String> userData) {
		// SERVER_ID
		checkString(userData, "SERVER_ID");
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause(final Context activity) {
		LogUtil.print("onPause: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("onPause: 必须先进行初始化");
			return;
		}
		// Only the login module receives pause; the pay module gets resume and destroy but not
		// pause.
		if(useLogin&&overseaLogin != null){

			overseaLogin.onPause(activity);

		}
	}

	@Override
	public void onResume(Context activity) {
		LogUtil.print("onResume: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("onResume: 必须先进行初始化");
			return;
		}

		if(useLogin&&overseaLogin != null){

			overseaLogin.onResume(activity);
		}
		if(usePay&&overseaPay != null){
			overseaPay.onResume(activity);
		}

	}

	@Override
	public void onConfigurationChanged(Context activity, Configuration newConfig) {
		LogUtil.print("onConfigurationChanged: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("onConfigurationChanged: 必须先进行初始化");
			return;
		}
		if(useLogin&&overseaLogin != null){
			overseaLogin.onConfigurationChanged(activity, newConfig);
		}
	}

	@Override
	public void onDestroy(Context activity) {
		LogUtil.print("onDestroy: ");
		if (!initSuccess || instance == null) {
			LogUtil.print("onDestroy: 必须先进行初始化");
			return;
		}
		if(useLogin&&overseaLogin != null){
			overseaLogin.onDestroy(activity);
		}
		if(usePay&&overseaPay != null){
			overseaPay.onDestroy(activity);
		}
		// The static activity and instance are cleared, so getApi returns null and the guarded
		// methods stop. initSuccess and the loaded modules stay set, and a later init reuses those
		// modules instead of loading them again.
		mGameActivity = null;
		instance = null;
        if (!isGlobal) {
			BIPollingHandler.stop();
        }

		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogUtil.print("onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
		// Forwarded without the init guard, and both the pay module and the Facebook helper see
		// every result.
		if(usePay&&overseaPay != null){
			overseaPay.onActivityResult(activity, requestCode, resultCode, data);
		}
		FacebookHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 查询商品信息，并以首个商品的本地价格设置货币请求头
	 */
	@Override
	public void productInfo(final Activity activity, final List<String> itemIds, final ProductCallback pc) {
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.put("interface", "productInfo");
		Util.showParams2Check(activity, printMap);
		
		ProductCallback callback=new ProductCallback() {
			
			@Override
			public void onProductInfo(List<PayProduct> products) {
				// The game's callback runs first. Then the getPriceLocal value of the first
				// product becomes the currency header; a null or empty list leaves that header
				// unchanged.
				pc.onProductInfo(products);
				if(null != products && !products.isEmpty()){
					String currency = products.get(0).getPriceLocal();
					AccessHttpService.putCurrencyHeader(currency);
				}
			}
			
			@Override
			public void onFail(String msg) {
				pc.onFail(msg);
			}
		};
		
		// When the pay module is missing nothing happens, and the game's callback is never called.
		if(usePay&&overseaPay != null){
			overseaPay.productInfo(activity, itemIds , callback);
		}
	}

	/**
	 * 获取Activity
	 * 
	 * @return
	 */
	public Activity getGameActivity() {
		return mGameActivity;
	}

	@Override
	public void sendBIData(Context context,String metric, String jsonString,final SendBICallback callback) {
		LogUtil.print("sendBIData: metric="+metric+",jsonString="+jsonString);
		//获取时间戳
		String timeStamp = System.currentTimeMillis()+"";
		//转化时间为yyyy-mm-dd格式
		String ds = Util.dateFormat(timeStamp, "yyyy-MM-dd");
		Map<String, String> params = new HashMap<>();
		//snid字段
		params.put("snid", "300");

		// gameid comes from app meta-data first. An empty or "0" value falls back to the channel
		// config's BI game id and then to the product id. For example, meta-data "0", an empty
		// config id and product 1024 give gameid "1024".
		String biGameId = Util.getAppStringMetaData(context, "gameid");
		if(TextUtils.isEmpty(biGameId)||biGameId.equals("0")){
			biGameId = BelrevexChannelInfo.getInstance().getBiGameId();
			if(TextUtils.isEmpty(biGameId)){
				biGameId = BuildPackageInfo.getInstance().getProductId()+"";
			}
		}
		LogUtil.print("biGameId="+biGameId);
		//gameId字段
		params.put("gameid", biGameId);

		//clientid字段
		if(!TextUtils.isEmpty(SERVER_ID)){
			// clientid prefers SERVER_ID over ZONE_ID, and the key is left out when both are
			// empty.
			params.put("clientid", SERVER_ID);
		}else {
			if(!TextUtils.isEmpty(ZONE_ID)){
				params.put("clientid",ZONE_ID);
			}
		}
		//ds字段
		params.put("ds",ds);

		//metric字段
		params.put("metric", metric);
		JSONObject json;
		try {
			// jsonString must parse as a JSON object. A parse failure, or login info that can't be
			// read for the uid, lands in the catch, which shows a toast, hands the message to the
			// callback and sends nothing.
			json = new JSONObject(jsonString);
			//json中userid字段
			String userid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+"";
			if (!TextUtils.isEmpty(userid)) {
				json.put("userid", userid);
			}
			//json中roleid字段
			if(!TextUtils.isEmpty(ROLE_ID)){
				json.put("roleid", ROLE_ID);
			}
			//json中extra字段
			String extra;
			// extra always ends with idfv:null,source:android, and an existing extra is kept in
			// front with a comma. For example, "a:1" becomes "a:1,idfv:null,source:android".
			if (!json.isNull("extra")) {
				extra = json.getString("extra") + "," + "idfv:null,source:"
						+ "android";
			} else {
				extra = "idfv:null,source:" + "android";
			}
			json.put("extra", extra);
			//json中udid字段
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// udid is the device's ANDROID_ID secure setting.
			json.put("udid", android_id);
			LogUtil.print("all data sendBIData: metric="+metric+",jsonString="+json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			T.show(context,"jsonString 不能为空, errorMsg:"+e.getMessage(),true);
			callback.onSendBIResult(e.getMessage());
			return;
		}

		// The enriched JSON travels as a single string field next to the flat params.
		params.put("jsonString", json.toString());

		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.putAll(params);
		Util.showParams2Check(context, printMap);
		BelrevexHttpMethods.getInstance().sendBIData(context, params, new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The callback always gets one string: the body text, "Unknown error" when there
				// is no body (as for an unsuccessful Retrofit response), or the message of the
				// exception or failure.
				try {
					LogUtil.print(response.toString());
					String responseBody = "Unknown error";
					if (response.body() != null) {
						responseBody = response.body().string();
					}
					LogUtil.print("response.bodyString="+responseBody);
					callback.onSendBIResult(responseBody);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onSendBIResult(e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				t.printStackTrace();
				callback.onSendBIResult(t.getMessage());
			}
		});
	}

	@Override
	public void supportThirdPayShorttermOrCashcard(Context context, final ThirdPayCallback thirdPayCallback) {
		// An error reaches the game as the result false rather than as a separate failure.
		BelrevexHttpMethods.getInstance().isSupportThirdPay(context, new ObserverOnNextAndErrorListener<Boolean>() {
			@Override
			public void onNext(Boolean result) {
				thirdPayCallback.result(result);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onError(BelrevexException e) {
				thirdPayCallback.result(false);
			}
		});
	}

	@Override
	@Deprecated
	public void reportData(EventReportType eventReportType, TreeMap<String, String> params) {
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		// These labels only decorate the check display. Unlisted types show just the type value
		// and the params.
		if(eventReportType==EventReportType.ADJUST_REPORT_ENTERSERVER){
			printMap.put("事件", "adjust进服");
		}else if(eventReportType==EventReportType.ADJUST_REPORT_CURRENTLEVEL){
			printMap.put("事件", "adjust等级");
		}else if(eventReportType==EventReportType.ADJUST_REPORT_BEGINNERGUIDE){
			printMap.put("事件", "adjust新手引导");
		}else if(eventReportType==EventReportType.ADJUST_REPORT_TOPURCHASE){
			printMap.put("事件", "adjust点击支付");
		}
		printMap.put("EventReportType", eventReportType.getValue());
		if(null != params){
			printMap.putAll(params);
		}
		Util.showParams2Check(mGameActivity, printMap);
		try{
			if(BuildPackageInfo.getInstance()!=null&&BuildPackageInfo.getInstance().getThird_info()!= null){
				// The lookup key is the type value followed by each non-empty param value, taken
				// in key order because params is a TreeMap. For example, value X with {a:"1",
				// b:"", c:"3"} gives X_1_3.
				StringBuilder reportTypeKeyBuilder = new StringBuilder(eventReportType.getValue());
				if (null != params && !params.isEmpty()) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (!TextUtils.isEmpty(entry.getValue())) {
							reportTypeKeyBuilder.append("_"+entry.getValue());
						}
					}
				}
				String eventToken = (String) BuildPackageInfo.getInstance().getThird_info().get(reportTypeKeyBuilder.toString());
				// Adjust events get the device id (null when OpenUDID is not initialised), the
				// Google ad id and the uid added to params. These are added after the key is
				// built, so they never affect which token is looked up.
				if(eventReportType.isAdjust()){
					if(params == null){
						params = new TreeMap<String, String>();
					}
	                String bi_device_id = null;
	                String uid = null;
	                if(OpenUDID_manager.isInitialized()){
	                	bi_device_id = OpenUDID_manager.getOpenUDID();
	                }

	                if (BelrevexChannelInfo.getInstance() != null) {
	                	 uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+ "";
					}
	                params.put("bi_device_id", bi_device_id);
	                params.put("bi_gps_adid", googleADID);
	                params.put("uid", uid);
				}
				if(eventReportType.isAdjust()){
					if(null != (AdjustReflectUtil.getInstance())){
						AdjustReflectUtil.getInstance().Adjust_trackEvent(eventToken, params);
					}
				}else if(eventReportType.isFaceebook()){
					// Facebook events get the token with the params as passed, without the added
					// device fields.
					FacebookReflectUtil.getInstance().logEvent(eventToken, params);
				}
			}
		}catch (Exception e) {
			// Any failure on this path, such as login info that can't be read for the uid, is only
			// printed.
			e.printStackTrace();
		}
	}

    /**
     * FaceBook  链接分享
     * @param faceBookShare
     * @param facebookShareCallback
     */
	@Override
    public void FacebookShareLink(FaceBookShare faceBookShare,FacebookShareCallback facebookShareCallback){
        // Uses the static game activity, which onDestroy sets to null. The same holds for the
        // image and video shares.
        FacebookHelper.getInstance(mGameActivity).shareLink(faceBookShare,facebookShareCallback);
    }
    /**
     * FaceBook  图片分享
     * @param faceBookShare
     * @param facebookShareCallback
     */
	@Override
    public void FacebookShareImage(FaceBookShare faceBookShare,FacebookShareCallback facebookShareCallback){
        FacebookHelper.getInstance(mGameActivity).shareImage(faceBookShare,facebookShareCallback);
    }
    /**
     * FaceBook  视频分享
     * @param faceBookShare
     * @param facebookShareCallback
     */
	@Override
    public void FacebookShareVideo(FaceBookShare faceBookShare,FacebookShareCallback facebookShareCallback){
        FacebookHelper.getInstance(mGameActivity).shareVideo(faceBookShare,facebookShareCallback);
    }

	@Override
	public void reportData(String eventName, TreeMap<String, String> params) {
		// There is no init guard. Events go to eventReporter, whose observers were attached in the
		// constructor.
		eventReporter.report(eventName,params);
	}

    /**
     * 更新Activity的Intent
     * @param activity
     * @param intent
     */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
        // Replaces the activity's intent so that later getIntent calls return the new one.
        activity.setIntent(intent);
    }

	public static Map<String, String> getUserExtData() {
		// Null until setUserExtData has stored a map.
		return userExtData;
	}

	private void setUserExtData(Map<String, String> userData) {
		HLSdk.userExtData = userData;
	}

	  /**
	   * 游戏内通用的gm打点上报
	   * @param activity
	   * @param type
	   */
	  private void reportSDKEvent(final Context activity, String type) {
		LogUtil.print("reportSDKEvent: ");
		if (!initSuccess || instance == null) {
			Toast.makeText(activity, R.string.hl_error_init, Toast.LENGTH_LONG).show();
			LogUtil.print("reportSDKEvent: 必须先进行初始化");
			return;
		}
		try {
			// With no stored user data, the lookup throws and the catch sets "0". A stored map
			// that lacks the key gives null instead.
			ZONE_ID = userExtData.get("ZONE_ID");
		} catch (Exception ex) {
			ZONE_ID = "0";
		}
		try {
			SERVER_ID = userExtData.get("SERVER_ID");
		} catch (Exception ex) {
			SERVER_ID = "0";
		}
		
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.put("ACTION", type);
    	printMap.put("ZONE_ID", ZONE_ID);
    	printMap.put("SERVER_ID", SERVER_ID);
    	Util.showParams2Check(activity, printMap);
		
		//发送数据到gm
        BelrevexHttpMethods.getInstance().sendActivation(activity, Integer.valueOf(type), ZONE_ID, SERVER_ID, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtil.print("reportSDKEvent complete.");
            }

            @Override
            public void onError(BelrevexException e) {
                LogUtil.print("reportSDKEvent onError.");
                e.printStackTrace();
            }
        });
	}

	  public static void setLanguage(Activity activity) {
		  SharedPreferences sp = activity.getSharedPreferences("belrevexSPInfo", Activity.MODE_PRIVATE);
		  String hlglanguage = sp.getString("hl_language","");
		  LogUtil.print("setLanguage="+hlglanguage);
		  Resources res = activity.getResources();
		  DisplayMetrics dm = res.getDisplayMetrics();
		  Configuration conf = res.getConfiguration();
		  if (!TextUtils.isEmpty(hlglanguage)) {
			  // Codes containing zh are split after the first '-', so "zh-tw" gives
			  // Locale("zh","tw"). A bare "zh" has no dash, so indexOf gives -1, the substring
			  // starts at 0 and the country becomes "zh". Other codes give a language-only locale,
			  // such as Locale("en").
			  if(hlglanguage.contains("zh")){
				  String county = hlglanguage.substring(hlglanguage.indexOf("-")+1);
				  conf.locale = new Locale("zh", county);
				  res.updateConfiguration(conf, dm);
			  }else{
				  conf.locale = new Locale(hlglanguage);
				  res.updateConfiguration(conf, dm);
			  }
		  }

	  }

	  /**
	   * 应用级的国际化需要重启游戏
	   * @param activity
	   */
	  public static void showRestartDiog(final Activity activity) {
		  AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
		  dialog.setTitle(R.string.hl_dialog_restart_title);
		  dialog.setMessage(R.string.hl_dialog_restart_content);
		  dialog.setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  // Restarts by starting the app's own launch intent in a cleared new task and
				  // then killing the current process.
				  Intent intent =activity. getPackageManager().getLaunchIntentForPackage(
						  activity.getPackageName());
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
						  Intent.FLAG_ACTIVITY_NEW_TASK);
				  activity.startActivity(intent);
				  android.os.Process.killProcess(android.os.Process.myPid());
			  }
		  });

        dialog.setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
		  dialog.create().show();
	  }

    public boolean isGlobal() {
        return isGlobal;
    }

  public static boolean isPhone(Activity activity) {
          // Returns false for every activity.
          return false;

  }

    /**
     * 全球版本通用打点上报
     * @param context
     * @param action
     * @param classField
     * @param phylum
     */
    public static void reportGlobalEvent(Context context,String action,String classField,String phylum) {
        // ACTION, CLASSFIELD and PHYLUM are passed to FastSdk.setUserExtData, looked up by name.
        // Because Throwable is caught, a missing class or any error thrown inside is only logged.
        Map<String, String> map = new HashMap<>();
        map.put("ACTION", action);
        map.put("CLASSFIELD", classField);
        map.put("PHYLUM", phylum);
        try {
            Class.forName("com.belrevex.open.fastaccess.channel.FastSdk").getMethod("setUserExtData", Context.class, Map.class).invoke(null, context, map);
        } catch (Throwable e) {
            LogUtil.e("全球版自定义打点报送失败",e);
        }
    }

	/************************************************************************************
	 * 信鸽推送
	 ***********************************************************************************/
	/**
	 * 信鸽推送回调
	 * @param cb
	 */
	public static void onPushCallback(Activity activity, PushCallback cb){
		// The game's PushCallback is wrapped in a dynamic proxy for XGPushCallback, so calls reach
		// PushHandler. register is then invoked on a new XGUtils, created through its no-arg
		// constructor, with the application context.
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
			Class<?> pushCb = Class.forName("com.belrevex.open.fastaccess.xgpush.XGPushCallback");
			PushHandler mHandler=new PushHandler(cb);
			Object mObj = Proxy.newProxyInstance(activity.getClassLoader(),new Class[]{pushCb},mHandler);
        	java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("register",Context.class,pushCb);
        	mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext(),mObj});
		} catch (Exception e) {
			LogUtil.print("信鸽推送反射调用时异常");
			e.printStackTrace();
		}
	}
	/**
	 * 信鸽推送获取token
	 * @param activity
	 * @return
	 */
	public static String getXGToken(Activity activity){
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
        	java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("getXGToken",Context.class);
        	// String.valueOf turns a null result into the text "null". Any reflection failure
        	// returns an empty string.
        	return String.valueOf(mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext()}));
		} catch (Exception e) {
			LogUtil.print("信鸽推送反射调用时异常");
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 信鸽推送上传日志
	 * @param activity
	 */
	public static void uploadXGLog(Activity activity){
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
        	java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("uploadXGLog",Context.class);
        	mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext()});
		} catch (Exception e) {
			LogUtil.print("信鸽推送调用上传日志时异常");
			e.printStackTrace();
		}
	}
	/**
	 * 信鸽推送上传标签
	 * @param activity
	 */
	public static void updateTags(Activity activity,String[] tags){
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
        	// The method is looked up as spelled, chearAndAppendTags, and called with the
        	// application context and the tag array.
        	java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("chearAndAppendTags",Context.class,String[].class);
        	mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext(),tags});
		} catch (Exception e) {
			LogUtil.print("信鸽调用上传标签时异常");
			e.printStackTrace();
		}
	}
	/**
	 * 信鸽推送查询标签
	 * @param activity
	 */
	public static void queryTags(Activity activity, PushTagsCallback result){
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
			Class<?> pushTagsCallback = Class.forName("com.belrevex.open.fastaccess.xgpush.XGPushTagsCallback");
			PushTagsHandler mHandler=new PushTagsHandler(result);
			Object mObj = Proxy.newProxyInstance(activity.getClassLoader(),new Class[]{pushTagsCallback},mHandler);
        	java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("queryTags",Context.class,String.class,pushTagsCallback);
        	// Passes the string "3" as the second argument, and the PushTagsHandler proxy receives
        	// the result.
        	mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext(),"3",mObj});
		} catch (Exception e) {
			LogUtil.print("信鸽调用查询标签时异常");
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定的标签
	 * @param activity
	 * @param removeTags
     */
	public static void removeTags(Activity activity, String[] removeTags) {
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
			java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("delTags",Context.class,String[].class);
			// Failures here are only printed, without the log line that the other push helpers
			// write.
			mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext(),removeTags});
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除全部标签
	 * @param activity
     */
	public static void clearTags(Activity activity){

		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
			java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("clearTags",Context.class);
			mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext()});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消所有通知
     * @param activity
     */
	public static void cancelAllNotifaction(Activity activity) {
		try {
			Class<?> XGUtils = Class.forName("com.belrevex.open.fastaccess.xgpush.XGUtils");
			java.lang.reflect.Method mMethod = XGUtils.getDeclaredMethod("cancelAllNotifaction",Context.class);
			mMethod.invoke(XGUtils.newInstance(),new Object[]{activity.getApplicationContext()});
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
     * 传入SDK的key，value来更新AI Helper的用户信息，并补充USERID字段。
     * @param activity
     * @param userData
     * @param importCrmUserInfo
     */
    public static void setAiHelpCRMUserInfo(final Activity activity, Map<String, String> userData,Boolean importCrmUserInfo) {
        // Does nothing when AIHelp is off or its helper fails to load.
        if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
        	AIHelperReflectUtil instance = AIHelperReflectUtil.getInstance();

        	if(null == instance){
        		return ;
        	}
        	try {
    			// USERID is written into the caller's map in place, and it falls back to "0" when
    			// the login info can't be read.
    			String userid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+ "";
    			userData.put("USERID", userid);
    		} catch (Exception e) {
    			LogUtil.e("setUserData 获取UserId失败");
    			userData.put("USERID", "0");
    		}
    		instance.updateUserInfo(userData,importCrmUserInfo);
        }
    }

}
