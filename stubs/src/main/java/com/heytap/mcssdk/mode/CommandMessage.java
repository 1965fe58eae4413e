// Stands in for heytap push's CommandMessage (com.heytap.mcssdk.mode.CommandMessage): a command's result.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
    private final String content;

    public CommandMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
