// Stand-in for the app's backend server, which cannot be had: school notices, banners, recruitment
// infos (Position, CampusRecr, Jobfair), view counts, attentions and applying with a resume.
package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Infos {
    private Infos() {}

    static void register(ZskdServer srv) {
        Store st = srv.store;

        // notices: nRecordFrom is the page index (0, 1, 2 ...)
        ZskdServer.Api noticeList = r -> {
            List<JSONObject> list = new ArrayList<>();
            long max = 0;
            for (JSONObject n : st.notices)
                if (!r.has("strSchoolName") || J.s(n, "strSchoolName").equals(r.s("strSchoolName"))) {
                    list.add(st.noticeOut(n));
                    max = Math.max(max, J.l(n, "lId"));
                }
            list.sort(java.util.Comparator.comparing((JSONObject n) -> J.s(n, "dtPublishDate"))
                    .thenComparing(n -> J.l(n, "lId")).reversed());
            return J.ok("lMaxId", max, "LIST", Store.page(list, r.has("nRecordFrom") ? r.s("nRecordFrom") : "0"));
        };
        srv.api("/getSchoolAnList.m", false, noticeList);
        srv.trans("NjczpService", "getSchoolAnList", false, noticeList);

        srv.trans("NjczpService", "getSchoolAnURL", false, r -> {
            JSONObject n = st.notice(r.l("lId", -1));
            return n == null ? J.err(1, "通知不存在") : J.ok("cdoItem", st.noticeOut(n));
        });

        srv.api("/getSchoolAnMaxId.m", false, r -> {
            long max = 0;
            for (JSONObject n : st.notices)
                if (!r.has("strSchoolName") || J.s(n, "strSchoolName").equals(r.s("strSchoolName")))
                    max = Math.max(max, J.l(n, "lId"));
            return J.ok("lMaxId", max);
        });

        srv.api("/getAppBanner.m", false, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : st.banners) {
                String school = J.s(b, "strSchoolName");
                if (!school.isEmpty() && !school.equals(r.s("strSchoolName"))) continue;
                String url = st.base + "/banner/detail.htm?lId=" + J.s(b, "lId");
                list.put(J.o("lId", b.optLong("lId"), "strTitle", J.s(b, "strTitle"), "strImageURL", J.s(b, "strImageURL"),
                        "strURL", url, "strSchoolName", school,
                        "strSharedData", J.o("strSharedURL", url, "strTitle", J.s(b, "strTitle")).toString()));
            }
            return J.ok("nCount", list.length(), "cdoList", list);
        });

        srv.api("/getMySchoolInfoList.m", false, r -> {
            String type = r.has("strInfoType") ? r.s("strInfoType") : "Position";
            List<JSONObject> list = infoList(st, type, r.s("strSchoolName"), r.s("strKeyword"), r.s("strLocation"));
            long max = 0;
            for (JSONObject i : st.infos)
                if (J.s(i, "strInfoType").equals(type) && (!r.has("strSchoolName") || J.s(i, "strSchoolName").equals(r.s("strSchoolName"))))
                    max = Math.max(max, J.l(i, "lId"));
            return J.ok("lMaxId", max, "LIST", Store.page(list, r.has("nPageIndex") ? r.s("nPageIndex") : "0"));
        });

        srv.api("/getLatestInfoList.m", false, r -> {
            String type = r.has("strInfoType") ? r.s("strInfoType") : "Position";
            List<JSONObject> list = infoList(st, type, "", r.s("strKeyword"), r.s("strLocation"));
            return J.ok("LIST", Store.page(list, r.has("nPageIndex") ? r.s("nPageIndex") : "0"));
        });

        srv.api("/getSchoolInfoMaxId.m", false, r -> {
            String type = r.has("strInfoType") ? r.s("strInfoType") : "Position";
            long max = 0;
            for (JSONObject i : st.infos)
                if (J.s(i, "strInfoType").equals(type) && (!r.has("strSchoolName") || J.s(i, "strSchoolName").equals(r.s("strSchoolName"))))
                    max = Math.max(max, J.l(i, "lId"));
            return J.ok("lMaxId", max);
        });

        srv.api("/getInfoById.m", false, r -> {
            JSONObject i = st.info(r.l("lId", -1));
            if (i == null || r.has("strInfoType") && !J.s(i, "strInfoType").equals(r.s("strInfoType")))
                return J.err(1, "信息不存在");
            return J.ok("cdoItem", st.infoOut(i));
        });

        srv.api("/addViewCount.m", false, r -> {
            JSONObject item = r.s("strInfoType").equals("SchoolAn") ? st.notice(r.l("lId", -1)) : st.info(r.l("lId", -1));
            if (item == null) return J.err(1, "信息不存在");
            J.put(item, "nViewCount", item.optInt("nViewCount") + 1);
            return J.ok("nViewCount", item.optInt("nViewCount"));
        });

        // attentions (collections and schedule)
        srv.api("/getAttentionList.m", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.attentions)
                if (a.optLong("lUserId") == r.user.id && (!r.has("strInfoType") || J.s(a, "strInfoType").equals(r.s("strInfoType")))) {
                    JSONObject o = J.copy(a);
                    JSONObject info = st.info(a.optLong("lInfoId")), intro = J.parse(J.s(a, "strIntro"));
                    if (info != null && intro != null) { // keep the snapshot's view count current
                        J.put(intro, "nViewCount", info.optInt("nViewCount"));
                        J.put(o, "strIntro", intro.toString());
                    }
                    list.add(o);
                }
            list.sort(Store.NEWEST);
            return J.ok("LIST", Store.page(list, r.s("nPageIndex")));
        });

        srv.api("/addAttention.m", true, r -> {
            String type = r.s("strInfoType");
            long infoId = r.l("lInfoId", -1);
            if (type.isEmpty() || infoId < 0) return J.err(400, "请求参数异常");
            for (JSONObject a : st.attentions)
                if (a.optLong("lUserId") == r.user.id && a.optLong("lInfoId") == infoId && J.s(a, "strInfoType").equals(type))
                    return J.o("NSTATE", 1, "RESULT_TEXT", "已关注", "strMsg", "已关注", "lId", a.optLong("lId"));
            JSONObject info = st.info(infoId);
            if (info == null && !r.has("strIntro")) return J.err(1, "信息不存在");
            String intro = r.has("strIntro") ? r.s("strIntro") : st.infoOut(info).toString();
            String school = r.has("strSchoolName") ? r.s("strSchoolName") : info != null ? J.s(info, "strSchoolName")
                    : J.s(J.parse(intro), "strSchoolName");
            return J.ok("lId", st.addAttention(r.user, type, infoId, intro, school).optLong("lId"));
        });

        srv.api("/deleteAttention.m", true, r -> {
            for (Iterator<JSONObject> it = st.attentions.iterator(); it.hasNext(); ) {
                JSONObject a = it.next();
                if (a.optLong("lUserId") == r.user.id && a.optLong("lId") == r.l("lId", -1)) {
                    it.remove();
                    return J.ok();
                }
            }
            return J.err(1, "此信息关注不存在");
        });

        srv.api("/deleteAttentionByInfo.m", true, r -> {
            for (Iterator<JSONObject> it = st.attentions.iterator(); it.hasNext(); ) {
                JSONObject a = it.next();
                if (a.optLong("lUserId") == r.user.id && a.optLong("lInfoId") == r.l("lInfoId", -1)
                        && (!r.has("strInfoType") || J.s(a, "strInfoType").equals(r.s("strInfoType")))) {
                    it.remove();
                    return J.ok();
                }
            }
            return J.err(1, "此信息关注不存在");
        });

        // applying: one delivery per position, the same position at most once a week
        srv.api("/sendResume.m", true, r -> {
            Store.Resume resume = st.resume(r.user, r.l("lResumeId", -1));
            if (resume == null) return J.err(1, "请选择简历");
            List<JSONObject> wanted = new ArrayList<>();
            if (r.has("jaPosition")) {
                JSONArray ja = J.parseArray(r.s("jaPosition"));
                if (ja == null) return J.err(400, "请求参数异常");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject x = J.at(ja, i);
                    long id = x == null ? -1 : x.has("lPositionId") ? J.l(x, "lPositionId") : J.l(x, "lId");
                    wanted.add(st.info(id));
                }
            } else {
                wanted.add(st.info(r.l("lPositionId", -1)));
            }
            if (wanted.isEmpty()) return J.err(1, "请选择职位");
            String weekAgo = LocalDateTime.now().minusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            for (JSONObject p : wanted) {
                if (p == null || !J.s(p, "strInfoType").equals("Position")) return J.err(1, "职位不存在");
                if (!J.s(p, "strEmail").contains("@")) return J.err(1, "该职位不接受在线投递");
                for (JSONObject d : st.deliveries)
                    if (d.optLong("lUserId") == r.user.id && d.optLong("lPositionId") == J.l(p, "lId")
                            && J.s(d, "dtCreateTime").compareTo(weekAgo) > 0)
                        return J.err(1, "职位申请失败，一周内不能重复申请：" + J.s(p, "strTitle"));
            }
            long first = 0;
            for (JSONObject p : wanted) {
                String subject = r.has("strSubject") ? r.s("strSubject")
                        : "应聘" + J.s(p, "strTitle") + "-" + J.s(r.user.profile, "strUserName") + "-" + J.s(r.user.profile, "strSchoolName");
                JSONObject d = st.addDelivery(r.user, resume, p, J.s(p, "strEmail"), subject);
                if (first == 0) first = d.optLong("lId");
            }
            return J.ok("lDeliId", first, "nCount", wanted.size());
        });

        srv.api("/getEmailStateById.m", true, r -> {
            for (JSONObject d : st.deliveries)
                if (d.optLong("lUserId") == r.user.id && d.optLong("lId") == r.l("lId", -1))
                    return J.ok("strState", J.s(d, "strState"));
            return J.err(404, "投递记录不存在");
        });

        srv.api("/getDeliRecordList.m", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : st.deliveries) if (d.optLong("lUserId") == r.user.id) list.add(d);
            list.sort(Store.NEWEST);
            return J.ok("LIST", Store.page(list, r.has("nPageIndex") ? r.s("nPageIndex") : "0"));
        });
    }

    /** Infos of a type, optionally of one school, matching a keyword and a location, newest first. */
    static List<JSONObject> infoList(Store st, String type, String school, String keyword, String location) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject i : st.infos)
            if (J.s(i, "strInfoType").equals(type) && (school.isEmpty() || J.s(i, "strSchoolName").equals(school))
                    && Store.hasKeyword(i, keyword) && Store.inLocation(i, location))
                list.add(i);
        list.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : list) out.add(st.infoOut(i));
        return out;
    }
}
