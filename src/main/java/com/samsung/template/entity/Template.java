package com.samsung.template.entity;

import lombok.Data;

@Data
public class Template {

    private String templateType;  //템플릿 유형
    private String templateKey;  //템플릿 키
    private String content;  //템플릿 내용
}
