package com.samsung.approval.entity;

import com.samsung.user.entity.User;

import lombok.Data;

/**
 * 문서 유형별 필수 결재자
 */
@Data
public class RequiredApprovalUser {

	private String docType;  //문서유형
	private String userId;  //결재자ID
	private String employeeStatus;  //재직상태 (B: 재직, V: 휴직, N: 없음)
	private String employeeStatusTxt;  //재직상태 설명
	private User user;  //결재자 RO
	private String firstRegrId;  //등록자ID
}
