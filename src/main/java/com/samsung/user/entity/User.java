package com.samsung.user.entity;

import lombok.Data;

@Data
public class User {

    private String userId;  //사용자ID
    private String userName;  //사용자명
    private String serverLocation;  //서버위치 (KR, GB, US)
    private boolean systemAdminUser;  //시스템관리자여부
}
