/*
 * Three-level area tree: Area holds child entries, and each child holds item entries. Every
 * level's toString returns its name, so a list of any level can go straight to WheelView.setItems
 * and show names. The outer AreaObject is not Serializable; the nested levels are.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 省市区。各级的 toString() 返回名称，供滚轮显示。
 */
public class AreaObject {

    private List<Area> areaList;

    public List<Area> getAreaList() {
        return areaList;
    }

    public static class Area implements Serializable {

        /**
         * Unlike the two lower levels, Area has no id field.
         */
        private String name;
        private List<child> children;

        public String getName() {
            return name;
        }

        public List<child> getChildren() {
            return children;
        }

        @Override
        public String toString() {
            // Returns the field as is; a null name gives a null string.
            return name;
        }

        public static class child implements Serializable {

            private int id;
            private String name;
            private List<item> children;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<item> getChildren() {
                return children;
            }

            @Override
            public String toString() {
                return name;
            }

            public static class item implements Serializable {

                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                @Override
                public String toString() {
                    return name;
                }
            }
        }
    }
}
