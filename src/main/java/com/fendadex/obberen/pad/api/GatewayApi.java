package com.fendadex.obberen.pad.api;

/**
 * AIC网关层服务类
 */
public interface GatewayApi {

}
