/*
 * Builds the POST requests for the main endpoints: start-up init, verification-code sign-in, user
 * profile and photo, parking and vehicle lookup, and the order steps from create through door
 * control, finish and payment. It also covers invoices, the driver license, favorite addresses,
 * wallet, recharge and coupons. Each static factory creates a request typed to its response class,
 * names the endpoint through withMobilePath, and adds form parameters or a multipart body. The
 * constructor attaches the token and client headers from AppConfig2, and the prefixed path is
 * resolved against AppConfig2.serverUrl. handleResponse posts a NeedReauthEvent on EventBus for
 * retCode "1001", except on verification-code and login-type replies. Paging factories turn a
 * zero-based page index into the server's one-based page number.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.lormemex.apps.bean.resp.ConfirmPayResponse;
import com.lormemex.apps.bean.resp.CouponExchangeResponse;
import com.lormemex.apps.bean.resp.CouponLstResponse;
import com.lormemex.apps.bean.resp.DriverLicenseImageResponse;
import com.lormemex.apps.bean.resp.DriverLicenseResponse;
import com.lormemex.apps.bean.resp.FavoriteAddressIdResponse;
import com.lormemex.apps.bean.resp.FavoriteAddressResponse;
import com.lormemex.apps.bean.resp.FeeResponse;
import com.lormemex.apps.bean.resp.FundRecordLstResponse;
import com.lormemex.apps.bean.resp.InitResponse;
import com.lormemex.apps.bean.resp.InvoiceApplyResponse;
import com.lormemex.apps.bean.resp.InvoiceResponse;
import com.lormemex.apps.bean.resp.OrderIdResponse;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.bean.resp.ParkLstResponse;
import com.lormemex.apps.bean.resp.RechargeDepositResponse;
import com.lormemex.apps.bean.resp.RechargeInfoResponse;
import com.lormemex.apps.bean.resp.RecommendResponse;
import com.lormemex.apps.bean.resp.RecordDetailResponse;
import com.lormemex.apps.bean.resp.RecordLstResponse;
import com.lormemex.apps.bean.resp.Response;
import com.lormemex.apps.bean.resp.TubiRecordLstResponse;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.UserImageUploadResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.bean.resp.VehicleLstResponse;
import com.lormemex.apps.bean.resp.VerifiCodeInfoResponse;
import com.lormemex.apps.bean.resp.WalletInfoResponse;
import com.lormemex.apps.event.NeedReauthEvent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Construction, base URL, path prefix and response check match MobileAccountProtocol, and several
 * of that class's factories create instances of this class.
 */
public class MobileApiProtocol<T> extends ApiRequest<T>{

    /**
     * Tag shared by both log calls in handleResponse.
     */
    private static final String           TAG = LogUtil.tagFor(MobileApiProtocol.class);

    /**
     * AppConfig2.token is read only here, so a request created before sign-in has no token header
     * even if it is sent after sign-in. The options go to ApiRequest unchanged.
     */
    public MobileApiProtocol(Class<T> entityClass, int... options) {
        super(entityClass, options);


        // An empty or null token leaves the header out entirely.
        if (!TextUtils.isEmpty(AppConfig2.token)) {
            addHeaders(new String[]{"token", AppConfig2.token});
        }
        // osName, osVersion and appVersion are attached to every request; the addHeader calls
        // chain onto the object addHeaders returns.
        addHeaders(new String[]{"osName", "android"})
                .addHeader("osVersion", AppConfig2.osVersion)
                .addHeader("appVersion", AppConfig2.versionName);
    }

    /**
     * The base URL is read from AppConfig2.serverUrl each time it is asked for.
     */
    @Override
    protected String getBaseUrl() {


        return AppConfig2.serverUrl;
    }

    /**
     * Every factory passes a bare endpoint name; for example "getOrders" becomes
     * "/mobile/1.0/getOrders".
     */
    @Override
    public ApiRequest<T> withMobilePath(String mobilePath) {
        return super.withMobilePath("/mobile/1.0/" + mobilePath);
    }

    /**
     * Logs the URL, the status code and the byte count, and lets ApiRequest parse the reply. The
     * parsed object is returned unchanged whether or not an event is posted.
     */
    @Override
    public <T> T handleResponse(String url, Class<T> clazz, String encoding, byte[] ret,
            ResponseStatus status) {
        Log.d(TAG, "url="+url+" status="+status.getStatusCode());

        Log.i(TAG, "[prot "+clazz+"] return " + ret.length + " bytes");

        T result = super.handleResponse(url, clazz, encoding, ret, status);
        // Only a parsed Response whose retCode equals "1001" is considered.
        if (result instanceof Response && ((Response)result).retCode.equals("1001")) {

            // VerifiCodeInfoResponse (verifyCodeRequest) and UserBaseResponse (loginRequest,
            // updateUserInfoRequest) are exempt, so a "1001" on those reaches the caller only
            // through retCode.
            if(!(result instanceof VerifiCodeInfoResponse) && !(result instanceof UserBaseResponse)) {
                EventBus.getDefault().post(new NeedReauthEvent());
            }

        }
        return result;
    }

    /**
     * Sends no form parameters; the reply is parsed as an InitResponse.
     */
    public static ApiRequest<InitResponse> initRequest() {
        ApiRequest<InitResponse> req = new MobileApiProtocol<InitResponse>(InitResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("init");

        return req;
    }

    /**
     * An empty phone number is only logged. The request is still built with mobileNo set to the
     * value passed and returned to the caller.
     */
    public static ApiRequest<VerifiCodeInfoResponse> verifyCodeRequest(String phoneNumber) {
        ApiRequest<VerifiCodeInfoResponse> req = new MobileApiProtocol<VerifiCodeInfoResponse>(VerifiCodeInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("sendShortMessage").addParams("mobileNo", phoneNumber);

        if(TextUtils.isEmpty(phoneNumber)) {
            Log.e(TAG, "getVerifiCode parm error");
        }

        return req;
    }

    /**
     * As in verifyCodeRequest, empty input is logged but the request is still returned. Its
     * UserBaseResponse reply never triggers the reauth event.
     */
    public static ApiRequest<UserBaseResponse> loginRequest(String phoneNumber, String verifyCode) {
        ApiRequest<UserBaseResponse> req = new MobileApiProtocol<UserBaseResponse>(UserBaseResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("login").addParams("mobileNo", phoneNumber, "validateCode", verifyCode);

        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyCode)) {
            Log.e(TAG, "login parm error");
        }

        return req;
    }

    /**
     * Sends no form parameters.
     */
    public static ApiRequest<UserInfoResponse> userInfoRequest() {
        ApiRequest<UserInfoResponse> req = new MobileApiProtocol<UserInfoResponse>(UserInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getUserInfo");

        return req;
    }

    /**
     * The arguments go to addParams unchanged, so they must follow the alternating name, value
     * order used by the other factories, e.g. ("a", v1, "b", v2).
     */
    public static ApiRequest<UserBaseResponse> updateUserInfoRequest(Object... idValuePairs) {
        ApiRequest<UserBaseResponse> req = new MobileApiProtocol<UserBaseResponse>(UserBaseResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("updateUserInfo").addParams(idValuePairs);

        return req;
    }

    /**
     * Uploads the file at the local path photo as a multipart body, in place of form parameters.
     */
    public static ApiRequest<UserImageUploadResponse> updateUserImageRequest(final String photo) {
        final ApiRequest<UserImageUploadResponse> req = new MobileApiProtocol<UserImageUploadResponse>(UserImageUploadResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("updateUserImage");

        MultipartEntity mpEntity = new MultipartEntity();

        // For an empty or null path no part is added, but the empty multipart entity is still set
        // on the request.
        if(TextUtils.isEmpty(photo) == false) {
            mpEntity.addPart("photo", new FileBody(new File(photo)));
        }

        req.setEntity(mpEntity);

        return req;
    }

    /**
     * Latitude, longitude and level are turned into strings by concatenation.
     */
    public static ApiRequest<ParkLstResponse> nearbyParkingRequest(double latitude, double longitude, int level) {
        ApiRequest<ParkLstResponse> req = new MobileApiProtocol<ParkLstResponse>(ParkLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("nearByParking").addParams("latitude", ""+latitude, "longitude", ""+longitude, "level", ""+level);

        return req;
    }

    /**
     * Coordinates are dropped only when both are exactly 0.0. For example, (0.0, 0.0) sends no
     * coordinates, while (0.0, 2.5) sends both.
     */
    public static ApiRequest<ParkLstResponse> nearFreeParkingRequest(double latitude, double longitude) {
        ApiRequest<ParkLstResponse> req = new MobileApiProtocol<ParkLstResponse>(ParkLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("nearFreeParking");

        if (latitude != 0.0 || longitude != 0.0) {
            req.addParams("latitude", ""+latitude, "longitude", ""+longitude);
        }

        return req;
    }

    /**
     * Unlike nearFreeParkingRequest, the coordinates are always sent, even when both are 0.0.
     */
    public static ApiRequest<ParkLstResponse> allFreeParkingRequest(double latitude, double longitude) {
        ApiRequest<ParkLstResponse> req = new MobileApiProtocol<ParkLstResponse>(ParkLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("allFreeParking").addParams("latitude", ""+latitude, "longitude", ""+longitude);

        return req;
    }

    /**
     * parkingId and level are sent as strings.
     */
    public static ApiRequest<VehicleLstResponse> vehiclesByParkingRequest(long parkingId, int level) {
        ApiRequest<VehicleLstResponse> req = new MobileApiProtocol<VehicleLstResponse>(VehicleLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getVehiclesByParking");

        req.addParams("parkingId", ""+parkingId, "level", ""+level);

        return req;
    }

    public static ApiRequest<OrderResponse> createOrderRequest(long vehicleId, double latitude, double longitude) {
        ApiRequest<OrderResponse> req = new MobileApiProtocol<OrderResponse>(OrderResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("createOrder");

        // vehicleId is stringified, but latitude and longitude are passed as doubles; addParams
        // accepts mixed value types in one call.
        req.addParams("vehicleId", ""+vehicleId, "latitude", latitude, "longitude", longitude);

        return req;
    }

    /**
     * Fetches one order by id; the reply is parsed as an OrderResponse.
     */
    public static ApiRequest<OrderResponse> getOrderRequest(String orderId) {
        ApiRequest<OrderResponse> req = new MobileApiProtocol<OrderResponse>(OrderResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getOrder");

        req.addParams("orderId", orderId);

        return req;
    }

    /**
     * The reply is an OrderIdResponse rather than the full OrderResponse.
     */
    public static ApiRequest<OrderIdResponse> cancelOrderRequest(String orderId) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("cancelOrder");

        req.addParams("orderId", orderId);

        return req;
    }

    /**
     * Same parameters as relockDoorRequest; only the endpoint differs.
     */
    public static ApiRequest<OrderIdResponse> openDoorRequest(long vehicleId, String orderId) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("openDoor");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId);

        return req;
    }

    /**
     * Same parameters as openDoorRequest; only the endpoint differs.
     */
    public static ApiRequest<OrderIdResponse> relockDoorRequest(long vehicleId, String orderId) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("relockDoor");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId);

        return req;
    }

    /**
     * Same two ids as the door requests, but the reply is parsed as a FeeResponse.
     */
    public static ApiRequest<FeeResponse> getRunInfoRequest(long vehicleId, String orderId) {
        ApiRequest<FeeResponse> req = new MobileApiProtocol<FeeResponse>(FeeResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getRunInfo");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId);

        return req;
    }

    /**
     * The argument order differs from the parameter names: locationTime is sent as "locTime" and
     * locationDesc as "parkingDesc".
     */
    public static ApiRequest<ConfirmPayResponse> finishOrderRequest(long vehicleId, String orderId, double longitude, double latitude, String locationDesc, String locationTime) {
        ApiRequest<ConfirmPayResponse> req = new MobileApiProtocol<ConfirmPayResponse>(ConfirmPayResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("finishOrder");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId, "longitude", longitude, "latitude", latitude, "locTime", locationTime, "parkingDesc", locationDesc);

        return req;
    }

    /**
     * Sends only the orderId; the reply is a ConfirmPayResponse like finishOrderRequest's.
     */
    public static ApiRequest<ConfirmPayResponse> rePaymentRequest(String orderId) {
        ApiRequest<ConfirmPayResponse> req = new MobileApiProtocol<ConfirmPayResponse>(ConfirmPayResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("rePayment");

        req.addParams("orderId", orderId);

        return req;
    }

    /**
     * Uses the "pay" endpoint, separate from the "executePayment" endpoint used by
     * payWithCouponRequest.
     */
    public static ApiRequest<OrderIdResponse> pay(long vehicleId, String orderId) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("pay");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId);

        return req;
    }

    /**
     * Passes null for username and idCardNo; TextUtils.isEmpty(null) is true, so no identity
     * parameters are added.
     */
    public static ApiRequest<OrderIdResponse> payWithCouponRequest(long vehicleId, String orderId, String couponId, int payChannel) {
        return executePaymentRequest(vehicleId, orderId, couponId, payChannel, null, null);
    }

    public static ApiRequest<OrderIdResponse> executePaymentRequest(long vehicleId, String orderId, String couponId, int payChannel, String username, String idCardNo) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("executePayment");

        // payChannel 1 maps to "credit", and any other value, including 0, maps to "balance".
        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId, "couponId", couponId, "payChannel", payChannel == 1 ? "credit": "balance");

        // The identity pair is added only when both values are non-empty; if only one is given,
        // both are left out.
        if (TextUtils.isEmpty(username) == false  &&TextUtils.isEmpty(idCardNo) == false) {
            req.addParams("username", username, "idCardNo", idCardNo);
        }

        return req;
    }

    /**
     * pageIndex is zero-based; for example, pageIndex 2 with pageSize 20 sends pageNum "3" and
     * pageSize "20".
     */
    public static ApiRequest<RecordLstResponse> orderListRequest(int pageIndex, int pageSize) {
        ApiRequest<RecordLstResponse> req = new MobileApiProtocol<RecordLstResponse>(RecordLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getOrders");

        req.addParams("pageNum", ""+(pageIndex+1), "pageSize", ""+pageSize);

        return req;
    }

    public static ApiRequest<RecordDetailResponse> getOrderDetailRequest(final String orderId) {
        ApiRequest<RecordDetailResponse> req = new MobileApiProtocol<RecordDetailResponse>(RecordDetailResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getOrderDetail");

        req.addParams("orderId", orderId);


        return req;
    }

    /**
     * Pages are one-based, as in orderListRequest.
     */
    public static ApiRequest<InvoiceResponse> invoiceListRequest(int pageIndex, int pageSize) {
        ApiRequest<InvoiceResponse> req = new MobileApiProtocol<InvoiceResponse>(InvoiceResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getInvoices");

        // This endpoint takes underscore-prefixed keys, "_pageNum" and "_pageSize", unlike
        // getOrders.
        req.addParams("_pageNum", ""+(pageIndex+1), "_pageSize", ""+pageSize);

        return req;
    }

    /**
     * All six values are sent as given; applyAmt is already a string.
     */
    public static ApiRequest<InvoiceApplyResponse> invoiceApplyRequest(String applyAmt, String title, String content, String recipient, String mobileNo, String address) {
        ApiRequest<InvoiceApplyResponse> req = new MobileApiProtocol<InvoiceApplyResponse>(InvoiceApplyResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("invoiceApply");

        req.addParams("applyAmt", applyAmt, "title", title, "content", content, "recipient", recipient, "mobileNo", mobileNo, "address", address);

        return req;
    }

    /**
     * Sends no form parameters.
     */
    public static ApiRequest<DriverLicenseResponse> driverLicenseRequest() {
        ApiRequest<DriverLicenseResponse> req = new MobileApiProtocol<DriverLicenseResponse>(DriverLicenseResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getDriverLicense");

        return req;
    }

    /**
     * Sends licenseId and the image as a multipart body. Each part is optional, and the entity is
     * set even when it has no parts.
     */
    public static ApiRequest<DriverLicenseImageResponse> updateDriverLicenseRequest(long licenseId, String licenseImage) {
        final ApiRequest<DriverLicenseImageResponse> req = new MobileApiProtocol<DriverLicenseImageResponse>(DriverLicenseImageResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("updateDriverLicense");

        MultipartEntity mpEntity = new MultipartEntity();

        // A licenseId of 0 or below adds no licenseId part.
        if (licenseId > 0) {
            // The StringBody constructor declares UnsupportedEncodingException. If it is thrown,
            // the stack trace is printed and the request continues without a licenseId part.
            try {
                mpEntity.addPart("licenseId", new StringBody("" + licenseId));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // licenseImage is a local file path, attached only when it is non-empty.
        if(TextUtils.isEmpty(licenseImage) == false) {
            mpEntity.addPart("licenseImage", new FileBody(new File(licenseImage)));
        }

        req.setEntity(mpEntity);

        return req;
    }

    /**
     * Sends no form parameters.
     */
    public static ApiRequest<FavoriteAddressResponse> myFavoriteAddressRequest() {
        ApiRequest<FavoriteAddressResponse> req = new MobileApiProtocol<FavoriteAddressResponse>(FavoriteAddressResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("myFavoriteAddress");

        return req;
    }

    /**
     * A new address is identified by addressType. Longitude and latitude are sent as strings.
     */
    public static ApiRequest<FavoriteAddressIdResponse> addFavoriteAddressRequest(int addressType, String address, String description, double longitude, double latitude) {
        ApiRequest<FavoriteAddressIdResponse> req = new MobileApiProtocol<FavoriteAddressIdResponse>(FavoriteAddressIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("addMyFavoriteAddress");

        req.addParams("addressType", ""+addressType, "address", address, "description", description, "longitude", ""+longitude, "latitude", ""+latitude);

        return req;
    }

    /**
     * Takes favoriteId instead of addressType and otherwise sends the same fields as the add
     * request.
     */
    public static ApiRequest<FavoriteAddressIdResponse> updateFavoriteAddressRequest(long favoriteId, String address, String description, double longitude, double latitude) {
        ApiRequest<FavoriteAddressIdResponse> req = new MobileApiProtocol<FavoriteAddressIdResponse>(FavoriteAddressIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("updateMyFavoriteAddress");

        req.addParams("favoriteId", ""+favoriteId, "address", address, "description", description, "longitude", ""+longitude, "latitude", ""+latitude);

        return req;
    }

    /**
     * Only favoriteId is sent; the reply type is the same as for add and update.
     */
    public static ApiRequest<FavoriteAddressIdResponse> deleteFavoriteAddressRequest(long favoriteId) {
        ApiRequest<FavoriteAddressIdResponse> req = new MobileApiProtocol<FavoriteAddressIdResponse>(FavoriteAddressIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("delMyFavoriteAddress");

        req.addParams("favoriteId", ""+favoriteId);

        return req;
    }

    /**
     * The endpoint name is spelled "recommandUser", and referer goes out as "mobileNo".
     */
    public static ApiRequest<RecommendResponse> recommendUserRequest(String referer) {
        ApiRequest<RecommendResponse> req = new MobileApiProtocol<RecommendResponse>(RecommendResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("recommandUser");

        req.addParams("mobileNo", referer);

        return req;
    }

    /**
     * The text is sent under the key "content".
     */
    public static ApiRequest<Response> feedbackRequest(String feedback) {
        ApiRequest<Response> req = new MobileApiProtocol<Response>(Response.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("feedback");

        req.addParams("content", feedback);

        return req;
    }

    /**
     * amount is passed as a long. payChannel 1 selects "ALI_PAY", and any other value selects
     * "WECHAT_PAY".
     */
    public static ApiRequest<RechargeInfoResponse> rechargeRequest(long amount, int payChannel) {
        ApiRequest<RechargeInfoResponse> req = new MobileApiProtocol<RechargeInfoResponse>(RechargeInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("rechargeRequest");

        req.addParams("amount", amount).addParams("channel", payChannel == 1 ? "ALI_PAY" : "WECHAT_PAY");

        return req;
    }

    /**
     * Uses plain keys with the same one-based page conversion as orderListRequest.
     */
    public static ApiRequest<FundRecordLstResponse> fundRecordRequest(int pageIndex, int pageSize) {
        ApiRequest<FundRecordLstResponse> req = new MobileApiProtocol<FundRecordLstResponse>(FundRecordLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("fundRecordQuery");

        req.addParams("pageNum", ""+(pageIndex+1), "pageSize", ""+pageSize);

        return req;
    }

    /**
     * Uses the underscore-prefixed paging keys, like invoiceListRequest.
     */
    public static ApiRequest<CouponLstResponse> couponListRequest(int pageIndex, int pageSize) {
        ApiRequest<CouponLstResponse> req = new MobileApiProtocol<CouponLstResponse>(CouponLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("coupons");

        req.addParams("_pageNum", ""+(pageIndex+1), "_pageSize", ""+pageSize);

        return req;
    }

    /**
     * Sends the code under "couponCode"; the reply is a CouponExchangeResponse.
     */
    public static ApiRequest<CouponExchangeResponse> exchangeCouponRequest(String couponCode) {
        ApiRequest<CouponExchangeResponse> req = new MobileApiProtocol<CouponExchangeResponse>(CouponExchangeResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("exchange");

        req.addParams("couponCode", couponCode);

        return req;
    }

    /**
     * Paging here uses the plain keys, not the underscore form that couponListRequest uses.
     */
    public static ApiRequest<CouponLstResponse> suitableCouponRequest(String orderId, int pageIndex, int pageSize) {
        ApiRequest<CouponLstResponse> req = new MobileApiProtocol<CouponLstResponse>(CouponLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("suitableCoupon");

        // The orderId and the paging pair are added in two chained addParams calls.
        req.addParams("orderId", orderId).addParams("pageNum", ""+(pageIndex+1), "pageSize", ""+pageSize);

        return req;
    }

    /**
     * Sends no form parameters.
     */
    public static ApiRequest<WalletInfoResponse> walletInfoRequest() {
        ApiRequest<WalletInfoResponse> req = new MobileApiProtocol<WalletInfoResponse>(WalletInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getWalletInfo");

        return req;
    }

    /**
     * Same channel mapping as rechargeRequest, but no amount is sent.
     */
    public static ApiRequest<RechargeInfoResponse> rechargeDepositRequest(int payChannel) {
        ApiRequest<RechargeInfoResponse> req = new MobileApiProtocol<RechargeInfoResponse>(RechargeInfoResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("rechargeDeposit");

        req.addParams("channel", payChannel == 1 ? "ALI_PAY" : "WECHAT_PAY");

        return req;
    }

    /**
     * Sends no form parameters; the reply is a RechargeDepositResponse.
     */
    public static ApiRequest<RechargeDepositResponse> depositAmountRequest() {
        ApiRequest<RechargeDepositResponse> req = new MobileApiProtocol<RechargeDepositResponse>(RechargeDepositResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("getDepositAmount");

        return req;
    }

    /**
     * vehicleId and voltage are stringified by concatenation; orderId is sent as given.
     */
    public static ApiRequest<OrderIdResponse> vehicleVoltageRequest(long vehicleId, String orderId, long voltage) {
        ApiRequest<OrderIdResponse> req = new MobileApiProtocol<OrderIdResponse>(OrderIdResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("vehicleVoltage");

        req.addParams("vehicleId", ""+vehicleId, "orderId", orderId, "voltage", ""+voltage);

        return req;
    }


    /**
     * Uses plain paging keys and the same zero-based to one-based conversion as fundRecordRequest.
     */
    public static ApiRequest<TubiRecordLstResponse> tubiRecordRequest(int pageIndex, int pageSize) {
        ApiRequest<TubiRecordLstResponse> req = new MobileApiProtocol<TubiRecordLstResponse>(TubiRecordLstResponse.class).setOption(AQuery.METHOD_POST)
                .withMobilePath("tubiRecordQuery");

        req.addParams("pageNum", ""+(pageIndex+1), "pageSize", ""+pageSize);

        return req;
    }
}
