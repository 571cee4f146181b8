/*
 * Signals an internal approval document whose status does not allow the request; Spring answers
 * with HTTP 400.
 */
package com.samsung.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 내부결재 문서의 상태 오류
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class InternalApprovalStatusException extends RuntimeException {

    public InternalApprovalStatusException(String message) {
        super(message);
    }
}
