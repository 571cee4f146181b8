/*
 * Wraps a module User as a Spring Security principal and offers static lookups of the signed-in
 * account from the security context. The username is the user's id, and the account reports no
 * granted authorities.
 */
package com.samsung.authentication;

import com.samsung.user.entity.User;

import java.util.Collection;
import java.util.List;

import lombok.Getter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 로그인한 사용자 계정
 */
@Getter
public class Account implements UserDetails {

    private final User user;
    /**
     * Holds the password with its encoder prefix, as SecurityConfig builds it, e.g. {noop}secret.
     */
    private final String password;

    public Account(User user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * The signed-in account, or null outside a signed-in request.
     */
    public static Account currentAccount() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Anonymous or foreign principals also end here: anything that is not an Account, such as
        // a plain string principal, yields null instead of a cast error.
        if (authentication == null || !(authentication.getPrincipal() instanceof Account account)) {
            return null;
        }
        return account;
    }

    /**
     * Returns null instead of throwing when no account is signed in, so callers that pass it on
     * must accept null.
     */
    public static User currentUser() {
        Account account = currentAccount();
        return account == null ? null : account.getUser();
    }

    public String getUserId() {
        return user.getUserId();
    }

    @Override
    public String getUsername() {
        return user.getUserId();
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return List.of();
    }
}
