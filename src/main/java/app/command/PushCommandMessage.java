/*
 * A push command (type 4105): the command id, its result code and content.
 */
package app.command;

import app.model.BaseMessage;

public final class PushCommandMessage extends BaseMessage {
    public int command;
    public int code;
    public String content;
    public String appPackage;
    public String miniProgramPkg;

    @Override
    public int getType() {
        return 4105;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + command + ", code=" + code + ", content=" + content
                + ", appPackage=" + appPackage + ", miniProgramPkg=" + miniProgramPkg + "}";
    }
}
