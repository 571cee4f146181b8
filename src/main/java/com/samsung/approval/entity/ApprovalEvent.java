/*
 * Mutable record of one event on an approval request; Lombok @Data supplies accessors, equals,
 * hashCode and toString.
 */
package com.samsung.approval.entity;

import lombok.Data;

import java.util.Date;

@Data
public class ApprovalEvent  {

	private String eventId;  //이벤트ID
	private String approvalRequestId;  //결재요청ID
	private String eventMessage;  //이벤트메시지
	private int eventCode;  //이벤트코드
	private Date firstRegDatetime;  //이벤트생성일
}
