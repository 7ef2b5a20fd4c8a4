// Stand-in for the app's backend server, which cannot be had: the plain pages the app opens in its web
// views (made from the stored data), the images it draws, and GET of uploaded files.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

final class Pages {
    private Pages() {}

    static ZskdServer.Reply serve(Store st, ZskdServer.Req r) throws IOException {
        String p = r.path;
        if (p.equals("/about/noticeandroid.html")) {
            StringBuilder b = new StringBuilder("<h2>系统通知</h2>");
            for (JSONObject n : st.systemNotices)
                b.append("<div class='item'><h3>").append(esc(J.s(n, "strTitle"))).append("</h3><p class='meta'>")
                        .append(esc(J.s(n, "dtPublishDate"))).append("</p>").append(para(J.s(n, "strContent"))).append("</div>");
            return html("系统通知", b.toString());
        }
        if (p.equals("/info/detail.htm")) {
            JSONObject i = st.info(r.l("lId", -1));
            return i == null ? notFound() : html(J.s(i, "strTitle"), infoBody(i));
        }
        if (p.equals("/notice/detail.htm")) {
            JSONObject n = st.notice(r.l("lId", -1));
            return n == null ? notFound() : html(J.s(n, "strTitle"), "<h2>" + esc(J.s(n, "strTitle")) + "</h2><p class='meta'>"
                    + esc(J.s(n, "strSchoolName")) + " · " + esc(J.s(n, "dtPublishDate")) + " · 浏览 " + n.optInt("nViewCount")
                    + "</p>" + para(J.s(n, "strContent")));
        }
        if (p.equals("/banner/detail.htm")) {
            for (JSONObject b : st.banners)
                if (b.optLong("lId") == r.l("lId", -1))
                    return html(J.s(b, "strTitle"), "<h2>" + esc(J.s(b, "strTitle")) + "</h2><img src='"
                            + esc(J.s(b, "strImageURL")) + "' style='width:100%'/>" + para(J.s(b, "strContent")));
            return notFound();
        }
        if (p.equals("/info/myresume.htm") || p.equals("/show.htm")) {
            if (r.user == null) return html("我的求职信", "<p>用户未登录或身份已失效，请重新登录。</p>");
            Store.Resume x = r.has("lId") ? st.resume(r.user, r.l("lId", -1)) : st.onlineResume(r.user);
            if (x == null) return notFound();
            return html(p.equals("/show.htm") ? "简历预览" : "我的求职信", resumeBody(r.user, x));
        }
        if (p.startsWith("/jygl/")) return centrePage(st, r);
        if (p.startsWith("/image/") && p.endsWith(".png"))
            return new ZskdServer.Reply(200, "image/png", png(p.contains("banner") ? 640 : 160, p.contains("banner") ? 240 : 160, p.hashCode()));
        if (p.startsWith("/files/")) return file(st, p);
        return null;
    }

    private static String infoBody(JSONObject i) {
        String type = J.s(i, "strInfoType");
        StringBuilder b = new StringBuilder("<h2>").append(esc(J.s(i, "strTitle"))).append("</h2><table>");
        row(b, "类型", type.equals("Position") ? "招聘信息" : type.equals("CampusRecr") ? "宣讲会" : "招聘会");
        row(b, "单位", J.s(i, "strCompanyName"));
        row(b, "学校", J.s(i, "strSchoolName"));
        row(b, "地区", (J.s(i, "strLocation") + " " + J.s(i, "strCityName")).trim());
        row(b, "性质", J.s(i, "strWorkTypeName"));
        row(b, "时间", J.s(i, "strBeginTime"));
        row(b, "地点", J.s(i, "strAddress"));
        row(b, "发布", J.s(i, "strPublishTime").isEmpty() ? J.s(i, "dtCreateTime") : J.s(i, "strPublishTime"));
        row(b, "投递邮箱", J.s(i, "strEmail"));
        row(b, "浏览", String.valueOf(i.optInt("nViewCount")));
        return b.append("</table>").append(para(J.s(i, "strContent"))).toString();
    }

    private static String resumeBody(Store.User u, Store.Resume x) {
        if (x.type == 1) {
            String url = x.filePath + x.fileName + ".pdf";
            return "<h2>" + esc(x.name) + "</h2><p><a href='" + esc(url) + "'>查看附件简历</a></p>";
        }
        JSONObject base = Resumes.baseInfo(u, x), pr = u.profile, obj = x.objective;
        StringBuilder b = new StringBuilder("<h2>求职信</h2>");
        b.append("<p>尊敬的招聘负责人：</p><p>您好！我是").append(esc(J.s(pr, "strSchoolName")))
                .append(esc(J.s(pr, "strSpecialityName"))).append("专业的").append(esc(J.s(base, "strUserName")))
                .append(J.s(obj, "qwzw").isEmpty() ? "。" : "，希望应聘" + esc(J.s(obj, "qwzw")) + "一职。").append("</p>");
        if (!x.selfDescription.isEmpty()) b.append(para(x.selfDescription));
        b.append("<h3>基本信息</h3><table>");
        row(b, "姓名", J.s(base, "strUserName"));
        String sex = J.s(base, "nSex");
        row(b, "性别", sex.equals("1") ? "男" : sex.equals("0") ? "女" : sex.equals("2") ? "保密" : "");
        row(b, "出生年月", J.s(base, "dtBirthday"));
        row(b, "手机", J.s(base, "strMobile"));
        row(b, "邮箱", J.s(base, "strEmail"));
        row(b, "期望职位", J.s(obj, "qwzw"));
        row(b, "工作性质", J.s(obj, "qwzwxz"));
        row(b, "期望城市", J.s(obj, "qwcs"));
        b.append("</table><h3>教育经历</h3>");
        for (int i = 0; i < x.edu.length(); i++) {
            JSONObject e = J.at(x.edu, i);
            b.append("<p>").append(esc(J.s(e, "rxnf") + " - " + J.s(e, "bynf") + "　" + J.s(e, "xxmc") + "　" + J.s(e, "zy")
                    + "　" + J.s(e, "xl"))).append("</p>").append(para(J.s(e, "bcsm")));
        }
        b.append("<h3>实践经历</h3>");
        for (int i = 0; i < x.practice.length(); i++) {
            JSONObject e = J.at(x.practice, i);
            b.append("<p>").append(esc(J.s(e, "gsmc") + "　" + J.s(e, "zw") + "　" + J.s(e, "cxsj"))).append("</p>")
                    .append(para(J.s(e, "sxms")));
        }
        return b.append("<p>此致<br/>敬礼！</p>").toString();
    }

    /** The four pages of a school's employment centre; each defines clearData(), which the app calls on leaving. */
    private static ZskdServer.Reply centrePage(Store st, ZskdServer.Req r) {
        JSONObject e = st.rosterEntry(null, r.s("strSchoolCode"), r.s("strStudentCode"), null);
        if (e == null) return notFound();
        String school = J.s(e, "strSchoolName");
        StringBuilder b = new StringBuilder();
        String title;
        switch (r.path) {
            case "/jygl/index.htm" -> {
                title = school + "智慧就业中心";
                b.append("<h2>").append(esc(title)).append("</h2><p>").append(esc(J.s(e, "strUserName")))
                        .append(" 同学，欢迎使用。</p><ul>");
                for (String[] l : new String[][] {{"info", "个人信息"}, {"check", "生源核对"}, {"disposition", "去向登记"}})
                    b.append("<li><a href='/jygl/").append(l[0]).append(".htm?strSchoolCode=").append(esc(J.s(e, "strSchoolCode")))
                            .append("&strStudentCode=").append(esc(J.s(e, "strStudentCode"))).append("'>").append(l[1]).append("</a></li>");
                b.append("</ul>");
            }
            case "/jygl/info.htm", "/jygl/check.htm" -> {
                title = r.path.contains("check") ? "生源核对" : "个人信息";
                b.append("<h2>").append(title).append("</h2><table>");
                row(b, "学校", school);
                row(b, "学号", J.s(e, "strStudentCode"));
                row(b, "姓名", J.s(e, "strUserName"));
                row(b, "学历", J.s(e, "strDegreeName"));
                row(b, "专业", J.s(e, "strSpecialityName"));
                row(b, "毕业年份", J.s(e, "strGrade"));
                row(b, "生源地", J.s(e, "strOrigin"));
                row(b, "预留手机", J.s(e, "strMobile"));
                b.append("</table>");
            }
            case "/jygl/disposition.htm" -> {
                title = "去向登记";
                b.append("<h2>去向登记</h2><table>");
                row(b, "姓名", J.s(e, "strUserName"));
                row(b, "毕业去向", J.s(e, "strDestination").isEmpty() ? "未登记" : J.s(e, "strDestination"));
                b.append("</table>");
            }
            default -> {
                return notFound();
            }
        }
        return html(title, b.append("<script>function clearData(){document.body.innerHTML='';}</script>").toString());
    }

    private static ZskdServer.Reply file(Store st, String p) throws IOException {
        String name = p.substring(p.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot + 1);
        Store.Upload up = st.uploads.get(id);
        if (up == null || !p.startsWith("/files/" + up.kind + "/")) return null;
        if (ext.equals(up.ext)) return new ZskdServer.Reply(200, type(ext), Files.readAllBytes(up.file));
        if (ext.equals("pdf") && up.kind.equals("resume")) // an Office resume: a one-page PDF pointing at the original
            return new ZskdServer.Reply(200, "application/pdf", pdf("Resume: " + up.sourceName,
                    "No PDF preview of this " + up.ext + " document.",
                    "Original file: " + st.base + "/files/resume/" + up.id + "." + up.ext));
        return null;
    }

    private static String type(String ext) {
        return switch (ext) {
            case "pdf" -> "application/pdf";
            case "doc" -> "application/msword";
            case "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "bmp" -> "image/bmp";
            default -> "image/jpeg";
        };
    }

    // ---- html

    private static ZskdServer.Reply html(String title, String body) {
        return ZskdServer.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'/>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1'/><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;line-height:1.6}.meta{color:#888}td{padding:2px 8px 2px 0;"
                + "vertical-align:top}td:first-child{color:#666;white-space:nowrap}</style></head><body>" + body + "</body></html>");
    }

    private static ZskdServer.Reply notFound() {
        return ZskdServer.Reply.text(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'/>"
                + "</head><body><p>信息不存在</p></body></html>");
    }

    private static void row(StringBuilder b, String k, String v) {
        if (!v.isEmpty()) b.append("<tr><td>").append(k).append("</td><td>").append(esc(v)).append("</td></tr>");
    }

    private static String para(String text) {
        StringBuilder b = new StringBuilder();
        for (String line : text.split("\n")) if (!line.isBlank()) b.append("<p>").append(esc(line)).append("</p>");
        return b.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // ---- images and pdf

    /** A w×h PNG: a diagonal two-colour gradient whose colours come from seed. */
    static byte[] png(int w, int h, int seed) {
        int c1 = 0x3070c0 ^ (seed & 0x3f3f3f), c2 = 0xf0f0f0 ^ ((seed >>> 8) & 0x3f3f3f);
        byte[] raw = new byte[h * (w * 3 + 1)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int t = (x + y) * 255 / (w + h);
                for (int sh = 16; sh >= 0; sh -= 8)
                    raw[i++] = (byte) ((((c1 >> sh) & 255) * (255 - t) + ((c2 >> sh) & 255) * t) / 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.writeBytes(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A one-page PDF with a few lines of text (non-ASCII characters become '?'). */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 20 TL\n");
        for (String l : lines)
            text.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
