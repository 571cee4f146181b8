package com.samsung.knox.util;

/**
 * Knox 연동 Helper 클래스
 */
public class KnoxSupport {

    private static final String MIS_ID_PREFIX = "MIS";

    private KnoxSupport() {
    }

    /**
     * The remote document id (apInfId) made from a generated id.
     */
    public static String idToMisId(String id) {
        return MIS_ID_PREFIX + id;
    }
}
