package io.fennemex.oversea.distribute.data;

/**
 * LOGIN_ACCOUNT_BANNED and LOGIN_ACCOUNT_NOT_BIND must stay equal to the matching codes in
 * Constants.
 */
public interface StatusCode {
    // 成功
    int SUCCESS = 200;
    // 响应错误
    int RESPONSE_ERROR = 197;
    // 网络错误
    int NETWORK_ERROR = 196;
    // 未实现
    int NOT_IMPL = 198;
    // 用户未登录
    int NOT_LOGIN = 199;


    // 登录/注册失败
    // 凭证认证失败
    int LOGIN_INVALID = 302;
    // 账号被禁
    int LOGIN_ACCOUNT_BANNED = 310;
    // 登录成功但需要进行账号迁移
    int LOGIN_ACCOUNT_NOT_BIND = 342;
    // 禁止登陆/注册
    int REGISTER_FORBID = 346;
    // 登陆禁止
    int LOGIN_FORBID = 347;


    // 支付失败
    // 禁止支付
    int PAY_FORBID = 348;

    // 广告
    // 广告播放超过限制的最大次数
    int AD_EXCEED_LIMIT = 454;

    // 广告未加载
    int AD_NOT_LOADED = 455;

    // 广告播放失败
    int AD_SHOW_FAILED = 456;
}
