// Replacement server: a small in-memory stand-in for the real finance-mgmt web service (tests and manual runs).
package financeserver;

import com.dravevo.android.financemanager.ws.model.AccountType;
import com.dravevo.android.financemanager.ws.model.AccountV2;
import com.dravevo.android.financemanager.ws.model.CompanyV2;
import com.dravevo.android.financemanager.ws.model.CreditTransactionV2;
import com.dravevo.android.financemanager.ws.model.CustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.CustomerV2;
import com.dravevo.android.financemanager.ws.model.RoleType;
import com.dravevo.android.financemanager.ws.model.SyncAccountV2;
import com.dravevo.android.financemanager.ws.model.SyncCompanyV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerGroupV2;
import com.dravevo.android.financemanager.ws.model.SyncCustomerV2;
import com.dravevo.android.financemanager.ws.model.SyncDataV2;
import com.dravevo.android.financemanager.ws.model.SyncStatusV2;
import com.dravevo.android.financemanager.ws.model.SyncUsersV2;
import com.dravevo.android.financemanager.ws.model.TransactionType;
import com.dravevo.android.financemanager.ws.model.TransactionV2;
import com.dravevo.android.financemanager.ws.model.UserAuthV2;
import com.dravevo.android.financemanager.ws.model.UserTransactionSummaryV2;
import com.dravevo.android.financemanager.ws.model.UserV2;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's REST calls under /finance-mgmt/v2 from memory, seeded from a JSON file.
 * Tenure is counted in days. Every request runs under one lock, so the sync clock is simple.
 */
public class FinanceServer implements HttpHandler {

	private static final String BASE = "/finance-mgmt/v2";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int OWNER_PERMISSIONS = 8191;
	private static final int AGENT_PERMISSIONS = 178;
	private static final int GROUP = 0, USER = 1, ACCOUNT = 2;

	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Tenant> tenants = new LinkedHashMap<String, Tenant>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private HttpServer http;
	private long nextId = 1;
	private long clock;

	static class Tenant {
		String id;
		CompanyV2 company;
		Map<Long, SyncCustomerGroupV2> groups = new LinkedHashMap<Long, SyncCustomerGroupV2>();
		Map<Long, User> users = new LinkedHashMap<Long, User>();
		Map<Long, Customer> customers = new LinkedHashMap<Long, Customer>();
		Map<Long, SyncAccountV2> accounts = new LinkedHashMap<Long, SyncAccountV2>();
		List<Tx> transactions = new ArrayList<Tx>();
		List<long[]> deleted = new ArrayList<long[]>(); // {kind, id, time}
		long userNo, customerNo, accountNo, transactionNo;
	}

	static class User {
		Tenant tenant;
		SyncUsersV2 user;
		String password;
		int permissions;
		List<Long> groupIds = new ArrayList<Long>();
	}

	static class Customer {
		CustomerV2 data;
		SyncCustomerV2 sync;
	}

	static class Tx {
		TransactionV2 data;
		long userId;
	}

	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static FinanceServer start(int port, File seed) throws IOException {
		FinanceServer server = new FinanceServer();
		server.seed(seed);
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.http.createContext(BASE, server);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
		System.out.println(start(port, seed).url());
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath().substring(BASE.length());
			String[] p = path.replaceAll("^/+|/+$", "").split("/");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			Object result;
			synchronized (this) {
				result = route(ex.getRequestMethod(), p, q, body);
			}
			out = mapper.writeValueAsBytes(result);
		} catch (Fail f) {
			status = f.status;
			type = "text/plain;charset=UTF-8";
			out = f.getMessage().getBytes("UTF-8");
		} catch (Exception e) {
			status = 400;
			type = "text/plain;charset=UTF-8";
			out = ("Bad request: " + e.getMessage()).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static long num(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
	}

	private static boolean is(String method, String[] p, String expectedMethod, String... path) {
		if (!method.equals(expectedMethod) || p.length != path.length) {
			return false;
		}
		for (int i = 0; i < path.length; i++) {
			if (!path[i].equals("*") && !path[i].equals(p[i])) {
				return false;
			}
		}
		return true;
	}

	private Object route(String m, String[] p, Map<String, String> q, byte[] body) throws IOException {
		if (is(m, p, "POST", "auth", "login")) {
			return login(q.get("tenantId"), q.get("userName"), (String) mapper.readValue(body, Map.class).get("password"));
		}
		User me = tokens.get(q.get("token"));
		if (me == null) {
			throw new Fail(401, "Session expired; please sign in again");
		}
		Tenant t = me.tenant;
		long since = num(q, "lastSyncTime");
		long now = tick();
		if (is(m, p, "GET", "sync")) {
			return delta(t, since, now);
		} else if (is(m, p, "GET", "user", "summary")) {
			return summary(t, (int) num(q, "start"), (int) num(q, "size"), num(q, "startDate"), num(q, "endDate"));
		} else if (is(m, p, "POST", "user", "changePassword")) {
			Map<?, ?> f = mapper.readValue(body, Map.class);
			changePassword(me, q.get("userName"), (String) f.get("currentPassword"), (String) f.get("newPassword"));
		} else if (is(m, p, "POST", "user")) {
			saveUser(me, mapper.readValue(body, UserV2.class), now);
		} else if (is(m, p, "GET", "user", "*")) {
			return getUser(t, Long.parseLong(p[1]));
		} else if (is(m, p, "DELETE", "user", "*")) {
			deleteUser(t, Long.parseLong(p[1]), now);
		} else if (is(m, p, "GET", "company")) {
			return t.company;
		} else if (is(m, p, "POST", "company")) {
			saveCompany(me, mapper.readValue(body, CompanyV2.class), now);
		} else if (is(m, p, "POST", "customer")) {
			saveCustomer(me, mapper.readValue(body, CustomerV2.class), now);
		} else if (is(m, p, "GET", "customer", "*")) {
			return customer(t, Long.parseLong(p[1])).data;
		} else if (is(m, p, "POST", "customerGroup")) {
			saveGroup(me, mapper.readValue(body, CustomerGroupV2.class), now);
		} else if (is(m, p, "GET", "customerGroup", "*")) {
			SyncCustomerGroupV2 g = group(t, Long.parseLong(p[1]));
			CustomerGroupV2 model = new CustomerGroupV2();
			model.setId(g.getId());
			model.setName(g.getName());
			return model;
		} else if (is(m, p, "DELETE", "customerGroup", "*")) {
			deleteGroup(t, Long.parseLong(p[1]), now);
		} else if (is(m, p, "POST", "account")) {
			saveAccount(me, mapper.readValue(body, AccountV2.class), now);
		} else if (is(m, p, "GET", "account", "*")) {
			return accountModel(account(t, Long.parseLong(p[1])));
		} else if (is(m, p, "DELETE", "account", "*")) {
			long id = account(t, Long.parseLong(p[1])).getId();
			t.accounts.remove(id);
			t.deleted.add(new long[]{ACCOUNT, id, now});
		} else if (is(m, p, "POST", "account", "*", "transaction")) {
			TransactionV2 tx = addTransaction(me, account(t, Long.parseLong(p[1])), mapper.readValue(body, TransactionV2.class), now);
			CreditTransactionV2 reply = new CreditTransactionV2();
			reply.setTransaction(tx);
			reply.setSyncData(delta(t, since, now));
			return reply;
		} else if (is(m, p, "POST", "account", "*", "transaction", "*")) {
			deleteTransaction(me, Long.parseLong(p[1]), Long.parseLong(p[3]), mapper.readValue(body, TransactionV2.class), now);
		} else if (is(m, p, "GET", "account", "*", "transaction", "list")) {
			return transactions(t, Long.parseLong(p[1]), 0, 0, 0, null, (int) num(q, "start"), (int) num(q, "size"));
		} else if (is(m, p, "GET", "transaction", "list")) {
			return transactions(t, 0, num(q, "fromDate"), num(q, "toDate"), num(q, "userId"), q.get("query"), (int) num(q, "start"), (int) num(q, "size"));
		} else {
			throw new Fail(404, "Not found: " + m + " " + BASE + "/" + String.join("/", p));
		}
		return delta(t, since, now);
	}

	// ---------------------------------------------------------------- sync

	/** Server time, never going backwards; records changed at or after a client's lastSyncTime are sent again. */
	private long tick() {
		clock = Math.max(clock, System.currentTimeMillis());
		return clock;
	}

	private SyncDataV2 delta(Tenant t, long since, long now) {
		SyncDataV2 d = new SyncDataV2();
		if (t.company.getLastModifiedTime().getTime() >= since) {
			CompanyV2 c = t.company;
			SyncCompanyV2 s = new SyncCompanyV2();
			s.setId(c.getId());
			s.setName(c.getName());
			s.setAddress(c.getAddress());
			s.setEmailId(c.getEmailId());
			s.setMobileNo(c.getMobileNo());
			s.setPhoneNo(c.getPhoneNo());
			s.setCreatedBy(c.getCreatedBy());
			s.setCreatedTime(c.getCreatedTime());
			s.setLastModifiedTime(c.getLastModifiedTime());
			d.setCompany(s);
		}
		d.setCustomerGroupList(new ArrayList<SyncCustomerGroupV2>());
		for (SyncCustomerGroupV2 g : t.groups.values()) {
			if (g.getLastModifiedTime().getTime() >= since) {
				d.getCustomerGroupList().add(g);
			}
		}
		d.setUsersList(new ArrayList<SyncUsersV2>());
		for (User u : t.users.values()) {
			if (u.user.getLastModifiedTime().getTime() >= since) {
				d.getUsersList().add(u.user);
			}
		}
		d.setCustomerList(new ArrayList<SyncCustomerV2>());
		for (Customer c : t.customers.values()) {
			if (c.sync.getLastModifiedTime().getTime() >= since) {
				SyncCustomerGroupV2 g = t.groups.get(c.data.getCustomerGroupId());
				c.sync.setCustomerGroup(g != null ? g.getName() : null);
				d.getCustomerList().add(c.sync);
			}
		}
		d.setAccountList(new ArrayList<SyncAccountV2>());
		for (SyncAccountV2 a : t.accounts.values()) {
			if (a.getLastModifiedTime().getTime() >= since) {
				d.getAccountList().add(a);
			}
		}
		d.setCustomerGroupDeleteList(new ArrayList<Long>());
		d.setUsersDeleteList(new ArrayList<Long>());
		d.setCustomerDeleteList(new ArrayList<Long>());
		d.setAccountDeleteList(new ArrayList<Long>());
		for (long[] del : t.deleted) {
			if (del[2] >= since) {
				List<Long> list = del[0] == GROUP ? d.getCustomerGroupDeleteList() : del[0] == USER ? d.getUsersDeleteList() : d.getAccountDeleteList();
				list.add(del[1]);
			}
		}
		SyncStatusV2 status = new SyncStatusV2();
		status.setLastSyncTime(now);
		d.setSyncStatus(status);
		return d;
	}

	// ---------------------------------------------------------------- users

	private UserAuthV2 login(String tenantId, String userName, String password) {
		Tenant t = tenantId == null ? null : tenants.get(tenantId);
		User u = t == null ? null : byUserName(t, userName);
		if (u == null || !u.password.equals(password)) {
			throw new Fail(403, "Invalid account number, user name or password");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), u);
		UserAuthV2 auth = new UserAuthV2();
		auth.setTenantId(t.id);
		auth.setUserName(u.user.getUserName());
		auth.setName(u.user.getName());
		auth.setCompany(t.company.getName());
		auth.setToken(token.toString());
		auth.setRoleType(u.user.getRoleType());
		auth.setRolePermissions(u.permissions);
		return auth;
	}

	private static User byUserName(Tenant t, String userName) {
		for (User u : t.users.values()) {
			if (u.user.getUserName().equals(userName)) {
				return u;
			}
		}
		return null;
	}

	private static User user(Tenant t, long id) {
		User u = t.users.get(id);
		if (u == null) {
			throw new Fail(404, "User not found");
		}
		return u;
	}

	private void changePassword(User me, String userName, String currentPassword, String newPassword) {
		User u = byUserName(me.tenant, userName);
		if (u == null) {
			throw new Fail(404, "User not found");
		}
		// An Owner changing another user's password may give his own password as the current one.
		boolean ok = u.password.equals(currentPassword) || (me.user.getRoleType() == RoleType.Owner && me.password.equals(currentPassword));
		if (!ok) {
			throw new Fail(400, "Current password is wrong");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			throw new Fail(400, "New password required");
		}
		u.password = newPassword;
	}

	private void saveUser(User me, UserV2 model, long now) {
		Tenant t = me.tenant;
		if (model.getUserName() == null || model.getUserName().isEmpty()) {
			throw new Fail(400, "User name required");
		}
		User other = byUserName(t, model.getUserName());
		if (other != null && other.user.getId() != model.getId()) {
			throw new Fail(409, "User name " + model.getUserName() + " already exists");
		}
		User u;
		if (model.getId() <= 0) {
			if (model.getPassword() == null || model.getPassword().isEmpty()) {
				throw new Fail(400, "Password required");
			}
			u = new User();
			u.tenant = t;
			u.user = new SyncUsersV2();
			u.user.setId(nextId++);
			u.user.setUserNo(++t.userNo);
			u.user.setCreatedBy(me.user.getUserName());
			u.user.setCreatedTime(new Date(now));
			t.users.put(u.user.getId(), u);
		} else {
			u = user(t, model.getId());
		}
		if (model.getPassword() != null && !model.getPassword().isEmpty()) {
			u.password = model.getPassword();
		}
		u.user.setUserName(model.getUserName());
		u.user.setName(model.getName());
		u.user.setMobileNo(model.getMobileNo());
		u.user.setEmailId(model.getEmailId());
		u.user.setRoleType(model.getRoleType() != null ? model.getRoleType() : RoleType.Agent);
		u.permissions = u.user.getRoleType() == RoleType.Owner ? OWNER_PERMISSIONS : AGENT_PERMISSIONS;
		u.user.setLastModifiedTime(new Date(now));
		u.groupIds.clear();
		if (model.getCustomerGroupList() != null) {
			for (CustomerGroupV2 g : model.getCustomerGroupList()) {
				u.groupIds.add(g.getId());
			}
		}
	}

	private UserV2 getUser(Tenant t, long id) {
		User u = user(t, id);
		UserV2 model = userModel(u);
		model.setCustomerGroupList(new ArrayList<CustomerGroupV2>());
		for (Long groupId : u.groupIds) {
			SyncCustomerGroupV2 g = t.groups.get(groupId);
			if (g != null) {
				CustomerGroupV2 group = new CustomerGroupV2();
				group.setId(g.getId());
				group.setName(g.getName());
				model.getCustomerGroupList().add(group);
			}
		}
		return model;
	}

	private static UserV2 userModel(User u) {
		UserV2 model = new UserV2();
		model.setId(u.user.getId());
		model.setUserName(u.user.getUserName());
		model.setName(u.user.getName());
		model.setMobileNo(u.user.getMobileNo());
		model.setEmailId(u.user.getEmailId());
		model.setRoleType(u.user.getRoleType());
		return model;
	}

	private void deleteUser(Tenant t, long id, long now) {
		User u = user(t, id);
		t.users.remove(id);
		t.deleted.add(new long[]{USER, id, now});
		tokens.values().removeAll(Collections.singleton(u));
	}

	private List<UserTransactionSummaryV2> summary(Tenant t, int start, int size, long startDate, long endDate) {
		List<UserTransactionSummaryV2> list = new ArrayList<UserTransactionSummaryV2>();
		for (User u : t.users.values()) {
			UserTransactionSummaryV2 s = new UserTransactionSummaryV2();
			s.setUser(userModel(u));
			for (Tx tx : t.transactions) {
				if (tx.userId == u.user.getId() && !tx.data.isDeleted() && inDays(tx.data.getTransactionDate(), startDate, endDate)) {
					if (tx.data.getTransactionType() == TransactionType.Cr) {
						s.setDeposit(s.getDeposit() + tx.data.getAmount());
						s.setNoOfDeposits(s.getNoOfDeposits() + 1);
					} else {
						s.setWithdraw(s.getWithdraw() + tx.data.getAmount());
						s.setNoOfWithdraws(s.getNoOfWithdraws() + 1);
					}
				}
			}
			s.setBalance(s.getDeposit() - s.getWithdraw());
			list.add(s);
		}
		return page(list, start, size);
	}

	// ---------------------------------------------------------------- company, groups, customers

	private void saveCompany(User me, CompanyV2 model, long now) {
		CompanyV2 c = me.tenant.company;
		c.setName(model.getName());
		c.setAddress(model.getAddress());
		c.setEmailId(model.getEmailId());
		c.setMobileNo(model.getMobileNo());
		c.setPhoneNo(model.getPhoneNo());
		c.setTransactionSms(model.isTransactionSms());
		c.setDailySmsAlertToOwner(model.isDailySmsAlertToOwner());
		c.setLastModifiedTime(new Date(now));
	}

	private static SyncCustomerGroupV2 group(Tenant t, long id) {
		SyncCustomerGroupV2 g = t.groups.get(id);
		if (g == null) {
			throw new Fail(404, "Customer group not found");
		}
		return g;
	}

	private void saveGroup(User me, CustomerGroupV2 model, long now) {
		Tenant t = me.tenant;
		SyncCustomerGroupV2 g;
		if (model.getId() <= 0) {
			g = new SyncCustomerGroupV2();
			g.setId(nextId++);
			g.setCreatedBy(me.user.getUserName());
			g.setCreatedTime(new Date(now));
			t.groups.put(g.getId(), g);
		} else {
			g = group(t, model.getId());
		}
		g.setName(model.getName());
		g.setLastModifiedTime(new Date(now));
		// Customers carry the group name, so they are sent again.
		for (Customer c : t.customers.values()) {
			if (c.data.getCustomerGroupId() == g.getId()) {
				c.sync.setLastModifiedTime(new Date(now));
			}
		}
	}

	private void deleteGroup(Tenant t, long id, long now) {
		group(t, id);
		t.groups.remove(id);
		t.deleted.add(new long[]{GROUP, id, now});
		for (Customer c : t.customers.values()) {
			if (c.data.getCustomerGroupId() == id) {
				c.data.setCustomerGroupId(0);
				c.sync.setCustomerGroupId(0);
				c.sync.setLastModifiedTime(new Date(now));
			}
		}
		for (User u : t.users.values()) {
			u.groupIds.remove(id);
		}
	}

	private static Customer customer(Tenant t, long id) {
		Customer c = t.customers.get(id);
		if (c == null) {
			throw new Fail(404, "Customer not found");
		}
		return c;
	}

	private void saveCustomer(User me, CustomerV2 model, long now) {
		Tenant t = me.tenant;
		Customer c;
		if (model.getId() <= 0) {
			model.setId(nextId++);
			c = new Customer();
			c.sync = new SyncCustomerV2();
			c.sync.setId(model.getId());
			c.sync.setCustomerNo(++t.customerNo);
			c.sync.setCreatedBy(me.user.getUserName());
			c.sync.setCreatedTime(new Date(now));
			t.customers.put(model.getId(), c);
		} else {
			c = customer(t, model.getId());
		}
		c.data = model;
		c.sync.setName(model.getName());
		c.sync.setAadharNo(model.getAadharNo());
		c.sync.setAddress(model.getAddress());
		c.sync.setCustomerGroupId(model.getCustomerGroupId());
		c.sync.setEmailId(model.getEmailId());
		c.sync.setMobileNo(model.getMobileNo());
		c.sync.setLastModifiedTime(new Date(now));
	}

	// ---------------------------------------------------------------- accounts and transactions

	private static SyncAccountV2 account(Tenant t, long id) {
		SyncAccountV2 a = t.accounts.get(id);
		if (a == null) {
			throw new Fail(404, "Account not found");
		}
		return a;
	}

	private static AccountV2 accountModel(SyncAccountV2 a) {
		AccountV2 model = new AccountV2();
		model.setId(a.getId());
		model.setAccountNo(a.getAccountNo());
		model.setAccountType(a.getAccountType());
		model.setCustomerId(a.getCustomerId());
		model.setOpenDate(a.getOpenDate());
		model.setTenure(a.getTenure());
		model.setInstallmentAmount(a.getInstallmentAmount());
		return model;
	}

	private void saveAccount(User me, AccountV2 model, long now) {
		Tenant t = me.tenant;
		SyncAccountV2 a;
		if (model.getId() <= 0) {
			customer(t, model.getCustomerId());
			if (model.getAccountType() == null) {
				throw new Fail(400, "Account type required");
			}
			a = new SyncAccountV2();
			a.setId(nextId++);
			a.setAccountNo(++t.accountNo);
			a.setAccountType(model.getAccountType());
			a.setCustomerId(model.getCustomerId());
			a.setCreatedBy(me.user.getUserName());
			a.setCreatedTime(new Date(now));
			t.accounts.put(a.getId(), a);
		} else {
			a = account(t, model.getId());
		}
		a.setOpenDate(model.getOpenDate() != null ? model.getOpenDate() : new Date(now));
		a.setTenure(model.getTenure());
		a.setCloseDate(new Date(a.getOpenDate().getTime() + a.getTenure() * DAY));
		a.setInstallmentAmount(model.getInstallmentAmount());
		a.setLastModifiedTime(new Date(now));
	}

	/** Pigmy deposits and loan issues raise total and balance; the other side lowers the balance. */
	private static void apply(SyncAccountV2 a, TransactionV2 tx, int sign) {
		boolean raises = (a.getAccountType() == AccountType.Pigmy) == (tx.getTransactionType() == TransactionType.Cr);
		if (raises) {
			a.setTotal(a.getTotal() + sign * tx.getAmount());
			a.setBalance(a.getBalance() + sign * tx.getAmount());
		} else {
			a.setBalance(a.getBalance() - sign * tx.getAmount());
		}
	}

	private TransactionV2 addTransaction(User me, SyncAccountV2 a, TransactionV2 tx, long now) {
		Tenant t = me.tenant;
		if (tx.getTransactionType() == null || tx.getTowards() == null || tx.getPaymentMode() == null) {
			throw new Fail(400, "Transaction type, towards and payment mode required");
		}
		if (tx.getTransactionDate() == null) {
			tx.setTransactionDate(new Date(now));
		}
		tx.setId(tx.getId() > 0 ? tx.getId() : nextId++);
		tx.setTransactionNo(++t.transactionNo);
		tx.setAccountId(a.getId());
		tx.setCreatedBy(me.user.getName());
		tx.setCreatedUser(me.user.getName());
		tx.setCreatedTime(new Date(now));
		tx.setDeleted(false);
		tx.setDeletedUser(null);
		tx.setDeletedTime(null);
		tx.setReasonForDeletion(null);
		apply(a, tx, 1);
		a.setLastModifiedTime(new Date(now));
		tx.setBalance(Math.round(a.getBalance()));
		Tx entry = new Tx();
		entry.data = tx;
		entry.userId = me.user.getId();
		t.transactions.add(entry);
		return tx;
	}

	private void deleteTransaction(User me, long accountId, long id, TransactionV2 model, long now) {
		TransactionV2 tx = null;
		for (Tx entry : me.tenant.transactions) {
			if (entry.data.getId() == id && entry.data.getAccountId() == accountId) {
				tx = entry.data;
			}
		}
		if (tx == null) {
			throw new Fail(404, "Transaction not found");
		}
		if (tx.isDeleted()) {
			throw new Fail(400, "Transaction already deleted");
		}
		tx.setDeleted(true);
		tx.setDeletedUser(me.user.getName());
		tx.setDeletedTime(new Date(now));
		tx.setReasonForDeletion(model.getReasonForDeletion());
		SyncAccountV2 a = me.tenant.accounts.get(accountId);
		if (a != null) {
			apply(a, tx, -1);
			a.setLastModifiedTime(new Date(now));
		}
	}

	private List<TransactionV2> transactions(Tenant t, long accountId, long fromDate, long toDate, long userId, String query, int start, int size) {
		List<TransactionV2> list = new ArrayList<TransactionV2>();
		String text = query == null ? "" : query.trim().toLowerCase();
		for (Tx entry : t.transactions) {
			TransactionV2 tx = entry.data;
			if (accountId > 0 ? tx.getAccountId() != accountId
					: !inDays(tx.getTransactionDate(), fromDate, toDate) || (userId > 0 && entry.userId != userId) || !matches(t, tx, text)) {
				continue;
			}
			list.add(tx);
		}
		Collections.sort(list, new Comparator<TransactionV2>() {
			public int compare(TransactionV2 a, TransactionV2 b) {
				int c = b.getTransactionDate().compareTo(a.getTransactionDate());
				return c != 0 ? c : Long.compare(b.getId(), a.getId());
			}
		});
		return page(list, start, size);
	}

	private static boolean matches(Tenant t, TransactionV2 tx, String text) {
		if (text.isEmpty()) {
			return true;
		}
		StringBuilder s = new StringBuilder().append(tx.getTransactionNo()).append(' ').append(tx.getParticulars());
		SyncAccountV2 a = t.accounts.get(tx.getAccountId());
		Customer c = a == null ? null : t.customers.get(a.getCustomerId());
		if (a != null) {
			s.append(' ').append(a.getAccountNo());
		}
		if (c != null) {
			s.append(' ').append(c.sync.getCustomerNo()).append(' ').append(c.sync.getName());
		}
		return s.toString().toLowerCase().contains(text);
	}

	/** True when the date falls on a calendar day (server time zone) from day(from) to day(to), inclusive. */
	private static boolean inDays(Date date, long from, long to) {
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(dayStart(to));
		end.add(Calendar.DATE, 1);
		return date.getTime() >= dayStart(from) && date.getTime() < end.getTimeInMillis();
	}

	private static long dayStart(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private static <T> List<T> page(List<T> list, int start, int size) {
		int from = Math.min(Math.max(start, 0), list.size());
		int to = size > 0 ? Math.min(from + size, list.size()) : list.size();
		return new ArrayList<T>(list.subList(from, to));
	}

	// ---------------------------------------------------------------- seed

	/**
	 * Reads the tenants from the seed file. Records are in the model's JSON shape plus: users'
	 * password, rolePermissions and customerGroupIds; accounts' openDaysAgo; transactions' userName
	 * (who posted it) and daysAgo. Seeded transactions go through the normal posting, so the
	 * account totals follow from them.
	 */
	private void seed(File file) throws IOException {
		JsonNode root = mapper.readTree(file);
		long now = tick();
		Date created = new Date(now);
		for (JsonNode tn : root.get("tenants")) {
			for (String kind : new String[]{"users", "customerGroups", "customers", "accounts", "transactions"}) {
				for (JsonNode n : tn.path(kind)) {
					nextId = Math.max(nextId, n.path("id").asLong() + 1);
				}
			}
			nextId = Math.max(nextId, tn.path("company").path("id").asLong() + 1);
		}
		for (JsonNode tn : root.get("tenants")) {
			Tenant t = new Tenant();
			t.id = tn.get("tenantId").asText();
			tenants.put(t.id, t);
			t.company = mapper.treeToValue(tn.get("company"), CompanyV2.class);
			t.company.setCreatedBy("system");
			t.company.setCreatedTime(created);
			t.company.setLastModifiedTime(created);
			for (JsonNode n : tn.path("customerGroups")) {
				SyncCustomerGroupV2 g = mapper.treeToValue(n, SyncCustomerGroupV2.class);
				g.setCreatedBy("system");
				g.setCreatedTime(created);
				g.setLastModifiedTime(created);
				t.groups.put(g.getId(), g);
			}
			for (JsonNode n : tn.path("users")) {
				User u = new User();
				u.tenant = t;
				u.user = mapper.treeToValue(n, SyncUsersV2.class);
				u.user.setCreatedBy("system");
				u.user.setCreatedTime(created);
				u.user.setLastModifiedTime(created);
				u.password = n.get("password").asText();
				u.permissions = n.get("rolePermissions").asInt();
				for (JsonNode id : n.path("customerGroupIds")) {
					u.groupIds.add(id.asLong());
				}
				t.userNo = Math.max(t.userNo, u.user.getUserNo());
				t.users.put(u.user.getId(), u);
			}
			for (JsonNode n : tn.path("customers")) {
				Customer c = new Customer();
				c.data = mapper.treeToValue(n, CustomerV2.class);
				c.sync = mapper.treeToValue(n, SyncCustomerV2.class);
				c.sync.setCreatedBy("system");
				c.sync.setCreatedTime(created);
				c.sync.setLastModifiedTime(created);
				t.customerNo = Math.max(t.customerNo, c.sync.getCustomerNo());
				t.customers.put(c.data.getId(), c);
			}
			for (JsonNode n : tn.path("accounts")) {
				SyncAccountV2 a = mapper.treeToValue(n, SyncAccountV2.class);
				a.setOpenDate(new Date(dayStart(now) - n.path("openDaysAgo").asLong() * DAY));
				a.setCloseDate(new Date(a.getOpenDate().getTime() + a.getTenure() * DAY));
				a.setBalance(0);
				a.setTotal(0);
				a.setCreatedBy("system");
				a.setCreatedTime(created);
				a.setLastModifiedTime(created);
				t.accountNo = Math.max(t.accountNo, a.getAccountNo());
				t.accounts.put(a.getId(), a);
			}
			for (JsonNode n : tn.path("transactions")) {
				TransactionV2 tx = mapper.treeToValue(n, TransactionV2.class);
				tx.setTransactionDate(new Date(now - n.path("daysAgo").asLong() * DAY));
				addTransaction(byUserName(t, n.get("userName").asText()), account(t, tx.getAccountId()), tx, now);
			}
		}
	}
}
