/*
 * Returns the locale Spring has bound to the current thread, or the default locale when none is
 * bound.
 */
package com.samsung.lang;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * 요청 언어 서비스
 */
@Service
public class LanguageService {

    public Locale getCurrentLocale() {
        return LocaleContextHolder.getLocale();
    }
}
