/*
 * Holds a response made of msg, code and a data block. The data block carries the time balance,
 * alarm threshold, free-award flag, white_user flag and company info. Every nested class
 * implements Serializable, so the whole object graph can be written with Java serialization. There
 * is no @SerializedName, so a name-based mapper such as Gson matches keys by these exact field
 * names, which keeps the snake_case names tied to the keys.
 */
package cn.norvavio.yun.meetingbase.bean;

import java.io.Serializable;

public class TimeBillBatchData implements Serializable {


    /**
     * msg : something
     * code : 0
     * data : {"duration_balance":{"duration":123,"duration_free":123},"thresholds":{"duration_alarm":10},"free_awarded":false}
     */

    private String msg;
    private int code;
    /**
     * Stays null unless set, so callers must check it before reading the nested beans.
     */
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * white_user and company do not appear in the sample above; when left unset they read as false
     * and null.
     */
    public static class DataBean implements Serializable {
        /**
         * duration_balance : {"duration":123,"duration_free":123}
         * thresholds : {"duration_alarm":10}
         * free_awarded : false
         */

        private DurationBalanceBean duration_balance;
        private ThresholdsBean thresholds;
        private boolean free_awarded;
        private boolean white_user;
        private CompanyInfo company;

        public CompanyInfo getCompany() {
            return company;
        }

        /**
         * Getter names keep the underscore to match the field, as in isWhite_user and
         * getDuration_free.
         */
        public boolean isWhite_user() {
            return white_user;
        }

        public void setCompany(CompanyInfo company) {
            this.company = company;
        }

        public void setWhite_user(boolean white_user) {
            this.white_user = white_user;
        }

        public DurationBalanceBean getDuration_balance() {
            return duration_balance;
        }

        public void setDuration_balance(DurationBalanceBean duration_balance) {
            this.duration_balance = duration_balance;
        }

        public ThresholdsBean getThresholds() {
            return thresholds;
        }

        public void setThresholds(ThresholdsBean thresholds) {
            this.thresholds = thresholds;
        }

        public boolean isFree_awarded() {
            return free_awarded;
        }

        public void setFree_awarded(boolean free_awarded) {
            this.free_awarded = free_awarded;
        }

        /**
         * Both counts are plain ints, so an unset value reads 0, the same as a real zero balance.
         */
        public static class DurationBalanceBean implements Serializable {
            /**
             * duration : 123
             * duration_free : 123
             */

            private int duration;
            private int duration_free;

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getDuration_free() {
                return duration_free;
            }

            public void setDuration_free(int duration_free) {
                this.duration_free = duration_free;
            }
        }

        /**
         * Holds a single int, so an unset threshold reads 0 and cannot be told apart from one set
         * to 0.
         */
        public static class ThresholdsBean implements Serializable {
            /**
             * duration_alarm : 10
             */

            private int duration_alarm;

            public int getDuration_alarm() {
                return duration_alarm;
            }

            public void setDuration_alarm(int duration_alarm) {
                this.duration_alarm = duration_alarm;
            }
        }

        /**
         * Unlike its sibling classes, CompanyInfo exposes public fields as well as getters and
         * setters, so values can be changed without going through the setters.
         */
        public static class CompanyInfo implements Serializable {
            public int id;
            public boolean certified;
            public boolean paid;
            public boolean whited;

            public int getId() {
                return id;
            }

            public boolean isCertified() {
                return certified;
            }

            public boolean isPaid() {
                return paid;
            }

            public boolean isWhited() {
                return whited;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCertified(boolean certified) {
                this.certified = certified;
            }

            public void setPaid(boolean paid) {
                this.paid = paid;
            }

            public void setWhited(boolean whited) {
                this.whited = whited;
            }

            @Override
            public String toString() {
                // Prints all four fields, for example CompanyInfo{id=5, certified=true,
                // paid=false, whited=false}.
                return "CompanyInfo{" +
                        "id=" + id +
                        ", certified=" + certified +
                        ", paid=" + paid +
                        ", whited=" + whited +
                        '}';
            }
        }
    }
}
