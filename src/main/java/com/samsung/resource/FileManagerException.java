/*
 * Signals a missing attachment row or stored file; Spring answers with HTTP 404 when it leaves a
 * controller.
 */
package com.samsung.resource;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 첨부파일 오류
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class FileManagerException extends RuntimeException {

    public FileManagerException(String message) {
        super(message);
    }
}
