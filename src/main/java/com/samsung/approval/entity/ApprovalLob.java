package com.samsung.approval.entity;

import lombok.Data;

import java.util.Date;

@Data
public class ApprovalLob {

	private String lobId;  //LOB ID
	private String approvalRequestId;  //결재요청ID
	private String lobDetail;  //본문 HTML
	private String mhtDetail;  //본문 MHT
	private Date createdDate;  //생성일
}
