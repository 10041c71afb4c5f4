/*
 * Stand-in for the app's two servers (R.string.rollserverurl and R.string.psurl), which cannot be
 * had here. A small JDK HttpServer on the address that those strings name, with its data in
 * server-data.json beside it. Requests and replies use the app's own encryption (kisa).
 * Start:  mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServer
 */
package stubs;

import com.dalnetra.kcn_abookn.kisa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static StubServer running;

	final kisa shinc = new kisa();
	final JSONObject data;
	/** session cookie value: user id */
	final Map<String, String> sessions = new HashMap<>();
	/** phone: times (ms) at which a code was sent */
	final Map<String, List<Long>> codeAsks = new HashMap<>();
	/** building entries recorded by en_m_building_in_out_ex, as the app sent them */
	public final List<JSONObject> visits = new ArrayList<>();

	StubServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server stand-in listening on " + address());
	}

	/** The app's psurl, read from its resources: the stand-in listens on its host and port. */
	static URI address() throws IOException {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"psurl\">([^<]+)<").matcher(strings);
		m.find();
		return URI.create(m.group(1));
	}

	/** Starts the stand-in once per class loader. */
	public static synchronized StubServer start() throws Exception {
		if (running != null) return running;
		URI uri = address();
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		StubServer stub = new StubServer();
		server.createContext("/", stub::handle);
		server.start();
		return running = stub;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		JSONObject reply = null; // null: no such endpoint
		try {
			if (path.startsWith("/roll/")) {
				JSONObject req = request(form.get("key"));
				String status;
				JSONObject result = new JSONObject();
				if (path.equals("/roll/e_p_new/en_m_building_in_out_ex")) status = buildingInOut(req);
				else if (path.equals("/roll/e_p_new/en_m_building_in_out_send_sms")) status = sendCode(req, result);
				else status = null;
				if (status != null) reply = new JSONObject().put("xidedu", new JSONObject().put("xmsg", status)).put("result", result);
			} else if (path.equals("/ps/en_m_login")) {
				reply = login(request(form.get("en_key")), ex);
			} else if (path.equals("/ps/messagetargetlist")) {
				// hnoticesearch.deptget reads this one's status under "xidedu", not "base"
				JSONObject user = sessionUser(ex);
				reply = new JSONObject().put("xidedu", new JSONObject().put("xmsg", user == null ? "NoLogin" : "Ok"));
				if (user != null) reply.put("rollbookuser", messageTargets(user));
			} else if (path.startsWith("/ps/")) {
				JSONObject user = sessionUser(ex);
				if (user == null) {
					reply = status("NoLogin");
				} else {
					JSONObject result = ps(path.substring(4), user, request(form.get("en_key")));
					if (result != null) reply = status("Ok").put("result", result);
				}
			}
		} catch (JSONException e) {
			reply = new JSONObject();
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = shinc.sencrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	JSONObject request(String encrypted) throws IOException, JSONException {
		String plain = encrypted == null ? "" : shinc.sdecrypt(encrypted);
		return new JSONObject(plain.equals("") ? "{}" : plain);
	}

	static JSONObject status(String xmsg) throws JSONException {
		return new JSONObject().put("base", new JSONObject().put("xmsg", xmsg));
	}

	JSONObject user(String id) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
		return null;
	}

	JSONObject sessionUser(HttpExchange ex) throws JSONException {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv[0].equals("PSSESSION") && kv.length == 2 && sessions.containsKey(kv[1])) return user(sessions.get(kv[1]));
			}
		return null;
	}

	JSONObject login(JSONObject req, HttpExchange ex) throws JSONException {
		JSONObject u = user(req.optString("user_id"));
		if (u == null || !u.getString("password").equals(req.optString("user_pass"))) return status("Fail");
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.getString("id"));
		ex.getResponseHeaders().add("Set-Cookie", "PSSESSION=" + token + "; Path=/");
		String orgName = "";
		JSONArray orgs = data.getJSONArray("organizations");
		for (int i = 0; i < orgs.length(); i++)
			if (orgs.getJSONObject(i).getString("code").equals(u.getString("organization_code"))) orgName = orgs.getJSONObject(i).getString("name");
		JSONObject result = new JSONObject().put("user_name", u.getString("name")).put("user_reid", u.getString("reid"))
				.put("user_gubun", u.getInt("kind")).put("department_name", u.getString("department")).put("organization_name", orgName);
		for (String key : new String[]{"organization_code", "org_gubun", "org_status", "org_grade", "org_class"})
			result.put(key, u.getString(key));
		// a student's subjects, each with its professor
		JSONArray subjects = new JSONArray();
		for (JSONObject course : courses()) {
			if (contains(course.getJSONArray("students"), u.getString("id"))) {
				JSONObject prof = user(course.getString("professor"));
				subjects.put(new JSONObject().put("scode", course.getString("code")).put("sname", course.getString("name"))
						.put("spid", prof.getString("id")).put("spname", prof.getString("name")));
			}
		}
		return status("Ok").put("result", result.put("subjectList", subjects));
	}

	List<JSONObject> courses() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray courses = data.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) list.add(courses.getJSONObject(i));
		return list;
	}

	static boolean contains(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
		return false;
	}

	/** The psurl endpoints that need a session; null for an unknown one. */
	JSONObject ps(String endpoint, JSONObject u, JSONObject req) throws JSONException {
		switch (endpoint) {
			case "en_m_my_address_with_sms_all_list": {
				JSONArray list = new JSONArray();
				JSONArray groups = u.getJSONArray("groups");
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					list.put(new JSONObject().put("group_name", g.getString("name")).put("addr_detail",
							new JSONObject().put("id_list", g.getJSONArray("members")).put("sms_list", g.getJSONArray("sms"))));
				}
				return new JSONObject().put("ps_user_addr_smsList", list);
			}
			case "en_m_organization_detail_list": {
				JSONArray list = new JSONArray();
				JSONArray ids = req.optJSONArray("strList");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject m = user(ids.getString(i));
					if (m == null) continue;
					Object device = m.isNull("device") ? JSONObject.NULL : new JSONObject().put("device_gubun", m.getString("device"));
					list.put(new JSONObject().put("sugang_student_id", m.getString("id")).put("sugang_student_name", m.getString("name")).put("device_Info", device));
				}
				return new JSONObject().put("push_Target_User_IdAndNameList", list);
			}
			case "en_m_organization_map_list": {
				JSONArray orgs = new JSONArray();
				JSONArray asked = req.optJSONArray("push_OrganizationList");
				for (int i = 0; asked != null && i < asked.length(); i++) {
					String code = asked.getJSONObject(i).optString("organization_code");
					JSONArray members = new JSONArray();
					JSONArray users = data.getJSONArray("users");
					for (int j = 0; j < users.length(); j++)
						if (users.getJSONObject(j).getString("organization_code").equals(code))
							members.put(new JSONObject().put("ps_id", users.getJSONObject(j).getString("id")));
					if (members.length() > 0)
						orgs.put(new JSONObject().put("organization_code", code).put("push_Target_User_IdAndNameList", members));
				}
				return new JSONObject().put("user_Push_Organization_Wrap", new JSONObject().put("push_OrganizationList", orgs));
			}
			case "en_m_my_sugang_info": {
				JSONArray list = new JSONArray();
				int row = 0;
				for (JSONObject c : courses()) {
					if (!c.getString("professor").equals(u.getString("id"))) continue;
					JSONArray students = new JSONArray();
					JSONArray ids = c.getJSONArray("students");
					for (int j = 0; j < ids.length(); j++) {
						JSONObject s = user(ids.getString(j));
						students.put(new JSONObject().put("sugang_user_id", s.getString("id")).put("sugang_user_name", s.getString("name"))
								.put("device_gubun", s.isNull("device") ? JSONObject.NULL : s.getString("device")));
					}
					list.put(new JSONObject().put("sugang_year", c.getString("year")).put("sugang_semester", c.getString("semester"))
							.put("sugang_sub_code", c.getString("code")).put("sugang_sub_name", c.getString("name"))
							.put("sugang_class", c.getString("class")).put("sugang_user_id", u.getString("id"))
							.put("sugang_user_name", u.getString("name")).put("sugang_sub_code2", c.getString("code2"))
							.put("row_count", Integer.toString(ids.length())).put("gubun", "P")
							.put("row_number_1", Integer.toString(++row)).put("studentList", students));
				}
				return new JSONObject().put("my_SuGang_Stu_List", list);
			}
			default:
				return null;
		}
	}

	/** The professor's courses, each with its students' names and ids. */
	JSONArray messageTargets(JSONObject u) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : courses()) {
			if (!c.getString("professor").equals(u.getString("id"))) continue;
			JSONArray students = new JSONArray();
			JSONArray ids = c.getJSONArray("students");
			for (int j = 0; j < ids.length(); j++)
				students.put(new JSONObject().put("sugang_student_name", user(ids.getString(j)).getString("name")).put("sugang_student_id", ids.getString(j)));
			list.put(new JSONObject().put("sugangInfo", new JSONObject().put("sugang_name", c.getString("name")).put("sugang_code", c.getString("code")))
					.put("sugangStudentInfoList", students));
		}
		return list;
	}

	/** Records an entry when the request names the person and the place. */
	String buildingInOut(JSONObject req) {
		if (req.optString("sugang_student_name").equals("") || req.optString("b_cd").equals("")) return "Fail";
		visits.add(req);
		return "Ok";
	}

	/** A new code for the phone: Http403 within 3 minutes of the last, Http410 past five a day. */
	String sendCode(JSONObject req, JSONObject result) throws JSONException {
		String phone = req.optString("phone").replaceAll("[^0-9]", "");
		if (phone.equals("") || req.optString("sugang_student_name").equals("")) return "Fail";
		List<Long> asks = codeAsks.computeIfAbsent(phone, k -> new ArrayList<>());
		long now = System.currentTimeMillis();
		long startOfDay = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		asks.removeIf(t -> t < startOfDay);
		if (asks.size() >= 5) return "Http410";
		if (!asks.isEmpty() && now - asks.get(asks.size() - 1) < 3 * 60 * 1000) return "Http403";
		asks.add(now);
		result.put("otp", String.format("%06d", new Random().nextInt(1000000)));
		return "Ok";
	}
}
