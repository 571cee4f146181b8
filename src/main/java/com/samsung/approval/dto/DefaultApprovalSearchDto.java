/*
 * Holds the filters and paging values for an approval document search; Lombok's @Data generates
 * the accessors, equals/hashCode and toString, and the Schema annotations feed the OpenAPI
 * description.
 */
package com.samsung.approval.dto;

import com.samsung.approval.enums.ApprovalDocStatus;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Schema(description = "결재 관리 기능에서 결재 문서 조회 조건을 입력 받는 클래스")
@Data
public class DefaultApprovalSearchDto {

    @Schema(description = "페이지 사이즈")
    private int pageSize = 10;
    @Schema(description = "페이지 인덱스")
    private int pageIndex = 1;
    @Schema(description = "페이지 유닛")
    private int pageUnit = 10;
    @Schema(description = "내부결재/Knox결재 구분자", example = "Knox: Knox 결재,  Internal: 내부 결재")
    private String approvalType;
    @Schema(description = "문서명")
    private String docType;
    @Schema(description = "결재 문서 상태")
    private ApprovalDocStatus approvalStatus;
    @Schema(description = "상신자")
    private String requesterName;
    @Schema(description = "동기화 상태")
    private String syncStatus;
    /**
     * Both dates stay plain strings, and no format is checked here.
     */
    @Schema(description = "상신일 기준 검색 시작일")
    private String startDate;
    @Schema(description = "상신일 기준 검색 종료일")
    private String endDate;
    @Schema(description = "사용자ID")
    private String userId;
    @Schema(description = "등록자")
    private String firstRegrId;

}
