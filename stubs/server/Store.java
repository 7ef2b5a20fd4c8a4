// Stand-in for the app's backend server, which cannot be had: its data, the seed file read at start
// plus what users create, kept in memory for the server's life.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final int PAGE_SIZE = 10;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final String[] PROFILE_FIELDS = {"strMobile", "strUserName", "nSex", "strBirthDay", "strEmail",
            "strRace", "strPoliticalStatus", "strCurrCity", "strFamilyCity", "strIntro", "strPhoto", "strSchoolCode",
            "strSchoolName", "strStudentCode", "strGrade", "strDegreeCode", "strDegreeName", "strSpecialityCode",
            "strSpecialityName", "strSpecialityName2", "strIntent"};
    static final String[] LEGACY_RESUME_FIELDS = {"strObjective", "strEducationExp", "strTrainingExp", "strHonour",
            "strWorkExp", "strProjectExp", "strCertificate", "strOtherInfo"};

    static final class User {
        long id;
        String mobile, password;
        int loginCount;
        final JSONObject profile = new JSONObject();
    }

    static final class Resume {
        long id, userId;
        int type;
        String name, created, updated;
        String photo = "", selfDescription = "", filePath = "", fileName = "", sourceName = "";
        JSONObject base = new JSONObject(), objective = new JSONObject(), legacy = new JSONObject();
        JSONArray edu = new JSONArray(), practice = new JSONArray();
    }

    static final class Upload {
        String id, kind, ext, sourceName;
        long size;
        Path file;
    }

    private record AuthCode(String code, long expires) {}

    String base = "";
    final Path fileDir;
    final List<JSONObject> schools = new ArrayList<>(), roster = new ArrayList<>(), infos = new ArrayList<>(),
            notices = new ArrayList<>(), banners = new ArrayList<>(), systemNotices = new ArrayList<>();
    final Map<String, List<JSONObject>> codeLists = new LinkedHashMap<>();
    final JSONObject appConfig;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final List<Resume> resumes = new ArrayList<>();
    final List<JSONObject> attentions = new ArrayList<>(), deliveries = new ArrayList<>(), feedbacks = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, AuthCode> authCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUser = 1001, nextResume = 1, nextAttention = 1, nextDelivery = 1, nextFeedback = 1;

    Store(JSONObject seed, Path fileDir) {
        this.fileDir = fileDir;
        JSONObject codes = seed.optJSONObject("codes");
        for (java.util.Iterator<String> it = codes.keys(); it.hasNext(); ) {
            String code = it.next();
            List<JSONObject> items = new ArrayList<>();
            JSONArray a = codes.optJSONArray(code);
            for (int i = 0; i < a.length(); i++) {
                JSONObject item = a.optJSONObject(i);
                J.put(item, "strCode", code);
                J.put(item, "nOrder", i + 1);
                for (String k : new String[] {"strParentCode", "strParentItemCode", "strRemark"})
                    if (!item.has(k)) J.put(item, k, "");
                items.add(item);
            }
            codeLists.put(code, items);
        }
        JSONArray a = seed.optJSONArray("schools");
        List<JSONObject> schoolCodes = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.optJSONObject(i);
            JSONArray students = s.optJSONArray("students");
            s.remove("students");
            J.put(s, "strProvinceName", provinceName(J.s(s, "strParentItemCode")));
            schools.add(s);
            for (int k = 0; students != null && k < students.length(); k++) {
                JSONObject st = students.optJSONObject(k);
                J.put(st, "strSchoolCode", J.s(s, "strSchoolCode"));
                J.put(st, "strSchoolName", J.s(s, "strSchoolName"));
                roster.add(st);
            }
            schoolCodes.add(J.o("strCode", "SchoolCode", "strItemCode", J.s(s, "strSchoolCode"),
                    "strItemName", J.s(s, "strSchoolName"), "strParentCode", "Location1Code",
                    "strParentItemCode", J.s(s, "strParentItemCode"), "strRemark", J.s(s, "strCityName"),
                    "nOrder", i + 1));
        }
        codeLists.put("SchoolCode", schoolCodes);
        addAll(infos, seed.optJSONArray("infos"));
        for (JSONObject info : infos) J.put(info, "strLocation", provinceName(J.s(info, "strLocationCode")));
        addAll(notices, seed.optJSONArray("notices"));
        addAll(banners, seed.optJSONArray("banners"));
        addAll(systemNotices, seed.optJSONArray("systemNotices"));
        appConfig = seed.optJSONObject("appConfig");
    }

    private static void addAll(List<JSONObject> to, JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) to.add(from.optJSONObject(i));
    }

    /** The seed: a file named by -Dzskd.seed, else /server/seed.json on the classpath, else stubs/server/seed.json. */
    static JSONObject loadSeed() throws IOException {
        String override = System.getProperty("zskd.seed");
        String text;
        if (override != null) {
            text = Files.readString(Path.of(override));
        } else {
            try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
                text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : Files.readString(Path.of("stubs/server/seed.json"));
            }
        }
        JSONObject seed = J.parse(text);
        if (seed == null) throw new IOException("seed.json is not a JSON object");
        return seed;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    String url(String path) {
        return path.startsWith("http") || path.isEmpty() ? path : base + path;
    }

    // ---- code lists and schools

    String provinceName(String code) {
        for (JSONObject p : codeLists.getOrDefault("Location1Code", List.of()))
            if (J.s(p, "strItemCode").equals(code)) return J.s(p, "strItemName");
        return "";
    }

    JSONObject schoolByName(String name) {
        for (JSONObject s : schools) if (J.s(s, "strSchoolName").equals(name)) return s;
        return null;
    }

    JSONObject schoolByCode(String code) {
        for (JSONObject s : schools) if (J.s(s, "strSchoolCode").equals(code)) return s;
        return null;
    }

    JSONObject schoolOut(JSONObject s) {
        JSONObject o = J.copy(s);
        J.put(o, "strLogoSmall", url(J.s(s, "strLogoSmall")));
        J.put(o, "strLogoBig", url(J.s(s, "strLogoBig")));
        J.put(o, "strlogoBig", url(J.s(s, "strLogoBig")));
        return o;
    }

    /** The roster entry of a partner school matching school (name or code), student number and, if given, name. */
    JSONObject rosterEntry(String schoolName, String schoolCode, String studentCode, String userName) {
        for (JSONObject st : roster) {
            boolean school = J.s(st, "strSchoolName").equals(schoolName) || J.s(st, "strSchoolCode").equals(schoolCode);
            if (school && J.s(st, "strStudentCode").equals(studentCode)
                    && (userName == null || userName.isEmpty() || J.s(st, "strUserName").equals(userName))) return st;
        }
        return null;
    }

    // ---- infos and notices

    JSONObject info(long id) {
        for (JSONObject i : infos) if (J.l(i, "lId") == id) return i;
        return null;
    }

    JSONObject notice(long id) {
        for (JSONObject n : notices) if (J.l(n, "lId") == id) return n;
        return null;
    }

    JSONObject infoOut(JSONObject info) {
        JSONObject o = J.copy(info);
        o.remove("strContent");
        J.put(o, "strURL", base + "/info/detail.htm?strInfoType=" + J.s(info, "strInfoType") + "&lId=" + J.s(info, "lId"));
        return o;
    }

    JSONObject noticeOut(JSONObject n) {
        JSONObject o = J.copy(n);
        o.remove("strContent");
        J.put(o, "strURL", base + "/notice/detail.htm?lId=" + J.s(n, "lId"));
        return o;
    }

    /** Location filter: a province code, a province name (with or without 省/市) or a city name. */
    static boolean inLocation(JSONObject info, String loc) {
        if (loc == null || loc.isEmpty() || loc.equals("不限")) return true;
        String code = J.s(info, "strLocationCode"), name = J.s(info, "strLocation"), city = J.s(info, "strCityName");
        if (loc.equals(code) || loc.equals(name) || loc.equals(city)) return true;
        return !name.isEmpty() && (loc.startsWith(name) || name.startsWith(loc))
                || !city.isEmpty() && (loc.startsWith(city) || city.startsWith(loc));
    }

    static boolean hasKeyword(JSONObject info, String keyword) {
        if (keyword == null || keyword.isBlank()) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (String f : new String[] {"strTitle", "strKeywords", "strCompanyName", "strSchoolName", "strAddress", "strCityName"})
            if (J.s(info, f).toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> J.s(o, "dtCreateTime"))
            .thenComparing(o -> J.l(o, "lId")).reversed();

    // ---- users, tokens, SMS codes

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user of a token cookie; when the luserid cookie is given it must name the same user. */
    User userByToken(String token, String luserid) {
        Long id = token == null ? null : tokens.get(token);
        if (id == null) return null;
        if (luserid != null && !luserid.isEmpty() && !luserid.equals(String.valueOf(id))) return null;
        return users.get(id);
    }

    String issueToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    User createUser(String mobile, String password) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.password = password.toLowerCase(Locale.ROOT);
        for (String f : PROFILE_FIELDS) J.put(u.profile, f, "");
        J.put(u.profile, "strMobile", mobile);
        J.put(u.profile, "nBind", "0");
        J.put(u.profile, "nVerified", "0");
        J.put(u.profile, "nEmailVerified", "0");
        J.put(u.profile, "dtCreateTime", now());
        J.put(u.profile, "dtUpdateTime", now());
        J.put(u.profile, "dtLastLoginTime", "");
        users.put(u.id, u);
        Resume online = newResume(u.id, 0, "在线简历");
        J.put(online.base, "strMobile", mobile);
        return u;
    }

    String newAuthCode(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        authCodes.put(mobile + "|" + type, new AuthCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(mobile, code);
        // The code is printed to the console here and is not sent as a text message; the backend
        // this imitates sends it to the phone by SMS, and tests read it back through lastAuthCode
        // instead.
        System.out.println("[zskd-server] SMS code for " + mobile + " (TYPE " + type + "): " + code);
        return code;
    }

    String lastAuthCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** 0 when the code is the one sent to this mobile for this purpose (it is then used up), else -202 or -203. */
    int useAuthCode(String mobile, int type, String code) {
        AuthCode c = authCodes.get(mobile + "|" + type);
        if (c == null || code == null || !c.code.equals(code.trim())) return -202;
        if (System.currentTimeMillis() > c.expires) return -203;
        authCodes.remove(mobile + "|" + type);
        return 0;
    }

    JSONObject jobHunter(User u) {
        JSONObject o = J.copy(u.profile);
        J.put(o, "lUserId", u.id);
        String sex = J.s(o, "nSex");
        J.put(o, "strSex", sex.equals("1") ? "男" : sex.equals("0") ? "女" : sex.equals("2") ? "保密" : "");
        J.put(o, "nCompeletePer", completeness(u.profile, "strUserName", "nSex", "strBirthDay", "strEmail",
                "strSchoolName", "strDegreeName", "strSpecialityName", "strGrade", "strPhoto", "strIntro"));
        return o;
    }

    static int completeness(JSONObject o, String... fields) {
        int n = 0;
        for (String f : fields) if (!J.s(o, f).isEmpty()) n++;
        return n * 100 / fields.length;
    }

    // ---- resumes, attentions, deliveries, feedback

    Resume newResume(long userId, int type, String name) {
        Resume r = new Resume();
        r.id = nextResume++;
        r.userId = userId;
        r.type = type;
        r.name = name;
        r.created = r.updated = now();
        resumes.add(r);
        return r;
    }

    Resume resume(User u, long id) {
        for (Resume r : resumes) if (r.userId == u.id && r.id == id) return r;
        return null;
    }

    Resume onlineResume(User u) {
        for (Resume r : resumes) if (r.userId == u.id && r.type == 0) return r;
        return newResume(u.id, 0, "在线简历");
    }

    List<Resume> resumesOf(User u, int type) {
        List<Resume> list = new ArrayList<>();
        for (Resume r : resumes) if (r.userId == u.id && (type < 0 || r.type == type)) list.add(r);
        return list;
    }

    JSONObject resumeItem(Resume r) {
        JSONObject o = J.o("lId", r.id, "strResumeName", r.name, "nType", String.valueOf(r.type),
                "dtCreateTime", r.created, "dtUpdateTime", r.updated);
        if (r.type == 1) {
            J.put(o, "strFilePath", r.filePath);
            J.put(o, "strFileName", r.fileName);
            J.put(o, "strSourceFileName", r.sourceName);
        }
        return o;
    }

    JSONObject addAttention(User u, String type, long infoId, String intro, String schoolName) {
        JSONObject a = J.o("lId", nextAttention++, "lUserId", u.id, "strInfoType", type, "lInfoId", infoId,
                "strIntro", intro, "strSchoolName", schoolName, "dtCreateTime", now());
        attentions.add(a);
        return a;
    }

    JSONObject addDelivery(User u, Resume r, JSONObject position, String email, String subject) {
        JSONObject d = J.o("lId", nextDelivery++, "lUserId", u.id, "lResumeId", r.id, "strResumeName", r.name,
                "lPositionId", J.l(position, "lId"), "strPositionName", J.s(position, "strTitle"),
                "lComId", J.s(position, "lComId"), "strComName", J.s(position, "strCompanyName"),
                "strSchoolName", J.s(position, "strSchoolName"), "strEmail", email, "strSubject", subject,
                "strState", "YTD", "dtCreateTime", now());
        deliveries.add(d);
        return d;
    }

    JSONObject addFeedback(User u, String userName, String content) {
        JSONObject f = J.o("lId", nextFeedback++, "lUserId", u == null ? 0 : u.id, "strUserName", userName,
                "strContent", content, "dtCreateTime", now());
        feedbacks.add(f);
        return f;
    }

    static JSONArray page(List<JSONObject> all, String pageIndex) {
        if (pageIndex == null || pageIndex.isEmpty()) return J.arr(all);
        int p;
        try {
            p = Math.max(0, Integer.parseInt(pageIndex.trim()));
        } catch (NumberFormatException e) {
            p = 0;
        }
        int from = Math.min(all.size(), p * PAGE_SIZE);
        return J.arr(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }
}
