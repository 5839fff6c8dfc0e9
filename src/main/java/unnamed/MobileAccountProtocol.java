/*
 * Builds POST requests for withdrawals, card rebinding, license checks and mobile number changes,
 * plus several lookups that reuse MobileApiProtocol. Each request is an ApiRequest typed to the
 * response class its reply is parsed into. The constructor reads the session token and client
 * headers from AppConfig2, getBaseUrl supplies AppConfig2.serverUrl, and withMobilePath prefixes
 * each endpoint name. Once the base class has parsed a reply, handleResponse checks it and posts a
 * NeedReauthEvent on EventBus when a Response carries retCode "1001".
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.lormemex.apps.bean.resp.AdResponse;
import com.lormemex.apps.bean.resp.ChangeMobileResponse;
import com.lormemex.apps.bean.resp.CouponCalcResponse;
import com.lormemex.apps.bean.resp.RecommendDescResponse;
import com.lormemex.apps.bean.resp.RequestIdResponse;
import com.lormemex.apps.bean.resp.Response;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.VehicleLstResponse;
import com.lormemex.apps.bean.resp.VerifiCodeInfoResponse;
import com.lormemex.apps.bean.resp.WithdrawApplyCheckResponse;
import com.lormemex.apps.bean.resp.WithdrawApplyDepositDirectlyResponse;
import com.lormemex.apps.event.NeedReauthEvent;
import de.greenrobot.event.EventBus;

/**
 * T is the parsed response type; each factory fixes it by passing the matching class literal to
 * the constructor.
 */
public class MobileAccountProtocol<T> extends ApiRequest<T>{

    /**
     * Tag shared by both log calls in handleResponse.
     */
    private static final String           TAG = LogUtil.tagFor(MobileAccountProtocol.class);

    /**
     * Headers are fixed here: AppConfig2.token is read only once, at construction, so a request
     * built before a token is stored is sent without one even if the token is set later. The
     * options are forwarded unchanged to ApiRequest.
     */
    public MobileAccountProtocol(Class<T> entityClass, int... options) {
        super(entityClass, options);


        // A null or empty token adds no token header at all rather than an empty one.
        if (!TextUtils.isEmpty(AppConfig2.token)) {
            addHeaders(new String[]{"token", AppConfig2.token});
        }
        // These three headers are always added; addHeaders returns an object the following
        // addHeader calls chain onto.
        addHeaders(new String[]{"osName", "android"})
                .addHeader("osVersion", AppConfig2.osVersion)
                .addHeader("appVersion", AppConfig2.versionName);
    }

    /**
     * The address is read from AppConfig2.serverUrl on each call, not copied into the request when
     * it is constructed.
     */
    @Override
    protected String getBaseUrl() {


        return AppConfig2.serverUrl;
    }

    /**
     * Prepends the versioned mobile path to every endpoint name, so "withdrawApply" becomes
     * "/mobile/1.0/withdrawApply". The factories pass only the bare name; a name that already has
     * the prefix would get it a second time.
     */
    @Override
    public ApiRequest<T> withMobilePath(String mobilePath) {
        return super.withMobilePath("/mobile/1.0/" + mobilePath);
    }

    /**
     * Parsing is left to ApiRequest, and this override only logs and inspects the parsed object.
     * The result is returned unchanged in every case, so callers still read retCode themselves.
     */
    @Override
    public <T> T handleResponse(String url, Class<T> clazz, String encoding, byte[] ret,
            ResponseStatus status) {
        Log.d(TAG, "url="+url+" status="+status.getStatusCode());

        Log.i(TAG, "[prot "+clazz+"] return " + ret.length + " bytes");

        // The check below runs on the parsed object, so it only sees replies the base class turned
        // into an instance of clazz.
        T result = super.handleResponse(url, clazz, encoding, ret, status);
        // Parsed types that are not a Response skip the check entirely.
        if (result instanceof Response && ((Response)result).retCode.equals("1001")) {

            // VerifiCodeInfoResponse and UserBaseResponse are exempt, which covers the
            // verification-code, login and user-update replies. Every other qualifying reply posts
            // a new event, so three such replies in a row post three events.
            if(!(result instanceof VerifiCodeInfoResponse) && !(result instanceof UserBaseResponse)) {
                EventBus.getDefault().post(new NeedReauthEvent());
            }

        }
        return result;
    }

    /**
     * Sends no form parameters; the only per-user data is the token header, when the constructor
     * found one.
     */
    public static ApiRequest<WithdrawApplyCheckResponse> withdrawApplyCheckRequest() {
        ApiRequest<WithdrawApplyCheckResponse> req = new MobileAccountProtocol<WithdrawApplyCheckResponse>(WithdrawApplyCheckResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("withdrawApplyCheck");

        return req;
    }

    /**
     * amount is passed to addParams as a long. If no flag is given, or the first flag is true,
     * applyType is "DEPOSIT"; only an explicit false gives "BALANCE". Any further flags are
     * ignored.
     */
    public static ApiRequest<Response> withdrawApplyRequest(long amount, String applyUserName, String applyBank, String applyAccount, boolean... isDeposit) {
        ApiRequest<Response> req = new MobileAccountProtocol<Response>(Response.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("withdrawApply");

        req.addParams("amount", amount).addParams("applyUserName", applyUserName).addParams("applyBank", applyBank).addParams("applyAccount", applyAccount)
        .addParams("applyType", isDeposit == null || isDeposit.length == 0 || isDeposit[0] ? "DEPOSIT": "BALANCE");

        return req;
    }


    /**
     * The reply is a RequestIdResponse. A requestId is only needed in the optional trailing
     * argument when one is available.
     */
    public static ApiRequest<RequestIdResponse> changeBindCardRequest(String cardNo, String month, String year, String cvv, String username, String idCard, String telephone, String... requestIds) {
        ApiRequest<RequestIdResponse> req = new MobileAccountProtocol<RequestIdResponse>(RequestIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("changeBindCard");

        // requestId is sent only when at least one extra argument exists and the first one is
        // non-empty. Later extras are never read.
        if (requestIds != null && requestIds.length > 0 && TextUtils.isEmpty(requestIds[0]) == false) {
            req.addParams("requestId", requestIds[0]);
        }

        // Several names change on the wire: cvv goes out as "cvv2", telephone as "mobileNo" and
        // idCard as "idCardNo". validthru is month and year joined with no separator, month first.
        req.addParams("cardNo", cardNo).addParams("cvv2", cvv).addParams("validthru", month+year).addParams("mobileNo", telephone).addParams("username", username).addParams("idCardNo", idCard);

        return req;
    }


    /**
     * All five values are sent as given, under the same names as the parameters.
     */
    public static ApiRequest<Response> checkDriverLicenseRequest(String name, String idCardNumber, String drivingLicenseNumber, String carType, String obtainLicenseTime) {
        ApiRequest<Response> req = new MobileAccountProtocol<Response>(Response.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("checkDriverLicense");

        req.addParams("name", name).addParams("idCardNumber", idCardNumber).addParams("drivingLicenseNumber", drivingLicenseNumber).addParams("carType", carType).addParams("obtainLicenseTime", obtainLicenseTime);

        return req;
    }


    /**
     * The reply type is VerifiCodeInfoResponse, so handleResponse never posts the reauth event for
     * this endpoint.
     */
    public static ApiRequest<VerifiCodeInfoResponse> changeMobileCodeRequest(String telephone) {
        ApiRequest<VerifiCodeInfoResponse> req = new MobileAccountProtocol<VerifiCodeInfoResponse>(VerifiCodeInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("changeMobileNoSM");

        req.addParams("mobileNo", telephone);

        return req;
    }

    /**
     * Sends the new number together with the code the previous request delivered.
     */
    public static ApiRequest<ChangeMobileResponse> changeMobileRequest(String telephone, String verifyCode) {
        ApiRequest<ChangeMobileResponse> req = new MobileAccountProtocol<ChangeMobileResponse>(ChangeMobileResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("changeMobileNo");

        // addParams takes alternating name and value arguments here: mobileNo and then
        // validateCode.
        req.addParams("mobileNo", telephone, "validateCode", verifyCode);

        return req;
    }

    /**
     * Built on MobileApiProtocol, whose constructor, base URL, path prefix and response check
     * match this class's, so the request is formed the same way. Each number is turned into a
     * string by concatenating it with "".
     */
    public static ApiRequest<VehicleLstResponse> nearVehiclesRequest(double latitude, double longitude, int level) {
        ApiRequest<VehicleLstResponse> req = new MobileApiProtocol<VehicleLstResponse>(VehicleLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("nearVehicles");

        req.addParams("latitude", ""+latitude, "longitude", ""+longitude, "level", ""+level);

        return req;
    }

    /**
     * No form parameters are sent; only the headers go with the request.
     */
    public static ApiRequest<Response> beforeCheckDriRequest() {
        ApiRequest<Response> req = new MobileApiProtocol<Response>(Response.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("beforeCheckDri");

        return req;
    }

    /**
     * Same endpoint as orderAdvertisementRequest; type 1 is sent with no orderId.
     */
    public static ApiRequest<AdResponse> advertisementRequest() {
        ApiRequest<AdResponse> req = new MobileApiProtocol<AdResponse>(AdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getAdvertisement").addParams("type", 1);

        return req;
    }

    /**
     * Same endpoint as advertisementRequest, but type 2 is sent along with the orderId.
     */
    public static ApiRequest<AdResponse> orderAdvertisementRequest(String orderId) {
        ApiRequest<AdResponse> req = new MobileApiProtocol<AdResponse>(AdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getAdvertisement").addParams("type", 2, "orderId", orderId);

        return req;
    }

    /**
     * Both ids are sent as given, and the reply is parsed as a CouponCalcResponse.
     */
    public static ApiRequest<CouponCalcResponse> calculateOrderAmountRequest(String orderId, String couponId) {
        ApiRequest<CouponCalcResponse> req = new MobileApiProtocol<CouponCalcResponse>(CouponCalcResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("calculateOrderAmount");

        req.addParams("orderId", orderId, "couponId", couponId);

        return req;
    }

    /**
     * No form parameters are sent.
     */
    public static ApiRequest<RecommendDescResponse> recommendDescRequest() {
        ApiRequest<RecommendDescResponse> req = new MobileApiProtocol<RecommendDescResponse>(RecommendDescResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getRecommendDesc");

        return req;
    }

    /**
     * Built on this class again, unlike the lookups above, and sends no form parameters.
     */
    public static ApiRequest<WithdrawApplyDepositDirectlyResponse> withdrawDepositDirectlyRequest() {
        ApiRequest<WithdrawApplyDepositDirectlyResponse> req = new MobileAccountProtocol<WithdrawApplyDepositDirectlyResponse>(WithdrawApplyDepositDirectlyResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("withdrawApplyDepositDirectly");

        return req;
    }

}
