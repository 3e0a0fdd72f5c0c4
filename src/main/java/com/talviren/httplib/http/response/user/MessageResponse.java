/*
 * Response holder adding a list of MessageDto to BaseResponse; setMessageList stores the given
 * list reference and getMessageList returns that same reference, null before any set.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.MessageDto;
import com.talviren.httplib.http.response.BaseResponse;
import java.util.List;

public class MessageResponse extends BaseResponse {
    private List<MessageDto> messageList;

    public List<MessageDto> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageDto> messageList) {
        this.messageList = messageList;
    }
}
