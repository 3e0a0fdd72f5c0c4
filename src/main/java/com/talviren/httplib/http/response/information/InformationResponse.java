/*
 * Response bundling four lists in one payload: activities, banner items, info items and subjects.
 * They sit beside the inherited status code and message, and each list is null until its setter
 * runs.
 */
package com.talviren.httplib.http.response.information;

import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.dto.SubjectDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class InformationResponse extends BaseResponse {
    private List<ActivityDto> activityList;
    /**
     * Banner entries share the InfoDto type with infoList, so only the field they are stored in
     * separates banners from ordinary info items.
     */
    private List<InfoDto> bannerList;
    private List<InfoDto> infoList;
    /**
     * The only list here typed by SubjectDto; the getter and setter pass the list reference
     * through without copying.
     */
    private List<SubjectDto>  subjectList;

    public List<ActivityDto> getActivityList() {
        return activityList;
    }

    public List<InfoDto> getBannerList() {
        return bannerList;
    }

    public List<InfoDto> getInfoList() {
        return infoList;
    }

    public List<SubjectDto> getSubjectList() {
        return subjectList;
    }

    public void setActivityList(List<ActivityDto> activityList) {
        this.activityList = activityList;
    }

    public void setBannerList(List<InfoDto> bannerList) {
        this.bannerList = bannerList;
    }

    public void setInfoList(List<InfoDto> infoList) {
        this.infoList = infoList;
    }

    public void setSubjectList(List<SubjectDto> subjectList) {
        this.subjectList = subjectList;
    }
}
