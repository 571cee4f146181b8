/*
 * Runtime-retained annotation for types that describes an approval document: its docType,
 * template, security scope, whether route and body may change, body format, template engine and
 * Approval class.
 */
package com.samsung.approval.annotation;

import com.samsung.approval.entity.Approval;
import com.samsung.approval.enums.ApprovalBodyType;
import com.samsung.approval.enums.ApprovalDocSecuType;
import com.samsung.template.enums.TemplateEngineType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Approval Document에 대한 정보를 생성하기 위한 어노테이션
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApprovalDocument {
    String docType();

    String templateFile() default "";

    String templateKey() default "";

    ApprovalDocSecuType docSecuType() default ApprovalDocSecuType.PERSONAL;

    /**
     * Route and body are modifiable by default, while arbitrary and internal approval stay off
     * unless set.
     */
    boolean isRouteModify() default true;

    boolean isBodyModify() default true;

    boolean isArbitrary() default false;

    boolean isInternalApproval() default false;

    ApprovalBodyType bodyType() default ApprovalBodyType.MIME;

    TemplateEngineType templateEngine() default TemplateEngineType.VELOCITY;

    /**
     * Like docType, this has no default, so every use must supply both, and Class<Approval>
     * accepts only Approval.class, not a subclass literal.
     */
    Class<Approval> approvalClass();

    String description() default "";
}
