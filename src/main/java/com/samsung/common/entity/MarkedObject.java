package com.samsung.common.entity;

import lombok.Data;

import java.util.Date;

/**
 * 등록자/수정자 정보를 갖는 엔티티의 상위 클래스
 */
@Data
public class MarkedObject {

	private String firstRegrId;  //최초등록자ID
	private Date firstRegDatetime;  //최초등록일시
	private String lastModrId;  //최종수정자ID
	private Date lastModDatetime;  //최종수정일시
}
