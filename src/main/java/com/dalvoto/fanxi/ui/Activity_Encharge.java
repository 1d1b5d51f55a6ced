/*
 * Runs the account top-up screen: it shows the current coin balance and a fixed list of coin
 * packages. Tapping a package opens a dialog for choosing a payment method; only the Alipay choice
 * sends an order. For Alipay, alipayTask posts the order on a pool thread. Its callback stores the
 * parsed reply in payResponse and sends message 1 to mHandler. The handler builds the payment
 * string and runs the Alipay PayTask on a new thread, which returns its result as message 11. On
 * success the handler posts an EventBus_UpdateUserInfoSuccess event and, one second later, message
 * 12 re-reads the balance into tv_current_coin.
 */
package com.dalvoto.fanxi.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CustomAdapter;
import com.dalvoto.fanxi.adapter.CustomViewHolder;
import com.dalvoto.fanxi.alipay.PayResult;
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.PayResponse;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.ResUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面
 */
public class Activity_Encharge extends BaseActivity implements OnClickListener {

	private static final String TAG = "Activity_Encharge";
	
	/**
	 * Order endpoint that receives the userId, price and payType form fields.
	 */
	private static final String basePayUrl = "http://203.0.113.10:9080/fanxixuexi/rest/order/submitOrder";
	
	/**
	 * Shared between threads: written in the network callback, then read by mHandler in case 1.
	 * Each new order overwrites it.
	 */
	private PayResponse payResponse;
	
	/**
	 * The one payment-method dialog this screen refers to; showPayTypeDialog replaces it and the
	 * click and payment-result paths dismiss it.
	 */
	private Dialog dialog;
	
	/**
	 * Kept as a field because message 12 rewrites it after a successful payment.
	 */
	private TextView tv_current_coin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_encharge);
		initView();
	}
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_current_coin=(TextView) findViewById(R.id.tv_current_coin);
		ListView lv_encharge=(ListView) findViewById(R.id.lv_encharge);
		
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		tv_title.setText("帐户充值");
		// The balance is read from UserInfoMgr once here; after that, message 12 is the only thing
		// that updates it.
		tv_current_coin.setText("当前帐户余额："+UserInfoMgr.getInstance().getMyUserInfo().getCoin()+"金币");
		
		//初始化充值项列表
		final List<EnchargeCount> enchargeList =getEnchargeList();
		// Each row shows the coin count with a coin suffix and the price with a yuan suffix, for
		// example "60个金币" and "6.0元".
		CustomAdapter<EnchargeCount> adapter =new CustomAdapter<Activity_Encharge.EnchargeCount>(this, enchargeList, R.layout.item_encharge) {
			@Override
			public void invokered(CustomViewHolder holder, EnchargeCount item, int position) {
				holder.setText(R.id.tv_coin, item.getCoin()+"个金币");
				holder.setText(R.id.tv_money, item.getMoney()+"元");
			}
		};
		lv_encharge.setAdapter(adapter);
		
		lv_encharge.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The price goes out as String.valueOf(double), so 6 becomes "6.0" and 0.1 becomes
				// "0.1". That text is sent unchanged as the price form field.
				showPayTypeDialog(String.valueOf(enchargeList.get(position).getMoney()));
				
			}
		});
	}
	/**
	 * 选择支付方式（支付宝和微信）
	 * @param enchargeMoney
	 */
	private void showPayTypeDialog(final String enchargeMoney) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_type, null, false);
		ImageView tv_alipay = (ImageView) view.findViewById(R.id.tv_alipay);
		ImageView tv_weixinpay = (ImageView) view.findViewById(R.id.tv_weixinpay);
		tv_alipay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser is closed before the order request starts. The literal 1 is the
				// payType that later selects the Alipay branch (message 1) in the handler.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				alipay_task_Thread(enchargeMoney, 1);
			}
		});
		tv_weixinpay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The WeChat choice only shows a toast and closes the dialog; no request is made.
				Toast.makeText(Activity_Encharge.this, "开发中..", Toast.LENGTH_SHORT).show();
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		// Any earlier dialog is dismissed and dropped first, so the field only ever refers to the
		// one now being shown.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog = new Dialog(this, R.style.MyShareDialogStyle);
		// The width is a fixed dp value converted to pixels with ResUtil.dip2px, and the height
		// wraps the content.
		dialog.getWindow().setContentView(view, new RelativeLayout.LayoutParams(ResUtil.dip2px(this, 254.0F), RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 充值项列表
	 * @return List<EnchargeCount>
	 */
	private List<EnchargeCount> getEnchargeList() {
		// There are four fixed packages of coins and price in yuan, for example 180 coins for 18.
		List<EnchargeCount> lists =new ArrayList<EnchargeCount>();
		lists.add(new EnchargeCount(1, 0.1));
		lists.add(new EnchargeCount(60, 6));
		lists.add(new EnchargeCount(180, 18));
		lists.add(new EnchargeCount(300, 30));
		return lists;
	}
	/**
	 * Value holder for one list row, pairing a coin count with its price.
	 */
	private class EnchargeCount{
		private int coin;
		private double money;
		public EnchargeCount(int coin, double money) {
			super();
			this.coin = coin;
			this.money = money;
		}
		public int getCoin() {
			return coin;
		}
		public void setCoin(int coin) {
			this.coin = coin;
		}
		public double getMoney() {
			return money;
		}
		public void setMoney(int money) {
			this.money = money;
		}
	}

	/**
	 * Moves the order request off the UI thread by queuing it on the shared ThreadPoolManager
	 * pool.
	 */
	private void alipay_task_Thread(final String enchargeMoney,final int payType) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					alipayTask(enchargeMoney, payType);
				}
			};
			ThreadPoolManager.getInstance().addTask(run);
	}
	
	private void alipayTask(final String enchargeMoney,final int payType) {
		// The price is posted exactly as the string built from the tapped row, and payType is sent
		// as its decimal text.
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
				.add("price", enchargeMoney)//充值金额
				.add("payType", String.valueOf(payType))//支付方式
				.build();
		Request request = new Request.Builder()
				.url(basePayUrl)
				.post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();
		try {
			OkHttpUtil.enqueue(request,
					new Callback() {
						@Override
						public void onFailure(Request arg0, IOException arg1) {
							LogUtils.i("updateUserTask-listen-OkHttpUtil",
									"failure--");
						}

						@Override
						public void onResponse(Response response)
								throws IOException {
							LogUtils.i("updateUserTask-listen-OkHttpUtil",
									"success");
							String json = response.body().string();
							Gson g = new Gson();
							// The reply is parsed with Gson and stored in the shared field before
							// the handler is told, so case 1 reads this order's reply.
							payResponse = g.fromJson(json, PayResponse.class);
							LogUtils.e(TAG, String.valueOf(payResponse));
							// The message's what copies payType (1 or 2). For any other value what
							// stays at its default 0, which the handler ignores.
							Message message=mHandler.obtainMessage();
							if(payType==1){
								message.what=1;
							}else if(payType==2){
								message.what=2;
							}
							mHandler.sendMessage(message);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private WeakRefHandler mHandler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//java支付宝
				if(payResponse!=null){
					// Payment only starts when orderInfo is non-null and non-empty and the sign is
					// not the empty string; otherwise case 1 does nothing.
					if(payResponse.getOrderInfo()!=null&&!payResponse.getOrderInfo().equals("")&&!"".equals(payResponse.getSign())){
						String sign = payResponse.getSign();
						try {
							// The sign is URL-encoded as UTF-8. If encoding throws, the raw sign
							// is used as it is.
							sign = URLEncoder.encode(sign, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The string is joined as orderInfo, then &sign="encoded sign", then
						// &sign_type="RSA". For example, orderInfo a=1 with sign xyz gives
						// a=1&sign="xyz"&sign_type="RSA".
						final String payInfo = payResponse.getOrderInfo() + "&sign=\"" + sign + "\"&" + getSignType();
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// PayTask runs on its own new thread, and its raw result string
								// comes back to this handler as message 11.
								PayTask alipay = new PayTask(Activity_Encharge.this);
								String result = alipay.pay(payInfo,true);
								Message msg = new Message();
								msg.what = 11;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						
					}
				}
				break;
			case 11:{//支付宝手机支付回调处理
				// PayResult parses the raw result string, and only its resultStatus decides which
				// branch runs below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				LogUtils.e("alipayResponse", resultStatus);
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Activity_Encharge.this, "支付成功", Toast.LENGTH_SHORT).show();
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					// After the event is posted, message 12 is delayed by 1000 ms before the
					// balance label re-reads the coin count from UserInfoMgr.
					EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
					mHandler.sendEmptyMessageDelayed(12, 1000);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Activity_Encharge.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "4000")) {
						// “4000”为支付失败
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						Toast.makeText(Activity_Encharge.this, "支付失败,请检查是否安装软件", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			case 12:{
				// Reads the coin count again from UserInfoMgr using the same text format as
				// initView.
				tv_current_coin.setText("当前帐户余额："+UserInfoMgr.getInstance().getMyUserInfo().getCoin()+"金币");
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * sign_type 设置
	 */
	private String getSignType() {
		// Returns sign_type="RSA" with the quotes included, and alipay appends it as the last
		// field of payInfo.
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}
	@Override
	public void onClick(View v) {
		int id =v.getId();
		switch (id) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
