/*
 * Marked deprecated. Its TaskbarConfig payload holds an icon type, a courseware configuration root
 * and a list of menu entries, each pairing a node ID with a state. It only stores values.
 */
package com.hm.kids.bean;

import java.util.List;

@Deprecated
public class HmTaskbarMenuMessage extends HmBaseEgretMessage<HmTaskbarMenuMessage.TaskbarConfig> {

    public static class TaskbarConfig {

        //图标类型
        private int type;
        //课件对应的配置地址
        private String configRoot;
        /**
         * Null until set. Each entry's nodeId and state default to 0 when absent.
         */
        private List<MenuListEntity> menuList;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getConfigRoot() {
            return configRoot;
        }

        public void setConfigRoot(String configRoot) {
            this.configRoot = configRoot;
        }

        public List<MenuListEntity> getMenuList() {
            return menuList;
        }

        public void setMenuList(List<MenuListEntity> menuList) {
            this.menuList = menuList;
        }

        public static class MenuListEntity {
            private int nodeId;

            //节点状态
            private int state;

            public int getNodeId() {
                return nodeId;
            }

            public void setNodeId(int nodeId) {
                this.nodeId = nodeId;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
