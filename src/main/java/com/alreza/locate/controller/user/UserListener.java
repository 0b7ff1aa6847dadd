package com.alreza.locate.controller.user;

/**
 * Told by UserController about the account. Calls may arrive on a network thread.
 */
public abstract class UserListener {
    public abstract void onLogin();

    /**
     * @param dataType 1 the user's name or profile, 2 the user's position, 6 close the info window
     */
    public abstract void onDataChanged(int dataType);

    public abstract void onLogout();
}
