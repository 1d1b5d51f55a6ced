package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * An account of the core, with the role types its purchases granted.
 */
public class EcAccount {

    private long accountId;
    private String email;
    private String name;
    private String password;
    private String nativeLanguage;
    private String siteLanguage;
    private Boolean isTeacher;
    private Integer partnerId;
    private Long timeFetchTimestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountDao myDao;

    private List<EcAccountRoleTypeMatch> accountRoleTypeMatches;

    public EcAccount() {
    }

    public EcAccount(long accountId) {
        this.accountId = accountId;
    }

    public EcAccount(long accountId, String email, String name, String password, String nativeLanguage, String siteLanguage, Boolean isTeacher, Integer partnerId, Long timeFetchTimestamp) {
        this.accountId = accountId;
        this.email = email;
        this.name = name;
        this.password = password;
        this.nativeLanguage = nativeLanguage;
        this.siteLanguage = siteLanguage;
        this.isTeacher = isTeacher;
        this.partnerId = partnerId;
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcAccountDao() : null;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public String getSiteLanguage() {
        return siteLanguage;
    }

    public void setSiteLanguage(String siteLanguage) {
        this.siteLanguage = siteLanguage;
    }

    public Boolean getIsTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(Boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcAccountRoleTypeMatch> getAccountRoleTypeMatches() {
        if (accountRoleTypeMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountRoleTypeMatchDao targetDao = daoSession.getEcAccountRoleTypeMatchDao();
            List<EcAccountRoleTypeMatch> accountRoleTypeMatchesNew = targetDao._queryEcAccount_AccountRoleTypeMatches(accountId);
            synchronized (this) {
                if(accountRoleTypeMatches == null) {
                    accountRoleTypeMatches = accountRoleTypeMatchesNew;
                }
            }
        }
        return accountRoleTypeMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountRoleTypeMatches() {
        accountRoleTypeMatches = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
