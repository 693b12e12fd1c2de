/*
 * Declares the Retrofit endpoints used for registration, login, update checks, payment orders,
 * error reports, ad configuration and tracking points. Form-encoded calls send their FieldMap as
 * the request body; register, login, silentLogin, upgrade, createOrder, orderCheck and payError
 * also take a per-call header map. Paths starting with "/" resolve against the host root of the
 * client's base URL, while recordPoint's path has no slash and resolves relative to the base URL's
 * path.
 */
package com.obvelix.three.net;

import com.obvelix.three.net.bean.NetResultBean;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Query and field map values are sent as their string form, so Object values such as the channel
 * number 201 become "201".
 */
public interface ApiService {

    //注册
    @FormUrlEncoded
    @POST("/user/register")
    Observable<NetResultBean> register(@FieldMap HashMap<String, String> params, @HeaderMap HashMap<String, String> headers);

    //登录
    @FormUrlEncoded
    @POST("/user/login")
    Observable<NetResultBean> login(@FieldMap HashMap<String, Object> params, @HeaderMap HashMap<String, String> headers);

    //登录
    @FormUrlEncoded
    @POST("/user/silentlogin")
    Observable<NetResultBean> silentLogin(@FieldMap HashMap<String, String> params, @HeaderMap HashMap<String, String> headers);

    //检测是否需要更新
    @POST("/upgrade")
    Observable<NetResultBean> upgrade(@HeaderMap HashMap<String, String> headers);

    //生成订单
    @FormUrlEncoded
    @POST("/pay/order")
    Observable<NetResultBean> createOrder(@FieldMap HashMap<String, Object> params, @HeaderMap HashMap<String, String> headers);

    //订单验证
    @FormUrlEncoded
    @POST("/pay/callback")
    Observable<NetResultBean> orderCheck(@FieldMap HashMap<String, String> params, @HeaderMap HashMap<String, String> headers);

    //上传订单失败信息
    @FormUrlEncoded
    @POST("/pay/error")
    Observable<NetResultBean> payError(@FieldMap HashMap<String, Object> params, @HeaderMap HashMap<String, String> headers);

    //sdk错误信息上传
    @FormUrlEncoded
    @POST("/UploadError")
    Observable<NetResultBean> uploadError(@FieldMap HashMap<String, String> params);

    //广告配置接口
    @POST("/sdk/get/adConfig")
    Observable<ResponseBody> getConfig(@Body RequestBody params);

    //打点
    @GET("android/sports/pb.txt")
    Observable<ResponseBody> recordPoint(@QueryMap HashMap<String, Object> params);

    //广告打点
    @GET("/sdkpingsg/pb.txt")
    Observable<ResponseBody> adPoint(@QueryMap HashMap<String, Object> params);
}
