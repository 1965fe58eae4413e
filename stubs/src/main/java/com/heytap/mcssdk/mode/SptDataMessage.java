// Stands in for heytap push's SptDataMessage (com.heytap.mcssdk.mode.SptDataMessage): a pass-through data message.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
