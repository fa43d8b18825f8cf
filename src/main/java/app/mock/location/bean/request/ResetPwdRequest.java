package app.mock.location.bean.request;

/**
 * Body of user/resetPwd; userNewPwd is the encrypted new password.
 */
public class ResetPwdRequest {
    /**
     * Field names are the JSON keys; renaming one changes the body.
     */
    private String userName;
    private String code;
    private String userNewPwd;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserNewPwd(String userNewPwd) {
        this.userNewPwd = userNewPwd;
    }
}
