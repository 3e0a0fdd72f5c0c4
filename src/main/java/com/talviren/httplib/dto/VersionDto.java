/*
 * Plain holder for one app version record, including its name, number, description, download
 * address and a force flag. Its fields are boxed types or strings, so any value that was never set
 * reads as null, and callers have to handle that before unboxing or comparing.
 */
package com.talviren.httplib.dto;

public class VersionDto {

    private Integer id;

    private String isForce;

    private String packageName;

    /**
     * Held as a Long, so a missing date stays null instead of defaulting to 0.
     */
    private Long versionDate;

    private String versionDesc;

    private String versionName;

    /**
     * Integer rather than int, so comparing two version numbers needs a null check first.
     */
    private Integer versionNo;

    private String versionUrl;

    /**
     * The no-argument constructor leaves every field null, and the setters fill them in
     * afterwards.
     */
    public VersionDto() {
    }

    public Integer getId() {
        return id;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getVersionDate() {
        return versionDate;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionNo() {
        return versionNo;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionDate(Long versionDate) {
        this.versionDate = versionDate;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
