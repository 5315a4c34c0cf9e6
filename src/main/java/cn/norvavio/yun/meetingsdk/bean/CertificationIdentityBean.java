package cn.norvavio.yun.meetingsdk.bean;

/**
 * Whether this user must prove their real identity, and whether they have (1) or not (0).
 */
public class CertificationIdentityBean {
    public boolean need_verify;
    public int verified;

    @Override
    public String toString() {
        return "CertificationIdentityBean{need_verify=" + need_verify + ", verified=" + verified + "}";
    }
}
