/*
 * Holds a list of company entries, each with an id, a basic-service flag, a utm_medium string and
 * a FileCorpIconBean; every class implements Serializable, so the whole tree can be serialized
 * together.
 */
package cn.norvavio.yun.meetingbase.bean;

import java.io.Serializable;
import java.util.List;

public class UserCompanyList implements Serializable {

    public List<CompanyBean> companies;

    public static class CompanyBean implements Serializable{
        public FileCorpIconBean file_corp_icon;
        public long id;
        public boolean service_is_basic;
        public String utm_medium;

        public static class FileCorpIconBean implements Serializable{
            public String default_url;
            public long openness;
            public boolean is_default_corp_icon;
            public long saturation;

        }
    }
}
