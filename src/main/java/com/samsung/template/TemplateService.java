/*
 * Looks up one stored template by type and key through the selectTemplate MyBatis statement on the
 * defaultSqlSession, e.g. type APPROVAL with key LEAVE.
 */
package com.samsung.template;

import com.samsung.template.entity.Template;

import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * DB에 저장된 템플릿을 조회합니다.
 */
@Service
public class TemplateService {

    private final SqlSession sqlSession;

    public TemplateService(@Qualifier("defaultSqlSession") SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    public Template getTemplate(String templateType, String templateKey) {
        // selectOne gives null when no row matches and throws TooManyResultsException on more than
        // one. Map.of rejects a null type or key.
        return sqlSession.selectOne("selectTemplate", Map.of("templateType", templateType, "templateKey", templateKey));
    }
}
