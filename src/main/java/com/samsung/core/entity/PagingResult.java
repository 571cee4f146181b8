/*
 * Holds one page of rows with its paging values and total count, set once through the
 * all-arguments constructor.
 */
package com.samsung.core.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 페이징 조회 결과
 */
@Getter
@AllArgsConstructor
public class PagingResult<T> {

    private int pageIndex;
    private int totalCount;
    private int pageSize;
    private int pageUnit;
    private List<T> list;
}
