/*
 * Holds the signed-in user for the process in one lazily created instance;
 * UserRegister.clearSession resets it to null.
 */
package com.youzan.sdk.user;

import com.youzan.sdk.YouzanUser;

public class CurrentUser {

    private static class InstanceHolder {
        private static final CurrentUser instance = new CurrentUser();
    }

    public static CurrentUser getInstance() {
        return InstanceHolder.instance;
    }

    private YouzanUser user;

    public void setUser(YouzanUser user) {
        this.user = user;
    }

    public YouzanUser getUser() {
        return user;
    }
}
