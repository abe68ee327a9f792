/*
 * Declares reactive calls for the account, plan, promo, order and payment flows, on top of
 * whatever BaseApi declares. Each method returns an rx Observable that emits the parsed result.
 */
package com.ralvovio.demo;

import rx.Observable;

import com.ralvovio.presentation.bean.Order;
import com.ralvovio.presentation.bean.PayRequestEditor;
import com.ralvovio.presentation.bean.PayType;
import com.ralvovio.presentation.bean.Payment;
import com.ralvovio.presentation.bean.Plan;
import com.ralvovio.presentation.bean.Promo;
import com.ralvovio.presentation.bean.Response;
import com.ralvovio.presentation.bean.UserEditor;

import java.util.List;

public interface ApiService extends BaseApi {

    Observable<Response> code(String email);

    Observable<Response> register(UserEditor userEditor);

    Observable<Promo> promo(String couponCode, String planId);

    /**
     * Overloads order(String) below: this three-argument form emits a String, while the
     * one-argument form emits an Order.
     */
    Observable<String> order(String payMethod, String billingMethod, String tradeNo);

    Observable<Payment> payRequest(PayRequestEditor purchase);

    Observable<Response> resetPwd(UserEditor forgetEditor);

    Observable<List<PayType>> payType();

    Observable<String> shareUrl();

    Observable<Plan> plan(String planid);

    Observable<Response> info();

    Observable<List<Plan>> plans();

    Observable<Response> changePassword(UserEditor userEditor);

    /**
     * payQuery and orderCancel both take a trade number and emit a Boolean.
     */
    Observable<Boolean> payQuery(String trade_no);

    Observable<Boolean> orderCancel(String trade_no);

    Observable<Order> order(String tradeNo);

    Observable<List<Order>> orders();
}
