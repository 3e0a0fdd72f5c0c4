/*
 * Response body that carries one VersionDto alongside the fields BaseResponse supplies;
 * versionInfo stays null until set.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.VersionDto;
import com.talviren.httplib.http.response.BaseResponse;

public class VersionResponse extends BaseResponse {
    private VersionDto versionInfo;

    public VersionDto getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionDto versionInfo) {
        this.versionInfo = versionInfo;
    }
}
