/*
 * Part of the stand-in for the app's backend server: its state. The users (created by reg), the verification codes
 * it "sent", friendships, commonweal comments, the stored files served by GET (uploaded images, the seed images, the
 * article pages, the app download) and the parsed seed (stubs/seed.json, or the file named by -Dstubserver.seed).
 * Callers hold the Store.class lock (Backend takes it around every request).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** The keys of a user that the app reads (loginNew's data, member lists). */
	static final String[] PROFILE = { "customerID", "cust_userId", "loginname", "email", "customerName",
			"customerHeadImg", "custIdentity", "province", "city", "education", "area", "areaStr", "selfhoodsign",
			"college", "instructor", "referrer", "major", "relation", "series", "year", "gender", "genderStr",
			"company" };
	/** Colours of the generated seed images /upload/seed1.png .. seed8.png. */
	private static final Color[] SEED_COLORS = { new Color(0xC52D2C), new Color(0x2D6FC5), new Color(0x3A9E4F),
			new Color(0xE0A126), new Color(0x7B4FB0), new Color(0x2BA3A3), new Color(0x8A6A48), new Color(0x5C5C5C) };

	private static final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/** Code per purpose and account: "reg:phone", "retrieve:loginname", "change:phone". */
	private static final Map<String, String> pending = new HashMap<String, String>();
	/** The last code sent to a phone number or mail address. */
	private static final Map<String, String> lastCodes = new HashMap<String, String>();
	private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static final List<Map<String, Object>> commonwealReplies = new ArrayList<Map<String, Object>>();
	private static JSONObject seed;
	private static int uploads;

	static {
		reset();
	}

	/** The live map of a user (changes to it are seen by later calls), or null. */
	public static synchronized Map<String, Object> user(String customerID) {
		return customerID == null ? null : users.get(customerID);
	}

	public static synchronized Map<String, Object> userByLoginname(String loginname) {
		for (Map<String, Object> u : users.values()) {
			if (u.get("loginname").equals(loginname)) {
				return u;
			}
		}
		return null;
	}

	static synchronized List<Map<String, Object>> users() {
		return new ArrayList<Map<String, Object>>(users.values());
	}

	static synchronized Map<String, Object> addUser(String loginname, String password, String email) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		for (String k : PROFILE) {
			u.put(k, "");
		}
		String id = UUID.randomUUID().toString();
		u.put("customerID", id);
		u.put("cust_userId", id);
		u.put("loginname", loginname);
		u.put("loginName", loginname);
		u.put("email", email);
		u.put("custIdentity", "00");
		u.put("province", 0);
		u.put("city", 0);
		u.put("password", password);
		u.put("logonCount", 0);
		users.put(id, u);
		return u;
	}

	/** The public fields of a user, as lists show them. */
	static Map<String, Object> profile(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : PROFILE) {
			m.put(k, u.get(k));
		}
		return m;
	}

	/** The parsed seed; the version under "version" may be raised by a test until the next reset. */
	public static synchronized JSONObject seed() {
		return seed;
	}

	/** Keeps the code sent for a purpose ("reg", "retrieve", "change") to an account, and to where it went. */
	static synchronized void sendCode(String purpose, String account, String target, String code) {
		pending.put(purpose + ":" + account, code);
		lastCodes.put(target, code);
	}

	/** True (and the code is used up) when a code was sent for that purpose and account. */
	static synchronized boolean useCode(String purpose, String account) {
		return pending.remove(purpose + ":" + account) != null;
	}

	/** The last verification code the server sent to a phone number or mail address, or null. */
	public static synchronized String lastCode(String phoneOrMail) {
		return lastCodes.get(phoneOrMail);
	}

	/** Makes two users friends, as accepting a friend request in the chat service would. */
	public static synchronized void befriend(String customerID1, String customerID2) {
		friendsOf(customerID1).add(customerID2);
		friendsOf(customerID2).add(customerID1);
	}

	static synchronized Set<String> friendsOf(String customerID) {
		Set<String> s = friends.get(customerID);
		if (s == null) {
			s = new HashSet<String>();
			friends.put(customerID, s);
		}
		return s;
	}

	/** Stores an uploaded image (base64 of a PNG or JPEG) and returns its path, served by GET. */
	public static synchronized String saveImage(String base64) {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		String path = "/upload/u" + (++uploads) + (png ? ".png" : ".jpg");
		files.put(path, data);
		return path;
	}

	/** A stored file by path, or null. */
	static synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** Back to the seeded state: everything created is gone, the seed is read again. */
	static synchronized void reset() {
		users.clear();
		pending.clear();
		lastCodes.clear();
		friends.clear();
		files.clear();
		commonwealReplies.clear();
		uploads = 0;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed",
					"stubs/seed.json"))), StandardCharsets.UTF_8));
			for (int i = 0; i < SEED_COLORS.length; i++) {
				BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 48; y++) {
						img.setRGB(x, y, SEED_COLORS[i].getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				files.put("/upload/seed" + (i + 1) + ".png", png.toByteArray());
			}
			JSONArray cms = seed.getJSONArray("cms");
			for (int i = 0; i < cms.length(); i++) {
				JSONObject c = cms.getJSONObject(i);
				String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + c.getString("title")
						+ "</title></head><body><h3>" + c.getString("title") + "</h3>" + c.getString("html")
						+ "</body></html>";
				files.put("/cms/" + c.getString("contentId") + ".html", page.getBytes(StandardCharsets.UTF_8));
			}
			JSONObject version = seed.getJSONObject("version");
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((version.getInt("versionCode") + " " + version.getString("versionName"))
					.getBytes(StandardCharsets.UTF_8));
			zip.close();
			files.put(URI.create(version.getString("updownloadurl")).getPath(), apk.toByteArray());
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed", e);
		}
	}
}
