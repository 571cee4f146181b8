/*
 * Runtime-retained type annotation that carries a list of names for an approval document, empty
 * unless given.
 */
package com.samsung.approval.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Approval Document에 이름을 생성하기 위한 어노테이션
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApprovalDocumentType {
    String[] names() default {};
}
