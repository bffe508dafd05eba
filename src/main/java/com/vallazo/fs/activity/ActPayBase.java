/*
 * Base activity that starts Alipay, WeChat Pay and UnionPay payments and maps each channel's
 * outcome onto the overridable paySucceed and payFailed hooks. Alipay's blocking pay call runs on
 * an AsyncTask, and its status code is checked once it finishes. WeChat builds a PayReq from the
 * stored WXPayInfo and learns the outcome through a broadcast receiver registered in onResume and
 * unregistered in onDestroy. UnionPay launches its payment control and reports back through
 * onActivityResult.
 */
package com.vallazo.fs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.vallazo.fs.model.AlipayInfo;
import com.vallazo.fs.model.UnionPayInfo;
import com.vallazo.fs.model.WXPayInfo;
import com.vallazo.fs.pay.alipay.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

/**
 * 支付宝、微信、银联支付
 */

public abstract class ActPayBase extends ActWebApp {
	
	/**
	 * Passes the signed order string on; the outcome arrives later in onPostExecute.
	 */
	protected void payByAlipay(AlipayInfo info){
		showToast("支付宝支付中...");
		payByAlipay(info.getOrderInfo());
	}
	
	
	/**
	 * Set by payByWechat before genPayReq reads it, so the order of those two steps matters.
	 */
	private WXPayInfo info;
	
	protected void payByWechat(WXPayInfo info) {
		showToast("微信支付中...");
		this.info = info;
		payByWechat();
	}
	
	protected void payByUnionPay(UnionPayInfo info){
		payByUnionPay(info.getTn(), info.getMode());
	}
	
	protected void paySucceed() {
		showToast("支付成功！");
	}

	protected void payFailed() {
		showToast("支付失败");
	}
	
	/**
	 * 支付宝payment
	 * 
	 * @param payInfo
	 */
	private void payByAlipay(final String payInfo) {

		// PayTask.pay blocks, so it runs in doInBackground, and onPostExecute then calls the hooks
		// on the main thread.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ActPayBase.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(params[0]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				PayResult payResult = new PayResult(result);
				payResult.getResult();

				// Any status other than the two checked below, including a missing one, ends in
				// payFailed.
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paySucceed();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");

					} else {
						// 其他值判断为支付失败
						payFailed();
					}
				}

			}
		}.execute(payInfo);
	}

	/**
	 * Filled by genPayReq and sent by sendPayReq; a new one is created for each WeChat payment.
	 */
	PayReq req;
	// IWXAPI是第三方app和微信通信的openapi接口
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private void payByWechat() {
		req = new PayReq();

		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		genPayReq();
	}

	private void genPayReq() {

		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = info.getPartnerId();
		req.prepayId = info.getPrepayId();
		req.packageValue = info.getMpackage();
		req.nonceStr = info.getNonceStr();
		req.timeStamp = info.getTimestamp();
		req.sign = info.getSign();

		sendPayReq();
	}

	private void sendPayReq() {

		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	/**
	 * 微信支付结果广播接收器
	 */
	private BroadcastReceiver mWechatPayReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to -1; only 0 counts as success, so every other code calls
			// payFailed.
			int result = intent.getIntExtra("wechat_pay_result", -1);

			switch (result) {
			case 0:
				paySucceed();
				break;

			default:
				payFailed();
				break;
			}
		}
	};

	/**
	 * 注册微信支付结果广播
	 */
	private void registerReceiver() {
		// Only intents carrying this action reach the receiver.
		IntentFilter filter = new IntentFilter("com.vallazo.fs.WECHAT_PAY");
		registerReceiver(mWechatPayReciver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * 注销广播
	 */
	private void unregisterReceiver() {
		unregisterReceiver(mWechatPayReciver);
	}
	
	/**
	 * Starts the UnionPay control with the transaction number and mode; its answer returns through
	 * onActivityResult.
	 */
	private void payByUnionPay(String tn, String mode){
		UPPayAssistEx.startPayByJAR(this, getClass(), null, null, tn, mode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent or request code 1 is ignored; any other result is read as a UnionPay
		// pay_result string.
		if (data == null || requestCode == 1) {
			return;
		}
		
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String result = data.getExtras().getString("pay_result");
		// The strings success, fail and cancel are matched ignoring case. cancel calls neither
		// hook, and any other string does nothing.
		if (result.equalsIgnoreCase("success")) {
			showToast("支付成功！");
			paySucceed();
		} else if (result.equalsIgnoreCase("fail")) {
			showToast("支付失败！");
			payFailed();
		} else if (result.equalsIgnoreCase("cancel")) {
			showToast("用户取消了支付");
		}
	}
}
