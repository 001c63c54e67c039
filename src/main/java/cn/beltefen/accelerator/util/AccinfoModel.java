/*
 * Carries the same line and account settings as a mutable bean: each field has a getter that
 * returns it and a setter that stores its argument unchanged, with static nested beans for one
 * real-name record and for the slave-line entries. It mirrors AcceleratorModel field for field,
 * except that vpn_process_rule and vpn_prefix are typed Object here instead of String. Because the
 * two classes and their nested beans are unrelated types, moving data between them means copying
 * each field by hand. Going from AcceleratorModel, the two Object fields accept its Strings
 * directly, while the reverse direction needs a type check and cast. No setter validates its
 * input.
 */
package cn.beltefen.accelerator.util;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the fields and methods. Any change
 * to them makes previously serialized instances unreadable, failing with InvalidClassException.
 * Equality falls back to object identity, since equals and hashCode are inherited unchanged.
 */
public class AccinfoModel implements Serializable {
    /**
     * This is a String, unlike the int game_bandwidth, so arithmetic across the two needs an
     * explicit parse, which throws NumberFormatException on non-numeric text.
     */
    private String bandwidth;
    /**
     * The flag-like fields here are ints, not booleans, and setters accept any int, so readers
     * must handle unexpected values themselves.
     */
    private int line_type;
    private int is_exclusive;
    private int exclusive_id;
    private int in_type;
    private int is_exclusive_switch;
    /**
     * node_id and server_id read as 0 when never set, which cannot be distinguished from a real id
     * of 0.
     */
    private int node_id;
    private String speed_ip;
    private String twopath_ip;
    private int server_id;
    private String match_groups;
    /**
     * None of the five port setters checks the range, so, for example, -1 or 70000 is stored
     * exactly as passed, and an unset port reads as 0.
     */
    private int vpn_pptp_port;
    private int vpn_l2tp_port;
    private int vpn_open_port;
    private int pc_port;
    private int mobile_port;
    private String line_user;
    private String line_token;
    private int game_bandwidth;
    private String game_name;
    private String game_name_dependence;
    private String socks_rules;
    private String vpn_rules;
    /**
     * An Object field keeps whatever the setter received, with its runtime type. If that value is
     * not Serializable, Java-serializing this model throws NotSerializableException even though
     * every other field is Serializable.
     */
    private Object vpn_process_rule;
    /**
     * Copying this into AcceleratorModel's String field by String.valueOf turns a null into the
     * four-character text "null", whereas a checked cast keeps it null.
     */
    private Object vpn_prefix;
    private String sock_rule_cry2;
    private String sock_rule_cry;
    /**
     * This is a 32-bit int, so values above 2147483647 cannot be held, and this class attaches no
     * unit to it.
     */
    private int exclusive_datetime;
    /**
     * Null until set. RealnameInfoBean is Serializable, so an AccinfoModel holding one can be
     * Java-serialized.
     */
    private RealnameInfoBean realname_info;
    /**
     * Returns 0 when never set; this class attaches no unit to it and does not reject zero or
     * negative values, so a caller that schedules with it must check.
     */
    private int heart_beat_interval;
    private String tokenurl;
    /**
     * token, line_token and tokenurl are independent fields here, so updating one never updates
     * the others.
     */
    private String token;
    /**
     * SlaveLineBean is Serializable too, so Java serialization works whatever slave_line holds,
     * as long as the list itself is Serializable. A null list is distinct from an empty one.
     */
    private List<SlaveLineBean> slave_line;

    public String getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public int getLine_type() {
        return line_type;
    }

    public void setLine_type(int line_type) {
        this.line_type = line_type;
    }

    public int getIs_exclusive() {
        return is_exclusive;
    }

    public void setIs_exclusive(int is_exclusive) {
        this.is_exclusive = is_exclusive;
    }

    public int getExclusive_id() {
        return exclusive_id;
    }

    public void setExclusive_id(int exclusive_id) {
        this.exclusive_id = exclusive_id;
    }

    public int getIn_type() {
        return in_type;
    }

    public void setIn_type(int in_type) {
        this.in_type = in_type;
    }

    public int getIs_exclusive_switch() {
        return is_exclusive_switch;
    }

    public void setIs_exclusive_switch(int is_exclusive_switch) {
        this.is_exclusive_switch = is_exclusive_switch;
    }

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public String getSpeed_ip() {
        return speed_ip;
    }

    public void setSpeed_ip(String speed_ip) {
        this.speed_ip = speed_ip;
    }

    public String getTwopath_ip() {
        return twopath_ip;
    }

    public void setTwopath_ip(String twopath_ip) {
        this.twopath_ip = twopath_ip;
    }

    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public String getMatch_groups() {
        return match_groups;
    }

    public void setMatch_groups(String match_groups) {
        this.match_groups = match_groups;
    }

    public int getVpn_pptp_port() {
        return vpn_pptp_port;
    }

    public void setVpn_pptp_port(int vpn_pptp_port) {
        this.vpn_pptp_port = vpn_pptp_port;
    }

    public int getVpn_l2tp_port() {
        return vpn_l2tp_port;
    }

    public void setVpn_l2tp_port(int vpn_l2tp_port) {
        this.vpn_l2tp_port = vpn_l2tp_port;
    }

    public int getVpn_open_port() {
        return vpn_open_port;
    }

    public void setVpn_open_port(int vpn_open_port) {
        this.vpn_open_port = vpn_open_port;
    }

    public int getPc_port() {
        return pc_port;
    }

    public void setPc_port(int pc_port) {
        this.pc_port = pc_port;
    }

    public int getMobile_port() {
        return mobile_port;
    }

    public void setMobile_port(int mobile_port) {
        this.mobile_port = mobile_port;
    }

    public String getLine_user() {
        return line_user;
    }

    public void setLine_user(String line_user) {
        this.line_user = line_user;
    }

    public String getLine_token() {
        return line_token;
    }

    public void setLine_token(String line_token) {
        this.line_token = line_token;
    }

    public int getGame_bandwidth() {
        return game_bandwidth;
    }

    public void setGame_bandwidth(int game_bandwidth) {
        this.game_bandwidth = game_bandwidth;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_name_dependence() {
        return game_name_dependence;
    }

    public void setGame_name_dependence(String game_name_dependence) {
        this.game_name_dependence = game_name_dependence;
    }

    public String getSocks_rules() {
        return socks_rules;
    }

    public void setSocks_rules(String socks_rules) {
        this.socks_rules = socks_rules;
    }

    public String getVpn_rules() {
        return vpn_rules;
    }

    public void setVpn_rules(String vpn_rules) {
        this.vpn_rules = vpn_rules;
    }

    /**
     * The declared return type is Object, so a caller needing a String checks instanceof before
     * casting; casting a value of another type throws ClassCastException.
     */
    public Object getVpn_process_rule() {
        return vpn_process_rule;
    }

    public void setVpn_process_rule(Object vpn_process_rule) {
        this.vpn_process_rule = vpn_process_rule;
    }

    public Object getVpn_prefix() {
        return vpn_prefix;
    }

    /**
     * Accepts any object, including null, so the runtime type seen by getVpn_prefix is whatever
     * the last caller passed.
     */
    public void setVpn_prefix(Object vpn_prefix) {
        this.vpn_prefix = vpn_prefix;
    }

    public String getSock_rule_cry2() {
        return sock_rule_cry2;
    }

    public void setSock_rule_cry2(String sock_rule_cry2) {
        this.sock_rule_cry2 = sock_rule_cry2;
    }

    public String getSock_rule_cry() {
        return sock_rule_cry;
    }

    public void setSock_rule_cry(String sock_rule_cry) {
        this.sock_rule_cry = sock_rule_cry;
    }

    public int getExclusive_datetime() {
        return exclusive_datetime;
    }

    public void setExclusive_datetime(int exclusive_datetime) {
        this.exclusive_datetime = exclusive_datetime;
    }

    public RealnameInfoBean getRealname_info() {
        return realname_info;
    }

    public void setRealname_info(RealnameInfoBean realname_info) {
        this.realname_info = realname_info;
    }

    public int getHeart_beat_interval() {
        return heart_beat_interval;
    }

    public void setHeart_beat_interval(int heart_beat_interval) {
        this.heart_beat_interval = heart_beat_interval;
    }

    public String getTokenurl() {
        return tokenurl;
    }

    public void setTokenurl(String tokenurl) {
        this.tokenurl = tokenurl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Hands out the stored list reference directly, so edits made through it change this model and
     * anyone else holding the same list.
     */
    public List<SlaveLineBean> getSlave_line() {
        return slave_line;
    }

    public void setSlave_line(List<SlaveLineBean> slave_line) {
        this.slave_line = slave_line;
    }

    /**
     * Being static, it needs no enclosing AccinfoModel instance, so mappers and deserialization
     * can create it on its own. It is not interchangeable with AcceleratorModel.RealnameInfoBean,
     * even though the fields match.
     */
    public static class RealnameInfoBean implements Serializable {
        private int is_realname;
        private int realname_age;
        private int allow_age;
        private int remaining_time;

        public int getIs_realname() {
            return is_realname;
        }

        public void setIs_realname(int is_realname) {
            this.is_realname = is_realname;
        }

        public int getRealname_age() {
            return realname_age;
        }

        public void setRealname_age(int realname_age) {
            this.realname_age = realname_age;
        }

        public int getAllow_age() {
            return allow_age;
        }

        public void setAllow_age(int allow_age) {
            this.allow_age = allow_age;
        }

        public int getRemaining_time() {
            return remaining_time;
        }

        public void setRemaining_time(int remaining_time) {
            this.remaining_time = remaining_time;
        }
    }

    /**
     * Fields such as bandwidth, speed_ip, in_type, the exclusive values and both ports share names
     * with top-level fields but are separate per entry. Setting the outer value changes no entry,
     * and the reverse holds too.
     */
    public static class SlaveLineBean implements Serializable {
        private String bind_key;
        private int line_id;
        private String line_title;
        private String bandwidth;
        /**
         * The two delay values are stored side by side and never summed or compared here; any
         * derived delay is left to the caller.
         */
        private int server_delays;
        private int fixed_delays;
        private String line_in;
        private String line_out;
        private String line_layout;
        private String provider;
        private int in_type;
        private String speed_ip;
        private int is_exclusive;
        private int exclusive_id;
        private int is_exclusive_switch;
        /**
         * Coordinates are held as text, so numeric use needs a parse, and a null or malformed
         * string makes Double.parseDouble throw.
         */
        private String latitude;
        private String longitude;
        private String isp;
        private int pc_port;
        private int mobile_port;

        public String getBind_key() {
            return bind_key;
        }

        public void setBind_key(String bind_key) {
            this.bind_key = bind_key;
        }

        public int getLine_id() {
            return line_id;
        }

        public void setLine_id(int line_id) {
            this.line_id = line_id;
        }

        public String getLine_title() {
            return line_title;
        }

        public void setLine_title(String line_title) {
            this.line_title = line_title;
        }

        public String getBandwidth() {
            return bandwidth;
        }

        public void setBandwidth(String bandwidth) {
            this.bandwidth = bandwidth;
        }

        public int getServer_delays() {
            return server_delays;
        }

        public void setServer_delays(int server_delays) {
            this.server_delays = server_delays;
        }

        public int getFixed_delays() {
            return fixed_delays;
        }

        public void setFixed_delays(int fixed_delays) {
            this.fixed_delays = fixed_delays;
        }

        public String getLine_in() {
            return line_in;
        }

        public void setLine_in(String line_in) {
            this.line_in = line_in;
        }

        public String getLine_out() {
            return line_out;
        }

        public void setLine_out(String line_out) {
            this.line_out = line_out;
        }

        public String getLine_layout() {
            return line_layout;
        }

        public void setLine_layout(String line_layout) {
            this.line_layout = line_layout;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public int getIn_type() {
            return in_type;
        }

        public void setIn_type(int in_type) {
            this.in_type = in_type;
        }

        public String getSpeed_ip() {
            return speed_ip;
        }

        public void setSpeed_ip(String speed_ip) {
            this.speed_ip = speed_ip;
        }

        public int getIs_exclusive() {
            return is_exclusive;
        }

        public void setIs_exclusive(int is_exclusive) {
            this.is_exclusive = is_exclusive;
        }

        public int getExclusive_id() {
            return exclusive_id;
        }

        public void setExclusive_id(int exclusive_id) {
            this.exclusive_id = exclusive_id;
        }

        public int getIs_exclusive_switch() {
            return is_exclusive_switch;
        }

        public void setIs_exclusive_switch(int is_exclusive_switch) {
            this.is_exclusive_switch = is_exclusive_switch;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getIsp() {
            return isp;
        }

        public void setIsp(String isp) {
            this.isp = isp;
        }

        public int getPc_port() {
            return pc_port;
        }

        public void setPc_port(int pc_port) {
            this.pc_port = pc_port;
        }

        public int getMobile_port() {
            return mobile_port;
        }

        public void setMobile_port(int mobile_port) {
            this.mobile_port = mobile_port;
        }
    }
}
