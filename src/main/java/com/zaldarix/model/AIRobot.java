/*
 * Holds the robot state that Gson maps from the JSON keys robot_photo, chatting, robot_name,
 * robot_enable and status. It offers plain getters and setters, and a toString that prints each
 * key next to its value.
 */
package com.zaldarix.model;

import com.google.gson.annotations.SerializedName;

public class AIRobot {
    @SerializedName("robot_photo")
    private String photo;
    @SerializedName("chatting")
    private boolean chatting;
    @SerializedName("robot_name")
    private String name;
    @SerializedName("robot_enable")
    private boolean robotEnable;
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isChatting() {
        return chatting;
    }

    public void setChatting(boolean chatting) {
        this.chatting = chatting;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRobotEnable() {
        return robotEnable;
    }

    public void setRobotEnable(boolean robotEnable) {
        this.robotEnable = robotEnable;
    }

    /**
     * These constants repeat the serialized key names and are read only by toString as labels.
     */
    private final static String ROBOT_PHOTO = "robot_photo";
    private final static String ROBOT_NAME = "robot_name";
    private final static String CHATTING = "chatting";
    private final static String ROBOT_ENABLE = "robot_enable";
    private static final String STATUS = "status";

    @Override
    public String toString() {
        // Only the photo value is wrapped in slashes, and the later pairs are joined with no
        // separator, so chatting true and name Bot print as "chatting=truerobot_name=Bot".
        return ROBOT_PHOTO + "=/" + photo + "/" + CHATTING + "=" + chatting + ROBOT_NAME + "=" + name + ROBOT_ENABLE + "=" + robotEnable+ STATUS + "=" + status ;
    }
}
