/*
 * Starts the Spring Boot approval module and registers three shared beans. The first is a MyBatis
 * SqlSessionTemplate named defaultSqlSession. The second is an executor built from the interceptor
 * beans in their sorted order. The third is a RestTemplate from Boot's builder.
 */
package com.samsung;

import com.samsung.approval.interceptor.ApprovalInterceptor;
import com.samsung.approval.interceptor.ApprovalInterceptorExecutor;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * 결재 모듈을 기동합니다.
 */
@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * The bean name matters: FileManagerService and TemplateService pick this session by the
     * qualifier defaultSqlSession.
     */
    @Bean(name = "defaultSqlSession")
    public SqlSessionTemplate defaultSqlSession(SqlSessionFactory sqlSessionFactory) {
        return new SqlSessionTemplate(sqlSessionFactory);
    }

    /**
     * Every ApprovalInterceptor bean, in order; none gives an executor that does nothing.
     */
    @Bean
    public ApprovalInterceptorExecutor approvalInterceptorExecutor(ObjectProvider<ApprovalInterceptor> interceptors) {
        // orderedStream sorts the beans by Ordered or @Order, and toList returns an unmodifiable
        // list, so the interceptor set is fixed once the context starts.
        return new ApprovalInterceptorExecutor(interceptors.orderedStream().toList());
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        // Building through RestTemplateBuilder applies Boot's configured customizers;
        // KnoxApprovalService and KnoxUserService both receive this one instance.
        return restTemplateBuilder.build();
    }
}
