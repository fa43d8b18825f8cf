package app.mock.location.constant.type;

/**
 * Which agreement to show: the user agreement or the privacy policy.
 */
public enum AgreementType {
    AGREEMENT_OF_ACCOUNT,
    /**
     * BaseActivity.showAgreement shows this for every value other than AGREEMENT_OF_ACCOUNT.
     */
    AGREEMENT_OF_PRIVATE
}
