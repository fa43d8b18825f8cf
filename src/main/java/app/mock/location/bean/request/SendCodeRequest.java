package app.mock.location.bean.request;

/**
 * Body of user/sendCode; type 0 asks a register code, 1 a reset-password code.
 */
public class SendCodeRequest {
    private String userName;
    /**
     * Sent as a JSON number. If never set it stays 0, which asks for a register code.
     */
    private int type;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
