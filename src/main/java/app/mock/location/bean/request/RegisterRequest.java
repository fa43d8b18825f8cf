/*
 * Holds the fields of a register call, which ApiClient.register sends as JSON through Gson. Field
 * names are the JSON keys, and fields never set stay null, so Gson leaves them out. getUserName is
 * read back only after the server reports success, to store the name as the last user name.
 */
package app.mock.location.bean.request;

/**
 * Body of user/register; userPwd is the encrypted password.
 */
public class RegisterRequest {
    private String userName;
    private String code;
    private String userPwd;
    private String deviceInfo;
    private String languageInfo;
    private String version;
    private String merchant;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLanguageInfo(String languageInfo) {
        this.languageInfo = languageInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}
