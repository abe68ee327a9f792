// Stand-in for v2rayNG's AngConfig (com.v2ray.ang.dto.AngConfig): the list of imported servers.
package com.v2ray.ang.dto;

import java.util.ArrayList;

public class AngConfig {

    public ArrayList<VmessBean> vmess = new ArrayList<>();

    /** One server; the link fields v2rayNG keeps for every protocol. */
    public static class VmessBean {
        public String guid = "";
        public String address = "";
        public int port = 0;
        public String id = "";
        public int alterId = 0;
        public String security = "";
        public String network = "tcp";
        public String remarks = "";
        public String headerType = "none";
        public String requestHost = "";
        public String path = "";
        public String streamSecurity = "";
        public int configType = 1;
        public String allowInsecure = "";
        public String flow = "";
        public String subid = "";
    }
}
