/*
 * Drives payment through the WeChat SDK from one shared instance set up by init. One path posts a
 * signed XML order to the pay server on a background task, parses the XML reply, builds and signs
 * a PayReq from its prepay_id and sends it; the other fills the PayReq from fields the caller
 * already signed. Both end in sendPayRequest, which reports code 1 when the SDK refuses, and a
 * cancelled order task reports code 2.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class PayManager {
    private static final String TAG = LogUtil.tagFor(PayManager.class);
    IWXAPI wxApi;
    PayReq payReq;
    private Activity activity;
    private PayCallback callback;
    private static PayManager instance;
    StringBuffer log;

    /**
     * Returns null until init has run.
     */
    public static PayManager getInstance() {
        return instance;
    }

    /**
     * The first call creates the instance; later calls keep the wxApi and PayReq built with the
     * first activity and only replace the activity and callback.
     */
    public static PayManager init(Activity activity, PayCallback callback) {
        if (instance == null) {
            instance = new PayManager(activity, callback);
        }
        else {
            instance.activity = activity;
            instance.callback = callback;
        }
        return instance;
    }

    private PayManager(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
        payReq = new PayReq();
        log = new StringBuffer();
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void notifyResult(int code) {
        if (callback != null) {
            callback.onPayResult(code);
        }
    }

    /**
     * The task gets price, body, orderId and noti_url in that order, matching the positions
     * requestPrepayId hands to genProductArgs.
     */
    public void pay(String subject, String body, String price, String noti_url, String orderId) {
        PrepayTask getPrepayId = new PrepayTask();
        getPrepayId.execute(price, body, orderId, noti_url);
    }

    /**
     * Skips the order task; appId stays set afterwards, so sendPayRequest registers the SDK under
     * it for later sends too.
     */
    public void pay(String appid, String _partnerid, String _package, String _prepayid,
                    String _noncestr, String _timestamp, String _sign) {
        appId = appid;
        Log.i(TAG, "pay appId=" + appId + " partnerId=" + _partnerid + " exPackage="
                + _package + "prepayId=" + _prepayid + " nonceStr=" + _noncestr + " timeStamp=" + _timestamp + " sign=" + _sign);
        payReq.appId = appId;
        payReq.partnerId = _partnerid;
        payReq.prepayId = _prepayid;
        payReq.packageValue = _package;
        payReq.nonceStr = _noncestr;
        payReq.timeStamp = _timestamp;
        payReq.sign = _sign;
        sendPayRequest();
    }

    /**
     * onPreExecute shows a dialog on the activity, doInBackground posts the order off the UI
     * thread, and onPostExecute hands the parsed map to onPrepayResult on the UI thread.
     */
    class PrepayTask extends AsyncTask<String, Object, Object> {
        private ProgressDialog progressDialog;

        private PrepayTask() {
        }

        @Override
        protected Object doInBackground(String... params) {
            return requestPrepayId(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPrepayResult((Map<String, String>) o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        }

        /**
         * prepayResult must be stored before genPayParams, which reads prepay_id from it, and
         * signing must finish before sending.
         */
        protected void onPrepayResult(Map<String, String> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            log.append("prepay_id\n" + result.get("prepay_id") + "\n\n");
            Log.i(TAG, log.toString());
            prepayResult = result;
            genPayParams();
            sendPayRequest();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onPayResult(2);
            }
        }

        /**
         * Posts the signed order XML to the unifiedorder path of AppConfig2.payServer and decodes
         * the reply with the default charset before parsing.
         */
        protected Map<String, String> requestPrepayId(String... producInfo) {
            String url = String.format("%s/pay/unifiedorder", AppConfig2.payServer);
            String entity = genProductArgs(producInfo[0], producInfo[1], producInfo[2], producInfo[3]);
            Log.e("orion", entity);
            byte[] buf = BitmapUtil.post(url, entity);
            String content = new String(buf);
            Log.e("orion", content);
            return parseXml(content);
        }
    }

    String appId;
    Map<String, String> prepayResult;

    /**
     * Joins the parameters as name=value& in list order, adds key= and the key, and upper-cases
     * the MD5 text: appid=A and body=B give appid=A&body=B&key= plus the key. Callers add names
     * alphabetically and append sign only after signing.
     */
    private String md5Sign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_API_KEY");
        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", packageSign);
        return packageSign;
    }

    /**
     * Same joining and digest as md5Sign, also recording the joined text in log.
     */
    private String buildPaySign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        // the key itself is kept out of the debug log
        this.log.append("sign str\n" + sb.toString() + "\n\n");
        sb.append("YOUR_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * Wraps each parameter as <name>value</name> inside one xml root, in list order.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");
            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");

        Log.e("orion", sb.toString());
        return sb.toString();
    }

    /**
     * Maps each element name except the xml root to its text, so
     * <xml><prepay_id>p1</prepay_id></xml> yields {prepay_id=p1}; a repeated name keeps its last
     * value. Any parse error, including child elements where nextText expects text, is logged and
     * gives null.
     */
    public Map<String, String> parseXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if ("xml".equals(nodeName) == false) {
                            // nextText leaves the parser on the end tag, so the next() below moves
                            // past it.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            Log.e("orion", e.toString());
        }
        return null;

    }

    /**
     * Digest text of a random int from 0 to 9999, drawn anew for each order and each PayReq.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Whole seconds: 12,345,678 ms gives 12345.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Fields are listed alphabetically because md5Sign joins them as given; any exception is
     * logged and gives null.
     */
    private String genProductArgs(String price, String desc, String orderId, String noti_url) {
        try {
            String nonceStr = genNonceStr();

            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
            packageParams.add(new BasicNameValuePair("body", desc));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url", noti_url));
            packageParams.add(new BasicNameValuePair("out_trade_no", orderId));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            packageParams.add(new BasicNameValuePair("total_fee", price));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));

            String sign = md5Sign(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));

            String xmlstring = toXml(packageParams);
            // Each UTF-8 byte becomes one char, so encoding this string as ISO-8859-1 gives back
            // the UTF-8 bytes.
            return new String(xmlstring.getBytes("UTF-8"), "ISO-8859-1");

        } catch (Exception e) {
            Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }

    /**
     * Signs six fields under the lower-case names noncestr, partnerid, prepayid and timestamp, in
     * alphabetical order; needs prepayResult set.
     */
    private void genPayParams() {
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_MCH_ID";

        payReq.prepayId = prepayResult.get("prepay_id");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = genNonceStr();
        payReq.timeStamp = String.valueOf(genTimeStamp());

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        payReq.sign = buildPaySign(signParams);
        this.log.append("sign\n" + payReq.sign + "\n\n");
        Log.i(TAG, log.toString());
        Log.e("orion", signParams.toString());
    }

    /**
     * Registers under appId when set, else the default id; only a false result from sendReq is
     * reported.
     */
    private void sendPayRequest() {
        wxApi.registerApp(TextUtils.isEmpty(appId) ? "YOUR_WECHAT_APP_ID" : appId);
        if (!wxApi.sendReq(payReq)) {
            notifyResult(1);
        }
    }

}
