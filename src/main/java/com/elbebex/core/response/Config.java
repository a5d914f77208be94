package com.elbebex.core.response;

/**
 * 系统配置信息的数据对象。
 */
public final class Config {
    /** 连接服务器token。 */
    public String token;
    /** 产品ID */
    public String appId;
    /**
     * Public mutable fields; any field that is left unset stays null.
     */
    public String appKey;
    public String appSecret;
}
