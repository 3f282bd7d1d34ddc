/*
 * Serves as the invocation handler of a dynamic proxy for push callbacks: each proxied call checks
 * the runtime type of its first argument. It copies that argument's fields into the SDK's own
 * text, notification or click result object and hands the result to the PushCallback given at
 * construction. Arguments of any other type are only logged.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionMessage;
import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionResult;
import com.belrevex.open.fastaccess.xgpush.XGPushTextMessage;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PushHandler implements InvocationHandler {

    /**
     * Receives every converted message; it is set once in the constructor and is not null-checked
     * before use.
     */
    PushCallback mPushCallback;

    public PushHandler(PushCallback pc) {
        mPushCallback = pc;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // The first argument is dereferenced here before any type check, so each proxied call must
        // pass at least one non-null argument.
        LogUtil.print("信鸽应推送结果:" + args[0].toString());
        if (args[0] instanceof XGPushTextMessage) {
            LogUtil.print("信鸽应用内推送:" + args[0].toString());
            XGPushTextMessage msg = (XGPushTextMessage) args[0];
            PushTextResult pArg =
                    new PushTextResult(msg.getTitle(), msg.getContent(),
                            msg.getCustomContent());
            mPushCallback.onTextMessage(pArg);
        } else if (args[0] instanceof XGPushNotifactionMessage) {
            LogUtil.print("信鸽推送通知:" + args[0].toString());
            XGPushNotifactionMessage msg = (XGPushNotifactionMessage) args[0];
            PushNotifactionResult pArg =
                    new PushNotifactionResult(msg.getTitle(), msg.getContent(),
                            msg.getCustomContent(), msg.getActivity());
            mPushCallback.onNotifactionMessage(pArg);
        } else if (args[0] instanceof XGPushNotifactionResult) {
            LogUtil.print("信鸽推送点击:" + args[0].toString());
            XGPushNotifactionResult msg = (XGPushNotifactionResult) args[0];
            PushNotifactionClickedResult pArg =
                    new PushNotifactionClickedResult(msg.getActivityName(),
                            msg.getContent(), msg.getCustomContent(),
                            msg.getMsgId(), msg.getTitle());
            mPushCallback.onNotifactionClickedResult(pArg);
        } else {
            LogUtil.print("信鸽回调的结果:" + args[0]);
        }
        // Always returns null, so the proxied methods act as callbacks whose return value is
        // ignored.
        return null;
    }

}
