/*
 * Abstract receiver API with a network availability check and a oneID request.
 */
package com.reyun.solar.engine.net.api;

/**
 * 与接收端通信的接口
 */
public abstract class BaseApi {
    public abstract boolean isCanUseNetWork();

    public abstract void requetOneID();
}
