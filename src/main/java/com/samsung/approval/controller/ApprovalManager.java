/*
 * Builds, once at startup, the list of approval document types by scanning the classpath for
 * classes annotated with ApprovalDocument. Spring calls afterPropertiesSet after injecting the two
 * package properties, so the scan can build its search pattern from them. getAllEntity finds the
 * class files and loads them, and afterPropertiesSet keeps only the annotated ones. getDocTypeList
 * then hands out that same list, which is never rebuilt after startup.
 */
package com.samsung.approval.controller;

import com.samsung.approval.annotation.ApprovalDocument;
import com.samsung.approval.entity.ApprovalDocType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;
import org.springframework.util.SystemPropertyUtils;

/**
 * 시스템 전체 결재 관련 정보를 관리합니다.
 */
@Service
public class ApprovalManager implements InitializingBean {
    private static final Logger log = LogManager.getLogger(ApprovalManager.class);

    /**
     * Filled only inside afterPropertiesSet; getDocTypeList returns this list itself, so callers
     * share it and could change it.
     */
    private final List<ApprovalDocType> docTypeList = new ArrayList<>();

    @Value("${base.package}")
    private String basePackage;
    @Value("${entity.package-name}")
    private String entityPackage;

    @Override
    public void afterPropertiesSet() throws Exception {
        Collection<Class<?>> entities = getAllEntity();

        // An empty scan, including one where an IOException was logged, leaves the list empty and
        // skips the debug line.
        if (ObjectUtils.isEmpty(entities)) {
            return;
        }

        for (Class<?> entity : entities) {
            ApprovalDocument approvalDocument = entity.getAnnotation(ApprovalDocument.class);
            // Classes without the annotation get null here and are skipped, so only annotated
            // classes become document types.
            if (ObjectUtils.isNotEmpty(approvalDocument)) {
                // The security and body types are stored as enum constant names, not as the enums
                // themselves.
                docTypeList.add(ApprovalDocType.builder()
                        .docType(approvalDocument.docType())
                        .description(approvalDocument.description())
                        .templateFile(approvalDocument.templateFile())
                        .templateEngineType(approvalDocument.templateEngine())
                        .secuType(approvalDocument.docSecuType().name())
                        .bodyType(approvalDocument.bodyType().name())
                        .bodyModify(approvalDocument.isBodyModify())
                        .routeModify(approvalDocument.isRouteModify())
                        .arbitrary(approvalDocument.isArbitrary())
                        .internalApproval(approvalDocument.isInternalApproval())
                        .build());
            }
        }

        String docTypes = docTypeList.stream().map(ApprovalDocType::getDocType).collect(Collectors.joining(", "));
        log.debug("이 시스템의 모든 결재 문서 : {}", docTypes);
    }

    /**
     * 기본 패키지 하위의 엔티티 패키지에 존재하는 모든 클래스를 가져옵니다.
     *
     * @return List<Class < ?>>
     * @throws ClassNotFoundException Class를 찾지 못했을 경우
     */
    private List<Class<?>> getAllEntity() throws ClassNotFoundException {
        try {
            ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
            MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);

            List<Class<?>> candidates = new ArrayList<>();

            String packageSearchPath = "classpath*:" + resolveBasePackage(basePackage)
                    + "/**/" + entityPackage + "/*.class";

            Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
            for (Resource resource : resources) {
                // Resources that cannot be read are skipped without any message.
                if (resource.isReadable()) {
                    MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(resource);
                    // Class.forName with one argument also runs each class's static initializers;
                    // a ClassNotFoundException is not caught and makes startup fail.
                    candidates.add(Class.forName(metadataReader.getClassMetadata().getClassName()));
                }
            }

            return candidates;
        } catch (IOException e) {
            // A failed resource lookup is only logged, so startup goes on with no document types.
            log.error(e.getMessage(), e);
        }

        return new ArrayList<>();
    }

    /**
     * Resolve the specified base package into a pattern specification for the package search path.
     *
     * @param basePackage the base package
     * @return the pattern specification to be used for package searching
     */
    private String resolveBasePackage(String basePackage) {
        // Placeholders of the form ${...} are resolved from system properties first, then dots
        // become slashes, so "a.b" becomes "a/b".
        return ClassUtils.convertClassNameToResourcePath(SystemPropertyUtils.resolvePlaceholders(basePackage));
    }

    /**
     * 시스템 전체 결재 문서 종류 정보를 조회합니다.
     *
     * @return List<ApprovalDocType>
     */
    public List<ApprovalDocType> getDocTypeList() {
        return this.docTypeList;
    }

}
