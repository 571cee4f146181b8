package com.samsung.example.entity;

import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.enums.ApprovalBodyType;
import com.samsung.template.enums.TemplateEngineType;

/**
 * README 예제: Knox(원격 결재 서버)로 상신하는 경비 정산 문서. 본문은 Velocity 파일 템플릿, MIME.
 */
@ApprovalDocument(docType = "EXPENSE", description = "경비 정산",
        templateFile = "templates/approval/expense.vm", templateEngine = TemplateEngineType.VELOCITY,
        bodyType = ApprovalBodyType.MIME, isArbitrary = true, approvalClass = Approval.class)
public class ExpenseReport {
}
