/*
 * All state here is static and guarded by the class lock, so engine and Java threads share one set
 * of handlers, tokens and register. A caller fills a token in a fixed order: size it with
 * SetParamCount, then for each slot set the register and call SetParam. Call runs its handler
 * synchronously inside the lock, and the handler's own calls back into this class re-enter that
 * lock.
 */
package com.ralrevia.luaext;

import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the game engine and Java. Java registers handlers by name; the engine runs one
 * with its arguments on token 0 and reads its reply from token 1. Values pass through one register:
 * SetValStr / SetValNum / SetValBool fill it and SetParam stores it in a token's slot; GetParam
 * loads a slot into it for GetValStr. TrigEvent hands an event with its token's parameters to the
 * engine, and a handler registered under "Call!" is run once, on the engine's next turn.
 */
public class EventPlugin {

    /**
     * The engine's side: it receives every event that Java triggers.
     */
    public interface Engine {
        void onEvent(String name, Object[] params);
    }

    private static final String CALL = "Call!";

    private static final Map<String, Runnable> handlers = new HashMap<String, Runnable>();
    private static final Map<Integer, Object[]> tokens = new HashMap<Integer, Object[]>();
    /**
     * Tokens 0 and 1 are reserved for Call, so counting from 1 makes the first NewCallToken return
     * 2.
     */
    private static int lastToken = 1;
    private static Object value;
    private static Engine engine;

    public static synchronized void RegHandler(String name, Runnable handler) {
        handlers.put(name, handler);
    }

    public static synchronized int NewCallToken() {
        // A new token has zero slots; SetParamCount must size it before SetParam writes into it.
        tokens.put(++lastToken, new Object[0]);
        return lastToken;
    }

    public static synchronized void SetParamCount(int token, int count) {
        // Replaces any array the token had, dropping its earlier values.
        tokens.put(token, new Object[count]);
    }

    public static synchronized int GetParamCount(int token) {
        Object[] params = tokens.get(token);
        return params == null ? 0 : params.length;
    }

    public static synchronized void SetValStr(String s) {
        value = s;
    }

    public static synchronized void SetValNum(double d) {
        value = d;
    }

    public static synchronized void SetValBool(boolean b) {
        value = b;
    }

    public static synchronized void SetParam(int token, int index) {
        tokens.get(token)[index] = value;
    }

    public static synchronized void GetParam(int token, int index) {
        Object[] params = tokens.get(token);
        // An unknown token or an index past the end loads null instead of failing.
        value = params != null && index < params.length ? params[index] : null;
    }

    public static synchronized String GetValStr() {
        // Numbers are read through Double.toString, so SetValNum(3) comes back as "3.0".
        return value == null ? null : value.toString();
    }

    public static void TrigEvent(String name, int token) {
        Object[] params;
        Engine to;
        synchronized (EventPlugin.class) {
            // Removing the entry consumes the token: a second TrigEvent on it sends an empty
            // array.
            params = tokens.remove(token);
            to = engine;
        }
        // The engine is called outside the lock, so other threads can keep using the plugin while
        // it handles the event.
        if (to != null) {
            to.onEvent(name, params == null ? new Object[0] : params);
        }
    }

    /**
     * The package's channel name, from its build info.
     */
    public static String getChannel() {
        return OldProcessApplicationImpl.getBuildPackageInfo(DistributePlugin.mainActivity).getChannelInfo().getChannel();
    }

    public static synchronized void SetEngine(Engine e) {
        engine = e;
    }

    /**
     * The engine runs the handler registered under name with these arguments on token 0 and gets
     * its reply, token 1; null when no handler has that name. A "Call!" handler runs only once.
     */
    public static synchronized Object[] Call(String name, Object... args) {
        // Taking a Call! handler out of the map before running it makes it one-shot; another Call
        // with that name returns null until a handler is registered again.
        Runnable handler = CALL.equals(name) ? handlers.remove(name) : handlers.get(name);
        if (handler == null) {
            return null;
        }
        tokens.put(0, args);
        // Resets the reply, so a handler that writes nothing returns an empty array. A handler
        // that replies resizes token 1 with SetParamCount before calling SetParam.
        tokens.put(1, new Object[0]);
        handler.run();
        return tokens.get(1);
    }
}
