/*
 * Stand-in for the TOGO backend: its in-memory state (accounts, parks, cars, orders, coupons,
 * wallet records, ...), seeded from stubs/server/data/seed.json (on the classpath as /seed.json).
 * Money is kept in fen; times are epoch milliseconds of the real clock.
 */
package togo.server;

import com.lormemex.apps.bean.IllegalInfo;
import com.lormemex.apps.bean.ShareOrder;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

	static class Config {
		String customTel, latestVersion, minVersion, recommendDesc, payAppId, payPartnerId;
		long requiredDeposit, relayReward;
		int reserveSeconds, cancelLimit, nearRadius, returnMargin, minBattery, refundWaitDays, smsMinutes, freeRecommand;
		String[] futures;
		Map<String, String> ctlCommand;
	}

	static class Park {
		int id, radius, level, capacity;
		String name, address, additional;
		double lat, lng;
		boolean returnAllowed;
	}

	static class Car {
		int id, seats, spaceId, battery, parkingId;
		String code, brand, series, levelName, space, image, doorSSID, oriDoorSSID, doorMac;
		long timePrice, milePrice;      // fen per minute, fen per km
		double lat, lng;
		String parkingDesc, parkedAt;   // where and when the last user left it outside a park
		long rewardTubi;                // tubi for whoever brings it back into a park
		String state = "AVAILABLE";     // AVAILABLE, RESERVED, IN_USE
		long voltage;
	}

	static class Licence {
		int id;
		String state = "NONE";          // NONE, REVIEW, APPROVED, REJECTED
		String realName, idCardNumber, licenseCode, docCode, carType, beginTime, endTime, image;
	}

	static class Card {
		String cardNo, cvv2, validthru, mobileNo, username, idCardNo, requestId;
		boolean bound;
	}

	static class Account {
		long id;
		String mobileNo, nikeName, email, photo, gender, birthYear, signature, depositChannel;
		long balance, deposit, block, tubi, invoiceAmt;
		int freeRecommand;
		Licence licence;
		Card card;                      // bound credit card
		List<String> couponCodes = new ArrayList<>();   // codes redeemed (seeded ones included)
		Map<String, Integer> cancels = new HashMap<>(); // date -> cancellations that day
		long lastOrderEnd;
		ShareOrder shareOrder;          // the last paid order, offered on the map for sharing
	}

	static class Order {
		int id, carId, startParkingId, endParkingId, couponId;
		long userId;
		String state;                   // RESERVED, IN_USE, RETURNED, PAID, CANCELLED, TIMEOUT
		long created, expiresAt, useStart, endTime;
		double reqLat, reqLng, startLat, startLng, lastLat, lastLng, endLat, endLng;
		String startParkingDesc, space, parkingDesc, locTime;
		int spaceId;
		long meters, relayReward;
		long timeFee, mileFee, total, discount, tubiPay, needPay, actualPay;
		String payChannel;
		IllegalInfo[] illegals = new IllegalInfo[0];   // violations found for this trip
	}

	static class CouponDef {
		String code, title;
		long discount, required;
		int days;
	}

	static class Coupon {
		int id, lockedBy;
		long userId, discount, required;
		String code, title, validFrom, validTo;
		int status = 1;                 // 1 usable, 2 used, 5 locked on an unpaid order (3 = expired, computed)
		long created;
	}

	static class AdDef {
		int type;
		String title, image, url;
	}

	static class Entry {                // a fund (money) or tubi record
		int id;
		long userId, amount, time;
		String no, fundType, channel, typeStr;
		boolean pending;
	}

	static class Favourite {
		int id, type;
		long userId;
		String address, description;
		double lat, lng;
	}

	static class Invoice {
		int id;
		long userId, amount, time;
		String title, content, recipient, mobileNo, address;
	}

	static class Withdrawal {
		int id;
		long userId, amount, time;
		String type, userName, bank, account, state;
	}

	static class Upload {
		String contentType;
		byte[] data;
	}

	static class SmsCode {
		String code;
		long userId, expiresAt;
	}

	static class Seed {
		Config config;
		List<Park> parks;
		List<Car> cars;
		List<CouponDef> coupons;
		List<AdDef> ads;
		List<Account> accounts;
		List<Order> orders;             // earlier trips
	}

	Config config;
	final Map<Integer, Park> parks = new LinkedHashMap<>();
	final Map<Integer, Car> cars = new LinkedHashMap<>();
	final Map<String, CouponDef> couponDefs = new LinkedHashMap<>();
	final List<AdDef> ads = new ArrayList<>();
	final Map<Long, Account> accounts = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, SmsCode> smsCodes = new HashMap<>();   // "login:phone" / "change:phone"
	final Map<String, String> lastSms = new HashMap<>();     // phone -> last code sent
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final List<Coupon> coupons = new ArrayList<>();
	final List<Entry> funds = new ArrayList<>();
	final List<Entry> tubis = new ArrayList<>();
	final List<Favourite> favourites = new ArrayList<>();
	final List<Invoice> invoices = new ArrayList<>();
	final List<Withdrawal> withdrawals = new ArrayList<>();
	final Map<String, Long> invitations = new HashMap<>();   // invited phone -> inviter
	final List<String> feedback = new ArrayList<>();
	final Map<String, Upload> images = new HashMap<>();
	private int seq = 1000;

	static Store load() {
		Seed seed;
		try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
		Store s = new Store();
		s.config = seed.config;
		for (Park p : seed.parks) s.parks.put(p.id, p);
		for (Car c : seed.cars) s.cars.put(c.id, c);
		for (CouponDef d : seed.coupons) s.couponDefs.put(d.code, d);
		s.ads.addAll(seed.ads);
		for (Account a : seed.accounts) {
			s.accounts.put(a.id, a);
			if (a.licence == null) a.licence = new Licence();
			a.licence.id = s.nextId();
			for (String code : a.couponCodes) s.coupons.add(s.newCoupon(a, s.couponDefs.get(code)));
		}
		for (Order o : seed.orders) s.orders.put(o.id, o);
		return s;
	}

	int nextId() {
		return ++seq;
	}

	Coupon newCoupon(Account a, CouponDef d) {
		Coupon c = new Coupon();
		c.id = nextId();
		c.userId = a.id;
		c.code = d.code;
		c.title = d.title;
		c.discount = d.discount;
		c.required = d.required;
		c.validFrom = LocalDate.now().toString();
		c.validTo = LocalDate.now().plusDays(d.days).toString();
		c.created = System.currentTimeMillis();
		return c;
	}

	Entry addEntry(List<Entry> list, Account a, String prefix, long amount, String fundType, String channel, String typeStr, boolean pending) {
		Entry e = new Entry();
		e.id = nextId();
		e.userId = a.id;
		e.time = System.currentTimeMillis();
		e.no = prefix + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault())) + e.id;
		e.amount = amount;
		e.fundType = fundType;
		e.channel = channel;
		e.typeStr = typeStr;
		e.pending = pending;
		list.add(e);
		return e;
	}

	Account byPhone(String mobileNo) {
		for (Account a : accounts.values()) {
			if (mobileNo.equals(a.mobileNo)) return a;
		}
		return null;
	}

	/** The unpaid or running order of a user (reserved, in use, or returned and not paid). */
	Order activeOrder(long userId) {
		for (Order o : orders.values()) {
			if (o.userId == userId && (o.state.equals("RESERVED") || o.state.equals("IN_USE") || o.state.equals("RETURNED"))) return o;
		}
		return null;
	}

	/** Reservations whose time ran out are closed and their cars freed (evaluated on each request). */
	void expireReservations() {
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if (o.state.equals("RESERVED") && now > o.expiresAt) {
				o.state = "TIMEOUT";
				o.endTime = o.expiresAt;
				cars.get(o.carId).state = "AVAILABLE";
			}
		}
	}

	int carsIn(int parkingId) {
		int n = 0;
		for (Car c : cars.values()) {
			if (c.parkingId == parkingId && !c.state.equals("IN_USE")) n++;
		}
		return n;
	}

	boolean listable(Car c) {
		return c.state.equals("AVAILABLE") && c.battery >= config.minBattery;
	}

	// ---- units ----

	static String yuan(long fen) {
		return (fen < 0 ? "-" : "") + Math.abs(fen) / 100 + "." + String.format("%02d", Math.abs(fen) % 100);
	}

	/** Money strings that the app formats itself (MoneyFormatter) are fen. */
	static String fen(long fen) {
		return String.valueOf(fen);
	}

	static String time(long millis) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	static String today() {
		return LocalDate.now().toString();
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
	}
}
