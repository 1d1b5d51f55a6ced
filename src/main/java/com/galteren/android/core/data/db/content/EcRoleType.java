/*
 * Holds one EC_ROLE_TYPE row, a nullable numeric id and a name, read and written by EcRoleTypeDao;
 * it keeps no session, so it has no relation or save helpers.
 */
package com.galteren.android.core.data.db.content;

/**
 * A role an account can hold, as the server numbers it.
 */
public class EcRoleType {

    private Long roleTypeId;
    private String name;

    public EcRoleType() {
    }

    public EcRoleType(Long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public EcRoleType(Long roleTypeId, String name) {
        this.roleTypeId = roleTypeId;
        this.name = name;
    }

    public Long getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(Long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
