// Stand-in for the app's backend server, which cannot be had: resumes (the online one and up to five
// files), the /rest/v1/resume calls, the legacy .m resume calls and the two upload servlets.
package server;

import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Resumes {
    private Resumes() {}

    static final int MAX_FILE_RESUMES = 5;
    static final long MAX_UPLOAD = 10L * 1024 * 1024;

    static void register(ZskdServer srv) {
        Store st = srv.store;

        srv.api("/rest/v1/resume/getMyResumeList", true, r -> {
            JSONArray list = new JSONArray();
            for (Store.Resume x : st.resumesOf(r.user, r.has("nType") ? (int) r.l("nType", -1) : -1)) list.put(st.resumeItem(x));
            return J.rest(0, "", J.o("cdoList", list));
        });

        srv.api("/rest/v1/resume/getMyResumeCount", true, r ->
                J.rest(0, "", J.o("nCount", st.resumesOf(r.user, r.has("nType") ? (int) r.l("nType", -1) : -1).size())));

        srv.api("/rest/v1/resume/checkFinish", true, r ->
                J.rest(0, "", J.o("nResult", missing(st, r.user).isEmpty() ? "0" : "1", "strMissing", missing(st, r.user))));

        srv.api("/rest/v1/resume/getResumeInfoById", true, r -> {
            Store.Resume x = r.has("lId") ? st.resume(r.user, r.l("lId", -1)) : st.onlineResume(r.user);
            if (x == null) return J.rest(1, "简历不存在", null);
            if (x.type == 1) return J.rest(0, "", J.o("cdoItem", st.resumeItem(x)));
            JSONObject item = st.resumeItem(x);
            J.put(item, "strPhoto", x.photo.isEmpty() ? J.s(r.user.profile, "strPhoto") : x.photo);
            J.put(item, "strSelfDescription", x.selfDescription);
            J.put(item, "strBaseInfo", baseInfo(r.user, x));
            J.put(item, "strEducationExp", x.edu);
            J.put(item, "strPracticeExp", x.practice);
            J.put(item, "strObjective", x.objective);
            return J.rest(0, "", J.o("cdoItem", item));
        });

        srv.api("/rest/v1/resume/updateResumeInfo", true, r -> {
            Store.Resume x = st.onlineResume(r.user);
            switch (r.s("type")) {
                case "0" -> {
                    if (!r.has("strPhoto")) return J.rest(400, "请求参数异常", null);
                    x.photo = r.s("strPhoto");
                }
                case "1" -> {
                    JSONObject in = fields(r, "strBaseInfo", "strUserName", "nSex", "dtBirthday", "strMobile", "strEmail");
                    if (in == null) return J.rest(400, "请求参数异常", null);
                    for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                        String k = it.next();
                        J.put(x.base, k, J.s(in, k));
                    }
                }
                case "2", "3" -> {
                    boolean edu = r.s("type").equals("2");
                    String key = edu ? "strEducationExp" : "strPracticeExp";
                    JSONObject entry = J.parse(r.s(key));
                    int index = (int) r.l("index", -1);
                    if (entry == null || index < 0) return J.rest(400, "请求参数异常", null);
                    if (J.s(entry, edu ? "bcsm" : "sxms").length() > 200) return J.rest(1, "描述不能超过200字", null);
                    JSONArray list = edu ? x.edu : x.practice;
                    if (entry.length() == 0) {
                        if (index >= list.length()) return J.rest(1, "记录不存在", null);
                        list.remove(index);
                    } else if (index >= list.length()) {
                        list.put(entry);
                    } else {
                        list.put(index, entry);
                    }
                }
                case "4" -> {
                    JSONObject in = fields(r, "strObjective", "qwzw", "qwzwxz", "qwcs");
                    if (in == null) return J.rest(400, "请求参数异常", null);
                    for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                        String k = it.next();
                        J.put(x.objective, k, J.s(in, k));
                    }
                }
                case "5" -> {
                    if (r.s("strSelfDescription").length() > 200) return J.rest(1, "自我描述不能超过200字", null);
                    x.selfDescription = r.s("strSelfDescription");
                }
                default -> {
                    return J.rest(400, "请求参数异常", null);
                }
            }
            x.updated = Store.now();
            return J.rest(0, "", null);
        });

        // legacy .m calls
        srv.api("/getAllResumeList.m", true, r -> {
            JSONArray list = new JSONArray();
            for (Store.Resume x : st.resumesOf(r.user, -1)) list.put(st.resumeItem(x));
            return J.ok("LIST", list);
        });

        srv.api("/getResumeById.m", true, r -> {
            Store.Resume x = null;
            if (r.has("lId")) x = st.resume(r.user, r.l("lId", -1));
            else for (Store.Resume f : st.resumesOf(r.user, 1)) x = f;
            return x == null ? J.err(-404, "简历不存在") : J.ok("cdoItem", st.resumeItem(x));
        });

        srv.api("/deleteResume.m", true, r -> {
            Store.Resume x = st.resume(r.user, r.l("lId", -1));
            if (x == null) return J.err(-404, "简历不存在");
            if (x.type == 0) return J.err(1, "在线简历不能删除");
            st.resumes.remove(x);
            return J.ok();
        });

        srv.api("/addFileResume.m", true, r -> {
            Store.Upload up = st.uploads.get(r.s("strFileName"));
            if (up == null || !up.kind.equals("resume")) return J.err(-403, "没有上传的简历数据");
            if (st.resumesOf(r.user, 1).size() >= MAX_FILE_RESUMES) return J.err(1, "上传失败,简历数量不能超过五份");
            Store.Resume x = st.newResume(r.user.id, 1, r.has("strResumeName") ? r.s("strResumeName") : up.sourceName);
            x.fileName = up.id;
            x.sourceName = up.sourceName;
            x.filePath = r.has("strFilePath") ? r.s("strFilePath") : st.base + "/files/resume/";
            return J.ok("lId", x.id);
        });

        srv.api("/getResumeInfo.m", true, r -> {
            Store.Resume x = r.has("lId") ? st.resume(r.user, r.l("lId", -1)) : st.onlineResume(r.user);
            if (x == null) return J.err(-404, "简历不存在");
            JSONObject item = st.resumeItem(x);
            for (String f : Store.LEGACY_RESUME_FIELDS) J.put(item, f, J.s(x.legacy, f));
            J.put(item, "strPhoto", x.photo.isEmpty() ? J.s(r.user.profile, "strPhoto") : x.photo);
            J.put(item, "nCompeletePer", Store.completeness(x.legacy, Store.LEGACY_RESUME_FIELDS));
            return J.ok("cdoItem", item);
        });

        srv.api("/perfectResumeInfo.m", true, r -> {
            Store.Resume x = st.resume(r.user, r.l("lId", -1));
            if (x == null) return J.err(-404, "简历不存在");
            for (String f : Store.LEGACY_RESUME_FIELDS) if (r.p.containsKey(f)) J.put(x.legacy, f, r.s(f));
            x.updated = Store.now();
            return J.ok("nCompeletePer", Store.completeness(x.legacy, Store.LEGACY_RESUME_FIELDS));
        });

        srv.api("/updateResumeName.m", true, r -> {
            Store.Resume x = st.resume(r.user, r.l("lId", -1));
            if (x == null) return J.err(-404, "简历不存在");
            if (!r.has("strResumeName")) return J.err(400, "请求参数异常");
            x.name = r.s("strResumeName");
            x.updated = Store.now();
            return J.ok();
        });
    }

    /** JSON text in one param (e.g. strBaseInfo) or the same fields sent one by one; null when neither. */
    private static JSONObject fields(ZskdServer.Req r, String whole, String... keys) {
        if (r.has(whole)) return J.parse(r.s(whole));
        JSONObject o = new JSONObject();
        for (String k : keys) if (r.p.containsKey(k)) J.put(o, k, r.s(k));
        return o.length() == 0 ? null : o;
    }

    /** The online resume's base info, filled from the profile where the resume has nothing yet. */
    static JSONObject baseInfo(Store.User u, Store.Resume x) {
        JSONObject b = J.copy(x.base);
        String[][] fromProfile = {{"strUserName", "strUserName"}, {"nSex", "nSex"}, {"dtBirthday", "strBirthDay"},
                {"strMobile", "strMobile"}, {"strEmail", "strEmail"}};
        for (String[] f : fromProfile) if (J.s(b, f[0]).isEmpty()) J.put(b, f[0], J.s(u.profile, f[1]));
        return b;
    }

    /** What the online resume still lacks to be sent: name, mobile, e-mail, an education entry, a wanted position. */
    static String missing(Store st, Store.User u) {
        Store.Resume x = st.onlineResume(u);
        JSONObject b = baseInfo(u, x);
        StringBuilder sb = new StringBuilder();
        for (String f : new String[] {"strUserName", "strMobile", "strEmail"}) if (J.s(b, f).isEmpty()) sb.append(f).append(',');
        if (x.edu.length() == 0) sb.append("strEducationExp,");
        if (J.s(x.objective, "qwzw").isEmpty()) sb.append("qwzw,");
        return sb.toString();
    }

    /** POST /Servlet/resumeFileUpload.svl and /Servlet/imageUpload.svl: the first file of a multipart body. */
    static JSONObject upload(ZskdServer srv, ZskdServer.Req r) throws Exception {
        Store st = srv.store;
        boolean resume = r.path.equals("/Servlet/resumeFileUpload.svl");
        if (!resume && !r.path.equals("/Servlet/imageUpload.svl")) return J.err(400, "请求参数异常");
        if (r.files.isEmpty() || r.files.get(0).data().length == 0) return J.err(-403, "没有上传的数据");
        ZskdServer.Part part = r.files.get(0);
        String source = part.fileName().replaceAll(".*[/\\\\]", "");
        int dot = source.lastIndexOf('.');
        String ext = dot < 0 ? "" : source.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (part.data().length > MAX_UPLOAD) return J.err(-402, "文件过大");
        if (resume && !List.of("doc", "docx", "pdf").contains(ext)) return J.err(-401, "简历格式错误，只能上传doc、docx、pdf文件");
        if (!resume && !List.of("jpg", "jpeg", "png", "gif", "webp", "bmp").contains(ext)) ext = "jpg";
        if (resume && r.user != null && st.resumesOf(r.user, 1).size() >= MAX_FILE_RESUMES)
            return J.err(-1, "上传失败,简历数量不能超过五份");
        Store.Upload up = new Store.Upload();
        up.id = UUID.randomUUID().toString().replace("-", "");
        up.kind = resume ? "resume" : "img";
        up.ext = ext;
        up.sourceName = source;
        up.size = part.data().length;
        up.file = Files.createDirectories(st.fileDir.resolve(up.kind)).resolve(up.id + "." + ext);
        Files.write(up.file, part.data());
        st.uploads.put(up.id, up);
        String dir = st.base + "/files/" + up.kind + "/";
        return resume ? J.ok("strSourceFileName", source, "strFilePath", dir, "strFileName", up.id, "nSize", up.size)
                : J.ok("url", dir + up.id + "." + ext, "strFileName", up.id, "strSourceFileName", source);
    }
}
