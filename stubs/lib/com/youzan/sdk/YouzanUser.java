/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.YouzanUser (SDK not served by Maven
 * Central): the app's user as registered with the storefront.
 */
package com.youzan.sdk;

/**
 * Plain holder of the user details passed to registration; avatar and customerType have no setter
 * or constructor here, so their getters always return null.
 */
public class YouzanUser {

    private String userId;
    private String userName;
    private String telephone;
    private String avatar;
    private int gender;
    private String nickName;
    private String customerType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCustomerType() {
        return customerType;
    }
}
