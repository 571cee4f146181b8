/*
 * Extends the default submit request with a title, free template values and attachment file ids.
 * Both collections start empty, so fields left out of the JSON never read as null.
 */
package com.samsung.example;

import com.samsung.approval.dto.DefaultApprovalSubmitDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * README 예제의 상신 요청: 제목, 템플릿 값, 첨부파일 ID
 */
@Getter
@Setter
public class ExampleSubmitDto extends DefaultApprovalSubmitDto {
    private String title;
    private Map<String, Object> values = new HashMap<>();
    private List<String> fileIds = new ArrayList<>();
}
