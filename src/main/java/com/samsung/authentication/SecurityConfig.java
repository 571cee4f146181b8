/*
 * Sets up HTTP Basic login with CSRF turned off, /error open to all, and sign-in required for
 * every other request. Accounts come from a YAML list read once at startup from the path in
 * authentication.accounts-file. Each row becomes an Account in an in-memory map keyed by user id,
 * and the returned UserDetailsService looks up that map on each login.
 */
package com.samsung.authentication;

import com.samsung.user.entity.User;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.SecurityFilterChain;
import org.yaml.snakeyaml.Yaml;

/**
 * HTTP Basic 로그인. 계정은 로그인 서비스 대신 accounts 파일(stubs/accounts.yml)에서 읽습니다.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // /error is permitted so that a failed or rejected request can still reach its error
        // response instead of getting another 401.
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(auth -> auth.requestMatchers("/error").permitAll().anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults())
                .build();
    }

    @Bean
    public UserDetailsService userDetailsService(@Value("${authentication.accounts-file}") Path accountsFile) throws IOException {
        List<Map<String, Object>> rows;
        try (InputStream in = Files.newInputStream(accountsFile)) {
            // Expects a YAML list of maps with userId, userName, serverLocation, systemAdmin and
            // password keys.
            rows = new Yaml().load(in);
        }
        Map<String, Account> accounts = rows.stream().map(row -> {
            User user = new User();
            user.setUserId((String) row.get("userId"));
            user.setUserName((String) row.get("userName"));
            user.setServerLocation((String) row.get("serverLocation"));
            // Only a YAML boolean true grants admin; a missing key or the quoted string "true"
            // leaves it false.
            user.setSystemAdminUser(Boolean.TRUE.equals(row.get("systemAdmin")));
            // {noop} tells Spring's delegating password encoder to compare the stored password as
            // plain text.
            return new Account(user, "{noop}" + row.get("password"));
        }).collect(Collectors.toMap(Account::getUserId, Function.identity()));

        return userId -> {
            Account account = accounts.get(userId);
            if (account == null) {
                // Spring Security turns this into a failed login rather than an error response.
                throw new UsernameNotFoundException(userId);
            }
            return account;
        };
    }
}
