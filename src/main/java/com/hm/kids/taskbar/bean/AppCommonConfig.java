package com.hm.kids.taskbar.bean;

import java.util.List;

/**
 * The app common config of the code service: HttpDNS switch, CDN hosts for each short host name and the CDN test file.
 */
public class AppCommonConfig {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private boolean dnsEnable;
        private List<ListValueConfig> cdn;
        private ValueConfig cdnCodeComTestUrl;

        public boolean isDnsEnable() {
            return dnsEnable;
        }

        public List<ListValueConfig> getCdn() {
            return cdn;
        }

        public ValueConfig getCdnCodeComTestUrl() {
            return cdnCodeComTestUrl;
        }
    }

    public static class ListValueConfig {

        private String key;
        private List<String> value;

        public String getKey() {
            return key;
        }

        public List<String> getValue() {
            return value;
        }
    }

    public static class ValueConfig {

        private String value;

        public String getValue() {
            return value;
        }
    }
}
