/*
 * Carries the paging and submission-date filters for listing a user's internal approvals, starting
 * at page 1 with 10 rows when not given.
 */
package com.samsung.approval.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Schema(description = "내 결재 목록(내부 결재) 조회 조건을 입력 받는 클래스")
@Data
public class InternalApprovalSearchDto {

    @Schema(description = "페이지 사이즈")
    private int pageSize = 10;
    @Schema(description = "페이지 인덱스")
    private int pageIndex = 1;
    @Schema(description = "페이지 유닛")
    private int pageUnit = 10;
    @Schema(description = "상신일 기준 검색 시작일")
    private String startDate;
    @Schema(description = "상신일 기준 검색 종료일")
    private String endDate;
    @Schema(description = "사용자ID")
    private String userId;

}
