/*
 * Response holder adding a list of ActivityDto to BaseResponse; setActivityList stores the given
 * list reference and getActivityList returns that same reference, null before any set.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.http.response.BaseResponse;
import java.util.List;

public class ActivitiesResponse extends BaseResponse {
    private List<ActivityDto> activityList;

    public List<ActivityDto> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<ActivityDto> activityList) {
        this.activityList = activityList;
    }
}
