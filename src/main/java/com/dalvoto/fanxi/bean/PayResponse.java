package com.dalvoto.fanxi.bean;

/**
 * The server's answer to order/submitOrder: the order to pay and its signature.
 */
public class PayResponse {

	private String orderInfo;
	private String sign;

	public String getOrderInfo() {
		return orderInfo;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String toString() {
		return "PayResponse [orderInfo=" + orderInfo + ", sign=" + sign + "]";
	}
}
