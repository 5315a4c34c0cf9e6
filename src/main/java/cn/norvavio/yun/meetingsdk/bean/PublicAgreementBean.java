package cn.norvavio.yun.meetingsdk.bean;

/**
 * The current version of the user agreement.
 */
public class PublicAgreementBean {
    public String version;
}
