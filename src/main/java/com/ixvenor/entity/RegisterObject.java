/*
 * Carries the registration form definition: memberAttributes lists the fields to show, each with
 * its type and whether it is required, and registerAgreement holds the agreement html. Every value
 * is read-only and comes from deserialization.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 注册项与注册协议
 */
public class RegisterObject implements Serializable {

    private List<Attributes> memberAttributes;
    /** 协议 html */
    private String registerAgreement;

    public List<Attributes> getMemberAttributes() {
        return memberAttributes;
    }

    public String getRegisterAgreement() {
        return registerAgreement;
    }

    /**
     * Gson fills isRequired from the JSON key "isRequired", matching the field name.
     */
    public static class Attributes implements Serializable {

        private int id;
        private String name;
        /** mobile, gender */
        private String type;
        private boolean isRequired;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isRequired() {
            return isRequired;
        }
    }
}
