/*
 * Signals an invalid approval path; when it leaves a controller, Spring answers with HTTP 400 Bad
 * Request.
 */
package com.samsung.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 결재 경로 오류
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ApprovalStepException extends RuntimeException {

    public ApprovalStepException(String message) {
        super(message);
    }
}
