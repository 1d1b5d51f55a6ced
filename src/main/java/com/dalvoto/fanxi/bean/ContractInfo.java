/*
 * Serializable bean holding a product name, a current level and two CourseInfo lists; every field
 * is public and is also reachable through accessors.
 */
package com.dalvoto.fanxi.bean;

import java.util.List;

public class ContractInfo implements EcBaseBean {

    public String ProductName;
    public String CurrLevel;
    /**
     * The list accessors store and return the caller's reference without copying, and both lists
     * are null until set.
     */
    public List<CourseInfo> aclist;
    public List<CourseInfo> pclist;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getCurrLevel() {
        return CurrLevel;
    }

    public void setCurrLevel(String currLevel) {
        CurrLevel = currLevel;
    }

    public List<CourseInfo> getAcList() {
        return aclist;
    }

    public void setAcList(List<CourseInfo> list) {
        this.aclist = list;
    }

    public List<CourseInfo> getPcList() {
        return pclist;
    }

    public void setPcList(List<CourseInfo> list) {
        this.pclist = list;
    }

}
