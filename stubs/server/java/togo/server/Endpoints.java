/*
 * Stand-in for the TOGO backend: the endpoints. Each public method `Object <name>(Req)` serves
 * {base}/mobile/1.0/<name>; it returns the answer's body, or throws Fail(retCode, retMsg).
 * Everything is computed from the Store and the request; nothing is canned. Payments that a
 * billing service would confirm (recharges, card charges, refunds) stay pending / unconfirmed.
 */
package togo.server;

import com.lormemex.apps.bean.Ad;
import com.lormemex.apps.bean.ConfirmPayInfo;
import com.lormemex.apps.bean.Coupon;
import com.lormemex.apps.bean.CouponLst;
import com.lormemex.apps.bean.CouponResult;
import com.lormemex.apps.bean.DriverLicenseInfo;
import com.lormemex.apps.bean.FavoriteAddress;
import com.lormemex.apps.bean.FeeInfo;
import com.lormemex.apps.bean.FundRecord;
import com.lormemex.apps.bean.FundRecordLst;
import com.lormemex.apps.bean.InitData;
import com.lormemex.apps.bean.InvoiceInfo;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.ParkLst;
import com.lormemex.apps.bean.PoiInfo;
import com.lormemex.apps.bean.RechargeInfo;
import com.lormemex.apps.bean.Record;
import com.lormemex.apps.bean.ShareOrder;
import com.lormemex.apps.bean.RecordLst;
import com.lormemex.apps.bean.TubiRecord;
import com.lormemex.apps.bean.TubiRecordLst;
import com.lormemex.apps.bean.UserBase;
import com.lormemex.apps.bean.UserImageUpload;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.bean.VehicleInfo;
import com.lormemex.apps.bean.VehicleLst;
import com.lormemex.apps.bean.WalletInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import togo.server.Store.Account;
import togo.server.Store.Car;
import togo.server.Store.Entry;
import togo.server.Store.Favourite;
import togo.server.Store.Invoice;
import togo.server.Store.Licence;
import togo.server.Store.Order;
import togo.server.Store.Park;
import togo.server.TogoServer.Req;

import static togo.server.Store.distance;
import static togo.server.Store.fen;
import static togo.server.Store.time;
import static togo.server.Store.today;
import static togo.server.Store.yuan;

/**
 * Answers each app request from the shared in-memory Store. A method looks up the caller through
 * the token (user throws 1001, userOrNull lets guests through), reads parameters with need, num
 * and dbl, which throw Fail 3001 when a parameter is missing or malformed, then changes Store
 * state and returns a bean or a map. An order moves from RESERVED (createOrder) through IN_USE
 * (openDoor) and RETURNED (finishOrder) to PAID (pay, executePayment), or from RESERVED to
 * CANCELLED; fee and bill work out its money again each time it is shown. Paged lists pass their
 * haveNext flag through q.top, and every caller of page removes it there.
 */
public class Endpoints {

	/** An answer with a retCode other than 0000. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Store s;
	private final SecureRandom random = new SecureRandom();

	Endpoints(Store s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- configuration

	public Object serverConfig(Req q) {
		return map("mobileServerURL", q.base, "paymentServerURL", q.base, "imageServerURL", q.base + "/images");
	}

	public Object init(Req q) {
		InitData d = new InitData();
		d.customTel = s.config.customTel;
		Account a = userOrNull(q);
		Order o = a == null ? null : s.activeOrder(a.id);
		if (o != null) {
			d.orderId = "" + o.id;
			d.orderStatus = o.state.equals("RETURNED") ? 1 : 0;
		}
		d.upgrade = q.appVersion != null && compareVersions(q.appVersion, s.config.latestVersion) < 0;
		d.forceUpgrade = q.appVersion != null && compareVersions(q.appVersion, s.config.minVersion) < 0;
		if (d.upgrade) {
			d.upgradeDesc = "途歌 " + s.config.latestVersion;
			d.futures = s.config.futures;
			d.url = q.base + "/download/togo-" + s.config.latestVersion + ".apk";
		}
		return d;
	}

	// ---------------------------------------------------------------- account

	public Object sendShortMessage(Req q) {
		String phone = phone(q);
		sendCode("login:" + phone, phone, 0);
		return map("mobileNo", phone);
	}

	public Object login(Req q) {
		String phone = phone(q);
		checkCode("login:" + phone, need(q, "validateCode"), 0);
		Account a = s.byPhone(phone);
		if (a == null) {
			a = new Account();
			a.id = s.nextId();
			a.mobileNo = phone;
			a.freeRecommand = s.config.freeRecommand;
			a.licence = new Licence();
			a.licence.id = s.nextId();
			s.accounts.put(a.id, a);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, a.id);
		UserBase u = userBase(new UserBase(), a);
		u.token = token;
		return u;
	}

	public Object getUserInfo(Req q) {
		Account a = user(q);
		UserInfo u = userBase(new UserInfo(), a);
		u.token = q.token;
		u.accountBalance = fen(a.balance);
		u.freeRecommand = a.freeRecommand;
		u.invoiceAmt = "" + a.invoiceAmt;
		return u;
	}

	public Object updateUserInfo(Req q) {
		Account a = user(q);
		String nick = q.get("nikeName"), email = q.get("email"), sign = q.get("signature"), gender = q.get("gender"), birth = q.get("birthYear");
		if (nick == null && email == null && sign == null && gender == null && birth == null) throw new Fail("3001", "没有要修改的资料");
		if (nick != null && nick.length() > 12) throw new Fail("1004", "昵称不能超过12个字");
		if (email != null && (email.length() > 63 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw new Fail("1004", "邮箱格式不正确");
		if (sign != null && sign.length() > 40) throw new Fail("1004", "签名不能超过40个字");
		if (gender != null && !gender.equals("MALE") && !gender.equals("FEMALE")) throw new Fail("1004", "性别不正确");
		if (birth != null && !birth.matches("(19|20)\\d\\d")) throw new Fail("1004", "出生年份不正确");
		if (nick != null) a.nikeName = nick;
		if (email != null) a.email = email;
		if (sign != null) a.signature = sign;
		if (gender != null) a.gender = gender;
		if (birth != null) a.birthYear = birth;
		UserBase u = userBase(new UserBase(), a);
		u.token = q.token;
		return u;
	}

	public Object updateUserImage(Req q) {
		Account a = user(q);
		Store.Upload photo = q.files.get("photo");
		if (photo == null || photo.data.length == 0) throw new Fail("1005", "未收到头像图片");
		a.photo = storeImage(photo, "u");
		UserImageUpload u = new UserImageUpload();
		u.userId = (int) a.id;
		u.fid = a.photo;
		return u;
	}

	public Object changeMobileNoSM(Req q) {
		Account a = user(q);
		String phone = phone(q);
		freePhone(a, phone);
		sendCode("change:" + phone, phone, a.id);
		return map("mobileNo", phone);
	}

	public Object changeMobileNo(Req q) {
		Account a = user(q);
		String phone = phone(q);
		checkCode("change:" + phone, need(q, "validateCode"), a.id);
		freePhone(a, phone);
		a.mobileNo = phone;
		return map("mobileNo", phone);
	}

	public Object feedback(Req q) {
		Account a = user(q);
		s.feedback.add(time(System.currentTimeMillis()) + " " + a.mobileNo + ": " + need(q, "content"));
		return null;
	}

	// ---------------------------------------------------------------- map: parks and cars

	public Object nearByParking(Req q) {
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		int level = q.get("level") == null ? 1 : (int) num(q, "level");
		List<PoiInfo> pois = new ArrayList<>();
		for (Park p : s.parks.values()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (p.level == level && d <= s.config.nearRadius) pois.add(poi(p, d));
		}
		pois.sort(Comparator.comparingLong(p -> p.distance));
		ParkLst l = new ParkLst();
		l.pois = pois;
		Account a = userOrNull(q);
		l.shareOrder = a == null ? null : a.shareOrder;
		return l;
	}

	public Object getVehiclesByParking(Req q) {
		Park p = s.parks.get((int) num(q, "parkingId"));
		if (p == null) throw new Fail("3002", "网点不存在");
		VehicleLst l = new VehicleLst();
		l.parkingId = p.id;
		l.latitude = p.lat;
		l.longitude = p.lng;
		l.vehicles = new ArrayList<>();
		for (Car c : s.cars.values()) {
			if (c.parkingId == p.id && s.listable(c)) l.vehicles.add(vehicle(c, -1));
		}
		return l;
	}

	public Object nearVehicles(Req q) {
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		VehicleLst l = new VehicleLst();
		l.latitude = lat;
		l.longitude = lng;
		l.vehicles = new ArrayList<>();
		for (Car c : s.cars.values()) {
			double d = distance(lat, lng, c.lat, c.lng);
			if (c.parkingId == 0 && s.listable(c) && d <= s.config.nearRadius) l.vehicles.add(vehicle(c, d));
		}
		l.vehicles.sort(Comparator.comparingDouble(v -> distance(lat, lng, v.latitude, v.longitude)));
		return l;
	}

	public Object getAdvertisement(Req q) {
		int type = q.get("type") == null ? 1 : (int) num(q, "type");
		Ad ad = null;
		for (Store.AdDef d : s.ads) {
			if (d.type == type && ad == null) {
				ad = new Ad();
				ad.title = d.title;
				ad.image = absolute(q, "/images/" + d.image);
				ad.url = absolute(q, d.url);
			}
		}
		return map("advertisement", ad);
	}

	public Object allFreeParking(Req q) {
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		track(userOrNull(q), lat, lng);
		ParkLst l = new ParkLst();
		l.pois = new ArrayList<>();
		for (Park p : s.parks.values()) {
			if (acceptsReturn(p)) l.pois.add(poi(p, distance(lat, lng, p.lat, p.lng)));
		}
		l.pois.sort(Comparator.comparingLong(p -> p.distance));
		return l;
	}

	public Object nearFreeParking(Req q) {
		ParkLst l = new ParkLst();
		l.pois = new ArrayList<>();
		if (q.get("latitude") == null || q.get("longitude") == null) return l;   // no position: nothing is near
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		track(userOrNull(q), lat, lng);
		for (Park p : s.parks.values()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (acceptsReturn(p) && d <= p.radius + s.config.returnMargin) l.pois.add(poi(p, d));
		}
		l.pois.sort(Comparator.comparingLong(p -> p.distance));
		if (!l.pois.isEmpty()) {
			PoiInfo p = l.pois.get(0);
			l.parkingDesc = p.distance <= s.parks.get((int) p.parkingId).radius ? p.parkingName + " " + p.additional
					: p.parkingName + "附近约" + Store.distanceText(p.distance);
		}
		return l;
	}

	// ---------------------------------------------------------------- orders

	public Object createOrder(Req q) {
		Account a = user(q);
		Car c = s.cars.get((int) num(q, "vehicleId"));
		Licence l = a.licence;
		if (s.activeOrder(a.id) != null) throw new Fail("5004", "您有未完成的订单");
		if (l.licenseCode == null) throw new Fail("4001", "请先完成驾照认证");
		if (l.state.equals("REJECTED")) throw new Fail("4003", "您的驾照已失效");
		if (licenceExpired(l)) throw new Fail("4002", "您的驾照已过期");
		if (a.balance < 0) throw new Fail("4004", "您的账户余额有欠款，请先充值");
		if (a.deposit < s.config.requiredDeposit) throw new Fail("4005", "请先缴纳租车押金" + yuan(s.config.requiredDeposit) + "元，方可使用车辆");
		if (a.cancels.getOrDefault(today(), 0) >= s.config.cancelLimit) throw new Fail("5003", "您今天多次取消订单，明天才能继续订车");
		if (c == null || c.battery < s.config.minBattery) throw new Fail("5002", "该车暂不可用，请选择其他车辆");
		if (!c.state.equals("AVAILABLE")) throw new Fail("5001", "该车已被他人租用");
		Order o = new Order();
		o.id = s.nextId();
		o.userId = a.id;
		o.carId = c.id;
		o.state = "RESERVED";
		o.created = System.currentTimeMillis();
		o.expiresAt = o.created + s.config.reserveSeconds * 1000L;
		o.reqLat = q.get("latitude") == null ? 0 : dbl(q, "latitude");
		o.reqLng = q.get("longitude") == null ? 0 : dbl(q, "longitude");
		o.startParkingId = c.parkingId;
		o.startParkingDesc = c.parkingDesc;
		o.space = c.space;
		o.spaceId = c.spaceId;
		o.startLat = c.lat;
		o.startLng = c.lng;
		o.relayReward = c.parkingId == 0 ? c.rewardTubi : 0;
		s.orders.put(o.id, o);
		c.state = "RESERVED";
		return orderInfo(o, a);
	}

	public Object getOrder(Req q) {
		Account a = user(q);
		return orderInfo(order(q, a), a);
	}

	public Object cancelOrder(Req q) {
		Account a = user(q);
		Order o = order(q, a);
		if (!o.state.equals("RESERVED")) throw new Fail("5006", "订单当前状态不能取消");
		o.state = "CANCELLED";
		o.endTime = System.currentTimeMillis();
		s.cars.get(o.carId).state = "AVAILABLE";
		a.cancels.merge(today(), 1, Integer::sum);
		return idBody(o, a);
	}

	public Object openDoor(Req q) {
		Account a = user(q);
		Order o = orderWithCar(q, a);
		if (o.state.equals("RESERVED")) {
			Car c = s.cars.get(o.carId);
			o.state = "IN_USE";
			o.useStart = System.currentTimeMillis();
			o.lastLat = c.lat;
			o.lastLng = c.lng;
			c.state = "IN_USE";
			TogoServer.LOG.info("openDoor: car " + c.code + " unlocked for order " + o.id);
		} else if (!o.state.equals("IN_USE")) {
			throw new Fail("5007", "订单已关闭");
		}
		return idBody(o, a);
	}

	public Object vehicleVoltage(Req q) {
		Account a = user(q);
		Order o = orderWithCar(q, a);
		s.cars.get(o.carId).voltage = num(q, "voltage");
		return idBody(o, a);
	}

	public Object getRunInfo(Req q) {
		Account a = user(q);
		Order o = orderWithCar(q, a);
		if (o.useStart == 0) throw new Fail("5007", "订单尚未开始用车");
		return fee(new FeeInfo(), o);
	}

	public Object finishOrder(Req q) {
		Account a = user(q);
		Order o = orderWithCar(q, a);
		if (o.state.equals("RETURNED")) return confirmPay(o, a);   // a repeated return gets the same bill
		if (!o.state.equals("IN_USE")) throw new Fail("5007", "订单未在用车中");
		double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
		Park inside = null, near = null;
		for (Park p : s.parks.values()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (!acceptsReturn(p)) continue;
			if (d <= p.radius && (inside == null || d < distance(lat, lng, inside.lat, inside.lng))) inside = p;
			if (d <= p.radius + s.config.returnMargin) near = p;
		}
		if (near == null) throw new Fail("5005", "您距离网点太远，请行驶至允许的还车区域");
		track(a, lat, lng);
		long now = System.currentTimeMillis();
		Car c = s.cars.get(o.carId);
		c.state = "AVAILABLE";
		c.lat = lat;
		c.lng = lng;
		if (inside != null) {
			c.parkingId = inside.id;
			c.parkingDesc = null;
			c.parkedAt = null;
			c.rewardTubi = 0;
			if (o.relayReward > 0) {
				a.tubi += o.relayReward;
				s.addEntry(s.tubis, a, "T", o.relayReward, "IN", "RELAY_ADDITION", "接力用车奖励", false);
			}
		} else {
			c.parkingId = 0;
			c.parkingDesc = q.get("parkingDesc") != null ? q.get("parkingDesc") : near.name + "附近";
			c.parkedAt = time(now);
			c.rewardTubi = s.config.relayReward;
		}
		o.endParkingId = c.parkingId;
		o.endLat = lat;
		o.endLng = lng;
		o.parkingDesc = q.get("parkingDesc");
		o.locTime = q.get("locTime");
		o.endTime = now;
		o.state = "RETURNED";
		a.lastOrderEnd = now;
		fee(new FeeInfo(), o);
		Store.Coupon best = null;
		for (Store.Coupon k : s.coupons) {
			if (usable(k, o) && (best == null || k.discount > best.discount)) best = k;
		}
		select(o, best);
		return confirmPay(o, a);
	}

	public Object rePayment(Req q) {
		Account a = user(q);
		Order o = returned(order(q, a));
		if (o.couponId != 0 && !usable(coupon(o.couponId), o)) select(o, null);
		return confirmPay(o, a);
	}

	public Object relockDoor(Req q) {
		Account a = user(q);
		Order o = orderWithCar(q, a);
		Car c = s.cars.get(o.carId);
		if (!o.state.equals("RETURNED") && !o.state.equals("PAID")) throw new Fail("5007", "订单未还车");
		if (!c.state.equals("AVAILABLE")) throw new Fail("5010", "车辆已被他人使用");
		TogoServer.LOG.info("relockDoor: lock command sent to car " + c.code + " for order " + o.id);
		return idBody(o, a);
	}

	// ---------------------------------------------------------------- payment and coupons

	public Object suitableCoupon(Req q) {
		Account a = user(q);
		Order o = returned(order(q, a));
		List<Coupon> list = new ArrayList<>();
		List<Store.Coupon> fit = new ArrayList<>();
		for (Store.Coupon k : s.coupons) {
			if (usable(k, o)) fit.add(k);
		}
		fit.sort(Comparator.comparingLong((Store.Coupon k) -> -k.discount));
		for (Store.Coupon k : fit) {
			Coupon c = coupon(k);
			c.status = 1;
			list.add(c);
		}
		CouponLst l = new CouponLst();
		l.coupons = page(list, q, "pageNum", "pageSize");
		l.haveNext = (int) q.top.remove("haveNext");
		return l;
	}

	public Object calculateOrderAmount(Req q) {
		Account a = user(q);
		Order o = returned(order(q, a));
		select(o, chosenCoupon(q, o));
		bill(o, a);
		CouponResult r = new CouponResult();
		r.orderId = "" + o.id;
		r.couponId = o.couponId == 0 ? "" : "" + o.couponId;
		r.discountValue = yuan(o.discount);
		r.discountValueCN = o.couponId == 0 ? "" : "-" + yuan(o.discount) + "元";
		r.tubiPay = fen(o.tubiPay);
		r.tubiPayCN = o.tubiPay > 0 ? "途币抵扣" + yuan(o.tubiPay) + "元" : "";
		r.needPay = fen(o.needPay);
		return r;
	}

	public Object executePayment(Req q) {
		Account a = user(q);
		Order o = returned(orderWithCar(q, a));
		select(o, chosenCoupon(q, o));
		Map<String, Object> paid = pay(a, o, q.get("payChannel") == null ? "balance" : q.get("payChannel"));
		a.shareOrder = shareOrder(q, o);
		paid.put("shareOrder", a.shareOrder);
		return paid;
	}

	public Object pay(Req q) {
		Account a = user(q);
		Order o = returned(orderWithCar(q, a));
		return pay(a, o, "balance");
	}

	public Object coupons(Req q) {
		Account a = user(q);
		List<Coupon> list = new ArrayList<>();
		for (int i = s.coupons.size() - 1; i >= 0; i--) {
			if (s.coupons.get(i).userId == a.id) list.add(coupon(s.coupons.get(i)));
		}
		CouponLst l = new CouponLst();
		l.coupons = page(list, q, "_pageNum", "_pageSize");
		l.haveNext = (int) q.top.remove("haveNext");
		return l;
	}

	public Object exchange(Req q) {
		Account a = user(q);
		String code = need(q, "couponCode").trim().toUpperCase(Locale.ROOT);
		Store.CouponDef d = s.couponDefs.get(code);
		if (d == null) throw new Fail("2001", "无效的优惠码");
		if (a.couponCodes.contains(code)) throw new Fail("2001", "该优惠码已兑换过");
		a.couponCodes.add(code);
		s.coupons.add(s.newCoupon(a, d));
		return map("amount", yuan(d.discount));
	}

	// ---------------------------------------------------------------- trip history

	public Object getOrders(Req q) {
		Account a = user(q);
		List<Record> list = new ArrayList<>();
		for (Order o : s.orders.values()) {
			if (o.userId == a.id && (o.state.equals("RETURNED") || o.state.equals("PAID"))) list.add(0, record(o));
		}
		RecordLst l = new RecordLst();
		int total = list.size();
		l.orders = page(list, q, "pageNum", "pageSize");
		l.haveNext = (int) q.top.remove("haveNext");
		q.top.put("total", total);
		return l;
	}

	public Object getOrderDetail(Req q) {
		Account a = user(q);
		Order o = order(q, a);
		return map("order", orderInfo(o, a), "illegals", o.illegals);
	}

	// ---------------------------------------------------------------- wallet

	public Object getWalletInfo(Req q) {
		Account a = user(q);
		WalletInfo w = new WalletInfo();
		int usable = 0;
		for (Store.Coupon k : s.coupons) {
			if (k.userId == a.id && coupon(k).status == 1) usable++;
		}
		w.invoiceAmt = "" + a.invoiceAmt;
		w.couponAmt = "" + usable;
		w.tubi = fen(a.tubi);
		w.blockAmount = a.block;
		w.accountBalance = fen(a.balance);
		w.rechargeDeposit = depositDue(a);
		w.depositAmount = a.deposit;
		return w;
	}

	public Object getDepositAmount(Req q) {
		return map("rechargeDeposit", depositDue(user(q)));
	}

	public Object rechargeDeposit(Req q) {
		Account a = user(q);
		String channel = channel(q);
		long due = depositDue(a);
		if (due <= 0) throw new Fail("4009", a.block > 0 ? "押金退款处理中，暂不能缴纳押金" : "不需要充值押金");
		return recharge(a, due, channel, "押金充值");
	}

	public Object rechargeRequest(Req q) {
		Account a = user(q);
		String channel = channel(q);
		long amount = num(q, "amount");
		if (amount <= 0) throw new Fail("3001", "充值金额不正确");
		return recharge(a, amount, channel, "余额充值");
	}

	public Object fundRecordQuery(Req q) {
		Account a = user(q);
		List<FundRecord> list = new ArrayList<>();
		for (int i = s.funds.size() - 1; i >= 0; i--) {
			Entry e = s.funds.get(i);
			if (e.userId != a.id) continue;
			FundRecord r = new FundRecord();
			r.fundRecordId = "" + e.id;
			r.fundRecordNo = e.no;
			r.createTime = time(e.time);
			r.amount = fen(e.amount);
			r.fundType = e.fundType;
			r.channel = e.channel;
			r.typeStr = e.typeStr + (e.pending ? (e.fundType.equals("IN") ? "（待到账）" : "（处理中）") : "");
			list.add(r);
		}
		FundRecordLst l = new FundRecordLst();
		l.fundRecoreds = page(list, q, "pageNum", "pageSize");
		l.haveNext = (int) q.top.remove("haveNext");
		return l;
	}

	public Object tubiRecordQuery(Req q) {
		Account a = user(q);
		List<TubiRecord> list = new ArrayList<>();
		for (int i = s.tubis.size() - 1; i >= 0; i--) {
			Entry e = s.tubis.get(i);
			if (e.userId != a.id) continue;
			TubiRecord r = new TubiRecord();
			r.tubiRecordId = "" + e.id;
			r.tubiRecordNo = e.no;
			r.createTime = time(e.time);
			r.amount = fen(e.amount);
			r.fundType = e.fundType;
			r.channel = e.channel;
			r.typeStr = e.typeStr;
			list.add(r);
		}
		TubiRecordLst l = new TubiRecordLst();
		l.tubiRecoreds = page(list, q, "pageNum", "pageSize");
		l.haveNext = (int) q.top.remove("haveNext");
		return l;
	}

	public Object withdrawApplyCheck(Req q) {
		Account a = user(q);
		boolean canRefund = refundCheck(a);
		return map("canRefund", canRefund, "driverLicenseName", a.licence.realName);
	}

	public Object withdrawApplyDepositDirectly(Req q) {
		Account a = user(q);
		if (!refundCheck(a)) throw new Fail("4017", "押金不能原路退还，请填写收款账户");
		withdraw(a, a.deposit, "DEPOSIT", null, a.depositChannel, null);
		return map();
	}

	public Object withdrawApply(Req q) {
		Account a = user(q);
		long amount = num(q, "amount");
		String name = need(q, "applyUserName"), bank = need(q, "applyBank"), account = need(q, "applyAccount");
		String type = q.get("applyType") == null ? "DEPOSIT" : q.get("applyType");
		if (amount <= 0) throw new Fail("3001", "金额不正确");
		if (type.equals("DEPOSIT")) {
			refundCheck(a);
			if (amount > a.deposit) throw new Fail("3005", "退款金额不能超过押金");
		} else if (type.equals("BALANCE")) {
			if (amount > a.balance) throw new Fail("4006", "余额不足");
		} else {
			throw new Fail("3001", "申请类型不正确");
		}
		withdraw(a, amount, type, name, bank, account);
		return null;
	}

	public Object changeBindCard(Req q) {
		Account a = user(q);
		String requestId = q.get("requestId");
		if (requestId != null && (a.card == null || !requestId.equals(a.card.requestId))) throw new Fail("3006", "绑卡请求不存在");
		String cardNo = need(q, "cardNo").replace(" ", ""), cvv = need(q, "cvv2"), thru = need(q, "validthru");
		if (!cardNo.matches("\\d{13,19}")) throw new Fail("3001", "卡号不正确");
		if (!cvv.matches("\\d{3}")) throw new Fail("3001", "CVV2不正确");
		if (!thru.matches("(0[1-9]|1[0-2])\\d\\d")
				|| YearMonth.of(2000 + Integer.parseInt(thru.substring(2)), Integer.parseInt(thru.substring(0, 2))).isBefore(YearMonth.now())) {
			throw new Fail("3001", "有效期不正确");
		}
		Store.Card c = new Store.Card();
		c.cardNo = cardNo.substring(cardNo.length() - 4);
		c.cvv2 = cvv;
		c.validthru = thru;
		c.mobileNo = phone(q);
		c.username = need(q, "username");
		c.idCardNo = idCard(need(q, "idCardNo"));
		c.requestId = "R" + s.nextId();
		c.bound = true;
		a.card = c;
		return map("requestId", c.requestId);
	}

	// ---------------------------------------------------------------- driver licence

	public Object getDriverLicense(Req q) {
		Licence l = user(q).licence;
		DriverLicenseInfo i = new DriverLicenseInfo();
		i.licenseId = "" + l.id;
		i.status = l.state.equals("REVIEW") ? 2 : l.state.equals("APPROVED") ? 1 : l.state.equals("REJECTED") ? 3 : 0;
		if (l.licenseCode != null) {
			i.realName = l.realName;
			i.licenseCode = l.licenseCode;
			i.docCode = l.docCode;
			i.carType = l.carType;
			i.licenseBeginTime = l.beginTime;
			i.licenseEndTime = l.endTime;
			i.expired = licenceExpired(l) ? 4 : l.endTime.compareTo(LocalDate.now().plusDays(30).toString()) < 0 ? 2 : 0;
		}
		return i;
	}

	public Object updateDriverLicense(Req q) {
		Licence l = user(q).licence;
		if (q.get("licenseId") != null && num(q, "licenseId") != l.id) throw new Fail("3001", "驾照编号不正确");
		Store.Upload image = q.files.get("licenseImage");
		if (image == null || image.data.length == 0) throw new Fail("1005", "未收到驾照图片");
		l.image = storeImage(image, "l");
		l.state = "REVIEW";
		return map("licenseId", l.id, "image", l.image);
	}

	public Object checkDriverLicense(Req q) {
		Licence l = user(q).licence;
		String name = need(q, "name"), idCard = idCard(need(q, "idCardNumber")), number = need(q, "drivingLicenseNumber");
		String carType = need(q, "carType").toUpperCase(Locale.ROOT);
		LocalDate begin;
		try {
			begin = LocalDate.parse(need(q, "obtainLicenseTime").substring(0, 10));
		} catch (RuntimeException e) {
			throw new Fail("3001", "初次领证日期不正确");
		}
		if (!number.matches("[0-9A-Za-z]{12,18}")) throw new Fail("3001", "驾驶证号不正确");
		if (!carType.matches("A1|A2|A3|B1|B2|C1|C2")) throw new Fail("4003", "准驾车型不能驾驶小型汽车");
		if (begin.isAfter(LocalDate.now())) throw new Fail("3001", "初次领证日期不正确");
		l.realName = name;
		l.idCardNumber = idCard;
		l.licenseCode = number;
		l.docCode = number;
		l.carType = carType;
		l.beginTime = begin.toString();
		l.endTime = begin.plusYears(6).toString();   // the first period of validity of a Chinese licence
		l.state = "APPROVED";
		return null;
	}

	public Object beforeCheckDri(Req q) {
		user(q);
		return null;
	}

	// ---------------------------------------------------------------- favourite addresses

	public Object myFavoriteAddress(Req q) {
		Account a = user(q);
		FavoriteAddress home = null, company = null;
		List<FavoriteAddress> self = new ArrayList<>();
		for (Favourite f : s.favourites) {
			if (f.userId != a.id) continue;
			FavoriteAddress b = new FavoriteAddress();
			b.favoriteId = f.id;
			b.address = f.address;
			b.description = f.description == null ? "" : f.description;
			b.latitude = f.lat;
			b.longitude = f.lng;
			if (f.type == 1) home = b;
			else if (f.type == 2) company = b;
			else self.add(b);
		}
		return map("home", home, "company", company, "selfDef", self);
	}

	public Object addMyFavoriteAddress(Req q) {
		Account a = user(q);
		int type = (int) num(q, "addressType");
		if (type < 1 || type > 3) throw new Fail("3001", "地址类型不正确");
		if (type != 3) s.favourites.removeIf(f -> f.userId == a.id && f.type == type);
		Favourite f = new Favourite();
		f.id = s.nextId();
		f.userId = a.id;
		f.type = type;
		setAddress(f, q);
		s.favourites.add(f);
		return map("favoriteId", f.id);
	}

	public Object updateMyFavoriteAddress(Req q) {
		Favourite f = favourite(q, user(q));
		setAddress(f, q);
		return map("favoriteId", f.id);
	}

	public Object delMyFavoriteAddress(Req q) {
		Favourite f = favourite(q, user(q));
		s.favourites.remove(f);
		return map("favoriteId", f.id);
	}

	// ---------------------------------------------------------------- invoices

	public Object getInvoices(Req q) {
		Account a = user(q);
		List<InvoiceInfo> list = new ArrayList<>();
		for (int i = s.invoices.size() - 1; i >= 0; i--) {
			Invoice v = s.invoices.get(i);
			if (v.userId != a.id) continue;
			InvoiceInfo b = new InvoiceInfo();
			b.applyAmt = v.amount;
			b.applyTime = time(v.time);
			b.title = v.title;
			b.content = v.content;
			b.recipient = v.recipient;
			b.mobileNo = v.mobileNo;
			b.address = v.address;
			list.add(b);
		}
		List<InvoiceInfo> items = page(list, q, "_pageNum", "_pageSize");
		return map("haveNext", q.top.remove("haveNext"), "invoices", items.toArray(new InvoiceInfo[0]));
	}

	public Object invoiceApply(Req q) {
		Account a = user(q);
		long amount = num(q, "applyAmt");
		if (amount <= 0 || amount > a.invoiceAmt) throw new Fail("3004", "开票金额超出可开票金额" + yuan(a.invoiceAmt) + "元");
		Invoice v = new Invoice();
		v.id = s.nextId();
		v.userId = a.id;
		v.amount = amount;
		v.time = System.currentTimeMillis();
		v.title = need(q, "title");
		v.content = q.get("content") == null ? "租车费" : q.get("content");
		v.recipient = need(q, "recipient");
		v.mobileNo = need(q, "mobileNo");
		v.address = need(q, "address");
		a.invoiceAmt -= amount;
		s.invoices.add(v);
		return map("applyId", "" + v.id, "applyAmt", "" + amount);
	}

	// ---------------------------------------------------------------- recommendations

	public Object getRecommendDesc(Req q) {
		return map("recommendDesc", String.format(s.config.recommendDesc, user(q).freeRecommand));
	}

	public Object recommandUser(Req q) {
		Account a = user(q);
		String phone = phone(q);
		if (s.byPhone(phone) != null) throw new Fail("2001", "该用户已注册");
		if (s.invitations.containsKey(phone)) throw new Fail("2002", "该用户已被推荐过");
		if (a.freeRecommand <= 0) throw new Fail("2003", "您的推荐次数已用完");
		s.invitations.put(phone, a.id);
		a.freeRecommand--;
		return map("freeRecommand", a.freeRecommand);
	}

	// ================================================================ helpers

	private Account userOrNull(Req q) {
		Long id = q.token == null ? null : s.tokens.get(q.token);
		return id == null ? null : s.accounts.get(id);
	}

	private Account user(Req q) {
		Account a = userOrNull(q);
		if (a == null) throw new Fail("1001", q.token == null ? "请先登录" : "登录已失效，请重新登录");
		return a;
	}

	private static String need(Req q, String name) {
		String v = q.get(name);
		if (v == null) throw new Fail("3001", "缺少参数 " + name);
		return v;
	}

	private static long num(Req q, String name) {
		try {
			return Long.parseLong(need(q, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("3001", "参数格式不正确 " + name);
		}
	}

	private static double dbl(Req q, String name) {
		try {
			return Double.parseDouble(need(q, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("3001", "参数格式不正确 " + name);
		}
	}

	private static String phone(Req q) {
		String phone = need(q, "mobileNo").trim();
		if (!phone.matches("1\\d{10}")) throw new Fail("1003", "手机号码格式不正确");
		return phone;
	}

	private static String idCard(String v) {
		if (!v.matches("\\d{17}[\\dXx]")) throw new Fail("3001", "身份证号不正确");
		return v.toUpperCase(Locale.ROOT);
	}

	private static String channel(Req q) {
		String channel = need(q, "channel");
		if (!channel.equals("ALI_PAY") && !channel.equals("WECHAT_PAY")) throw new Fail("3001", "不支持的支付渠道");
		return channel;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String absolute(Req q, String path) {
		return path == null || path.startsWith("http") ? path : q.base + path;
	}

	/** One page of a list (1-based page number); haveNext goes to q.top for the caller to take. */
	private static <T> List<T> page(List<T> all, Req q, String numKey, String sizeKey) {
		int num = q.get(numKey) == null ? 1 : Math.max(1, (int) num(q, numKey));
		int size = q.get(sizeKey) == null ? 10 : Math.max(1, (int) num(q, sizeKey));
		int from = Math.min(all.size(), (num - 1) * size), to = Math.min(all.size(), from + size);
		q.top.put("haveNext", to < all.size() ? 1 : 0);
		return new ArrayList<>(all.subList(from, to));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? x[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(x[i].replaceAll("\\D", "")) : 0;
			int r = i < y.length ? y[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
			if (p != r) return Integer.compare(p, r);
		}
		return 0;
	}

	/**
	 * The code is only logged and kept in lastSms, and nothing goes out to the phone. An SMS login
	 * service, by contrast, delivers the code by text message so the user can type it into login
	 * or changeMobileNo.
	 */
	private void sendCode(String key, String phone, long userId) {
		Store.SmsCode c = new Store.SmsCode();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.userId = userId;
		c.expiresAt = System.currentTimeMillis() + s.config.smsMinutes * 60000L;
		s.smsCodes.put(key, c);
		s.lastSms.put(phone, c.code);
		TogoServer.LOG.info("SMS to " + phone + ": " + c.code);
	}

	private void checkCode(String key, String code, long userId) {
		Store.SmsCode c = s.smsCodes.get(key);
		if (c == null || c.userId != userId || System.currentTimeMillis() > c.expiresAt) throw new Fail("1002", "验证码已失效，请重新获取");
		if (!c.code.equals(code.trim())) throw new Fail("1002", "验证码错误");
		s.smsCodes.remove(key);
	}

	private void freePhone(Account a, String phone) {
		Account other = s.byPhone(phone);
		if (other != null) throw new Fail("1006", other == a ? "新手机号与当前手机号相同" : "该手机号已被注册");
	}

	private static <T extends UserBase> T userBase(T u, Account a) {
		u.userId = a.id;
		u.mobileNo = a.mobileNo;
		u.nikeName = a.nikeName;
		u.email = a.email;
		u.photo = a.photo;
		u.gender = a.gender == null ? null : UserBase.Gender.valueOf(a.gender);
		u.birthYear = a.birthYear;
		u.signature = a.signature;
		return u;
	}

	private String storeImage(Store.Upload u, String prefix) {
		String fid = prefix + s.nextId() + (u.contentType.contains("png") ? ".png" : ".jpg");
		s.images.put(fid, u);
		return fid;
	}

	private boolean acceptsReturn(Park p) {
		return p.returnAllowed && s.carsIn(p.id) < p.capacity;
	}

	private PoiInfo poi(Park p, double metres) {
		PoiInfo i = new PoiInfo();
		i.parkingId = p.id;
		i.latitude = p.lat;
		i.longitude = p.lng;
		i.parkingName = p.name;
		i.parkingAddress = p.address;
		i.additional = p.additional;
		i.distance = Math.round(metres);
		for (Car c : s.cars.values()) {
			if (c.parkingId == p.id && s.listable(c)) i.vehicleCount++;
		}
		return i;
	}

	/** Beijing's plate-number restriction by weekday (last digits 1/6, 2/7, 3/8, 4/9, 5/0 Monday to Friday). */
	private static String limitDigits() {
		DayOfWeek d = LocalDate.now().getDayOfWeek();
		return d.getValue() > 5 ? "" : "" + d.getValue() + (d.getValue() + 5) % 10;
	}

	private static String limitLine() {
		String digits = limitDigits();
		return digits.isEmpty() ? "今日不限行" : "今日限行尾号" + digits.charAt(0) + "和" + digits.charAt(1);
	}

	private static String isTodayLimit(Car c) {
		return limitDigits().indexOf(c.code.charAt(c.code.length() - 1)) >= 0 ? "0" : "1";
	}

	private static String priceDesc(Car c) {
		return yuan(c.timePrice) + "元/分钟+" + yuan(c.milePrice) + "元/公里";
	}

	private VehicleInfo vehicle(Car c, double metres) {
		Park p = s.parks.get(c.parkingId);
		VehicleInfo v = new VehicleInfo();
		v.vehicleId = c.id;
		v.vehicleCode = c.code;
		v.seats = c.seats;
		v.brandName = c.brand;
		v.seriesName = c.series;
		v.image = c.image;
		v.spaceName = c.space;
		v.timePrice = yuan(c.timePrice);
		v.milePrice = yuan(c.milePrice);
		v.priceDesc = priceDesc(c);
		v.limitLine = limitLine();
		v.isTodayLimit = isTodayLimit(c);
		v.latitude = c.lat;
		v.longitude = c.lng;
		v.parkingName = p == null ? "网点外" : p.name;
		v.parkingDesc = p == null ? c.parkingDesc : p.additional;
		if (p == null) {
			v.newParkingDesc = c.parkingDesc;
			v.parkTime = c.parkedAt;
			v.rewardTubi = c.rewardTubi > 0 ? yuan(c.rewardTubi) : null;
		}
		if (metres >= 0) v.parkingDistance = Store.distanceText(metres);
		return v;
	}

	private Order order(Req q, Account a) {
		Order o = s.orders.get((int) num(q, "orderId"));
		if (o == null || o.userId != a.id) throw new Fail("2001", "订单不存在");
		return o;
	}

	private Order orderWithCar(Req q, Account a) {
		Order o = order(q, a);
		if (num(q, "vehicleId") != o.carId) throw new Fail("3001", "车辆与订单不符");
		return o;
	}

	private static Order returned(Order o) {
		if (!o.state.equals("RETURNED")) throw new Fail("5009", o.state.equals("PAID") ? "订单已支付" : "订单尚未还车");
		return o;
	}

	/** Adds the way from the last known position to the running order of a user (the phone rides in the car). */
	private void track(Account a, double lat, double lng) {
		Order o = a == null ? null : s.activeOrder(a.id);
		if (o == null || !o.state.equals("IN_USE")) return;
		o.meters += Math.round(distance(o.lastLat, o.lastLng, lat, lng));
		o.lastLat = lat;
		o.lastLng = lng;
	}

	/** Time and mileage fee so far (frozen once returned), written into the order and the bean. */
	private <T extends FeeInfo> T fee(T f, Order o) {
		Car c = s.cars.get(o.carId);
		long end = o.endTime > 0 ? o.endTime : System.currentTimeMillis();
		long minutes = o.useStart == 0 ? 0 : Math.max(1, (end - o.useStart + 59999) / 60000);
		o.timeFee = minutes * c.timePrice;
		o.mileFee = o.meters * c.milePrice / 1000;
		o.total = o.timeFee + o.mileFee;
		f.orderId = o.id;
		f.vehicleId = c.id;
		f.brandName = c.brand;
		f.seriesName = c.series;
		f.vehicleCode = c.code;
		f.seats = c.seats;
		f.limitLine = limitLine();
		f.isTodayLimit = isTodayLimit(c);
		f.costTime = minutes + "分钟";
		f.costMiles = String.format("%.1f公里", o.meters / 1000.0);
		f.speed = String.format("%.1f公里/小时", minutes == 0 ? 0.0 : o.meters / 1000.0 * 60 / minutes);
		f.timeMoney = yuan(o.timeFee);
		f.mileMomey = yuan(o.mileFee);
		f.totalMoney = yuan(o.total);
		return f;
	}

	private Store.Coupon coupon(int id) {
		for (Store.Coupon k : s.coupons) {
			if (k.id == id) return k;
		}
		return null;
	}

	private static boolean couponExpired(Store.Coupon k) {
		return k.validTo.compareTo(today()) < 0;
	}

	private static boolean usable(Store.Coupon k, Order o) {
		return k != null && k.userId == o.userId && (k.status == 1 || k.status == 5 && k.lockedBy == o.id)
				&& !couponExpired(k) && k.required <= o.total;
	}

	private Store.Coupon chosenCoupon(Req q, Order o) {
		if (q.get("couponId") == null) return null;
		Store.Coupon k = coupon((int) num(q, "couponId"));
		if (!usable(k, o)) throw new Fail("4008", "该优惠券不能用于此订单");
		return k;
	}

	/** Puts a coupon on an unpaid order (locked there), releasing the one it had. */
	private void select(Order o, Store.Coupon k) {
		Store.Coupon old = o.couponId == 0 ? null : coupon(o.couponId);
		if (old != null && old.status == 5) {
			old.status = 1;
			old.lockedBy = 0;
		}
		o.couponId = k == null ? 0 : k.id;
		if (k != null) {
			k.status = 5;
			k.lockedBy = o.id;
		}
	}

	/** needPay = total - coupon - tubi (the user's tubi count as money, spent automatically). */
	private void bill(Order o, Account a) {
		Store.Coupon k = o.couponId == 0 ? null : coupon(o.couponId);
		o.discount = k == null ? 0 : Math.min(k.discount, o.total);
		o.tubiPay = Math.max(0, Math.min(a.tubi, o.total - o.discount));
		o.needPay = o.total - o.discount - o.tubiPay;
	}

	private ConfirmPayInfo confirmPay(Order o, Account a) {
		ConfirmPayInfo i = fee(new ConfirmPayInfo(), o);
		bill(o, a);
		Car c = s.cars.get(o.carId);
		i.vehicleImage = c.image;
		i.totalFee = o.total;
		i.couponId = o.couponId == 0 ? "" : "" + o.couponId;
		i.discountValue = yuan(o.discount);
		i.discountValueCN = o.couponId == 0 ? "" : "-" + yuan(o.discount) + "元";
		i.tubiPayCN = o.tubiPay > 0 ? "途币抵扣" + yuan(o.tubiPay) + "元" : "";
		i.needPay = fen(o.needPay);
		i.availableBalance = fen(a.balance);
		i.accountBlancePay = a.balance >= 0;
		i.creditCardPay = a.card != null && a.card.bound;
		i.cardVersion = i.creditCardPay ? "v6" : null;
		return i;
	}

	private Map<String, Object> pay(Account a, Order o, String channel) {
		bill(o, a);
		if (o.needPay > 0) {
			if (channel.equals("credit")) {
				throw new Fail("4007", a.card == null ? "未绑定信用卡，请使用余额支付" : "信用卡扣款未获银行确认，请使用余额支付");
			}
			if (!channel.equals("balance")) throw new Fail("3001", "不支持的支付方式");
			if (a.balance < o.needPay) throw new Fail("4006", "余额不足，请充值");
			a.balance -= o.needPay;
			s.addEntry(s.funds, a, "F", o.needPay, "OUT", "BALANCE", "消费-共享车", false);
		}
		if (o.couponId != 0) coupon(o.couponId).status = 2;
		if (o.tubiPay > 0) {
			a.tubi -= o.tubiPay;
			s.addEntry(s.tubis, a, "T", o.tubiPay, "OUT", "ORDER_PAY", "订单支付", false);
		}
		o.actualPay = o.needPay;
		o.payChannel = "BALANCE";
		o.state = "PAID";
		a.invoiceAmt += o.needPay;
		return idBody(o, a);
	}

	/** What the app shares to WeChat after paying: the trip, and a page about it (the app's own logo as picture). */
	private ShareOrder shareOrder(Req q, Order o) {
		Car c = s.cars.get(o.carId);
		ShareOrder so = new ShareOrder();
		so.vehicleid = "" + c.id;
		so.vehicleCode = c.code;
		so.brandName = c.brand;
		so.seriesName = c.series;
		so.seats = "" + c.seats;
		so.shareTitle = "我在途歌共享汽车完成了一次绿色出行";
		so.shareDesc = "驾驶" + c.brand + " " + c.series + "行驶" + String.format("%.1f公里", o.meters / 1000.0) + "，共" + yuan(o.total) + "元";
		so.shareUrl = q.base + "/h5/share?orderId=" + o.id;
		return so;
	}

	private Map<String, Object> idBody(Order o, Account a) {
		return map("orderId", o.id, "vehicleId", o.carId, "accountBalance", fen(a.balance), "freeInvite", a.freeRecommand);
	}

	private Coupon coupon(Store.Coupon k) {
		Coupon c = new Coupon();
		c.couponId = "" + k.id;
		c.title = k.title;
		c.validity = k.validFrom + "至" + k.validTo;
		c.status = k.status == 1 && couponExpired(k) ? 3 : k.status;
		c.discountValue = yuan(k.discount) + "元";
		c.requiredValue = k.required > 0 ? "满" + yuan(k.required) + "元可用" : "";
		return c;
	}

	private OrderInfo orderInfo(Order o, Account a) {
		Car c = s.cars.get(o.carId);
		Park p = s.parks.get(o.startParkingId);
		OrderInfo i = new OrderInfo();
		i.orderId = "" + o.id;
		i.vehicleId = c.id;
		i.vehicleCode = c.code;
		i.brandName = c.brand;
		i.seriesName = c.series;
		i.seats = c.seats;
		i.levelName = c.levelName;
		i.vehicleImage = c.image;
		i.limitLine = limitLine();
		i.priceDesc = priceDesc(c);
		i.doorSSID = c.doorSSID;
		i.oriDoorSSID = c.oriDoorSSID;
		i.doorMac = c.doorMac;
		i.ctlCommand = i.new CtlCommand();
		i.ctlCommand.openDoor = s.config.ctlCommand.get("openDoor");
		i.ctlCommand.openTrunk = s.config.ctlCommand.get("openTrunk");
		i.ctlCommand.lockDoor = s.config.ctlCommand.get("lockDoor");
		i.ctlCommand.alarm = s.config.ctlCommand.get("alarm");
		i.parkingId = o.startParkingId;
		i.parkingName = p == null ? "网点外" : p.name;
		i.parkingDesc = p == null ? o.startParkingDesc : p.address;
		i.additional = p == null ? null : p.additional;
		i.spaceName = o.space;
		i.spaceId = o.spaceId;
		i.latitude = o.startLat;
		i.longitude = o.startLng;
		i.startTime = time(o.created);
		i.cancelOrderAccount = s.config.cancelLimit;
		i.haveDriverLicense = a.licence.licenseCode != null && a.licence.state.equals("APPROVED");
		i.isBindCard = a.card != null && a.card.bound;
		switch (o.state) {
			case "RESERVED": i.status = "1"; i.orderStatus = "0"; break;
			case "IN_USE": i.status = "2"; i.orderStatus = "0"; break;
			case "RETURNED": i.status = "3"; i.orderStatus = "2"; break;
			case "PAID": i.status = "4"; i.orderStatus = "2"; break;
			case "CANCELLED": i.status = "0"; i.orderStatus = "1"; break;
			default: i.status = "0"; i.orderStatus = "3"; i.statusDesc = "订单已超时关闭"; break;
		}
		i.limitTime = o.state.equals("RESERVED") ? (int) Math.max(0, (o.expiresAt - System.currentTimeMillis()) / 1000) : 0;
		FeeInfo f = fee(new FeeInfo(), o);
		i.costTime = f.costTime;
		i.costMiles = f.costMiles;
		i.timeMoney = f.timeMoney;
		i.milesMoney = f.mileMomey;
		i.totalMoney = f.totalMoney;
		if (o.state.equals("RETURNED")) bill(o, a);
		Store.Coupon k = o.couponId == 0 ? null : coupon(o.couponId);
		i.coupon = k == null ? null : k.title + " -" + yuan(o.discount) + "元";
		i.tubiPayCN = o.tubiPay > 0 ? "途币抵扣" + yuan(o.tubiPay) + "元" : null;
		i.shouldPay = yuan(o.total - o.discount);
		i.needPay = o.state.equals("RETURNED") || o.state.equals("PAID") ? yuan(o.needPay) : null;
		i.actualPay = yuan(o.actualPay);
		i.payChannel = o.payChannel;
		i.payChannelCN = o.payChannel == null ? null : o.actualPay > 0 ? "余额支付" : "优惠抵扣";
		return i;
	}

	private Record record(Order o) {
		Car c = s.cars.get(o.carId);
		FeeInfo f = fee(new FeeInfo(), o);
		Record r = new Record();
		r.orderId = "" + o.id;
		r.vehicleCode = c.code;
		r.brandName = c.brand;
		r.seriesName = c.series;
		r.levelName = c.levelName;
		r.vehicleImage = c.image;
		r.startTime = time(o.created);
		r.costTime = f.costTime;
		r.costMiles = f.costMiles;
		return r;
	}

	private static boolean licenceExpired(Licence l) {
		return l.endTime != null && l.endTime.compareTo(today()) < 0;
	}

	private long depositDue(Account a) {
		return a.block > 0 ? 0 : Math.max(0, s.config.requiredDeposit - a.deposit);
	}

	/** Licence, pending refund, deposit, recent use, card: true if the deposit can go back to its channel. */
	private boolean refundCheck(Account a) {
		Licence l = a.licence;
		if (l.licenseCode == null) throw new Fail(l.state.equals("REVIEW") ? "4011" : "4010", "请先完成驾照认证 方可申请退还租车押金");
		if (l.state.equals("REJECTED") || licenceExpired(l)) throw new Fail("4012", "驾照已失效，请重新认证");
		if (a.block > 0) throw new Fail("4016", "押金退款正在处理中");
		if (a.deposit <= 0) throw new Fail("4015", "您没有可退还的押金");
		long wait = s.config.refundWaitDays * 86400000L;
		if (s.activeOrder(a.id) != null || System.currentTimeMillis() - a.lastOrderEnd < wait) {
			throw new Fail("4014", "最近" + s.config.refundWaitDays + "天内有用车记录，需等待违章查询完成后方可申请退还押金");
		}
		boolean canRefund = "ALI_PAY".equals(a.depositChannel) || "WECHAT_PAY".equals(a.depositChannel);
		if (!canRefund && (a.card == null || !a.card.bound)) throw new Fail("4013", "请先绑定信用卡");
		return canRefund;
	}

	/** A refund or withdrawal: the money leaves the account at once and stays pending until paid out. */
	private void withdraw(Account a, long amount, String type, String name, String bank, String account) {
		Store.Withdrawal w = new Store.Withdrawal();
		w.id = s.nextId();
		w.userId = a.id;
		w.amount = amount;
		w.time = System.currentTimeMillis();
		w.type = type;
		w.userName = name;
		w.bank = bank;
		w.account = account;
		w.state = "PENDING";
		s.withdrawals.add(w);
		if (type.equals("DEPOSIT")) {
			a.deposit -= amount;
			a.block += amount;
			s.addEntry(s.funds, a, "F", amount, "OUT", "DEPOSIT", "押金退还", true);
		} else {
			a.balance -= amount;
			s.addEntry(s.funds, a, "F", amount, "OUT", "BALANCE", "余额提现", true);
		}
	}

	/** Starts a payment with Alipay/WeChat: a pending record; only the provider could confirm it. */
	private RechargeInfo recharge(Account a, long amount, String channel, String subject) {
		Entry e = s.addEntry(s.funds, a, "F", amount, "IN", channel, subject, true);
		RechargeInfo r = new RechargeInfo();
		r.fundRecordId = "" + e.id;
		r.appId = s.config.payAppId;
		r.partnerId = s.config.payPartnerId;
		// The prepay id is made here from the fund entry number. WeChat Pay issues a real prepay
		// id from its unified order call, and the app's pay request works only with such an id.
		r.prepayId = "wx" + e.no;
		r.exPackage = "Sign=WXPay";
		r.nonceStr = new BigInteger(64, random).toString(16);
		r.timestamp = "" + System.currentTimeMillis() / 1000;
		// Signed here with an MD5 of these fields alone. WeChat Pay's app signature hashes the
		// sorted fields followed by the merchant's API key, and this signature leaves that key
		// out.
		r.sign = md5("appid=" + r.appId + "&noncestr=" + r.nonceStr + "&package=" + r.exPackage + "&partnerid=" + r.partnerId
				+ "&prepayid=" + r.prepayId + "&timestamp=" + r.timestamp).toUpperCase(Locale.ROOT);
		// The Alipay order string is signed here with an MD5 of order number and amount. Alipay's
		// mobile payment expects the merchant's RSA signature together with a sign_type field, and
		// this string carries neither.
		r.payInfo = "partner=\"" + r.partnerId + "\"&out_trade_no=\"" + e.no + "\"&subject=\"" + subject
				+ "\"&total_fee=\"" + yuan(amount) + "\"&sign=\"" + md5(e.no + amount) + "\"";
		return r;
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Favourite favourite(Req q, Account a) {
		long id = num(q, "favoriteId");
		for (Favourite f : s.favourites) {
			if (f.id == id && f.userId == a.id) return f;
		}
		throw new Fail("3003", "地址不存在");
	}

	private static void setAddress(Favourite f, Req q) {
		f.address = need(q, "address");
		f.description = q.get("description");
		f.lat = q.get("latitude") == null ? 0 : dbl(q, "latitude");
		f.lng = q.get("longitude") == null ? 0 : dbl(q, "longitude");
	}
}
