/*
 * Acts as a dynamic-proxy handler that logs the first argument of any proxied call and passes its
 * string form to the PushTagsCallback supplied at construction; the proxy call itself returns
 * null.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PushTagsHandler implements InvocationHandler {

    PushTagsCallback mPushTagsCallback;

    public PushTagsHandler(PushTagsCallback ptc) {
        mPushTagsCallback = ptc;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        LogUtil.print("信鸽标签查询:" + args[0].toString());
        mPushTagsCallback.onTagsResult(args[0].toString());
        return null;
    }

}
