/*
 * Read-only holder: the list, and each entry's icon and url, are exposed through getters and read
 * null if never set.
 */
package com.obdarel.filemanager.bean;

import java.util.List;

/**
 * The ad list the config server returns: each entry has an icon image url and a target url.
 */
public class TclCloudsAdList {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
