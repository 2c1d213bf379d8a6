package stubs.server;

/**
 * Stands in for the vendor web site's agreement pages that the app opens in a WebView
 * (AgreementNavigator): "agreement/service.html", the service agreement, and
 * "agreement/privacy.html", the privacy policy. Short static pages.
 */
final class AgreementPages {
    private AgreementPages() {
    }

    /** The page at that path (without the leading "/"), or null when it is not an agreement page. */
    static String page(String path) {
        String title;
        String text;
        if ("agreement/service.html".equals(path)) {
            title = "服务协议";
            text = "使用本应用即表示您同意按公司的规定使用报销、差旅、考勤、日程与沟通等服务。";
        } else if ("agreement/privacy.html".equals(path)) {
            title = "隐私政策";
            text = "我们只为提供服务而保存您的账号、企业和单据信息，不会向第三方出售。";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }
}
