package com.samsung.resource.entity;

import lombok.Data;

@Data
public class AttachFile {

    private String fileId;  //파일ID
    private String docId;  //문서ID
    private String fileName;  //원본 파일명
    private String fileExtensionName;  //저장된 파일명
    private String fileMimeTypeName;  //MIME 타입
}
