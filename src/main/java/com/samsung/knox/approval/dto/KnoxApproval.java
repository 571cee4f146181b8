package com.samsung.knox.approval.dto;

import java.util.List;

import lombok.Data;

/**
 * Knox 결재 문서 (상신 요청, 상세 조회, 본문 조회)
 */
@Data
public class KnoxApproval {

    private String apInfId;  //결재 문서 ID
    private String subject;
    private String contents;
    private String contentsType;
    private String docSecuType;
    private String sbmDt;  //상신일시 yyyyMMddHHmmss
    private String sbmLang;
    private String timeZone;
    private String notifyOption;
    private String urgYn;
    private String docMngSaveCode;
    private String status;  //문서 상태 코드
    private List<KnoxApprovalStep> aplns;  //결재선
}
