/*
 * Retrofit endpoint definitions for the user backend, each returning an rx Observable. The
 * __need_token and __raw_json suffixes in paths are markers that LoggingInterceptor reads and
 * strips, adding session headers or sending a JSON body. That interceptor also unwraps the
 * server's data field, so each return type describes only the data part.
 */
package com.ralvovio.demo;

import rx.Observable;

import com.alibaba.fastjson.JSONObject;
import com.ralvovio.presentation.bean.Order;
import com.ralvovio.presentation.bean.PayType;
import com.ralvovio.presentation.bean.Plan;
import com.ralvovio.presentation.bean.Promo;
import com.ralvovio.presentation.bean.Response;
import com.ralvovio.presentation.bean.User;
import com.ralvovio.presentation.entity.Commission;
import com.ralvovio.presentation.entity.InviteEntity;
import com.ralvovio.presentation.entity.NoticeEntity;
import com.ralvovio.presentation.entity.ShareUrlEntity;
import com.ralvovio.presentation.entity.TicketEntity;
import com.ralvovio.presentation.entity.UserDataEntity;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * This path has no __need_token marker but contains "login", so LoggingInterceptor adds the
     * set-cookie values to the data under cookie before it becomes a User.
     */
    @FormUrlEncoded
    @POST("api/v1/passport/auth/login")
    Observable<User> login(@Field("email") String email, @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/v1/passport/auth/register")
    Observable<Response> register(@Field("email") String email, @Field("password") String password, @Field("email_code") String verifyCode, @Field("invite_code") String code);

    /**
     * Takes the same email, password and email_code fields as register, without an invite code.
     */
    @FormUrlEncoded
    @POST("api/v1/passport/auth/forget") //通过邮箱找回密码
    Observable<Response> forgetPassword(@Field("email") String email, @Field("password") String password, @Field("email_code") String verifyCode);

    /**
     * With no marker and no fields, this POST gets no session headers and the interceptor sends it
     * as an empty form.
     */
    @POST("api/v1//getShareUrl")
    Observable<ShareUrlEntity> getShareUrl();

    @FormUrlEncoded
    @POST("api/v1/passport/comm/sendEmailVerify")
    Observable<Response> sendEmailVerify(@Field("email") String email);

    /**
     * GETs with __need_token carry the Cookie and userId headers only while UserSession reports a
     * login.
     */
    @GET("api/v1/user/info__need_token")
    Observable<UserDataEntity> getUserInfo();

    @GET("api/v1/user/getSubscribe__need_token")
    Observable<UserDataEntity> getSubscribe();
    
    /**
     * Neither field is logged in clear, since both names contain "password".
     */
    @FormUrlEncoded
    @POST("api/v1/user/changePassword__need_token")
    Observable<Response> changePassword(@Field("old_password") String oldP, @Field("new_password") String newP);

    /**
     * getPlans and getPlanById share this path. Only the id query parameter tells them apart, yet
     * one expects a list and the other a single Plan.
     */
    @GET("api/v1/user/plan/fetch__need_token")
    Observable<List<Plan>> getPlans();

    @GET("api/v1/user/plan/fetch__need_token")
    Observable<Plan> getPlanById(@Query("id") String pid);

    //获取当前登岸用户订单
    @GET("api/v1/user/order/fetch__need_token")
    Observable<List<Order>> getOrders();

    //获取指定订单详情
    @GET("api/v1/user/order/details__need_token")
    Observable<Order> getOrderDetails(@Query("trade_no") String trade_no);

    /**
     * 检查优惠券
     */
    @FormUrlEncoded
    @POST("api/v1/user/coupon/check__need_token")
    Observable<Promo> checkCoupon(@Field("code") String code, @Field("plan_id") String planId);

    /**
     * 生成 订单
     */
    @FormUrlEncoded
    @POST("api/v1/user/order/save__need_token")
    Observable<JSONObject> createOrder(@Field("cycle") String cycle, @Field("plan_id") String planId, @Field("coupon_code") String couponCode);

    //以 JSON 请求体提交
    @FormUrlEncoded
    @POST("api/v1/user/order/checkout__need_token__raw_json")
    Observable<JSONObject> checkout(@Field("trade_no") String trade, @Field("method") String methodId);

    //检查订单是否成功
    @GET("api/v1/user/order/check__need_token")
    Observable<JSONObject> checkOrder(@Query("trade_no") String trade);

    /**
     * The interceptor drops empty field values, so an empty trade number sends an empty form.
     */
    @FormUrlEncoded
    @POST("api/v1/user/order/cancel__need_token")
    Observable<JSONObject> cancelOrder(@Field("trade_no") String trade);

    /**
     * 支付方式
     */
    @GET("api/v1/user/order/getPaymentMethod__need_token")
    Observable<List<PayType>> getPaymentMethods();

    //获取工单详情
    @GET("api/v1/user/ticket/fetch__need_token")
    Observable<TicketEntity> getTicket(@Query("id") String id);

    //关闭工单
    @FormUrlEncoded
    @POST("api/v1/user/ticket/close__need_token")
    Observable<Response> closeTicket(@Field("id") String id);

    //创建工单
    @FormUrlEncoded
    @POST("api/v1/user/ticket/save__need_token")
    Observable<Response> createTicket(@Field("subject") String subject, @Field("message") String message, @Field("level") int level);

    //获取通知列表
    @GET("api/v1/user/notice/fetch")
    Observable<List<NoticeEntity>> getNotices();
    
    //回复工单
    @FormUrlEncoded
    @POST("api/v1/user/ticket/reply__need_token")
    Observable<Response> replyTicket(@Field("id") String id, @Field("message") String message);

    //获取工单列表
    @GET("api/v1/user/ticket/fetch__need_token")
    Observable<List<TicketEntity>> getTickets();

    /**
     * The fetch path returns one InviteEntity, while the details path below returns a list of
     * Commission records.
     */
    @GET("api/v1/user/invite/fetch__need_token")
    Observable<InviteEntity> getInvite();

    //佣金记录
    @GET("api/v1/user/invite/details__need_token")
    Observable<List<Commission>> getCommissions();
}
