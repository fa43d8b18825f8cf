/*
 * Holds the fields of a login call. ApiClient.login turns the whole object into JSON with Gson,
 * which reads the private fields directly. Each field name becomes a JSON key, and Gson's default
 * settings leave out fields that are still null. userName is the only field with a getter;
 * ApiClient reads it after a successful login to remember the account.
 */
package app.mock.location.bean.request;

/**
 * Body of user/login: account login (userName + encrypted pwd) or WeChat login (code).
 */
public class LoginRequest {
    private String appInstanceId;
    private String version;
    private String merchant;
    private String userName;
    private String pwd;
    private String code;
    private String deviceInfo;
    private String languageInfo;

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLanguageInfo(String languageInfo) {
        this.languageInfo = languageInfo;
    }
}
