/*
 * Mirrors one step of a remote approval line as the API sends it. Every field is kept as a string,
 * including the sequence number and the arrival and processing times. Sorting by step or doing
 * date arithmetic therefore needs parsing first.
 */
package com.samsung.knox.approval.dto;

import lombok.Data;

/**
 * Knox 결재선의 한 단계
 */
@Data
public class KnoxApprovalStep {

    private String epId;
    private String name;
    private String role;
    private String seq;
    private String opinion;
    private String aplnStatsCode;
    private String docArvDt;  //도착일시
    private String actPrssDt;  //처리일시
    private String companyCode;
    private String companyName;
    private String departmentCode;
    private String departmentName;
    private String jobPositionCode;
    private String jobPosition;
    private String arbPmtYn;
    private String contentsMdfyPmtYn;
    private String aplnMdfyPmtYn;
    private String contentsMdfyActYn;
    private String aplnMdfyActYn;
    private String prxAprYn;  //대결 여부
    private String dlgAprEpid;  //원 결재자
}
