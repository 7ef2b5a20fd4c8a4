// Stand-in for the app's backend server, which cannot be had: accounts, the job hunter's profile,
// school binding, schools, code lists, app configuration and feedback.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the account, profile, school and code-list endpoints on a ZskdServer, all reading and
 * changing one shared Store. Handlers registered with true use r.user without a null check, while
 * addFeedback, registered with false, handles a null r.user. An auth code made by sendAuthCode
 * with TYPE 1 is consumed by registerMobile and with TYPE 2 by forgetPassword; registration and
 * the /login.m handler both end in login(), which counts the login and issues a token. The
 * /login.m handler compares the stored password with the given one lower-cased, and forgetPassword
 * stores it lower-cased. Moving to a different school resets nBind and nVerified, which
 * bindStudent sets again.
 */
final class Accounts {
    private Accounts() {}

    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    static void register(ZskdServer srv) {
        Store st = srv.store;

        srv.api("/sendAuthCode.m", false, r -> {
            String mobile = r.s("strMobile");
            int type = (int) r.l("TYPE", -1);
            if (!isMobile(mobile) || (type != 1 && type != 2)) return J.err(400, "请求参数异常");
            boolean known = st.userByMobile(mobile) != null;
            if (type == 1 && known) return J.err(-205, "该手机号已被注册");
            if (type == 2 && !known) return J.err(-206, "手机号不存在");
            st.newAuthCode(mobile, type);
            return J.ok();
        });

        srv.api("/registerMobile.m", false, r -> {
            String mobile = r.s("strMobile"), password = r.s("strPassword");
            if (!isMobile(mobile) || password.isEmpty()) return J.err(400, "请求参数异常");
            if (st.userByMobile(mobile) != null) return J.err(-205, "该手机号已被注册");
            int code = st.useAuthCode(mobile, 1, r.s("strCode"));
            if (code != 0) return J.err(code, code == -203 ? "验证码过期，请重新获取" : "验证码错误");
            Store.User u = st.createUser(mobile, password);
            for (String f : new String[] {"strUserName", "strGrade", "strStudentCode"})
                if (r.has(f)) J.put(u.profile, f, r.s(f));
            return login(st, u);
        });

        srv.api("/login.m", false, r -> {
            String mobile = first(r, "strMobile", "MOBILE", "code"), password = first(r, "strPassword", "PASSWORD", "pwd");
            if (mobile.isEmpty() || password.isEmpty()) return J.err(400, "请求参数异常");
            Store.User u = st.userByMobile(mobile);
            if (u == null) return J.err(-206, "手机号不存在");
            if (!u.password.equals(password.toLowerCase(Locale.ROOT))) return J.err(-204, "密码错误");
            return login(st, u);
        });

        srv.api("/forgetPassword.m", false, r -> {
            String mobile = r.s("strMobile"), password = r.s("strPassword");
            if (!isMobile(mobile) || password.isEmpty()) return J.err(400, "请求参数异常");
            Store.User u = st.userByMobile(mobile);
            if (u == null) return J.err(-206, "手机号不存在");
            int code = st.useAuthCode(mobile, 2, r.s("strCode"));
            if (code != 0) return J.err(code, code == -203 ? "验证码过期，请重新获取" : "验证码错误");
            u.password = password.toLowerCase(Locale.ROOT);
            return J.ok();
        });

        srv.api("/getJobHunter.m", true, r -> J.ok("cdoItem", st.jobHunter(r.user)));

        srv.api("/isStudentBinded.m", true, r -> J.ok("nBind", J.s(r.user.profile, "nBind")));

        srv.api("/isStudentVerified.m", true, r -> {
            JSONObject pr = r.user.profile;
            boolean verified = J.s(pr, "nVerified").equals("1")
                    && (!r.has("strSchoolName") || r.s("strSchoolName").equals(J.s(pr, "strSchoolName")));
            return J.ok("nCount", verified ? 1 : 0);
        });

        srv.api("/isPartner.m", false, r -> {
            JSONObject s = st.schoolByName(r.s("strSchoolName"));
            return s == null ? J.err(1, "学校不存在") : J.ok("nPartnerState", J.s(s, "nPartnerState"));
        });

        srv.api("/updateStudentSchool.m", true, r -> {
            JSONObject s = st.schoolByName(r.s("strSchoolName"));
            if (s == null) return J.err(1, "学校不存在");
            JSONObject pr = r.user.profile;
            if (!J.s(pr, "strSchoolName").equals(J.s(s, "strSchoolName"))) {
                J.put(pr, "nBind", "0");
                J.put(pr, "nVerified", "0");
            }
            J.put(pr, "strSchoolName", J.s(s, "strSchoolName"));
            J.put(pr, "strSchoolCode", J.s(s, "strSchoolCode"));
            J.put(pr, "dtUpdateTime", Store.now());
            return J.ok();
        });

        srv.api("/getImportedStudent.m", true, r -> {
            if (!r.has("strStudentCode") || !r.has("strSchoolName")) return J.err(400, "请求参数异常");
            JSONObject e = st.rosterEntry(r.s("strSchoolName"), null, r.s("strStudentCode"), r.s("strUserName"));
            if (e == null) return J.ok("nCount", 0, "cdoItem", new JSONObject());
            return J.ok("nCount", 1, "cdoItem", J.o("strUserName", J.s(e, "strUserName"),
                    "strStudentCode", J.s(e, "strStudentCode"), "strGrade", J.s(e, "strGrade"),
                    "strSpecialityName", J.s(e, "strSpecialityName"), "strDegreeName", J.s(e, "strDegreeName"),
                    "strSchoolName", J.s(e, "strSchoolName"), "strSchoolCode", J.s(e, "strSchoolCode")));
        });

        srv.api("/bindStudent.m", true, r -> {
            JSONObject pr = r.user.profile;
            JSONObject school = r.has("strSchoolName") ? st.schoolByName(r.s("strSchoolName"))
                    : r.has("strSchoolCode") ? st.schoolByCode(r.s("strSchoolCode"))
                    : st.schoolByName(J.s(pr, "strSchoolName"));
            if (school == null) return J.err(1, "请先选择学校");
            J.put(pr, "strSchoolName", J.s(school, "strSchoolName"));
            J.put(pr, "strSchoolCode", J.s(school, "strSchoolCode"));
            for (String f : new String[] {"strStudentCode", "strUserName", "strGrade", "strSpecialityName", "strIntent"})
                if (r.has(f)) J.put(pr, f, r.s(f));
            JSONObject e = st.rosterEntry(J.s(pr, "strSchoolName"), null, J.s(pr, "strStudentCode"), J.s(pr, "strUserName"));
            boolean verified = e != null && !J.s(pr, "strUserName").isEmpty();
            if (verified && J.s(pr, "strDegreeName").isEmpty()) J.put(pr, "strDegreeName", J.s(e, "strDegreeName"));
            J.put(pr, "nBind", "1");
            J.put(pr, "nVerified", verified ? "1" : "0");
            J.put(pr, "dtUpdateTime", Store.now());
            Store.Resume online = st.onlineResume(r.user);
            if (J.s(online.base, "strUserName").isEmpty()) J.put(online.base, "strUserName", J.s(pr, "strUserName"));
            return J.ok("nBind", "1", "nVerified", verified ? "1" : "0");
        });

        srv.api("/authLogin.m", true, r -> {
            JSONObject school = st.schoolByCode(r.s("strSchoolCode"));
            if (school == null || !J.s(school, "strService").contains(",jygl,"))
                return J.err(404, "该学校未开通智慧就业中心");
            JSONObject e = st.rosterEntry(null, r.s("strSchoolCode"), r.s("strCode"), r.s("strStudentName"));
            if (e == null || !r.has("strStudentName")) return J.err(2, "未查询到该学生信息");
            String reserved = J.s(e, "strMobile");
            if (!reserved.isEmpty() && !reserved.equals(r.user.mobile))
                return J.o("NSTATE", 3, "RESULT_TEXT", "手机号匹配不上", "strMsg", "手机号匹配不上",
                        "strMobile", reserved.substring(0, 3) + "****" + reserved.substring(reserved.length() - 4));
            String q = "?strSchoolCode=" + J.s(e, "strSchoolCode") + "&strStudentCode=" + J.s(e, "strStudentCode");
            return J.ok("strUrl0", st.base + "/jygl/index.htm" + q, "strUrl1", st.base + "/jygl/info.htm" + q,
                    "strUrl2", st.base + "/jygl/check.htm" + q, "strUrl3", st.base + "/jygl/disposition.htm" + q);
        });

        srv.api("/checkStudentInfo.m", true, r -> {
            JSONObject pr = r.user.profile;
            if (J.s(pr, "strUserName").isEmpty() || J.s(pr, "strSchoolName").isEmpty() || !J.s(pr, "nBind").equals("1"))
                return J.err(1, "请先完善个人信息（姓名、学校）");
            return J.ok();
        });

        srv.api("/perfectJobHunter.m", true, r -> {
            JSONObject pr = r.user.profile;
            for (String f : Store.PROFILE_FIELDS)
                if (r.has(f) && !f.equals("strMobile") && !f.startsWith("strSchool")) J.put(pr, f, r.s(f));
            J.put(pr, "dtUpdateTime", Store.now());
            return J.ok("nCompeletePer", st.jobHunter(r.user).optInt("nCompeletePer"));
        });

        srv.api("/getSchoolConfigList.m", false, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : st.schools)
                if (!r.has("strService") || J.s(s, "strService").contains("," + r.s("strService") + ","))
                    list.put(st.schoolOut(s));
            return J.ok("cdoItem", list);
        });

        srv.api("/getSchoolByCode.m", false, r -> {
            JSONObject s = st.schoolByCode(r.s("strSchoolCode"));
            return s == null ? J.err(1, "学校不存在") : J.ok("cdoItem", st.schoolOut(s));
        });

        srv.api("/getSchoolByName.m", false, r -> {
            JSONObject s = st.schoolByName(r.s("strSchoolName"));
            return s == null ? J.err(1, "学校不存在") : J.ok("cdoItem", st.schoolOut(s));
        });

        srv.api("/getAppCodeItemList.m", false, r -> {
            List<JSONObject> items = st.codeLists.get(r.s("strCode"));
            if (items == null) return J.err(400, "请求参数异常");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject i : items)
                if ((!r.has("strParentCode") || J.s(i, "strParentCode").equals(r.s("strParentCode")))
                        && (!r.has("strParentItemCode") || J.s(i, "strParentItemCode").equals(r.s("strParentItemCode"))))
                    out.add(i);
            return J.ok("LIST", J.arr(out));
        });

        srv.trans("ConfigService", "getAppConfig", false, r -> {
            JSONObject o = J.ok();
            for (Iterator<String> it = st.appConfig.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject c = st.appConfig.optJSONObject(id);
                JSONArray data = new JSONArray(), names = c.optJSONArray("data");
                for (int i = 0; names != null && i < names.length(); i++) data.put(J.o("name", names.optString(i)));
                J.put(o, id, J.o("id", id, "nVersion", J.s(c, "nVersion"), "data", data));
            }
            return o;
        });

        srv.api("/addFeedback.m", false, r -> {
            if (!r.has("strContent")) return J.err(400, "请输入反馈内容");
            JSONObject f = st.addFeedback(r.user, r.has("strUserName") ? r.s("strUserName")
                    : r.user == null ? "" : J.s(r.user.profile, "strUserName"), r.s("strContent"));
            return J.ok("lId", f.optLong("lId"));
        });
    }

    private static JSONObject login(Store st, Store.User u) {
        u.loginCount++;
        J.put(u.profile, "dtLastLoginTime", Store.now());
        return J.ok("lUserId", u.id, "strToken", st.issueToken(u), "strSchoolName", J.s(u.profile, "strSchoolName"));
    }

    private static String first(ZskdServer.Req r, String... keys) {
        for (String k : keys) if (r.has(k)) return r.s(k);
        return "";
    }
}
