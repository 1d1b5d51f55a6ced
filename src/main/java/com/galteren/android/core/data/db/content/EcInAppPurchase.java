/*
 * Holds one purchase record as plain fields with getters and setters, with no database session and
 * so no delete, update or refresh methods of its own. Every field uses a boxed or reference type,
 * so null can stand for a value that is not set. The full constructor fills all eighteen fields in
 * order, and the one-argument form sets only the id.
 */
package com.galteren.android.core.data.db.content;

/**
 * A store purchase of the account, with the receipt sent to the server and the outcome of its
 * validation there.
 */
public class EcInAppPurchase {

    /**
     * Null until an id is assigned; every other field may also be null.
     */
    private Long inAppPurchaseId;
    private Long accountId;
    /**
     * The name is spelled productd in the field, the getter and the setter, and code that uses the
     * accessors must spell it the same way.
     */
    private Long productd;
    private String packageName;
    private String versionName;
    private String orderId;
    private String skuId;
    /**
     * Kept in addition to purchaseDate as a plain Long; no code here keeps the two consistent with
     * each other.
     */
    private Long purchaseTime;
    private Integer purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String receipt;
    /**
     * The getters return this Date itself, not a copy, so changing the returned object changes the
     * stored value.
     */
    private java.util.Date purchaseDate;
    private java.util.Date expirationDate;
    /**
     * Boolean rather than boolean, so three states are possible: true, false and null.
     */
    private Boolean active;
    private Boolean subscriptionCurrent;
    /**
     * Plain numeric codes; this class does not check their range or meaning.
     */
    private Integer type;
    private Integer validationStatus;

    public EcInAppPurchase() {
    }

    /**
     * Leaves every field other than the id null.
     */
    public EcInAppPurchase(Long inAppPurchaseId) {
        this.inAppPurchaseId = inAppPurchaseId;
    }

    /**
     * The arguments are positional, and many share a type, such as the eight String ones; swapping
     * two of them compiles without error and stores each value in the wrong field.
     */
    public EcInAppPurchase(Long inAppPurchaseId, Long accountId, Long productd, String packageName, String versionName, String orderId, String skuId, Long purchaseTime, Integer purchaseState, String developerPayload, String purchaseToken, String receipt, java.util.Date purchaseDate, java.util.Date expirationDate, Boolean active, Boolean subscriptionCurrent, Integer type, Integer validationStatus) {
        this.inAppPurchaseId = inAppPurchaseId;
        this.accountId = accountId;
        this.productd = productd;
        this.packageName = packageName;
        this.versionName = versionName;
        this.orderId = orderId;
        this.skuId = skuId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.receipt = receipt;
        this.purchaseDate = purchaseDate;
        this.expirationDate = expirationDate;
        this.active = active;
        this.subscriptionCurrent = subscriptionCurrent;
        this.type = type;
        this.validationStatus = validationStatus;
    }

    public Long getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public void setInAppPurchaseId(Long inAppPurchaseId) {
        this.inAppPurchaseId = inAppPurchaseId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getProductd() {
        return productd;
    }

    public void setProductd(Long productd) {
        this.productd = productd;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public java.util.Date getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Stores the given reference as it is; later changes to the caller's Date object show up here
     * as well.
     */
    public void setPurchaseDate(java.util.Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(java.util.Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getSubscriptionCurrent() {
        return subscriptionCurrent;
    }

    public void setSubscriptionCurrent(Boolean subscriptionCurrent) {
        this.subscriptionCurrent = subscriptionCurrent;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getValidationStatus() {
        return validationStatus;
    }

    /**
     * Any Integer, null included, is accepted as it is.
     */
    public void setValidationStatus(Integer validationStatus) {
        this.validationStatus = validationStatus;
    }
}
