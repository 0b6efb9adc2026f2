/*
 * Runs one Alipay payment. pay() starts a worker thread that builds a quoted key="value" order
 * string from the constructor arguments, the setters and config properties, signs it, and appends
 * the URL-encoded signature and sign type. It then passes the string to the Alipay SDK's PayTask.
 * The raw result goes back through a Handler to handleMessage, which checks its status and calls
 * one AliPayCallBack method. Call the setters before pay(), because the worker thread reads the
 * fields only when it runs, and each instance can pay once because its Thread can be started only
 * once.
 */
package com.milatec.frame.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.util.LogUtils;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.tool.Toolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay implements Handler.Callback, Runnable {

	/**
	 * Tags the payment-result message; handleMessage ignores any other what value.
	 */
	private final int WHAT = 35;
	/**
	 * Created in the constructor with this as its callback, so it binds to the constructing
	 * thread's Looper and handleMessage runs on that thread, not on the worker.
	 */
	private Handler handler;
	/**
	 * Single use: calling pay() a second time makes Thread.start throw
	 * IllegalThreadStateException.
	 */
	private Thread thread;

	private String subject;

	private String body;

	private String total_fee;

	private String out_trade_no;

	/**
	 * Minutes before an unpaid order closes; getOrderInfo appends "m", so the default sends
	 * it_b_pay="30m".
	 */
	private String outTime = "30";
	private String return_url = "m.alipay.com";
	/**
	 * Added to the order string only when non-empty.
	 */
	private String extern_token;
	/**
	 * When true, getOrderInfo appends paymethod="expressGateway" at the end of the order string.
	 */
	private boolean expressGateway;
	public interface AliPayCallBack {

		void onComplete();

		void onProcessing();

		void onFailure();
	}

	public AliPay(String subject, String body, String total_fee, String out_trade_no, AliPayCallBack payCallBack) {
		handler = new Handler(this);
		thread = new Thread(this);
		this.total_fee = total_fee;
		this.subject = subject;
		this.body = body;
		this.out_trade_no = out_trade_no;
		this.payCallBack = payCallBack;
	}
	/**
	 * 设置钱包token
	 * @param extern_token
	 */
	public void setExtern_token(String extern_token) {
		this.extern_token = extern_token;
	}

	/**
	 * 设置超时关闭时间
	 * @param outTime 单位分钟，如30
	 */
	public void	setOutTime(String outTime){
		this.outTime =outTime;
	}

	/**
	 * 设置同步返回页面
	 * @param return_url
	 */
	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	/**
	 *
	 * 设置使用网银支付
	 */
	public void setIsUserExpressGateway(boolean useExpressGateway) {
		this.expressGateway = useExpressGateway;
	}

	/**
	 * handleMessage calls this with no null check, so a null callback fails only when the result
	 * arrives.
	 */
	private AliPayCallBack payCallBack;

	/**
	 * create the order info. 创建订单信息
	 *
	 */
	private String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Toolkit.getConfigProperties("DEFAULT_PARTNER") + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Toolkit.getConfigProperties("DEFAULT_SELLER") + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + (TextUtils.isEmpty(out_trade_no) ? getOutTradeNo() : out_trade_no) + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + (TextUtils.isEmpty(subject) ? "充值金额" : subject) + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + (TextUtils.isEmpty(body) ? "充值" : body) + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + total_fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"" + "1" + "\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";

		// 设置未付款交易的超时时间   单位m
		orderInfo += "&it_b_pay=" + "\"" + outTime + "m\"";

		// 钱包token
		if (!TextUtils.isEmpty(extern_token))
			orderInfo += "&extern_token=" + "\"" + extern_token + "\"";

		// 支付成功后同步返回商户网页路径
		orderInfo += "&return_url=\""
				+ return_url
				+ "\"";

		// Empty out_trade_no, subject or body are replaced above by a generated number, a default
		// title and a default description; total_fee goes in as given, with no default.
		if (expressGateway) {
			orderInfo += "&paymethod=\"expressGateway\"";
		}
		// Logs the full unsigned order string at error level before it is returned for signing.
		LogUtils.e(orderInfo);
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	private String getOutTradeNo() {
		// Builds the fallback order number: the 10-digit MMddHHmmss stamp in the default locale,
		// followed by a random int.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// Keeps 15 characters: the 10 stamp digits and the first 5 characters of the random int.
		key = key.substring(0, 15);
		String regEx = "[^0-9]"; // 清除掉所有非数字字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(key);
		// Strips the minus sign a negative int leaves, so the result has 15 digits, or 14 when the
		// int was negative.
		return m.replaceAll("").trim();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 *
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Passes the unsigned order string and the config value under PRIVATE to SignUtils.sign;
		// run() URL-encodes the returned signature.
		return SignUtils.sign(content, Toolkit.getConfigProperties("PRIVATE"));
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// run() appends this fragment last, after the sign parameter.
		return "sign_type=\"RSA\"";
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Creates a PayTask on the top activity only to read its SDK version, which it shows in a
		// short toast.
		PayTask payTask = new PayTask(AppManager.getInstance().getTopActivity());
		String version = payTask.getVersion();
		Toast.makeText(AppManager.getInstance().getTopActivity(), version,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * pay with ali pay
	 * 
	 */
	public void pay() {
		// start the pay.
		thread.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT: {
			// msg.obj is the raw result string that run() received from PayTask.pay.
			PayResult payResult = new PayResult((String) msg.obj);

			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				// Status 9000 leads to onComplete, 8000 to onProcessing, and any other value,
				// including a null status, to onFailure.
				payCallBack.onComplete();
			} else {
				// 支付结果确认中
				if (TextUtils.equals(resultStatus, "8000")) {
					payCallBack.onProcessing();
				} else {
					// 其他值判断为支付失败
					payCallBack.onFailure();
				}
			}
			break;
		}
		default:
			break;
		}
		// Returning false lets Handler go on to its own handleMessage, which does nothing in the
		// base Handler class.
		return false;
	}

	@Override
	public void run() {
		// 订单
		String orderInfo = getOrderInfo();

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// UTF-8 is always supported, so the catch should not run; if it did, the signature would
		// be sent unencoded.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// 构造PayTask 对象
		PayTask alipay = new PayTask(AppManager.getInstance()
				.getTopActivity());
		// 调用支付接口，获取支付结果
		String result = alipay.pay(payInfo);

		// Logs the raw result on the worker thread before handing it to the handler.
		Log.i("Alipay","result = "+result);
		// Sends the result to the handler's thread so the callbacks run there and not on this
		// worker thread.
		Message msg = new Message();
		msg.what =  WHAT;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
