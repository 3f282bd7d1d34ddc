/*
 * Connects EventPlugin's named events to the FastSdk channel SDK for login, payment, exit, account
 * management, role reporting, sharing, product queries and store review. Init registers one
 * Runnable per event name; each handler reads its string arguments from parameter set 0, then
 * either writes a synchronous result into slot 0 of set 1 or later fires an event such as
 * Dist_LoginSuccess or ShareCallback_Failed. SDK calls that show UI are posted to mainActivity's
 * UI thread. onCreate starts the SDK and installs the login callback only after initialization
 * succeeds. Product details fetched by SDK_IAP_QueryProductsDetail are cached in productHashMap,
 * which payment and price lookups read; the remaining static methods forward activity lifecycle
 * calls and locate and hash-check the main OBB expansion file.
 */
package com.ralrevia.hoolaisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralrevia.luaext.EventPlugin;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BelrevexSDKPlugin {
    /**
     * Host activity used for every SDK call, UI-thread post and package lookup here; it is never
     * assigned in this class, so the host must set it before Init's handlers fire or onCreate
     * runs, or each use throws NullPointerException.
     */
    public static Activity mainActivity;
    /**
     * Product cache keyed by item id, filled only by SDK_IAP_QueryProductsDetail's callback and
     * read by SDK_Pay on the UI thread and by Get_IAP_Production_Price on the handler's thread;
     * the synchronized wrapper keeps each single put or get consistent across those threads.
     * Entries are never removed here.
     */
    private static Map<String,PayProduct> productHashMap =Collections.synchronizedMap(new HashMap<String, PayProduct>());
    /**
     * Handler name under which SDK callbacks and the OBB handlers register their result Runnable,
     * instead of writing results or triggering events directly as onLoginFailed and the share
     * callbacks do.
     */
    private static String EventCall="Call!";

    /**
     * GetParam selects input parameter iParamIndex of parameter set 0 and GetValStr returns it as
     * a string; every handler below reads its arguments this way, while synchronous results are
     * written to slot 0 of set 1.
     */
    public static String getStringFromEnvent(int iParamIndex)
    {
        EventPlugin.GetParam(0, iParamIndex);
        return EventPlugin.GetValStr();
    }

    /**
     * Apart from the version log, all work here is handler registration; the handler bodies
     * dereference mainActivity only when they run.
     */
    public static void Init(){
        Log.d("FastSdk","fastSdkVersion is "+FastSdk.getSdkVersion());
        EventPlugin.RegHandler("SDK_Login", new Runnable() {
            @Override
            public void run() {
                // Login shows SDK UI, so it is posted to the UI thread; its result arrives through
                // the callback installed by setLoginCallback, not here.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FastSdk.login(mainActivity,null);

                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_Logout", new Runnable() {
            @Override
            public void run() {
                // The logout result likewise comes back through onLogout in setLoginCallback.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FastSdk.logout(mainActivity,null);

                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_Pay", new Runnable() {
            @Override
            public void run() {
                // All four arguments are read here, on the handler's thread, and captured as
                // finals for the UI-thread runnable below.
                final PayParams payParams =new PayParams();
                final String productId=   getStringFromEnvent(0);
                final String itemName = getStringFromEnvent(1);
                final String amount = getStringFromEnvent(2);
                final String callbackInfo = getStringFromEnvent(3);

                payParams.setItemId(productId); // 商品ID
                payParams.setCount(1); // 购买数量
                payParams.setCallbackInfo(callbackInfo); //支付成功后带回给游戏服务器的参数
                payParams.setItemName(itemName); // 商品名称
                // Integer.valueOf throws NumberFormatException for an amount that is not a whole
                // number such as "4.99", and this happens before anything is posted to the UI
                // thread.
                payParams.setAmount(Integer.valueOf(amount)); // 商品价格

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 已查询到商品信息时，使用查询到的价格、价格标签和当地货币
                        if(productHashMap.containsKey(productId)) {
                            // A cached product replaces the game-supplied amount and item name; a
                            // cached entry whose getPriceLocal() is empty still sends currency
                            // "USD". Without a prior query for this id the game's own values are
                            // used and no currency is added.
                            PayProduct product = productHashMap.get(productId);
                            payParams.setAmount(Integer.valueOf(product.getPrice()));
                            payParams.setItemName(product.getPriceTag());
                            payParams.addExtendParam("currency", product.getPriceLocal().isEmpty() ? "USD" : product.getPriceLocal());
                        }

                        FastSdk.pay(mainActivity, payParams, new PayCallback() { // 发起支付请求

                            @Override
                            public void onSuccess(String message) {
                                // On success the upload_PayTransaction trigger is wrapped in a
                                // handler under EventCall; the SDK message text is not passed on.
                                EventPlugin.RegHandler(EventCall, new Runnable() {
                                    @Override
                                    public void run() {
                                        int token = EventPlugin.NewCallToken();
                                        EventPlugin.TrigEvent("upload_PayTransaction",token);
                                    }
                                });

                            }

                            @Override
                            public void onFail(String message) {
                                // Failure takes the same route with Dist_PurchaseFail, again
                                // dropping the message.
                                EventPlugin.RegHandler(EventCall, new Runnable() {
                                    @Override
                                    public void run() {
                                        int token = EventPlugin.NewCallToken();
                                        EventPlugin.TrigEvent("Dist_PurchaseFail",token);
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_Exit", new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exit sequence sends the task back, finishes the activity, opens the
                        // home screen, then kills the process; killProcess ends execution, so
                        // nothing placed after it would run.
                        FastSdk.exit(mainActivity, null, new ExitCallback() {
                            @Override
                            public void onExitSuccess(String message) {
                                mainActivity.moveTaskToBack(true);
                                mainActivity.finish();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mainActivity.startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public void onCustomExit(String message) {
                                //当SDK没有退出界面时走此回调
                                EventPlugin.TrigEvent("Dist_CanShowSDKExit", EventPlugin.NewCallToken());
                            }
                        });
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_HasAccountManage", new Runnable() {
            @Override
            public void run() {
                // Answers synchronously on the calling thread: slot 0 of parameter set 1 receives
                // the boolean, with no UI post and no event.
                EventPlugin.SetParamCount(1, 1);
                EventPlugin.SetValBool(FastSdk.hasAccountManage());
                EventPlugin.SetParam(1, 0);
            }
        });

        EventPlugin.RegHandler("SDK_ShowAccountManage", new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FastSdk.accountManage(mainActivity,null);
                    }
                });
            }
        });
        EventPlugin.RegHandler("BelrevexSDK_Report", new Runnable() {
            @Override
            public void run() {

                // Eight string arguments in fixed order: action, phylum, classfield, role id, role
                // name, level, server id, server name.
                final String actionName=   getStringFromEnvent(0);
                final String phylum=   getStringFromEnvent(1);
                final String classfield=   getStringFromEnvent(2);
                final String pid=   getStringFromEnvent(3);
                final String playerName=   getStringFromEnvent(4);
                final String level=   getStringFromEnvent(5);
                final String sid=   getStringFromEnvent(6);
                final String serverName=   getStringFromEnvent(7);

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> userExtData = new HashMap<String, String>();
                        String action=actionName;
                        // Maps the three known action names to SDK codes and passes any other
                        // value through unchanged; "ACTION_LEVEL_UP" becomes "2".
                        if (actionName.equals("ACTION_LEVEL_UP"))
                        {
                            action= "2";
                        }
                        if (actionName.equals("ACTION_CREATE_ROLE"))
                        {
                            action="3";
                        }
                        if (actionName.equals("ACTION_ENTER_SERVER"))
                        {
                            action="1";
                        }
                        // PHYLUM and CLASSFIELD are sent only for actions other than codes 1, 2
                        // and 3, so a level-up report omits them; a raw "2" passed by the game is
                        // handled exactly like ACTION_LEVEL_UP.
                        if (!(action.equals("2")||action.equals("3")||action.equals("1")))
                        {
                            userExtData.put("PHYLUM",phylum); // 物种级别成长信息
                            userExtData.put("CLASSFIELD",classfield); // 纲目级别成长信息
                        }
                        userExtData.put("ACTION",action); // 成长动作
                        userExtData.put("ROLE_ID",pid); // 角色id
                        userExtData.put("ROLE_NAME",playerName); // 角色名称
                        userExtData.put("ROLE_LEVEL",level); // 角色等级
                        // The server id and name fill both the ZONE_* and the SERVER_* keys.
                        userExtData.put("ZONE_ID",sid); // 区服id
                        userExtData.put("ZONE_NAME",serverName); // 区服名称
                        userExtData.put("SERVER_ID",sid); // 服务器id
                        userExtData.put("SERVER_NAME",serverName); // 服务器名称

                        FastSdk.setUserExtData(mainActivity, userExtData);
                    }
                });
            }
        });
        EventPlugin.RegHandler("GET_MAIN_OBB_PATH", new Runnable() {
            @Override
            public void run() {
                try {
                    // 仅当 meta-data 中 IS_OBB 为 true 时返回 obb 路径
                    String obbPath = null;
                    // A manifest without meta-data or without IS_OBB makes this line throw
                    // NullPointerException, which the generic catch absorbs, and then no result
                    // handler is registered. toString makes a boolean meta-data true and the
                    // string "true" compare alike.
                    String isObb = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("IS_OBB").toString();
                    // Any other value leaves obbPath null, and that null is what the result
                    // handler writes.
                    if ("true".equals(isObb)) {
                        obbPath = getObbPath();
                    }
                    final String path = obbPath;
                    EventPlugin.RegHandler(EventCall, new Runnable() {
                        @Override
                        public void run() {
                            EventPlugin.SetParamCount(1, 1);
                            EventPlugin.SetValStr(path);
                            EventPlugin.SetParam(1, 0);
                        }
                    });


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        EventPlugin.RegHandler("CHECK_MAIN_OBB", new Runnable() {
            @Override
            public void run() {
                try {
                    // getObbPath returns null only when the package lookup fails.
                    String path = getObbPath();
                    boolean ret = false;
                    File file = new File(path);
                    if (file.exists()) {
                        // 用包内 meta-data 配置的 OBB_CHECK_MD5 与 obb 文件的 md5 比较
                        String expansionFileHash = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("OBB_CHECK_MD5") + "";
                        // Concatenating with "" turns a missing OBB_CHECK_MD5 into the text
                        // "null", which no hex digest equals, so the check reports false; an
                        // unreadable file hashes to "" and fails as well.
                        String realHash = getMd5ByFile(file);
                        // The comparison is exact and case-sensitive against the lowercase hex
                        // produced by getMd5ByFile, so the configured value must be written in
                        // that same form.
                        if (realHash.equals(expansionFileHash)) {
                            ret = true;
                        }
                    }
                    // false is reported when the file is missing or the hashes differ; a
                    // NameNotFoundException skips the result registration entirely.
                    final boolean finalRet = ret;
                    EventPlugin.RegHandler(EventCall,new Runnable() {
                        @Override
                        public void run() {
                            EventPlugin.SetParamCount(1, 1);
                            EventPlugin.SetValBool(finalRet);
                            EventPlugin.SetParam(1, 0);
                        }
                    });


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        EventPlugin.RegHandler("Get_IAP_Production_Price", new Runnable() {
            @Override
            public void run() {
                final String productId=   getStringFromEnvent(0);
                // Answers only from the cache: an id not yet fetched by
                // SDK_IAP_QueryProductsDetail gets no result written at all.
                if(productHashMap.containsKey(productId)) {
                    EventPlugin.SetParamCount(1, 1);
                    EventPlugin.SetValStr(productHashMap.get(productId).getPriceTag());
                    EventPlugin.SetParam(1, 0);
                }

            }
        });
        EventPlugin.RegHandler("SDK_Facebook_Share", new Runnable() {
            @Override
            public void run() {
                // Arguments are the full image path and a hashtag without its leading #; a tag
                // "victory" is shared as "#victory".
                final String fileName=   getStringFromEnvent(0);
                final String tag=   getStringFromEnvent(1);

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FaceBookShareData faceBookShareData = new FaceBookShareData();

                        Log.d("BelrevexSDKPlugin","SDK_Facebook_Share fileName = "+fileName);
                        Log.d("BelrevexSDKPlugin","SDK_Facebook_Share tag = "+tag);
                        faceBookShareData.addBitMap(fileName);//填入图片的全路径
                        faceBookShareData.setHashTag("#"+tag);
                            FastSdk.facebookShare(FacebookShareType.IMAGE, faceBookShareData, new FacebookShareCallback() {
                                // Success and cancel fire events with no parameters, and cancel
                                // shares the ShareCallback_Failed name with errors.
                                @Override
                                public void onSuccess(String s) {
                                    EventPlugin.TrigEvent("ShareCallback_Succ", EventPlugin.NewCallToken());
                                }

                                @Override
                                public void onCancel() {
                                    EventPlugin.TrigEvent("ShareCallback_Failed", EventPlugin.NewCallToken());
                                }

                                @Override
                                public void onError(String s) {
                                    // On error the message text is the event's one parameter;
                                    // a cancel sends no text.
                                    int token = EventPlugin.NewCallToken();
                                    EventPlugin.SetParamCount(token, 1);
                                    EventPlugin.SetValStr(s);
                                    EventPlugin.SetParam(token, 0);
                                    EventPlugin.TrigEvent("ShareCallback_Failed", token);
                                }
                            });
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_IAP_QueryProductsDetail", new Runnable() {
            @Override
            public void run() {
                // Every argument is a product id; GetParamCount(0) gives how many, so three
                // arguments produce a three-element list.
                int iCount =EventPlugin.GetParamCount(0);
                final ArrayList<String> arItems =new ArrayList<String>();

                for (int i=0;i<iCount;i++)
                {
                    arItems.add(getStringFromEnvent(i));
                }

                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FastSdk.getProductInfo(arItems, new ProductCallback() {
                            @Override
                            public void onProductInfo(List<PayProduct> list) {
                                // 缓存查询到的商品信息，供支付和价格查询使用
                                for (PayProduct product : list) {
                                    Log.d("BelrevexSDKPlugin",product.getItemId()+"->"+product.getPriceTag());
                                    // put overwrites any earlier entry for the same id, so the
                                    // newest query wins; no event is sent back, so callers see
                                    // prices only by calling Get_IAP_Production_Price or paying
                                    // afterwards.
                                    productHashMap.put(product.getItemId(),product);
                                }
                            }

                            @Override
                            public void onFail(String s) {
                                // A failed query only logs; the cache keeps whatever earlier
                                // queries stored.
                                Log.i("BelrevexSDKPlugin", "获取显示商品列表信息失败");
                            }
                        });
                    }
                });




            }
        });
        EventPlugin.RegHandler("SDK_GuideEvaluate", new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Opens the store listing of this app's own package.
                        launchAppDetail(mainActivity.getPackageName());

                    }
                });

            }
        });
        EventPlugin.RegHandler("SDK_HideShare", new Runnable() {
            @Override
            public void run() {
                EventPlugin.SetParamCount(1, 1);
                // True means hide sharing, which applies to every channel except "belrevex_global".
                EventPlugin.SetValBool(  !"belrevex_global".equals(FastSdk.getChannelInfo().getChannel()));
                EventPlugin.SetParam(1, 0);
            }
        });
    }


    /**
     * Starts the SDK with mainActivity; the login callback is installed only in onInitSuccess, and
     * onInitFail does nothing, so after a failed init no login callback is set.
     */
    public static void onCreate() {
        InitCallback callback = new InitCallback() {
            @Override
            public void onInitSuccess(String s) {
                setLoginCallback();
            }
            @Override
            public void onInitFail(String s) {

            }
        };
        FastSdk.onCreate(mainActivity, callback);
        }

    /**
     * Turns SDK login, login-failure and logout notifications into the Dist_LoginSuccess,
     * Dist_LoginFailed and Dist_Logout events.
     */
    private static void setLoginCallback() {
        FastSdk.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(UserLoginResponse response) {

                // All values are read inside onLoginSuccess and captured as finals for the handler
                // registered below; productId and channelId come from channel info, the rest from
                // the response.
                final Integer productId = FastSdk.getChannelInfo().getProductId();
                final String accessToken = response.getAccessToken();
                final Long uid = response.getUid();
                final String channel = response.getChannel();
                final String channelUid = response.getChannelUid();
                final Integer channelId=FastSdk.getChannelInfo().getId();

                EventPlugin.RegHandler(EventCall, new Runnable() {
                    @Override
                    public void run() {
                        int token = EventPlugin.NewCallToken();
                        // Seven slots, indices 0 to 6. The order is the contract with the
                        // Dist_LoginSuccess handler: productId, accessToken, uid, channel,
                        // channelUid, the constant "belrevex", channelId.
                        EventPlugin.SetParamCount(token,7);
                        EventPlugin.SetValNum(productId);
                        EventPlugin.SetParam(token, 0);

                        EventPlugin.SetValStr(accessToken);
                        EventPlugin.SetParam(token, 1);

                        EventPlugin.SetValNum(uid);//paramIndex 2
                        EventPlugin.SetParam(token, 2);

                        EventPlugin.SetValStr(channel);
                        EventPlugin.SetParam(token, 3);//paramIndex 3

                        EventPlugin.SetValStr(channelUid);
                        EventPlugin.SetParam(token, 4);

                        // Slot 5 is always the constant "belrevex".
                        EventPlugin.SetValStr("belrevex");
                        EventPlugin.SetParam(token, 5);//paramIndex:5 sdk渠道

                        EventPlugin.SetValNum(channelId);
                        EventPlugin.SetParam(token, 6);//paramIndex:6 渠道
                        EventPlugin.TrigEvent("Dist_LoginSuccess", token);
                    }
                });

            }

            @Override
            public void onLoginFailed(final String s) {

                // Failure is triggered directly with no parameters; the reason s is only logged.
                EventPlugin.TrigEvent("Dist_LoginFailed", EventPlugin.NewCallToken());
                //登陆失败
                Log.d("BelrevexSDK", "登陆失败:"+ s);
            }

            @Override
            public void onLogout(Object... objects) {
                // Logout goes through the EventCall handler, like login success, and carries no
                // parameters.
                EventPlugin.RegHandler(EventCall, new Runnable() {
                    @Override
                    public void run() {
                        EventPlugin.TrigEvent("Dist_Logout", EventPlugin.NewCallToken());
                    }
                });

            }
        });
    }


    /**
     * Each lifecycle method forwards its arguments unchanged to the FastSdk method of the same
     * name, adding mainActivity where that method takes an activity.
     */
    public static void onStop() {
        FastSdk.onStop(mainActivity);
    }

    public static void onDestroy() {
        //SDK注销销毁
        FastSdk.onDestroy(mainActivity);
    }

    public static void onResume() {
        FastSdk.onResume(mainActivity);
    }

    public static void onPause() {
        FastSdk.onPause(mainActivity);
    }

    public static void onRestart() {
        FastSdk.onRestart(mainActivity);
    }

    public static void onStart() {
        FastSdk.onStart(mainActivity);
    }

    public static void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        FastSdk.onActivityResult(mainActivity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged( Configuration newConfig) {
        FastSdk.onConfigurationChanged(mainActivity, newConfig);
    }

    public static void onNewIntent( Intent intent) {
        FastSdk.onNewIntent(intent);
    }

    public static void onSaveInstanceState( Bundle outState) {
        FastSdk.onSaveInstanceState(outState);
    }

    public static void onBackPressed() {

        FastSdk.onBackPressed();
    }

    public static void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        FastSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 当前版本主扩展文件的路径
    private static String getObbPath() {
        // Stays null if the package lookup throws NameNotFoundException, and callers receive that
        // null.
        String path = null;

        try {
            int versionCode = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode;
            String packageName = mainActivity.getPackageName();
            // Builds <obbDir>/main.<versionCode>.<package>.obb; for versionCode 42 and package
            // com.example.game the file name is main.42.com.example.game.obb. Locale.ENGLISH keeps
            // %d as ASCII digits under any device locale.
            path = String.format(Locale.ENGLISH, "%s/main.%d.%s.obb",
                    mainActivity.getObbDir().getAbsolutePath(), versionCode, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return path;
    }

    // 文件的 md5 十六进制串，出错时返回空串
    private static String getMd5ByFile(File file) throws FileNotFoundException {
        // Stays "" when file is not a regular file or when any exception occurs while hashing.
        String value = "";
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                int len = 0;
                // Feeds the digest only the len bytes actually read, so a short final chunk, such
                // as the last 300 bytes of a 2348-byte file, adds no stale buffer bytes.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    md5.update(buffer, 0, len);
                }
                in.close();
                // Signum 1 makes the 16 digest bytes a non-negative number; toString(16) gives
                // lowercase hex and drops leading zeros, so a digest whose first byte is 0x0a
                // yields 31 characters instead of 32.
                BigInteger bi = new BigInteger(1, md5.digest());
                value = bi.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void launchAppDetail(String pkgName){
        try {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.startActivity(intent);
        } catch (Exception e) {e.printStackTrace();}
    }
}
