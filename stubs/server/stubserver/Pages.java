/*
 * Stand-in for the app's backend: the privacy policy, terms and conditions and download pages,
 * plain HTML in the requested language (the language query parameter, else the language header).
 */
package stubserver;

final class Pages {

    private Pages() {
    }

    /** The page for the path, or null when the path is not a page. */
    static String page(StubServer server, String path, StubServer.Req req) {
        String lang = req.str("language");
        boolean zh = lang != null ? lang.toLowerCase().startsWith("zh") : req.zh;
        if ("/app/system/privacyPolicy".equals(path)) {
            return zh
                    ? html("zh-TW", "隱私權政策", "<p>我們只保存提供服務所需的資料：帳號、個人資料、騎乘紀錄與自行車狀態。</p>"
                    + "<p>您的資料不會提供給第三方。您可以隨時要求刪除帳號。</p>")
                    : html("en", "Privacy Policy", "<p>We keep only the data the service needs: your account, profile,"
                    + " rides and bike status.</p><p>Your data is not shared with third parties. You may ask for"
                    + " your account to be deleted at any time.</p>");
        }
        if ("/app/system/termsConditions".equals(path)) {
            return zh
                    ? html("zh-TW", "服務條款", "<p>使用本 App 即表示您同意遵守交通規則並自行負責騎乘安全。</p>"
                    + "<p>自行車的擁有者可以授權或移除其他使用者。</p>")
                    : html("en", "Terms and Conditions", "<p>By using the app you agree to follow traffic rules and"
                    + " to ride at your own risk.</p><p>The owner of a bike may authorize or remove other users.</p>");
        }
        if ("/app/system/download".equals(path)) {
            String sn = req.text("serialNumber");
            Model.Bike bike;
            synchronized (server) {
                bike = server.bikes.get(sn);
            }
            String esc = escape(sn);
            if (zh) {
                return html("zh-TW", "下載與使用手冊", "<p>自行車序號：" + esc + "</p>"
                        + (bike == null ? "<p>查無此自行車。</p>" : "<p>請下載 App，並掃描此頁的 QR 碼連結這台自行車。</p>"));
            }
            return html("en", "Download and manual", "<p>Bike serial number: " + esc + "</p>"
                    + (bike == null ? "<p>This bike is unknown.</p>"
                    : "<p>Download the app and scan this page's QR code to link this bike.</p>"));
        }
        return null;
    }

    private static String html(String lang, String title, String body) {
        return "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
