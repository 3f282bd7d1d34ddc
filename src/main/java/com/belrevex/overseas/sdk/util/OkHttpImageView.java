/*
 * Downloads an image with a shared OkHttp client and hands the decoded Bitmap to a CommonCallBack
 * on the main thread. OkHttp callbacks run on a background thread, so each result becomes a
 * Message whose obj is the callback, and the raw bytes travel inside the callback through setData.
 * The main-looper handler decodes them and reports success or failure.
 */
package com.belrevex.overseas.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrevex.overseas.sdk.api.CommonCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpImageView{
	private static final int SUCCESS = 0x000F0001;
	private static final int FALL = 0x000F0002;
	
	/**
	 * One client serves every load, so OkHttp's connection pool and dispatcher threads are shared.
	 */
	private static OkHttpClient okHttpClient = new OkHttpClient();
	
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages without a CommonCallBack are ignored.
			if(msg.obj == null || !(msg.obj instanceof CommonCallBack)) {
				return;
			}
			
			CommonCallBack callBack = (CommonCallBack) msg.obj;
			
			switch (msg.what) {
			case SUCCESS:
				// These bytes were stored by setData in onResponse. Bytes that do not decode give
				// a null bitmap, which is reported as callBack(false, null).
				byte[] image = (byte[]) callBack.getData();
				try {
					Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					callBack.callBack(bitmap != null, bitmap);
				} catch (Exception e) {
					
				}
				break;
			case FALL:
				callBack.callBack(false, null);
				break;
			default:
				break;
			}
		}
	};
	
	public static void loadingImage(String src,final CommonCallBack<Bitmap,Bitmap,Object> callback) {
		// Building the request on the caller's thread means an invalid URL throws
		// IllegalArgumentException there, before any callback.
		final Request request = new Request.Builder().url(src).build();
		
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call failedCall, IOException e) {
				Message message = handler.obtainMessage();
				message.what = FALL;
				
				message.obj = callback;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call responseCall, Response response) throws IOException {
				// The whole body is read into memory. An HTTP error status also arrives here, so a
				// 404 page's bytes go to decoding and are reported as failure.
				byte[] picture = response.body().bytes();
				
				Message message = handler.obtainMessage();
				callback.setData(picture);
				message.obj = callback;
				message.what = SUCCESS;
				handler.sendMessage(message);
			}
		});
	}

}
