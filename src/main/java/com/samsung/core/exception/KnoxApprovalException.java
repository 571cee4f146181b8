/*
 * Wraps failures in calls to the remote approval system; Spring answers with HTTP 502 Bad Gateway,
 * and the two-argument constructor keeps the underlying cause.
 */
package com.samsung.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 결재 시스템(Knox) 연동 오류
 */
@ResponseStatus(HttpStatus.BAD_GATEWAY)
public class KnoxApprovalException extends RuntimeException {

    public KnoxApprovalException(String message) {
        super(message);
    }

    public KnoxApprovalException(String message, Throwable cause) {
        super(message, cause);
    }
}
