/*
 * Holds the answer of /principal. Jackson fills the private fields through their getters'
 * properties, because there are no setters, and callers only read them.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import java.util.List;

/**
 * The signed-in user as returned by /principal. Stored as JSON inside the AuthContext.
 */
public class SubatoPrincipal {

    private long id;

    private String loginName;

    private String name;

    /**
     * Primitive, so an absent property reads as false.
     */
    private boolean consentedToCollection;

    /**
     * Stays null, not empty, when the JSON has no roles.
     */
    private List<String> roles;

    private List<Long> staffMemberships;

    public long getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public boolean isConsentedToCollection() {
        return consentedToCollection;
    }

    public List<String> getRoles() {
        return roles;
    }

    public List<Long> getStaffMemberships() {
        return staffMemberships;
    }

}
