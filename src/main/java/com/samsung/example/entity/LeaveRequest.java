package com.samsung.example.entity;

import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.Approval;
import com.samsung.approval.enums.ApprovalBodyType;
import com.samsung.template.enums.TemplateEngineType;

/**
 * README 예제: 내부 결재로 진행하는 휴가 신청 문서. 본문은 DB의 Thymeleaf 템플릿(APPROVAL/LEAVE), HTML.
 */
@ApprovalDocument(docType = "LEAVE", description = "휴가 신청",
        templateKey = "LEAVE", templateEngine = TemplateEngineType.THYMELEAF,
        bodyType = ApprovalBodyType.HTML, isInternalApproval = true, approvalClass = Approval.class)
public class LeaveRequest {
}
