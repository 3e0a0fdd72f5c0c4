/*
 * Response holder adding a list of ChannelDto to BaseResponse; the list stays null until
 * setChannelList stores one.
 */
package com.talviren.httplib.http.response;

import com.talviren.httplib.dto.ChannelDto;
import java.util.List;

public class ChannelResponse extends BaseResponse {
    private List<ChannelDto> channelList;

    public List<ChannelDto> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelDto> channelList) {
        this.channelList = channelList;
    }
}
