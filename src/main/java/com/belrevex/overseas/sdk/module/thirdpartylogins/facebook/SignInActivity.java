/*
 * Signs a user in through Facebook and hands the result to the SDK's login server. onCreate first
 * asks LoginManager for an existing login; a token found there goes straight to sendSignServer,
 * while a miss calls login(), which opens the interactive flow. That flow's result comes back
 * through onActivityResult into the CallbackManager and then the registered FacebookCallback.
 * sendSignServer calls either channelLogin or bindChannelOrLogin, and its listener saves the
 * account, broadcasts a local BIND intent and closes the activity. Server errors can log out and
 * restart login, or show a verification dialog and resend the request.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.belrevex.overseas.sdk.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends FragmentActivity {
	/**
	 * Created in onCreate and fed by onActivityResult, so onActivityResult depends on onCreate
	 * having run first.
	 */
	private CallbackManager mCallbackManager;
	/**
	 * Kept as a field so the verification dialog can resend bindChannelOrLogin with the same
	 * listener, letting its success and error handling run again.
	 */
	private ObserverOnNextAndErrorListener<User> listener;
	/**
	 * Start as empty strings and are overwritten only when the Graph callback in getFacebookInfo
	 * delivers a non-null object.
	 */
	private String fbName = "";
	private String email = "";
	/**
	 * Set from whichever token was accepted last, then passed to channelLogin when the login view
	 * path is taken.
	 */
	private String mFacebookUserId;
	private String mFacebookToken;
	/**
	 * Held as a field so its own callback can dismiss it.
	 */
	TencentVerificationCode customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context activity = this;
		// Reuses an existing Facebook login if one can be retrieved; onFailure means none exists,
		// so the interactive login starts instead.
		LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
			@Override
			public void onCompleted(AccessToken accessToken) {
				 try{
					 getFacebookInfo(accessToken);
					// Request map read by the server call; channel is fixed to "facebook" and a
					// null email is sent as "".
					HashMap<String, Object> listData = new HashMap<String, Object>();
				     mFacebookUserId=accessToken.getUserId();
				    listData.put("channelUid", mFacebookUserId);
				    mFacebookToken=accessToken.getToken();
				    listData.put("sessionId",mFacebookToken);
				    listData.put("nickName",fbName);
				    listData.put("channel","facebook");
				    listData.put("email", email==null?"":email);
				    sendSignServer(activity,listData);
				 }catch(Exception e){
			    	LogUtil.e("facebook login error:"+e.getMessage());
					ThirdPartyLoginInter.reportInfo("facebook", "Message:"+e.getMessage(),true);
			    	finish();
			    }
				
			}

			@Override
			public void onFailure() {
				login();
			}

			@Override
			public void onError(Exception e) {

				// A lookup error is reported and ends the activity, with no fallback to
				// interactive login.
				ThirdPartyLoginInter.reportInfo("facebook", "Message:"+e.getMessage(),true);
		    	finish();
			}
		});
		
		//界面第一次调的facebook登录
		mCallbackManager = CallbackManager.Factory.create();
		// Handles the result of the interactive login started by login().
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			// Retry counter shared by every onError call on this callback for the life of the
			// activity.
			int errCount = 0;

			@Override
			public void onSuccess(LoginResult loginResult) {
				try{
					T.show(HLSdk.instance.getGameActivity(), "Facebook login success.", true);
					getFacebookInfo(loginResult.getAccessToken());
					HashMap<String, Object> listData = new HashMap<String, Object>();
					mFacebookUserId=loginResult.getAccessToken().getUserId();
		    	    listData.put("channelUid", mFacebookUserId);
					mFacebookToken=loginResult.getAccessToken().getToken();
					listData.put("sessionId",mFacebookToken);
		    	    listData.put("nickName",fbName);
		    	    listData.put("channel","facebook");
		    	    listData.put("email", email==null?"":email);
		    	    sendSignServer(activity,listData);
				}catch(Exception e){
					LogUtil.e("facebook login error:"+e.getMessage());
					ThirdPartyLoginInter.reportInfo("facebook","Message:"+e.getMessage(),true);
					finish();
				}
			}

			@Override
			public void onCancel() {
				LogUtil.print("facebook login cancel");
				ThirdPartyLoginInter.reportInfo("facebook", "cancel",true);
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				LogUtil.print("facebook login onError:" + exception.getMessage());
				// Authorization errors retry while errCount is 0 to 4: logout, increment, login
				// again. After five retries errCount is 5, so the sixth error reports and
				// finishes.
				if (errCount < 5) {
					if (exception instanceof FacebookAuthorizationException) {
						// With an authorization error and no current token, this branch neither
						// retries nor finishes.
						if (AccessToken.getCurrentAccessToken() != null ) {
							LoginManager.getInstance().logOut();
							errCount++;
							login();
						}
					}else{
						
						ThirdPartyLoginInter.reportInfo("facebook", "Message:"+exception.getMessage(),true);
				    	finish();
					}
				} else {
					ThirdPartyLoginInter.reportInfo("facebook", "Message:"+exception.getMessage(),true);
			    	finish();

				}

			}
		});
		
	}
	
   //http请求到登录服务器(bindChannelOrLogin)以及反馈信息到接口上
	private void sendSignServer(final Context context, final HashMap<String, Object> listData) {
		// Receives the server's answer for both channelLogin and bindChannelOrLogin. It is also
		// reused when the verification dialog resends the request.
		listener = new ObserverOnNextAndErrorListener<User>() {

			@Override
			public void onNext(User user) {
				// A user without a uid is reported with the last flag set to false, unlike the
				// other failure reports.
				if (user.getUid() == null) {
					ThirdPartyLoginInter.reportInfo("facebook", "User:"+user.toString(), false);
					finish();
					return;
				}
				
				user.setNikeName(fbName);
				String curAccount;
				// Both the account and the display name prefer the email and fall back to the
				// Facebook name when the email is empty.
				if (!TextUtils.isEmpty(email)) {
					curAccount = email;
				} else {
					curAccount = fbName;
				}
				String showName = fbName;
				if (!TextUtils.isEmpty(email)) {
					showName = email;
				}
				
				// Stores the server's originChannel from extendInfo rather than the literal
				// "facebook".
				String channel = (String) user.getExtendInfo().get("originChannel");
				SharedpreferencesUtil sharedpreferencesUtil = SharedpreferencesUtil.getInstance(SignInActivity.this, "thirdpartUserInfo");
				Map<String, String> spParams = new HashMap<String, String>();
				spParams.put("channel", channel);
				String channelUid = (String)listData.get("channelUid");
				spParams.put("channelUid", channelUid);
				spParams.put("email", email);
				spParams.put("nickName",fbName );
				spParams.put("accessToken", user.getAccessToken());
				// Saved under the "thirdpartUserInfo" preferences name.
				sharedpreferencesUtil.saveListData(spParams);
						
				LoginInfo loginResult = new LoginInfo(user, 2, curAccount);
				
				// Sent through LocalBroadcastManager, so only receivers registered in this app
				// process see the result.
				Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
				intent.putExtra("loginResult", true);
				intent.putExtra("user", loginResult);
				intent.putExtra("BIND_CHANNEL", "facebook");
				intent.putExtra("BIND_SHOW", showName);
				
				LogUtil.print("facebook sendBroadcast:"+curAccount);
				LocalBroadcastManager.getInstance(SignInActivity.this).sendBroadcast(intent);
				// Closes this activity and, when one is set, the account manager activity as well.
				finish();
				Activity ac = NewAccountManagerActivity.ac;
				if (ac!=null){
					ac.finish(); 
				}
			}

			@Override
			public void onError(BelrevexException exception) {
				
				// A validation failure logs out and restarts interactive login only when a current
				// token exists. Otherwise nothing is reported and the activity stays open.
				if (exception.getCode() == BelrevexException.CHANNEL_LOGIN_VALIDATE_FAILED) {
				
					if (AccessToken.getCurrentAccessToken() != null ) {
						LoginManager.getInstance().logOut();

						login();
					}
				} else if (exception.getCode() == BelrevexException.CHANNEL_BIND_RESULT) {
					// 绑定失败将会接受到此错误提示
					Activity ac = NewAccountManagerActivity.ac;
					// A failed bind closes the account manager, clears the Facebook session and
					// reports through the bind-specific call.
					if (ac!=null){
						ac.finish();
					}
					if(AccessToken.getCurrentAccessToken() != null){
						LoginManager.getInstance().logOut();
						}
					ThirdPartyLoginInter.bindLoginFailreportInfo("facebook", "Message:"+exception.getMessage(),true);
					finish();
				}else if (exception.getCode() == BelrevexException.SECRET_VERIFY_LIMIT) {
					// Android requires dialogs to be created and shown on the UI thread, so the
					// work is posted there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							 customDialog = new TencentVerificationCode(SignInActivity.this,new MessageCallback() {
									
									@Override
									public void process(int functionCode, boolean isSuccess, String msg) {
										//如果登录失败，则present到网络验证原生界面
										try {
											String randstr=null;
											String ticket=null;
											LogUtil.e("收到验证返回结果params:"+msg);
											// The verification result arrives as JSON; only ret
											// equal to 0 resends the request.
											JSONObject jsonObject=new JSONObject(msg);
											int ret=jsonObject.getInt("ret");
											if(ret==0){
												try {
													randstr=jsonObject.getString("randstr");
													ticket=jsonObject.getString("ticket");
												} catch (JSONException e) {
													LogUtil.e("参数异常:"+e.getMessage());
													e.printStackTrace();
												}
												// randStr and ticket are added only when randstr is
												// non-empty, but the request is resent either way.
												// Another SECRET_VERIFY_LIMIT would open a new
												// dialog.
												if(randstr!=null&&!randstr.isEmpty()){
													listData.put("randStr", randstr);
													listData.put("ticket", ticket);
												}
												customDialog.dismiss();
												BelrevexHttpMethods.getInstance().bindChannelOrLogin(context, listData, listener);
											}else{
												//如果失败这里可以做登录取消操作
												customDialog.dismiss();
												// Reports the original server exception's message,
												// not anything from the dialog.
												ThirdPartyLoginInter.reportInfo("facebook", "Message:"+exception.getMessage(),true);
												finish();
											}
									
										} catch (JSONException e) {
											LogUtil.e("登录解析异常e:"+e.getMessage());
											ThirdPartyLoginInter.reportInfo("facebook", "Message:"+e.getMessage(),true);
											finish();
										}
									}
								});
							// Keeps the dialog open on outside taps, so it closes only through its
							// callback.
							customDialog.setCanceledOnTouchOutside(false);
							customDialog.show();
						}
					});
				} else {
					
					ThirdPartyLoginInter.reportInfo("facebook", "Message:"+exception.getMessage(),true);
					finish();
				}
			}
		};
		// The login view path sends only the user id and token to channelLogin. The bind path
		// sends the whole map, including nickname and email.
		if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
			// 从登录窗口走的流程，直接使用登录逻辑
			BelrevexHttpMethods.getInstance().channelLogin(context, "facebook",mFacebookUserId,mFacebookToken, listener);
		} else {
			// 1、从绑定流程走的采用绑定渠道逻辑
			// 2、login 接口中调用的登录
			BelrevexHttpMethods.getInstance().bindChannelOrLogin(context, listData, listener);
		}
	}

	/**
	 * Always asks for public_profile, and asks for email only when the channel config says
	 * Facebook must supply one.
	 */
	private void login(){
		 List<String> list=new ArrayList<String>();
		 list.add("public_profile");
		if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isFacebookNeedEmail()) {
			 list.add("email");
		}
		
		 
		// The outcome is delivered later through onActivityResult to the FacebookCallback
		// registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, list);
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result so the Facebook SDK can dispatch login results to
		// mCallbackManager.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Requests the name and email for the given token and stores them in fbName and email when the
	 * response arrives.
	 */
	public void getFacebookInfo(AccessToken accessToken){
        Bundle bundle = new Bundle();
        // Limits the Graph "me" request to these two fields; optString yields "" for a missing
        // field, for example email when that permission was not granted.
        bundle.putString("fields", "name,email");
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback(){

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                	LogUtil.print("getFacebook UserInfo:"+object.toString());
                    fbName = object.optString("name");
                    LogUtil.print("去fb 获取的用户名："+fbName);
                    email = object.optString("email");
                    LogUtil.print("去fb 获取的email："+email);
                }

            }
        });
        
        graphRequest.setParameters(bundle);
        // Returns at once; fbName and email are updated later on the callback, not before this
        // method returns.
        graphRequest.executeAsync();
        
    }
}
