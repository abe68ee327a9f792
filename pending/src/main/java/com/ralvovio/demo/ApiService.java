package com.ralvovio.demo;

import com.ralvovio.presentation.bean.Order;
import com.ralvovio.presentation.bean.PayRequestEditor;
import com.ralvovio.presentation.bean.PayType;
import com.ralvovio.presentation.bean.Payment;
import com.ralvovio.presentation.bean.Plan;
import com.ralvovio.presentation.bean.Promo;
import com.ralvovio.presentation.bean.Response;
import com.ralvovio.presentation.bean.UserEditor;

import java.util.List;

/**
 * Higher-level calls built on UserApi. Most return parsed beans instead of the raw JSONObject
 * responses.
 */
public interface ApiService extends BaseApi {

    Observable<Response> sendEmailVerify(String email);

    Observable<Response> register2(UserEditor userEditor);

    Observable<Promo> checkCoupon(String couponCode, String planId);

    Observable<String> getPayUrl(String payMethod, String billingMethod, String tradeNo);

    Observable<Payment> createPayment(PayRequestEditor purchase);

    Observable<Response> forgetPassword(UserEditor forgetEditor);

    Observable<List<PayType>> getPayTypes();

    Observable<String> getNoticeUrl();

    Observable<Plan> getPlan(String planid);

    Observable<Response> getNotice();

    Observable<List<Plan>> getPlans();

    Observable<Response> changePassword(UserEditor userEditor);

    /**
     * Takes a trade number and gives a plain yes/no result.
     */
    Observable<Boolean> checkOrder(String trade_no);

    Observable<Boolean> cancelOrder(String trade_no);

    Observable<Order> getOrder(String tradeNo);

    Observable<List<Order>> getOrders();
}
