package com.samsung.approval.entity;

import lombok.Data;

@Data
public class ApproverDelegate {

	private String userId;  //결재자ID
	private String delegatorId;  //대리결재자ID
	private String delegatorName;  //대리결재자명
	private String delegatorCompanyName;  //대리결재자 회사명
	private String delegatorDeptName;  //대리결재자 부서명
	private String delegatorPositionName;  //대리결재자 직위명
	private String startDate;  //시작일 yyyyMMdd
	private String endDate;  //종료일 yyyyMMdd
}
