/*
 * Renders approval bodies with Thymeleaf, either from a classpath template or from a template
 * string. Two engines are built once in the constructor. Model maps become a Thymeleaf context
 * that uses the JVM default locale. MHT packaging is passed to the Velocity manager, so both
 * engines produce MHT the same way.
 */
package com.samsung.template;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;
import org.thymeleaf.templateresolver.StringTemplateResolver;

/**
 * Thymeleaf 템플릿으로 결재 본문(HTML, MHT)을 생성합니다.
 */
@Component
public class ThymeleafTemplateManager {

    /**
     * There are two engines because each one gets its resolver fixed in the constructor. This one
     * resolves the name as a classpath path; the other treats the string passed in as the template
     * text itself.
     */
    private final TemplateEngine fileTemplateEngine = new TemplateEngine();
    private final TemplateEngine stringTemplateEngine = new TemplateEngine();
    private final VelocityTemplateManager velocityTemplateManager;

    public ThymeleafTemplateManager(VelocityTemplateManager velocityTemplateManager) {
        this.velocityTemplateManager = velocityTemplateManager;
        ClassLoaderTemplateResolver fileResolver = new ClassLoaderTemplateResolver();
        fileResolver.setTemplateMode(TemplateMode.HTML);
        fileResolver.setCharacterEncoding(StandardCharsets.UTF_8.name());
        fileTemplateEngine.setTemplateResolver(fileResolver);
        // The string resolver gets no character encoding because it is handed already decoded
        // text, not bytes.
        StringTemplateResolver stringResolver = new StringTemplateResolver();
        stringResolver.setTemplateMode(TemplateMode.HTML);
        stringTemplateEngine.setTemplateResolver(stringResolver);
    }

    /**
     * @param templateFile a template on the classpath, e.g. templates/approval/leave.html
     */
    public String generateHtml(String templateFile, Map<String, Object> attribs) {
        // The locale is the JVM default, so any locale-dependent output in the template follows
        // the server's setting rather than the caller's.
        return fileTemplateEngine.process(templateFile, new Context(Locale.getDefault(), attribs));
    }

    public String generateStringToHtml(String contents, Map<String, Object> attribs) {
        return stringTemplateEngine.process(contents, new Context(Locale.getDefault(), attribs));
    }

    /**
     * Same MHT as the Velocity manager builds.
     */
    public String generateMht(String name, String html) {
        try {
            return velocityTemplateManager.generateMht(name, html);
        } catch (MessagingException | IOException e) {
            // The checked mail and I/O exceptions are wrapped in an unchecked one that carries the
            // name, so callers of this manager need no throws clause.
            throw new IllegalStateException("MHT 생성 실패: " + name, e);
        }
    }
}
