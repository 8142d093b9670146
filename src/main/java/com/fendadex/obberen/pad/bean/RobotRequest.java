/*
 * A request with an int type, an optional lock value and a name, all set once in the constructor.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Request for the customer-service robot.
 */
public class RobotRequest {
    private int type;
    /**
     * A boxed Integer, so null can be passed, which is different from 0.
     */
    private Integer lockServer;
    private String name;

    /**
     * No setters follow, so the values cannot change after construction.
     */
    public RobotRequest(int type, Integer lockServer, String name) {
        this.type = type;
        this.lockServer = lockServer;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public Integer getLockServer() {
        return lockServer;
    }

    public String getName() {
        return name;
    }
}
