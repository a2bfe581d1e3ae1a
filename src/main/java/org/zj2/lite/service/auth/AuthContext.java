/*
 * Holds the current user's id and name in a thread-local pair; values set by mock are seen only by
 * the same thread, and both getters return null when none was set.
 */
package org.zj2.lite.service.auth;

/**
 * 当前线程的登录用户
 */
public class AuthContext {
    private static final ThreadLocal<String[]> CURRENT_USER = new ThreadLocal<>();

    /**
     * 以指定用户身份执行当前线程后续的操作
     */
    public static void mock(String userId, String userName) {
        CURRENT_USER.set(new String[]{userId, userName});
    }

    public static String currentUserId() {
        String[] user = CURRENT_USER.get();
        return user == null ? null : user[0];
    }

    public static String currentUsername() {
        String[] user = CURRENT_USER.get();
        return user == null ? null : user[1];
    }
}
