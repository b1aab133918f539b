/*
 * A parsed push message; getType is its push type code (4105 command, 4103/4098/4108 transmit).
 */
package app.model;

public abstract class BaseMessage {
    public abstract int getType();
}
