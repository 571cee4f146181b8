package com.samsung.approval.entity;

import com.samsung.approval.enums.ApprovalStepType;
import com.samsung.user.entity.User;

import lombok.Data;

/**
 * 문서 유형별 기본 결재 경로의 한 결재자
 */
@Data
public class DynamicApprovalPath {

	private String docType;  //문서유형
	private String userId;  //결재자ID
	private ApprovalStepType approvalStepType;  //결재유형
	private String employeeStatus;  //재직상태 (B: 재직, V: 휴직, N: 없음)
	private String employeeStatusTxt;  //재직상태 설명
	private User user;  //결재자 RO
	private String firstRegrId;  //등록자ID
}
