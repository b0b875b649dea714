/*
 * A single shared instance holds the user's profile strings. getUser creates it on the first call
 * and returns the same object afterwards, so any setter changes what every reader sees.
 */
package com.prinerix.studycar.bean;

/**
 * 当前用户的个人资料（单例）
 */
public class UserBean {
    /**
     * Created lazily and never cleared here, so the profile lasts for the life of the process.
     */
    private static UserBean user;

    private String username;
    private String userBirthday;
    private String userSex;
    private String userAddress;
    private String userWorkCity;
    private String userHeadPicURL;

    private UserBean() {
    }

    /**
     * synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized UserBean getUser() {
        if (user == null) {
            user = new UserBean();
        }
        return user;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserWorkCity() {
        return userWorkCity;
    }

    public void setUserWorkCity(String userWorkCity) {
        this.userWorkCity = userWorkCity;
    }

    public String getUserHeadPicURL() {
        return userHeadPicURL;
    }

    public void setUserHeadPicURL(String userHeadPicURL) {
        this.userHeadPicURL = userHeadPicURL;
    }
}
