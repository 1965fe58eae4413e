// Stands in for heytap push's AppMessage (com.heytap.mcssdk.mode.AppMessage): a notification message.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
