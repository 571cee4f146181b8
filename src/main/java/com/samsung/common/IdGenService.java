/*
 * Makes ids from a random UUID as 32 hex digits with the dashes removed.
 */
package com.samsung.common;

import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * ID 생성 서비스
 */
@Service
public class IdGenService {

    public String getNextStringId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
