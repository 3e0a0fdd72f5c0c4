/*
 * Response body for the recommend list, adding a count, a points figure and a list of RecommendDto
 * entries to the BaseResponse fields.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.RecommendDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class RecommendResponse extends BaseResponse{

    /**
     * These boxed Integer fields stay null when never set, so callers that unbox them must check
     * for null first.
     */
    private Integer count;
    private Integer points;
    private List<RecommendDto> recommendList;

    public Integer getCount() {
        return count;
    }

    public Integer getPoints() {
        return points;
    }

    public List<RecommendDto> getRecommendList() {
        return recommendList;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setRecommendList(List<RecommendDto> recommendList) {
        this.recommendList = recommendList;
    }
}
